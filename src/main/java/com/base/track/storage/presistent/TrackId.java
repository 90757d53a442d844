/*
 * Persists a track id string under the preference key "TRACKID" through PersistentIdentity, with a
 * serializer that leaves the string unchanged in both directions. Because create yields null, get
 * returns null for an absent entry and rereads preferences on every call until a value exists.
 */
package com.base.track.storage.presistent;

import android.content.SharedPreferences;

import com.base.track.storage.presistent.config.PersistentIdentity;
import com.base.track.storage.presistent.interfaces.PersistentSerializer;

import java.util.concurrent.Future;

public class TrackId extends PersistentIdentity<String> {

    public TrackId(Future<SharedPreferences> storedPreferences) {

        super(storedPreferences, "TRACKID", new PersistentSerializer<String>() {

            @Override
            public String load(String value) {
                return value;
            }

            @Override
            public String save(String item) {
                return item;
            }

            @Override
            public String create() {
                return null;
            }
        });
    }

}
