/*
 * Keeps a login id in the SharedPreferences that the given future yields, stored under the key
 * "LOGINID" through PersistentIdentity. Its serializer passes the string through unchanged both
 * ways, and create returns null, so an id never saved reads back as null.
 */
package com.base.track.storage.presistent;

import android.content.SharedPreferences;

import com.base.track.storage.presistent.config.PersistentIdentity;
import com.base.track.storage.presistent.interfaces.PersistentSerializer;

import java.util.concurrent.Future;

public class LoginId extends PersistentIdentity<String> {
    public LoginId(Future<SharedPreferences> storedPreferences) {
        super(storedPreferences, "LOGINID", new PersistentSerializer<String>() {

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
