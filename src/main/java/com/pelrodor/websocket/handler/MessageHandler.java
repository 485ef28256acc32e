package com.pelrodor.websocket.handler;

import com.pelrodor.websocket.protocol.WebSocketMessage;

import org.java_websocket.WebSocket;

/**
 * Strategy pattern interface for handling different types of WebSocket messages
 */
public interface MessageHandler {
    /**
     * Handle the message and return a response
     * @param conn The WebSocket connection
     * @param message The message to handle
     * @return Response message
     */
    WebSocketMessage handle(WebSocket conn, WebSocketMessage message);
}
