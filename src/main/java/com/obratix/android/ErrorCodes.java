/*
 * Maps the SDK's numeric error codes to the Chinese texts shown to the host. The table is filled
 * once, when the class loads.
 */
package com.obratix.android;

import android.util.SparseArray;

/**
 * Texts of the SDK's own error codes handed to the host.
 */
public class ErrorCodes {

    private static final SparseArray<String> messages = new SparseArray<String>();

    static {
        messages.put(2001, "请求失败，请稍后重试");
        messages.put(2002, "网络异常，请检查网络连接");
        messages.put(3002, "用户未登录");
        messages.put(6001, "用户取消注册");
        messages.put(6002, "用户取消登录");
        messages.put(7004, "支付结果查询失败");
        messages.put(7005, "支付账号与登录账号不一致");
        messages.put(8001, "未通知区服信息");
        messages.put(91001, "公告期间暂停登录");
    }

    public static String getMessage(int code) {
        // A code not in the table, such as 0 or a server's own code, gets the fallback text and
        // never null.
        return messages.get(code, "未知错误");
    }
}
