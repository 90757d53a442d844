/*
 * Turns the flat key map of a cache file back into a list of records. Each record is a map from
 * field to value, ordered by record number.
 */
package com.android.data.sdk.utils;

import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Splits a cache file as TimeRecorder.readCacheFile reads it (keys "n.field", n = record number) into its
 * records, in the order they were written.
 */
public class CacheParser {

    public static Object parse(Map<String, String> cacheFile) {
        // The number is parsed to an Integer, so records sort numerically: record 10 comes after
        // record 2, not before it as text would.
        TreeMap<Integer, Map<String, String>> records = new TreeMap<Integer, Map<String, String>>();
        if (null != cacheFile) {
            for (Map.Entry<String, String> entry : cacheFile.entrySet()) {
                String key = entry.getKey();
                int dot = key.indexOf('.');
                // A key with no dot, or one starting with a dot, has no record number and is
                // skipped.
                if (dot <= 0) {
                    continue;
                }
                try {
                    Integer n = Integer.valueOf(key.substring(0, dot));
                    Map<String, String> record = records.get(n);
                    if (null == record) {
                        record = new TreeMap<String, String>();
                        records.put(n, record);
                    }
                    // Everything after the first dot is the field, so "3.a.b" gives record 3,
                    // field "a.b". A repeated key overwrites the earlier value.
                    record.put(key.substring(dot + 1), entry.getValue());
                } catch (NumberFormatException e) {
                    // not a record field
                }
            }
        }
        // A null or empty map yields an empty list, never null.
        return new LinkedList<Map<String, String>>(records.values());
    }
}
