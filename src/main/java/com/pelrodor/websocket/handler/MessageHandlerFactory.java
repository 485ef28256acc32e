/*
 * Maps each incoming CLI message type string to one handler instance. The handlers are built once
 * per project in the constructor and reused for every later message of that type. getHandler is a
 * plain lookup that logs a warning and returns null for types with no entry.
 */
package com.pelrodor.websocket.handler;

import com.pelrodor.websocket.handler.impl.ConnectMessageHandler;
import com.pelrodor.websocket.handler.impl.GetActiveFileMessageHandler;
import com.pelrodor.websocket.handler.impl.GetFileContentMessageHandler;
import com.pelrodor.websocket.handler.impl.GetSelectedTextMessageHandler;
import com.pelrodor.websocket.handler.impl.PingMessageHandler;
import com.pelrodor.websocket.handler.impl.ShowDiffMessageHandler;
import com.pelrodor.websocket.protocol.MessageType;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory for creating and managing message handlers
 */
public class MessageHandlerFactory {
    private static final Logger log = Logger.getInstance(MessageHandlerFactory.class);
    
    /**
     * Keyed by the MessageType.CLIToIDE string constants; a second put with the same key would
     * replace the earlier handler.
     */
    private final Map<String, MessageHandler> handlers = new HashMap<>();
    
    /**
     * Every handler except the connect handler is bound to the given project.
     */
    public MessageHandlerFactory(Project project) {
        // Register message handlers
        handlers.put(MessageType.CLIToIDE.CLI_CONNECT, new ConnectMessageHandler());
        handlers.put(MessageType.CLIToIDE.PING, new PingMessageHandler(project));
        handlers.put(MessageType.CLIToIDE.GET_ACTIVE_FILE, new GetActiveFileMessageHandler(project));
        handlers.put(MessageType.CLIToIDE.GET_FILE_CONTENT, new GetFileContentMessageHandler(project));
        handlers.put(MessageType.CLIToIDE.GET_SELECTED_TEXT, new GetSelectedTextMessageHandler(project));
        handlers.put(MessageType.CLIToIDE.SHOW_DIFF, new ShowDiffMessageHandler(project));
    }
    
    /**
     * Get handler for the given message type
     * @param messageType The message type
     * @return The corresponding handler, or null if not found
     */
    public MessageHandler getHandler(String messageType) {
        // An unknown or null type gives null here, so callers must check the result before calling
        // handle.
        MessageHandler handler = handlers.get(messageType);
        if (handler == null) {
            log.warn("No handler found for message type: " + messageType);
        }
        return handler;
    }
}
