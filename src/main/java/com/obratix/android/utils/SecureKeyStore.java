/*
 * Keeps one persistent device key in the private preferences file "bili_key" under "secure_key",
 * plus an in-memory copy. getKey returns empty until BuvidStorage reports the agreement tag. After
 * that it prefers the memory copy, then the stored value, and otherwise takes the first non-empty
 * of the telephony device id, the subscriber id, the Android id and a random UUID, storing the
 * winner. clearKey wipes both copies so the next getKey picks again.
 */
package com.obratix.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.obratix.android.buvid.BuvidStorage;

import java.util.UUID;

public class SecureKeyStore {
    public SharedPreferences prefs;
    private Context appContext;
    private String cachedKey;
    private static volatile SecureKeyStore instance;

    /**
     * This constructor leaves prefs and appContext null, and the other methods need both set.
     */
    public SecureKeyStore(){};

    public SecureKeyStore(Context context) {
        // Holding the application context keeps the shared instance from retaining an activity.
        appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences(
                "bili_key", Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking on the volatile field creates one shared instance; contexts passed on
     * later calls are ignored.
     */
    public static SecureKeyStore getInstance(Context context) {
        if (instance == null) {
            synchronized(SecureKeyStore.class) {
                if (instance == null) {
                    instance = new SecureKeyStore(context);
                }
            }
        }
        return instance;
    }

    public String getKey() {
        if (!BuvidStorage.hasInitialAgreementTag(appContext)) {
            return "";
        }
        if (!TextUtils.isEmpty(cachedKey)) {
            return cachedKey;
        }
        cachedKey = readStoredKey();
        if (!TextUtils.isEmpty(cachedKey)) {
            return cachedKey;
        }
        cachedKey = getImei();
        if (!TextUtils.isEmpty(cachedKey)) {
            saveKey(cachedKey);
            return cachedKey;
        }
        cachedKey = getSubscriberId2();
        if (!TextUtils.isEmpty(cachedKey)) {
            saveKey(cachedKey);
            return cachedKey;
        }
        cachedKey = getAndroidId();
        if (!TextUtils.isEmpty(cachedKey)) {
            saveKey(cachedKey);
            return cachedKey;
        }
        // The random UUID is the last resort. Once saved, it stays the key until clearKey or the
        // app's data is removed.
        cachedKey = UUID.randomUUID().toString();
        if (!TextUtils.isEmpty(cachedKey)) {
            saveKey(cachedKey);
            return cachedKey;
        }
        return "";
    }

    public String readStoredKey() {
        return prefs.getString("secure_key", "");
    }

    public String getSubscriberId2() {
        String subscriber = null;
        try {
            TelephonyManager telManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            // Without phone-state permission this throws SecurityException, which is caught and
            // leaves null.
            subscriber = telManager.getSubscriberId();
        } catch (Exception e) {}
        return subscriber;
    }

    public String getImei() {
        String deviceId = null;
        try {
            TelephonyManager telManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telManager.getDeviceId();
        } catch (Exception e) {}
        return deviceId;
    }

    private String getAndroidId() {
        String androidId = null;
        try {
            androidId = Settings.System.getString(
                    appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {}
        return androidId;
    }

    public void saveKey(String key) {
        // commit writes synchronously, so the key is on disk when this returns.
        prefs.edit().putString("secure_key", key).commit();
    }

    public void clearKey() {
        cachedKey = "";
        prefs.edit().remove("secure_key").commit();
    }
}
