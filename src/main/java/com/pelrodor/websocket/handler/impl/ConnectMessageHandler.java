/*
 * Answers a CLI connect message with two messages. A welcome message carrying a version and
 * server-name map is sent straight on the connection as JSON. A connection acknowledgment is
 * returned to the caller; it echoes the request id and wraps the same map in a successful payload.
 */
package com.pelrodor.websocket.handler.impl;

import com.alibaba.fastjson.JSON;
import com.pelrodor.websocket.handler.MessageHandler;
import com.pelrodor.websocket.protocol.MessageType;
import com.pelrodor.websocket.protocol.ResponsePayload;
import com.pelrodor.websocket.protocol.WebSocketMessage;
import com.intellij.openapi.diagnostic.Logger;

import java.util.HashMap;
import java.util.Map;

import org.java_websocket.WebSocket;

/**
 * Handler for connect messages
 */
public class ConnectMessageHandler implements MessageHandler {
    private static final Logger log = Logger.getInstance(ConnectMessageHandler.class);
    
    @Override
    public WebSocketMessage handle(WebSocket conn, WebSocketMessage message) {
        log.info("Received connect message from client");
        
        // Send acknowledgment
        WebSocketMessage response = new WebSocketMessage();
        response.setType(MessageType.IDEToCLI.CONNECTION_ACK);
        // Echoing the request id lets the client pair this acknowledgment with its connect
        // request.
        response.setId(message.getId());
        response.setTimestamp(System.currentTimeMillis());
        
        Map<String, Object> welcomeData = new HashMap<>();
        welcomeData.put("version", "1.0.0");
        welcomeData.put("serverName", "iFlow IDE WebSocket Server");
        
        ResponsePayload payload = new ResponsePayload(true, welcomeData, null);
        response.setPayload(payload);
        
        // Also send a welcome message
        WebSocketMessage welcomeMessage = new WebSocketMessage();
        welcomeMessage.setType(MessageType.IDEToCLI.WELCOME);
        welcomeMessage.setTimestamp(System.currentTimeMillis());
        // The welcome carries the raw map rather than a ResponsePayload and has no id set, so it
        // is not tied to the request.
        welcomeMessage.setPayload(welcomeData);
        
        // Sent before the acknowledgment is returned, so if the caller then sends the returned
        // response, the welcome reaches the client first.
        conn.send(JSON.toJSONString(welcomeMessage));
        
        return response;
    }
}
