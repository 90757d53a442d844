/*
 * Uses the private "license_record" preferences, with the uid as key and the agreement as a
 * boolean. hasRecord separates "never asked" from "declined", since isAgreed returns false for
 * both. saveRecord writes synchronously with commit.
 */
package com.obratix.android.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Per uid: whether the account has a licence-agreement record and whether it agreed.
 */
public class LicenseRecord {

    private final SharedPreferences prefs;

    public LicenseRecord(Context context) {
        prefs = context.getSharedPreferences("license_record", Context.MODE_PRIVATE);
    }

    public boolean hasRecord(String uid) {
        return prefs.contains(uid);
    }

    public void saveRecord(String uid, boolean agreed) {
        prefs.edit().putBoolean(uid, agreed).commit();
    }

    public boolean isAgreed(String uid) {
        return prefs.getBoolean(uid, false);
    }
}
