/*
 * Reads and writes the guest account through the same field-to-entry mapping as UserStore, plus
 * one is_login entry.
 */
package com.obratix.android.model;

import android.content.Context;

/**
 * The tourist (guest) account, one encrypted entry per field in the file "TouristLogin".
 */
public class TouristUserStore extends CacheStore {

    public TouristUserStore(Context context) {
        super(context, "TouristLogin", false);
    }

    public String getValue(String key) {
        return readValue(key);
    }

    public void updateField(String key, String value) {
        saveValue(key, value);
    }

    /** The stored tourist; its fields are empty/0 when nothing is stored. */
    public TouristUserParceable getTourist() {
        TouristUserParceable tourist = new TouristUserParceable();
        UserStore.read(this, tourist);
        // parseBoolean gives false for a missing entry or any text other than "true" (case
        // ignored), so a fresh store reads as not logged in.
        tourist.is_login = Boolean.parseBoolean(readValue("is_login"));
        return tourist;
    }

    public void saveTourist(TouristUserParceable tourist) {
        UserStore.write(this, tourist);
        saveValue("is_login", String.valueOf(tourist.is_login));
    }

    public void clearTouristUser() {
        // Writes a blank record over the stored one rather than removing entries; is_login is
        // saved as "false".
        saveTourist(new TouristUserParceable());
    }
}
