/*
 * Rejects an IMEI that matches either listed value, ignoring case; any other value, including
 * null, is accepted.
 */
package com.obratix.android.buvid;

public final class ImeiBlacklist
{

    private static final String[] blacklist = { "012345678912345", "812345678912345" };

    public static boolean isValidImei(String imei) {
        for (String blacked : blacklist) {
            if (blacked.equalsIgnoreCase(imei)) {
                return false;
            }
        }
        return true;
    }
    
}
