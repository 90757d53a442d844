/*
 * A subclass of HttpException, so callers can catch a 403 apart from other HTTP failures.
 */
package com.obratix.android.api.asynchttp;

import org.apache.http.HttpException;

/**
 * The server answered 403: DomainApiClient refreshes the session and repeats the call once.
 */
public class HTTPFobiddenException extends HttpException {
    private static final long serialVersionUID = 1L;

    public HTTPFobiddenException(String message) {
        super(message);
    }
}
