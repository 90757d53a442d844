/*
 * Holds a configuration string under the preference key "TRACK_CONFIG", using PersistentIdentity
 * for lazy loading and caching. The string is written and read exactly as given, and with no saved
 * entry create supplies null, so get returns null until something is committed.
 */
package com.base.track.storage.presistent;

import android.content.SharedPreferences;

import com.base.track.storage.presistent.config.PersistentIdentity;
import com.base.track.storage.presistent.interfaces.PersistentSerializer;

import java.util.concurrent.Future;

public class RemoteSDKConfig extends PersistentIdentity<String> {

    public RemoteSDKConfig(Future<SharedPreferences> storedPreferences) {

        super(storedPreferences, "TRACK_CONFIG", new PersistentSerializer<String>() {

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
