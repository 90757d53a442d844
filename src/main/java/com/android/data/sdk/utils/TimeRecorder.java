/*
 * Keeps per-day counters and record caches as Properties files. Every change reads the whole file
 * with load, changes it in memory and writes it back with store. All public methods are static
 * synchronized on the class, so within one process their read-modify-write steps never interleave.
 * Read and write failures are logged and swallowed: a missing or unreadable file loads as empty,
 * and a failed store loses the change. listCacheFiles and readCacheFile search by name anywhere
 * under the files directory, while writeRecord and removeCacheFile work inside one dir.
 */
package com.android.data.sdk.utils;

import android.content.Context;

import com.obratix.android.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * The data SDK's files under the app's files directory (dir = a relative path such as "northwind_data/1_2"), in
 * java.util.Properties form:
 * <ul>
 * <li>a time file keeps today's play time, reported time and report count under "prefix.usage",
 * "prefix.success", "prefix.count" and their day under "prefix.date" (yyyyMMdd);</li>
 * <li>a cache file keeps records, field f of record n under "n.f" (CacheParser splits them again).</li>
 * </ul>
 */
public class TimeRecorder {

    /**
     * Indexed by readTimeField's field number. Slot 0 is left empty so that 1 to 4 line up with
     * usage, success, count and date; for example, field 3 reads "prefix.count".
     */
    private static final String[] FIELDS = {"", "usage", "success", "count", "date"};

    public static String formatDate(long millis, String pattern) {
        // Builds a new SimpleDateFormat on each call because that class is not thread-safe.
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    private static String today() {
        // The day comes from SdkConfig's server time rather than the device clock.
        return formatDate(com.android.data.sdk.api.SdkConfig.getInstance().getServerTime(), "yyyyMMdd");
    }

    /**
     * Adds one report to today's totals: intervalSec of play time, successSec of it reported. Totals of an
     * earlier day start again from zero.
     */
    public static synchronized void record(Context context, String dir, String prefix, String fileName,
                                           long intervalSec, long successSec) {
        File file = new File(new File(context.getFilesDir(), dir), fileName);
        Properties p = load(file);
        String today = today();
        // A missing or different date clears every key in the file, not only this prefix's, and
        // then stamps today. For example, after yesterday's usage of 300, today's first
        // record(..., 60, 60) leaves usage 60, success 60 and count 1.
        if (!today.equals(p.getProperty(prefix + ".date"))) {
            p.clear();
            p.setProperty(prefix + ".date", today);
        }
        add(p, prefix + ".usage", intervalSec);
        add(p, prefix + ".success", successSec);
        add(p, prefix + ".count", 1);
        store(file, p);
    }

    private static void add(Properties p, String key, long value) {
        // A missing key counts up from "0".
        p.setProperty(key, String.valueOf(Long.parseLong(p.getProperty(key, "0")) + value));
    }

    /**
     * @param field 1 play time, 2 reported time, 3 report count, 4 day (yyyyMMdd); 0 when not recorded
     */
    public static synchronized long readTimeField(Context context, String dir, String prefix, String fileName,
                                                  int field) {
        Properties p = load(new File(new File(context.getFilesDir(), dir), fileName));
        try {
            // Values are stored as decimal text. An unparsable value reads as 0, the same as a
            // missing key.
            return Long.parseLong(p.getProperty(prefix + "." + FIELDS[field], "0"));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * Appends one record to the cache file dir/fileName.
     */
    public static synchronized void writeRecord(Context context, String dir, String prefix, String fileName,
                                                Map<String, String> record) {
        File file = new File(new File(context.getFilesDir(), dir), fileName);
        Properties p = load(file);
        // The next record number is one past the highest numeric prefix. With keys "0.a", "0.b"
        // and "2.a", n becomes 3. Keys with no dot or no numeric prefix land in the catch and are
        // skipped, and an empty file gives record 0.
        int n = 0;
        for (String key : p.stringPropertyNames()) {
            try {
                n = Math.max(n, Integer.parseInt(key.substring(0, key.indexOf('.'))) + 1);
            } catch (RuntimeException e) {
                // not a record field
            }
        }
        for (Map.Entry<String, String> entry : record.entrySet()) {
            // Every field of this record shares the number n. String.valueOf stores a null value
            // as the text "null".
            p.setProperty(n + "." + entry.getKey(), String.valueOf(entry.getValue()));
        }
        store(file, p);
    }

    /**
     * Paths of the cache files named prefix or prefix_..., wherever under the files directory they are.
     */
    public static synchronized ArrayList<String> listCacheFiles(Context context, String prefix) {
        ArrayList<String> paths = new ArrayList<String>();
        collect(context.getFilesDir(), prefix, paths);
        return paths;
    }

    private static void collect(File dir, String prefix, ArrayList<String> paths) {
        // listFiles returns null for a missing or unreadable directory, which ends this branch.
        File[] files = dir.listFiles();
        if (null == files) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, prefix, paths);
            } else if (f.getName().equals(prefix) || f.getName().startsWith(prefix + "_")) {
                paths.add(f.getAbsolutePath());
            }
        }
    }

    /**
     * The contents of the cache file fileName of this prefix, empty when there is none.
     */
    public static synchronized Map<String, String> readCacheFile(Context context, String fileName, String prefix) {
        Map<String, String> map = new HashMap<String, String>();
        for (String path : listCacheFiles(context, prefix)) {
            File file = new File(path);
            // Every file with this name found anywhere under the files directory is merged. On a
            // duplicate key, the file that comes later in listing order wins.
            if (file.getName().equals(fileName)) {
                Properties p = load(file);
                for (String key : p.stringPropertyNames()) {
                    map.put(key, p.getProperty(key));
                }
            }
        }
        return map;
    }

    /**
     * Deletes dir/fileName, or with all every file of this prefix in dir.
     */
    public static synchronized void removeCacheFile(Context context, String dir, String prefix, String fileName,
                                                    boolean all) {
        File folder = new File(context.getFilesDir(), dir);
        if (!all) {
            // The result of delete is ignored, so a missing file is not treated as an error.
            new File(folder, fileName).delete();
            return;
        }
        File[] files = folder.listFiles();
        if (null != files) {
            for (File f : files) {
                // Unlike listCacheFiles, this looks only at the direct entries of dir and does not
                // descend into subdirectories.
                if (f.getName().equals(prefix) || f.getName().startsWith(prefix + "_")) {
                    f.delete();
                }
            }
        }
    }

    private static Properties load(File file) {
        Properties p = new Properties();
        // Anything that is not a regular file, including a missing path, gives empty properties.
        if (file.isFile()) {
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                p.load(in);
            } catch (IOException e) {
                LogUtils.printExceptionStackTrace(e);
            } finally {
                close(in);
            }
        }
        return p;
    }

    private static void store(File file, Properties p) {
        OutputStream out = null;
        try {
            // Creates dir on the first write. FileOutputStream truncates, so afterwards the file
            // holds exactly p.
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            p.store(out, null);
        } catch (IOException e) {
            LogUtils.printExceptionStackTrace(e);
        } finally {
            close(out);
        }
    }

    /**
     * Close failures are dropped so they do not hide the outcome of the read or write.
     */
    private static void close(java.io.Closeable c) {
        if (null != c) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
