/*
 * Turns a UdidInfo into the bytes of its toJson text, using the platform default charset that
 * UdidJsonParser decodes with.
 */
package com.obratix.android.utils.udid;

/**
 * desc   : 将udid信息转换为json格式的byte[]格式，以备存储到文件
 */
public class UdidSerializer {

    public static byte[] toBytes(UdidInfo udidInfo) {

        String udidJson = toJsonString(udidInfo);
        if (udidJson == null) {
            return null;
        } else {
            return udidJson.getBytes();
        }
    }

    private static String toJsonString(UdidInfo udidInfo) {
        // A null record throws here rather than returning null.
        return udidInfo.toJson();
    }

}
