/*
 * Converter for plain-text replies; ResponseBody.string() reads the whole body into memory and
 * closes it.
 */
package com.base.track.http;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reads a response body as text ("" for none).
 */
public class StringConvert implements Converter<String> {

    @Override
    public String convertResponse(Response response) throws Throwable {
        ResponseBody body = response.body();
        return body == null ? "" : body.string();
    }
}
