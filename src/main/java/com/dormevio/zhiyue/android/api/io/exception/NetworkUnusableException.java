/*
 * Signals an unreachable network; being an HttpException subclass, it is also caught by
 * HttpException handlers.
 */
package com.dormevio.zhiyue.android.api.io.exception;

import org.apache.http.HttpException;

public class NetworkUnusableException extends HttpException {

    public NetworkUnusableException(String message) {
        super(message);
    }
}
