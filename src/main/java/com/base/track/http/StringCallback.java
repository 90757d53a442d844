package com.base.track.http;

import okhttp3.Response;

/**
 * Fixes the result to a String: it reads the body with StringConvert, closes the response and
 * leaves onSuccess and onError to subclasses.
 */
public abstract class StringCallback implements Callback {
    @Override
    public abstract void onSuccess(String data);

    @Override
    public abstract void onError(Exception e);

    @Override
    public Object convertResponse(Response response) throws Throwable {
        String s = new StringConvert().convertResponse(response);
        // If conversion throws, this close is skipped.
        response.close();
        return s;
    }
}
