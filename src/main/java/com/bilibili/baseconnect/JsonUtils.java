/*
 * Converts an object to JSON text through com.bilibili.track.utils.JSONUtils loaded by name; a
 * missing class or method, or a failing call, gives an empty string.
 */
package com.bilibili.baseconnect;

import java.lang.reflect.Method;

public class JsonUtils {

    public static String objectToJson(Object customParams) {

        try {
            Class clazz = Class.forName("com.bilibili.track.utils.JSONUtils");
            Method method = clazz.getMethod("objectToJson", Object.class);
            String content = String.valueOf(method.invoke(clazz.newInstance(), customParams));

            return content;
        } catch (Exception e) {
        }

        return "";

    }

}
