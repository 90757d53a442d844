/*
 * Rejects IMEIs equal, ignoring case, to either of two placeholder values; any other string,
 * including null, counts as real.
 */
package com.obratix.android.dc.buvid.file;

public final class FakeImeiFilter {
    private final static String[] FAKE_IMEIS = new String[]{"012345678912345", "812345678912345"};

    public static boolean isReal(String imei) {
        int size = FAKE_IMEIS.length;
        String fake ;
        for (int i = 0; i < size; i++) {
            fake = FAKE_IMEIS[i];
            if (fake.equalsIgnoreCase(imei)) {
                return false;
            }
        }
        return true;
    }
}
