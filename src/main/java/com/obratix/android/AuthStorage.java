/*
 * Writes login results to local stores. saveAuth picks which stored user a result belongs to, then
 * saveUserAuth merges the result into it and writes it to the account cache and then to the
 * current-user store. Each call builds new store objects on the application context, so nothing is
 * held in memory between calls. updateUser rewrites both cache maps directly.
 */
package com.obratix.android;

import android.content.Context;
import android.text.TextUtils;

import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.model.TouristUserStore;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UserStore;
import com.obratix.android.model.UserinfoCache;
import com.obratix.android.model.UserinfoCacheStore;
import com.obratix.android.utils.SdkUtils;

/**
 * Keeps login results: the current account in UserStore and every account logged in on this
 * device in UserinfoCacheStore (by user name and by uid, which the login tasks fall back on when
 * the servers cannot be reached); clears the tourist (TouristUserStore) once it became an account.
 */
public class AuthStorage {

    private static Context context() {
        return SdkUtils.getAppContext();
    }

    /** Copies a login result onto the user and keeps it as the current account and in the account cache. */
    public static void saveUserAuth(UserParcelable user, ObraTixAuth auth) {
        Context context = context();
        // An empty server name keeps the user's existing nickname instead of blanking it.
        if (!TextUtils.isEmpty(auth.mUName)) {
            user.nickname = auth.mUName;
        }
        // activation is always overwritten with the String.valueOf form of mActivate, whatever the
        // stored value was.
        user.activation = String.valueOf(auth.mActivate);
        UserinfoCacheStore cache = new UserinfoCacheStore(context);
        // fillUserFromAuth runs before both saves, so the cache entry and the current user are
        // written with whatever it sets on user.
        cache.fillUserFromAuth(user, auth);
        cache.saveUserByUid(user, auth);
        // The current user is written last, after the account cache.
        new UserStore(context).saveUser(user);
    }

    /**
     * A login with user name and password: the current account (when it is the same uid) takes the
     * result; an empty user name keeps the stored name and password.
     */
    public static void saveAuth(ObraTixAuth auth, String username, String password) {
        UserParcelable user = new UserStore(context()).getUser();
        // For example, a stored uid_long of 12345 matches mMid "12345" and keeps the stored user.
        // mMid "678", or a null mMid, starts a fresh user, so one account's fields never pass into
        // another's.
        if (!String.valueOf(user.uid_long).equals(auth.mMid)) {
            user = new UserParcelable();
        }
        // When a fresh user was started and username is empty, the name and password stay at
        // UserParcelable's defaults.
        if (!TextUtils.isEmpty(username)) {
            user.username = username;
            user.password = password;
        }
        saveUserAuth(user, auth);
    }

    /** Writes a changed account (e.g. real-name verified) over its entries in the account cache. */
    public static void updateUser(UserParcelable user) {
        UserinfoCacheStore store = new UserinfoCacheStore(context());
        // Reads the whole cache, changes it and writes it back, so a save from another place in
        // between would be overwritten.
        UserinfoCache cache = store.getUserinfoCache();
        cache.mUserinfoList.put(user.username, user);
        // Both maps point to the same object, so a lookup by name or by uid returns this version,
        // and an existing entry under either key is replaced.
        cache.mUserinfoUidList.put(String.valueOf(user.uid_long), user);
        store.saveUserinfoCache(cache);
    }

    /** The tourist became an account: the tourist store is cleared. */
    public static void clearTourist() {
        new TouristUserStore(context()).clearTouristUser();
    }
}
