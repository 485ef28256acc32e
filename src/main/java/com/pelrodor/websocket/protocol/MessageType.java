package com.pelrodor.websocket.protocol;

/**
 * WebSocket 消息类型常量
 */
public class MessageType {

    // CLI → IDE 请求
    public static class CLIToIDE {
        public static final String CLI_CONNECT = "cli_connect";
        public static final String PING = "ping";
        public static final String GET_ACTIVE_FILE = "get_active_file";
        public static final String GET_FILE_CONTENT = "get_file_content";
        public static final String GET_SELECTED_TEXT = "get_selected_text";
        public static final String SHOW_DIFF = "show_diff";
    }

    // IDE → CLI 响应
    public static class IDEToCLI {
        public static final String CONNECTION_ACK = "connection_ack";
        public static final String PONG = "pong";
        public static final String RESPONSE = "response";
        public static final String ERROR = "error";
        public static final String WELCOME = "welcome";
        public static final String ACTIVE_FILE_CHANGED = "active_file_changed";
        public static final String SELECTION_CHANGED = "selection_changed";
    }
}
