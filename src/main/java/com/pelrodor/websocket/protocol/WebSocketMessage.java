package com.pelrodor.websocket.protocol;

import lombok.Data;

/**
 * A message between the CLI and the IDE. A JSON object payload is read as a Map.
 */
@Data
public class WebSocketMessage {
    private String type;
    private String id;
    private long timestamp;
    private Object payload;
}
