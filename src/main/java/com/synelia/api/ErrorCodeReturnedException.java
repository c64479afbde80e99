package com.synelia.api;

import java.io.IOException;

/**
 * A reply that carried an application error code (see ApiErrorHandler.NO_CREDITS and
 * ONE_JOB_ALLOWED) together with its HTTP status.
 */
public class ErrorCodeReturnedException extends IOException {
    private final int errorCode;
    private final int httpStatusCode;

    public ErrorCodeReturnedException(int errorCode, int httpStatusCode) {
        super("Error code " + errorCode + " returned with HTTP status " + httpStatusCode);
        this.errorCode = errorCode;
        this.httpStatusCode = httpStatusCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }
}
