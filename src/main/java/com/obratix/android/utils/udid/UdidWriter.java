/*
 * Writes a udid record to both storage locations, the shared Documents file first and then the
 * app's files directory. Each location is tried on its own, so a failure at one does not stop the
 * other. Every error is swallowed, and callers get no sign of success.
 */
package com.obratix.android.utils.udid;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

public class UdidWriter {

    public static void saveUdid(UdidInfo info, String appPath, String fileName, Context context) {
        saveToCommonPath(info, fileName);
        saveToAppPath(info, appPath, context);
    }

    public static void saveToCommonPath(UdidInfo info, String fileName) {
        try {
            // A null path, from unmounted storage or a failed mkdirs, skips this location
            // silently.
            String path = StoragePaths.getCommonPath(fileName);
            if (null != path) {
                writeFile(info, path);
            }
        } catch (Throwable e) {
        }
    }

    public static void saveToAppPath(UdidInfo info, String appPath, Context context) {
        try {
            String path = StoragePaths.getAppPath(appPath, context);
            if (null != path) {
                writeFile(info, path);
            }
        } catch (Throwable ignored) {
        }
    }

    private static void writeFile(UdidInfo info, String path) {
        FileOutputStream fos = null;
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            // Opening the stream truncates an existing file, so each save replaces the previous
            // record instead of appending to it.
            fos = new FileOutputStream(file);
            byte[] buf = UdidSerializer.toBytes(info);
            // The whole JSON text is written in one call; on any error the partial file is left as
            // it is.
            fos.write(buf);
        } catch (Throwable ignored) {
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Throwable ignored) {
            }
        }
    }

}
