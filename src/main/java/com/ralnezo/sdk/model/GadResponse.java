/*
 * Base class of every server answer. Subclasses add their payload beside this code and message,
 * and GadPerformFragment checks for code 0 as success.
 */
package com.ralnezo.sdk.model;

/**
 * Every server answer carries a code (0 is success) and a message.
 */
public class GadResponse {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
