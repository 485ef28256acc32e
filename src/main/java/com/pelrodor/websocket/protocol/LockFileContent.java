/*
 * Describes the JSON lock file that a client reads to reach the IDE's WebSocket server: process,
 * token and workspace fields at the top level, with transport and metadata as nested objects that
 * Lombok gives accessors and all-argument constructors.
 */
package com.pelrodor.websocket.protocol;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * The JSON written to a lock file.
 */
@Data
public class LockFileContent {
    private String version;
    private String createdAt;
    private long processId;
    private String authToken;
    private List<String> workspaceFolders;
    private TransportConfig transport;
    private MetadataConfig metadata;

    @Data
    @AllArgsConstructor
    public static class TransportConfig {
        private String protocol;
        private String host;
        private int port;
        private String path;
    }

    @Data
    @AllArgsConstructor
    public static class MetadataConfig {
        private String ideVersion;
        private String pluginVersion;
        private String platform;
    }
}
