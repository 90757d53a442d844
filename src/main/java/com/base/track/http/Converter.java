package com.base.track.http;

import okhttp3.Response;

/**
 * Turns a raw OkHttp response into a value of type T, and may throw.
 */
interface Converter<T> {
    T convertResponse(Response response) throws Throwable;
}
