/*
 * Returns the text of one file to the CLI. The file named by the payload's filePath is used if it
 * resolves on the local file system and is either open in an editor or under the project
 * directory; otherwise the first selected editor file is used. The text comes from the IDE
 * document inside a read action, so in-memory editor changes are what get returned. A rejected or
 * unknown path does not fail the request but falls back to the selected file. Success with an
 * empty data map means no file or document was found.
 */
package com.pelrodor.websocket.handler.impl;

import com.pelrodor.websocket.handler.MessageHandler;
import com.pelrodor.websocket.protocol.MessageType;
import com.pelrodor.websocket.protocol.ResponsePayload;
import com.pelrodor.websocket.protocol.WebSocketMessage;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.HashMap;
import java.util.Map;

import org.java_websocket.WebSocket;

/**
 * Handler for getting file content requests
 */
public class GetFileContentMessageHandler implements MessageHandler {
    private static final Logger log = Logger.getInstance(GetFileContentMessageHandler.class);

    private final Project project;
    
    public GetFileContentMessageHandler(Project project) {
        this.project = project;
    }
    
    @Override
    public WebSocketMessage handle(WebSocket conn, WebSocketMessage message) {
        log.info("Handling get file content request");
        
        WebSocketMessage response = new WebSocketMessage();
        response.setType(MessageType.IDEToCLI.RESPONSE);
        response.setId(message.getId());
        response.setTimestamp(System.currentTimeMillis());
        
        try {
            // Stays null through the path lookup whenever the payload is not a map, including a
            // null payload, since instanceof is false for null.
            VirtualFile file = null;
            
            // Check if a specific filePath was provided
            if (message.getPayload() instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> payload = (Map<String, Object>) message.getPayload();
                // A non-string filePath value throws ClassCastException here, which the catch
                // below turns into a failed response.
                String filePath = (String) payload.get("filePath");
                
                if (filePath != null && !filePath.isEmpty()) {
                    // A path that does not exist on the local file system gives null, which also
                    // skips the warning below.
                    VirtualFile requested = LocalFileSystem.getInstance().findFileByPath(filePath);
                    // The file is accepted only if isAccessible passes; otherwise file stays null
                    // and the request falls back to the active file.
                    if (requested != null && isAccessible(requested)) {
                        file = requested;
                    } else if (requested != null) {
                        log.warn("Requested file is outside the project: " + filePath);
                    }
                }
            }
            
            // If no file path provided, use current active file
            if (file == null) {
                // Also reached when filePath was given but rejected, so such a request returns the
                // selected file's content rather than an error.
                VirtualFile[] selectedFiles = FileEditorManager.getInstance(project).getSelectedFiles();
                if (selectedFiles.length > 0) {
                    file = selectedFiles[0];
                }
            }
            
            Map<String, Object> data = new HashMap<>();
            // exists() filters out a file deleted after it was resolved or selected.
            if (file != null && file.exists()) {
                // Copy needed because file is reassigned above, so it is not effectively final for
                // the lambda.
                final VirtualFile finalFile = file;
                // Reading a document requires read access, which ReadAction.run grants for the
                // lambda while it fills the local map.
                ReadAction.run(() -> {
                    Document document = FileDocumentManager.getInstance().getDocument(finalFile);
                    // getDocument returns null for files that cannot be shown as text, such as
                    // binary ones; the map then stays empty.
                    if (document != null) {
                        data.put("filePath", finalFile.getPath());
                        data.put("fileName", finalFile.getName());
                        data.put("content", document.getText());
                        data.put("fileType", finalFile.getFileType().getName());
                    }
                });
            }
            
            ResponsePayload payload = new ResponsePayload(true, data, null);
            response.setPayload(payload);
            
        } catch (Exception e) {
            log.error("Error getting file content", e);
            ResponsePayload payload = new ResponsePayload(false, null, 
                "Failed to get file content: " + e.getMessage());
            response.setPayload(payload);
        }
        
        return response;
    }

    /**
     * Accepts any file open in an editor regardless of location. Otherwise both the file and the
     * project directory are canonicalized, resolving symlinks, and the directory must contain the
     * file; strict=false also counts the directory itself. With project /w/app, /w/app/src/A.java
     * passes, while /w/other/B.java fails unless it is open.
     */
    private boolean isAccessible(VirtualFile file) {
        if (FileEditorManager.getInstance(project).isFileOpen(file)) {
            return true;
        }
        VirtualFile projectDir = ProjectUtil.guessProjectDir(project);
        if (projectDir == null) {
            // With no guessable project directory, only files already open in an editor are
            // reachable.
            return false;
        }
        VirtualFile canonicalFile = file.getCanonicalFile();
        VirtualFile canonicalDir = projectDir.getCanonicalFile();
        // If either side cannot be canonicalized, the file is rejected.
        return canonicalFile != null && canonicalDir != null
                && VfsUtilCore.isAncestor(canonicalDir, canonicalFile, false);
    }
}
