/*
 * Holds the static session helper and the SDK identity that every screen reads. It also has the
 * two start-up calls that store the host's context and ready the account key store.
 */
package com.obratix.android;

import android.app.Activity;

import com.obratix.android.utils.SdkUtils;
import com.obratix.android.utils.SecureKeyStore;

/**
 * The SDK's hub: the session helper shared by every screen (sessionManager) and the SDK's own
 * name and version (alertShown).
 */
public class LoginManager {

    /**
     * Public, static and not final, so every screen and thread shares one helper, and any code can
     * replace it for all readers at once.
     */
    public static SdkUtils sessionManager = new SdkUtils();

    public static final SdkInfo alertShown = new SdkInfo();

    /** Keeps the host's application context for the calls that take none. */
    public static void setup(Activity activity) {
        SdkUtils.setAppContext(activity);
    }

    /** Readies the device key of the account stores before they are read. */
    public static void init(Activity activity) {
        // setup runs first so the application context is stored before the key store is created.
        setup(activity);
        SecureKeyStore.getInstance(activity);
    }

    /**
     * The SDK's name, version name and version code as reported to the servers.
     */
    public static class SdkInfo {

        public String getSDK_NAME() {
            return "obratix";
        }

        public String getSDK_Version() {
            return "1.5.4";
        }

        public boolean isBiliSDK() {
            return false;
        }

        /**
         * The version code is the version name without its dots: 1.5.4 gives 154.
         */
        public String getVersion() {
            return "154";
        }
    }
}
