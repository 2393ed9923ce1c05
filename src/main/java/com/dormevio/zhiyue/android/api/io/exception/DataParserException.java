/*
 * Checked exception that pairs a parse-failure message with the exception that caused it.
 */
package com.dormevio.zhiyue.android.api.io.exception;

public class DataParserException extends Exception {

    public DataParserException(String message, Throwable cause) {
        super(message, cause);
    }
}
