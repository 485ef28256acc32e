package com.pelrodor.websocket.protocol;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * The payload of a reply: whether the request succeeded, its data, or why it failed.
 */
@Data
@AllArgsConstructor
public class ResponsePayload {
    private boolean success;
    private Object data;
    private String error;
}
