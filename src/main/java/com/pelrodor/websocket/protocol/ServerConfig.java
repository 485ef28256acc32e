package com.pelrodor.websocket.protocol;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Where a project's WebSocket server can be reached, and the folders it serves.
 */
@Data
@AllArgsConstructor
public class ServerConfig {
    private String protocol;
    private String host;
    private int port;
    private String path;
    private List<String> workspaceFolders;
}
