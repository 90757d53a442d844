/*
 * Maps each UserParcelable field to a string entry in the "login" store and back. read and write
 * are static and take any CacheStore, so TouristUserStore reuses the same key set. Some entry
 * names differ from the field names: uid_long is "uid", expire_in is "expire_times",
 * long_expire_in is "long_expire_times". A field added to the record must be added to both read
 * and write, or it will not survive a save and a load.
 */
package com.obratix.android.model;

import android.content.Context;
import android.text.TextUtils;

/**
 * The current account, one encrypted entry per field in the file "login".
 */
public class UserStore extends CacheStore {

    public UserStore(Context context) {
        super(context, "login", false);
    }

    public String getValue(String key) {
        return readValue(key);
    }

    /** The stored account; its fields are empty/0 when nothing is stored. */
    public UserParcelable getUser() {
        UserParcelable user = new UserParcelable();
        read(this, user);
        return user;
    }

    public void saveUser(UserParcelable user) {
        write(this, user);
    }

    /**
     * Numbers go through toLong, so a missing or malformed entry becomes 0 instead of failing the
     * whole read.
     */
    static void read(CacheStore store, UserParcelable user) {
        user.uid_long = toLong(store.readValue("uid"));
        user.username = store.readValue("username");
        user.nickname = store.readValue("nickname");
        user.password = store.readValue("password");
        user.original_password = store.readValue("original_password");
        user.remember_passwrod = store.readValue("remember_passwrod");
        user.access_token = store.readValue("access_token");
        user.refresh_token = store.readValue("refresh_token");
        user.expire_in = toLong(store.readValue("expire_times"));
        user.long_expire_in = toLong(store.readValue("long_expire_times"));
        user.last_login_time = toLong(store.readValue("last_login_time"));
        user.avatar = store.readValue("avatar");
        user.s_avatar = store.readValue("s_avatar");
        // The int fields are stored as decimal text and narrowed from long, so a value outside int
        // range wraps: 4294967297 reads back as 1.
        user.realname_verified = (int) toLong(store.readValue("realname_verified"));
        user.h5_paid_download = (int) toLong(store.readValue("h5_paid_download"));
        user.h5_paid_download_sameSign = (int) toLong(store.readValue("h5_paid_download_sameSign"));
        user.activation = store.readValue("activation");
    }

    static void write(CacheStore store, UserParcelable user) {
        // Numbers are written with String.valueOf, the form toLong parses back, so 0 is saved as
        // "0" and round-trips.
        store.saveValue("uid", String.valueOf(user.uid_long));
        store.saveValue("username", user.username);
        store.saveValue("nickname", user.nickname);
        store.saveValue("password", user.password);
        store.saveValue("original_password", user.original_password);
        store.saveValue("remember_passwrod", user.remember_passwrod);
        store.saveValue("access_token", user.access_token);
        store.saveValue("refresh_token", user.refresh_token);
        store.saveValue("expire_times", String.valueOf(user.expire_in));
        store.saveValue("long_expire_times", String.valueOf(user.long_expire_in));
        store.saveValue("last_login_time", String.valueOf(user.last_login_time));
        store.saveValue("avatar", user.avatar);
        store.saveValue("s_avatar", user.s_avatar);
        store.saveValue("realname_verified", String.valueOf(user.realname_verified));
        store.saveValue("h5_paid_download", String.valueOf(user.h5_paid_download));
        store.saveValue("h5_paid_download_sameSign", String.valueOf(user.h5_paid_download_sameSign));
        store.saveValue("activation", user.activation);
    }

    /**
     * Examples: "" or null gives 0, "1700" gives 1700, and "12a" throws NumberFormatException
     * internally and gives 0.
     */
    private static long toLong(String value) {
        try {
            return TextUtils.isEmpty(value) ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
