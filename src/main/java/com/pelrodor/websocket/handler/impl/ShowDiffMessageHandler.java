/*
 * Opens an IDE diff view comparing two texts sent by the CLI. The payload must be a map holding
 * string originalText and modifiedText, plus an optional title that defaults to CLI Diff. A
 * non-map payload or a missing text throws IllegalArgumentException, which becomes a failed
 * response. The diff is scheduled on the event thread and success is returned at once, so success
 * means the request was valid and queued, not that a window opened.
 */
package com.pelrodor.websocket.handler.impl;

import com.pelrodor.utils.DiffUtils;
import com.pelrodor.websocket.handler.MessageHandler;
import com.pelrodor.websocket.protocol.MessageType;
import com.pelrodor.websocket.protocol.ResponsePayload;
import com.pelrodor.websocket.protocol.WebSocketMessage;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.CheckedDisposable;

import java.util.Map;

import org.java_websocket.WebSocket;

/**
 * Handler for showing diff requests
 */
public class ShowDiffMessageHandler implements MessageHandler {
    private static final Logger log = Logger.getInstance(ShowDiffMessageHandler.class);

    private final Project project;
    
    public ShowDiffMessageHandler(Project project) {
        this.project = project;
    }
    
    @Override
    public WebSocketMessage handle(WebSocket conn, WebSocketMessage message) {
        log.info("Handling show diff request");
        
        WebSocketMessage response = new WebSocketMessage();
        response.setType(MessageType.IDEToCLI.RESPONSE);
        response.setId(message.getId());
        response.setTimestamp(System.currentTimeMillis());
        
        try {
            // A null payload also fails here, because instanceof is false for null.
            if (!(message.getPayload() instanceof Map)) {
                throw new IllegalArgumentException("Invalid payload format");
            }
            
            @SuppressWarnings("unchecked")
            Map<String, Object> payload = (Map<String, Object>) message.getPayload();
            String originalText = (String) payload.get("originalText");
            String modifiedText = (String) payload.get("modifiedText");
            // The default applies only when the key is absent: a title key present with a null
            // value yields null, and a non-string value throws ClassCastException.
            String title = (String) payload.getOrDefault("title", "CLI Diff");
            
            if (originalText == null || modifiedText == null) {
                throw new IllegalArgumentException("Missing required parameters: originalText and modifiedText");
            }
            
            // Show diff in IntelliJ IDEA
            ApplicationManager.getApplication().invokeLater(() -> {
                // invokeLater runs this on the event dispatch thread, where UI such as the diff
                // window is created, and handle does not wait for it. The disposable passed in
                // always reports not disposed, and its dispose does nothing.
                DiffUtils.openDiff(project, "", originalText, modifiedText,title,new CheckedDisposable() {
                    @Override
                    public boolean isDisposed() {
                        return false;
                    }

                    @Override
                    public void dispose() {

                    }
                });
            });
            
            // Send success response
            ResponsePayload responsePayload = new ResponsePayload(true, null, null);
            // Set before the queued diff runs, so errors inside openDiff never reach this
            // response.
            response.setPayload(responsePayload);
            
        } catch (Exception e) {
            log.error("Error showing diff", e);
            ResponsePayload payload = new ResponsePayload(false, null, 
                "Failed to show diff: " + e.getMessage());
            response.setPayload(payload);
        }
        
        return response;
    }
}
