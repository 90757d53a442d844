/*
 * Starts one background load of a single SharedPreferences file and hands the same pending result
 * to each stored value. Each value is created on first request and cached in a static field.
 */
package com.base.track.storage.presistent.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.base.track.constants.TrackConstants;
import com.base.track.storage.presistent.LoginId;
import com.base.track.storage.presistent.RemoteSDKConfig;

import java.util.concurrent.Future;

/**
 * The tracking SDK's stored values, all in one SharedPreferences file loaded off the caller's
 * thread: the remote config ("TRACK_CONFIG") and the login id ("LOGINID"). initLoader must run before loadPersistent; each key has one PersistentIdentity, so
 * every caller sees the same cached value.
 */
public class PersistentLoader {

    private static final String PREFERENCES_NAME = "com.base.track.persistent";
    /**
     * The preferences file's pending load: null until initLoader runs, and the same Future is
     * given to every identity.
     */
    private static Future<SharedPreferences> storedPreferences;
    private static RemoteSDKConfig remoteSDKConfig;
    private static LoginId loginId;

    public static synchronized void initLoader(Context context) {
        if (storedPreferences == null) {
            // Only the first call starts the load; the application context is used so the loader
            // keeps no Activity alive.
            storedPreferences = new SharedPreferencesLoader().loadPreferences(context.getApplicationContext(), PREFERENCES_NAME);
        }
    }

    /**
     * null for an unknown key.
     */
    public static synchronized PersistentIdentity loadPersistent(String key) {
        // A null key makes this switch throw NullPointerException, because Java's string switch
        // calls hashCode on the key.
        switch (key) {
            case TrackConstants.TRACK_CONFIG:
                // Created on the first request and reused afterwards, so repeated calls return the
                // same object.
                if (remoteSDKConfig == null) {
                    remoteSDKConfig = new RemoteSDKConfig(storedPreferences);
                }
                return remoteSDKConfig;
            case TrackConstants.LOGINID:
                if (loginId == null) {
                    loginId = new LoginId(storedPreferences);
                }
                return loginId;
            default:
                return null;
        }
    }
}
