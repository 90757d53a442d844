package com.android.data.sdk.api;

/**
 * 响应回调
 */
public interface ResponseCallback {
    /**
     * 请求成功响应
     *
     * @param response 成功响应内容
     */
    void onSuccess(String response);
    /**
     * 请求失败响应
     *
     * @param error 异常
     */
    void onFailure(Throwable error);
}
