/*
 * Reports the current selection of the project's selected text editor: the selected text and its
 * start and end offsets. Defaults of empty text and offsets 0 and 0 are put first. They are
 * overwritten only when an editor exists and has a selection, so a missing editor or no selection
 * still gives a successful response. Exceptions become a failed payload.
 */
package com.pelrodor.websocket.handler.impl;

import com.pelrodor.websocket.handler.MessageHandler;
import com.pelrodor.websocket.protocol.MessageType;
import com.pelrodor.websocket.protocol.ResponsePayload;
import com.pelrodor.websocket.protocol.WebSocketMessage;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;

import java.util.HashMap;
import java.util.Map;

import org.java_websocket.WebSocket;
import org.jetbrains.annotations.NotNull;

/**
 * Handler for getting selected text requests
 */
public class GetSelectedTextMessageHandler implements MessageHandler {
    private static final Logger log = Logger.getInstance(GetSelectedTextMessageHandler.class);
    
    private final Project project;

    public GetSelectedTextMessageHandler(Project project) {
        this.project = project;
    }
    
    @Override
    public WebSocketMessage handle(WebSocket conn, WebSocketMessage message) {
        WebSocketMessage response = new WebSocketMessage();
        response.setType(MessageType.IDEToCLI.RESPONSE);
        response.setId(message.getId());
        response.setTimestamp(System.currentTimeMillis());
        
        try {
            // The editor is null when no text editor is selected; getResponsePayload handles that
            // case, not this method.
            Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
            ResponsePayload payload = getResponsePayload(editor);
            response.setPayload(payload);
            
        } catch (Exception e) {
            log.error("Error getting selected text", e);
            ResponsePayload payload = new ResponsePayload(false, null, 
                "Failed to get selected text: " + e.getMessage());
            response.setPayload(payload);
        }
        
        return response;
    }

    @NotNull
    private static ResponsePayload getResponsePayload(Editor editor) {
        // The defaults mean clients always see all three keys: text "", selectionStart 0,
        // selectionEnd 0 when nothing is selected.
        Map<String, Object> data = new HashMap<>();
        data.put("text", "");
        data.put("selectionStart", 0);
        data.put("selectionEnd", 0);

        ReadAction.run(() -> {
            if (editor != null) {
                SelectionModel selectionModel = editor.getSelectionModel();
                if (selectionModel.hasSelection()) {
                    String selectedText = selectionModel.getSelectedText();
                    data.put("text", selectedText);
                    // Offsets are character positions in the document with an exclusive end.
                    // Selecting foo at the very start gives start 0 and end 3, so end minus start
                    // equals the text length.
                    data.put("selectionStart", selectionModel.getSelectionStart());
                    data.put("selectionEnd", selectionModel.getSelectionEnd());
                }
            }
        });

        return new ResponsePayload(true, data, null);
    }
}
