/*
 * Locates and decodes a shared environment record holding buvid and buvid2 from external storage.
 * read tries four sources in fixed order: the outer name in the public Documents directory, then
 * the inner name there, then the outer and inner names in the per-package directories of up to
 * five related apps. It stops at the first file that parses. Each candidate file is read whole and
 * handed to BuvidParser, and read errors are logged or swallowed so a missing file just moves on
 * to the next source.
 */
package com.obratix.android.dc.buvid.file;

import android.text.TextUtils;

import com.android.data.sdk.api.SdkConfig;
import com.obratix.android.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import com.obratix.android.buvid.BuvidInfo;

public class BuvidFileReader {

    /**
     * Returns null only when all four lookups fail; at each stage the outer name is tried before
     * the inner one.
     */
    public static BuvidInfo read(String innerName, String outerName) {
        BuvidInfo tar = null;
        try {
            tar = readCommon(outerName);
        } catch (Throwable ignore) {
        }
        if (tar != null) {
            return tar;
        }

        try {
            tar = readCommon(innerName);
        } catch (Throwable ignore) {
        }
        if (tar != null) {
            return tar;
        }

        try {
            tar = readRelatives(outerName);
        } catch (Throwable ignore) {
        }
        if (tar != null) {
            return tar;
        }

        try {
            tar = readRelatives(innerName);
        } catch (Throwable ignore) {
        }
        return tar;
    }
    public static BuvidInfo readCommon(String name) {
        BuvidInfo tar = null;
        // 兜底共用逻辑
        String commonPath = ExternalFileStore.findFile(name);
        if (commonPath != null) {
            tar = readFile(commonPath);
            if (tar != null) {
                LogUtils.v("Read public env from common path " + commonPath);
            }
        }

        return tar;
    }
    /**
     * Relatives are tried in list order and, within each, the two paths from listPaths; the
     * labelled break leaves both loops on the first parsed file, so later packages are not read.
     */
    private static BuvidInfo readRelatives(String name) {
        BuvidInfo tar = null;
        List<String> relatives = relativeAppPackages();
        answer:
		for (String av : relatives) {
            List<String> paths = ExternalFileStore.listPaths(av, name);
            if (paths == null) {
                continue;
            }
            for (String p : paths) {
                tar = readFile(p);
                if (tar != null) {
                    LogUtils.v("Read public env from relatives path " + p + "--" + tar.buvid2);
                    break answer;
                }
            }

        }
        return tar;
    }

    /**
     * The list comes from the relative-apps JSON array in SdkConfig, or a built-in three-package
     * default when that string is empty; only the first five entries are used, and a parse error
     * or non-string entry yields an empty list.
     */
    private static List<String> relativeAppPackages() {
        try {
            String defaultRelatives = "[\"tv.danmaku.bili\",\"com.bilibili.qing\",\"com.bilibili.comic\"]";
            String tar = TextUtils.isEmpty(SdkConfig.getInstance().getRelativeApps()) ? defaultRelatives : SdkConfig.getInstance().getRelativeApps();
            JSONArray jsonArray = new JSONArray(tar);
            List<String> packages = new ArrayList<>();
            int len = Math.min(jsonArray.length(), 5);
            for (int i = 0; i < len; i++) {
                packages.add((String) jsonArray.get(i));
            }
            return packages;
        } catch (Throwable ignore) {
        }
        return new ArrayList<>();
    }

    private static BuvidInfo readFile(String path) {
        return readFile(path, 1);
    }

    /**
     * Returns null when the file is missing, unreadable or fails the checksum; only thrown errors
     * are logged.
     */
    private static BuvidInfo readFile(String path, int lastM) {
        InputStream fis = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        BuvidInfo v = null;
        try {
            File file = new File(path);
            fis = new FileInputStream(file);
            return BuvidParser.parse(readAll(fis, bos), lastM);
        } catch (Throwable t) {
            LogUtils.e("biliid.reader", "Error read from path " + path + " with " + t.getMessage());
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }

                if (bos != null) {
                    bos.close();
                }

            } catch (Throwable ignore) {
            }
        }

        return v;
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1.
     */
    private static byte[] readAll(InputStream in, ByteArrayOutputStream bos) throws IOException {
        byte[] buffer     = new byte[4096];
        int    n ;
        while (-1 != (n = in.read(buffer))) {
            bos.write(buffer, 0, n);
        }
        in.close();
        bos.close();
        return bos.toByteArray();
    }

}
