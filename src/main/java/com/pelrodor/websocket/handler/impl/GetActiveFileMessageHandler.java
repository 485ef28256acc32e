/*
 * Answers a get-active-file request with the path, name and file-type name of the first file
 * selected in the project's file editor manager. The result is wrapped in a successful response
 * that echoes the request id. With no selected file the data map stays empty, yet the response
 * still reports success. Any exception instead yields a failed payload carrying the exception
 * message.
 */
package com.pelrodor.websocket.handler.impl;

import com.pelrodor.websocket.handler.MessageHandler;
import com.pelrodor.websocket.protocol.MessageType;
import com.pelrodor.websocket.protocol.ResponsePayload;
import com.pelrodor.websocket.protocol.WebSocketMessage;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.HashMap;
import java.util.Map;

import org.java_websocket.WebSocket;

/**
 * Handler for getting active file requests
 */
public class GetActiveFileMessageHandler implements MessageHandler {
    private static final Logger log = Logger.getInstance(GetActiveFileMessageHandler.class);
    
    /**
     * Project whose editor state is queried on every request.
     */
    private final Project project;
    
    public GetActiveFileMessageHandler(Project project) {
        this.project = project;
    }
    
    @Override
    public WebSocketMessage handle(WebSocket conn, WebSocketMessage message) {
        log.info("Handling get active file request");
        
        WebSocketMessage response = new WebSocketMessage();
        response.setType(MessageType.IDEToCLI.RESPONSE);
        response.setId(message.getId());
        response.setTimestamp(System.currentTimeMillis());
        
        try {
            // Get the selected text editor
            VirtualFile activeFile = null;
            Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
            
            if (editor != null) {
                // Use the first selected file
                VirtualFile[] files = FileEditorManager.getInstance(project).getSelectedFiles();
                if (files.length > 0) {
                    activeFile = files[0];
                }
            }
            
            // Fallback: use selected files
            if (activeFile == null) {
                // getSelectedFiles returns an empty array when nothing is open, so the length
                // check keeps index 0 from going out of bounds.
                VirtualFile[] selectedFiles = FileEditorManager.getInstance(project).getSelectedFiles();
                if (selectedFiles.length > 0) {
                    activeFile = selectedFiles[0];
                }
            }
            
            Map<String, Object> data = new HashMap<>();
            // With no active file the map is left empty, so the client gets success with an empty
            // object rather than an error.
            if (activeFile != null) {
                data.put("filePath", activeFile.getPath());
                data.put("fileName", activeFile.getName());
                // fileType is the name of the IDE's file type for the file, not its extension.
                data.put("fileType", activeFile.getFileType().getName());
            }
            
            ResponsePayload payload = new ResponsePayload(true, data, null);
            response.setPayload(payload);
            
        } catch (Exception e) {
            // Errors are logged and reported in the payload instead of propagating, so a response
            // carrying the request id is always returned.
            log.error("Error getting active file", e);
            ResponsePayload payload = new ResponsePayload(false, null, 
                "Failed to get active file: " + e.getMessage());
            response.setPayload(payload);
        }
        
        return response;
    }
}
