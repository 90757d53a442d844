/*
 * Immutable holder for one order query's reply; the constructor sets all three fields once, and
 * they may be null if the caller passes null.
 */
package com.obratix.android.model;

/**
 * An order query's answer: the pay status ("1" paid, "0"/"2" not paid, "-1" query failed) with
 * the error code and message.
 */
public class ServerResult {

    public final String status;
    public final String code;
    public final String message;

    public ServerResult(String status, String code, String message) {
        this.status = status;
        this.code = code;
        this.message = message;
    }
}
