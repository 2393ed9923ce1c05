/*
 * Holds an integer code and a text message; the no-argument constructor leaves code at 0 and
 * message null, and no setters exist.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class ActionMessage {
    int code;
    String message;

    public ActionMessage() {
    }

    public ActionMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
