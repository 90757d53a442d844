package com.base.track.http;

/**
 * Receives a request's converted body on success, or an exception on failure.
 */
public interface Callback<T> extends Converter<T> {

    void onSuccess(String data);

    void onError(Exception e);
}
