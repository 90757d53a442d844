/*
 * Parses a decimal int; null, non-numeric or out-of-range text gives 0.
 */
package com.base.track.utils;

public class CommonUtils {
    public static int safeParseInt(String str) {

        int i = 0;
        try {

            i = Integer.parseInt(str);
        } catch (Exception e) {
        }
        return i;
    }
}
