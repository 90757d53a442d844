/*
 * Finds the first valid buvid file on external storage. readFirstAvailable tries in order: the
 * Documents directory with the name, then with the parent, then each peer app's folders with the
 * name, then with the parent. Exceptions in each step are swallowed so the next step runs. Peer
 * app names come from a JSON array in SdkConfig, capped at five, and each candidate file is read
 * whole and handed to BuvidFileParser.
 */
package com.obratix.android.buvid;

import com.obratix.android.api.SdkConfig;
import com.obratix.android.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Buvid读取器
 */
public class BuvidReader {

    /**
     * read first available buvid, trying name before parent,
     * the documents directory before the relative apps' directories
     */
    public static BuvidInfo readFirstAvailable(String parent, String name) {
        BuvidInfo info = null;
        try {
            // For ("environment", "environment.pub") this first looks for
            // Documents/environment.pub, then Documents/environment.
            info = readFromCommonPath(name);
        } catch (Throwable e) {
        }
        if (info != null) {
            return info;
        }
        try {
            // The parent string is used here as a file name, not as a directory.
            info = readFromCommonPath(parent);
        } catch (Throwable e) {
        }
        if (info != null) {
            return info;
        }
        try {
            info = readFromRelatives(name);
        } catch (Throwable e) {
        }
        if (info != null) {
            return info;
        }
        try {
            info = readFromRelatives(parent);
        } catch (Throwable e) {
        }
        return info;
    }

    /**
     * 在documents目录下寻找
     */
    public static BuvidInfo readFromCommonPath(String name) {
        // Also creates Documents if it is missing; null means storage isn't mounted or the
        // directory couldn't be made.
        String path = BuvidFileLocator.readFromDocuments(name);
        BuvidInfo info = null;
        if (path != null) {
            info = readFileAsBuvid(path);
            if (info != null) {
                LogUtils.v("Read public env from common path " + path);
            }
        }
        return info;
    }

    private static BuvidInfo readFromRelatives(String name) {
        List<String> pknms = getRelativePaths();
        BuvidInfo info = null;
        // The label lets the first valid file end both loops. Peer apps are tried in array order,
        // and for each one the root folder comes before the hash folder.
        paths:
        for (String pknm : pknms) {
            // Null when storage isn't mounted. A null entry inside the list makes the File
            // constructor throw, which readFromPath catches before returning null.
            List<String> paths = BuvidFileLocator.getPathCandidates(pknm, name);
            if (paths != null) {
                for (String path : paths) {
                    info = readFileAsBuvid(path);
                    if (info != null) {
                        LogUtils.v("Read public env from relatives path " + path + "--" + (info.buvid2));
                        break paths;
                    }
                }
            }
        }
        // Stays null if no file parsed, because info is overwritten by each failed read.
        return info;
    }

    /**
     * 一些包名，生成buvid时候，可能会去这几个包下寻找
     */
    private static List<String> getRelativePaths() {
        // Expected to be a JSON array of strings. Anything else, or a non-string entry, sends
        // control to the catch, which returns an empty list so no peer app is tried.
        String peerApps = SdkConfig.getInstance().getRelativeApps();
        try {
            JSONArray names = new JSONArray(peerApps);
            int maxCount = 5;
            List<String> paths = new ArrayList<>();
            for (int i = 0; i < Math.min(names.length(), maxCount); i++) {
                String name = (String) names.get(i);
                paths.add(name);
            }
            return paths;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }


    private static BuvidInfo readFileAsBuvid(String path) {
        // Version 1 is passed through to the parser.
        return readFromPath(path, 1);
    }

    /**
     * read buvid from path
     */
    private static BuvidInfo readFromPath(String path, int version) {
        // read
        InputStream is = null;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            File file = new File(path);
            // read buvid in byte[]
            is = new FileInputStream(file);
            byte[] bytes = readAll(is, buffer);
            // init BuvidInfo
            BuvidInfo info = BuvidFileParser.parseBuvidData(bytes, version);
            return info;
        } catch (Throwable e) {
            // Missing or unreadable files end up here, so a failed candidate only logs and returns
            // null.
            LogUtils.e("biliid.reader", "Error read from path " + path + " with " + e.getMessage());
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (buffer != null) {
                    buffer.close();
                }
            } catch (Throwable e) {
                // minor
            }
        }
        return null;
    }

    /**
     * read all from inputStream to outputStream
     */
    private static byte[] readAll(InputStream is, ByteArrayOutputStream os) throws Exception {
        byte[] buffer = new byte[1024 * 4];
        int len = 0;
        while (-1 != (len = is.read(buffer))) {
            os.write(buffer, 0, len);
        }
        // Both streams are closed here and again in the caller's finally. Closing a
        // ByteArrayOutputStream has no effect, so toByteArray still works afterwards.
        is.close();
        os.close();
        return os.toByteArray();
    }
}
