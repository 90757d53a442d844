/*
 * Looks up the stored udid record, trying the shared Documents file first and the app's private
 * file second. Each lookup resolves a path through StoragePaths, reads the whole file into memory
 * and parses it with UdidJsonParser. Any failure along the way is logged or swallowed and shows up
 * only as a null result.
 */
package com.obratix.android.utils.udid;

import android.content.Context;

import com.obratix.android.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class UdidReader {

    /**
     * Returns the first non-null record, or null when neither location yields one. A shared file
     * that is missing or not parsable falls through to the app file.
     */
    public static UdidInfo readUdid(String appPath, String fileName, Context context) {

        UdidInfo udidInfo = null;

        // 优先从通用路径读取
        try {
            udidInfo = readFromCommonPath(fileName);
        } catch (Throwable ignored) {
        }

        if (udidInfo != null) {
            return udidInfo;
        }

        // 从应用自己的目录读取
        try {
            udidInfo = readFromAppPath(appPath, context);
        } catch (Throwable ignored) {
        }

        if (udidInfo != null) {
            return udidInfo;
        }

        return udidInfo;
    }

    public static UdidInfo readFromCommonPath(String fileName) {
        UdidInfo udidInfo = null;
        String commonPath = StoragePaths.getCommonPath(fileName);
        if (commonPath != null) {
            udidInfo = readFromPath(commonPath);
            if (udidInfo != null) {
                LogUtils.v("Read public env from common path " + commonPath);
            }
        }
        return udidInfo;
    }

    /**
     * Works like readFromCommonPath but looks in the private files directory, where appPath is
     * used as the file name.
     */
    public static UdidInfo readFromAppPath(String appPath, Context context) {
        UdidInfo UdidInfo = null;
        String commonPath = StoragePaths.getAppPath(appPath, context);
        if (commonPath != null) {
            UdidInfo = readFromPath(commonPath);
            if (UdidInfo != null) {
                LogUtils.v("Read public env from common path " + commonPath);
            }
        }
        return UdidInfo;
    }

    private static UdidInfo readFromPath(String path) {
        UdidInfo info = null;
        info = readUdidFile(path);
        return info;
    }

    /**
     * Any error, such as a missing file, is logged with its path and turned into null. The finally
     * block closes both streams again even when readStream has already closed them.
     */
    private static UdidInfo readUdidFile(String path) {
        InputStream is = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            File file = new File(path);
            is = new FileInputStream(file);
            byte[] buf = readStream(is, baos);
            // The parser returns null for content that is not JSON, so a corrupt file reads the
            // same as an absent one.
            return UdidJsonParser.parseUdid(buf);
        } catch (Throwable e) {
            LogUtils.e("udid.reader", "Error read from path " + path + " with " + e.getMessage());
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (Throwable ignored) {
            }
        }
    }

    private static byte[] readStream(InputStream is, ByteArrayOutputStream baos) throws Exception {
        byte[] buffer = new byte[4096];
        int count = 0;
        // Copies in 4096-byte chunks until read returns -1, so a file of any size is read in full.
        while (-1 != (count = is.read(buffer))) {
            baos.write(buffer, 0, count);
        }
        is.close();
        baos.close();
        // toByteArray still works after close, because closing a ByteArrayOutputStream has no
        // effect on its buffer.
        return baos.toByteArray();
    }

}
