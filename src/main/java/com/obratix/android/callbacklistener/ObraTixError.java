/*
 * An immutable pair of code and message, passed to the host's failure callbacks.
 */
package com.obratix.android.callbacklistener;

/**
 * An error handed to the host: a code (see ErrorCodes, or the server's error code) and its text.
 */
public class ObraTixError {

    /**
     * Both fields are final and set only by the constructor, so an error never changes after it is
     * made.
     */
    private final int errorCode;
    private final String errorMessage;

    public ObraTixError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
