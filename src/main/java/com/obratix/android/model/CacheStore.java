/*
 * A thin wrapper: the constructor fetches the key from SecureKeyStore once, and every read or
 * write goes straight to the SecurePreferences built with it. Nothing is cached here, so each call
 * reflects the stored file.
 */
package com.obratix.android.model;

import android.content.Context;

import com.obratix.android.utils.SecureKeyStore;
import com.obratix.android.utils.SecurePreferences;

/**
 * A SharedPreferences file whose values (and, with encryptKeys, key names) are stored encrypted
 * with the device key of SecureKeyStore.
 */
public class CacheStore {

    private final SecurePreferences prefs;

    public CacheStore(Context context, String name, boolean encryptKeys) {
        prefs = new SecurePreferences(context, name, SecureKeyStore.getInstance(context).getKey(), encryptKeys);
    }

    /** null when absent or unreadable */
    public String readValue(String key) {
        return prefs.get(key);
    }

    /** a null value removes the key */
    public void saveValue(String key, String value) {
        prefs.put(key, value);
    }
}
