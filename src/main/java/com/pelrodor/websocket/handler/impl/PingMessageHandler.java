/*
 * Answers a ping with a pong that echoes the request id and carries the current time but no
 * payload, logging only at debug level.
 */
package com.pelrodor.websocket.handler.impl;

import com.pelrodor.websocket.handler.MessageHandler;
import com.pelrodor.websocket.protocol.MessageType;
import com.pelrodor.websocket.protocol.WebSocketMessage;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import org.java_websocket.WebSocket;

/**
 * Handler for ping messages
 */
public class PingMessageHandler implements MessageHandler {
    private static final Logger log = Logger.getInstance(PingMessageHandler.class);
    
    private final Project project;
    
    public PingMessageHandler(Project project) {
        this.project = project;
    }
    
    @Override
    public WebSocketMessage handle(WebSocket conn, WebSocketMessage message) {
        log.debug("Received ping message");
        
        WebSocketMessage response = new WebSocketMessage();
        response.setType(MessageType.IDEToCLI.PONG);
        // The echoed id lets the client match this pong to its ping.
        response.setId(message.getId());
        response.setTimestamp(System.currentTimeMillis());
        
        return response;
    }
}
