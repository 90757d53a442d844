/*
 * Plain serializable account record with public fields; UserStore maps each field to a named
 * entry, and copy gives a field-by-field clone.
 */
package com.obratix.android.model;

import java.io.Serializable;

/**
 * A logged-in (or remembered) account: ids, tokens with their server-time expiry, display data
 * and flags. Kept field by field in UserStore and serialized inside UserinfoCache.
 */
public class UserParcelable implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    public long uid_long;
    public String username;
    public String nickname;
    public String password;
    public String original_password;
    public String remember_passwrod;
    public String access_token;
    public String refresh_token;
    public long expire_in;
    public long long_expire_in;
    public long last_login_time;
    public String avatar;
    public String s_avatar;
    public int realname_verified;
    public int h5_paid_download;
    public int h5_paid_download_sameSign;
    public String activation;

    /**
     * Object.clone copies fields shallowly, which gives an independent record here because every
     * field is a primitive or a String; a subclass gets its own runtime type back.
     */
    public UserParcelable copy() {
        try {
            return (UserParcelable) clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable while the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
