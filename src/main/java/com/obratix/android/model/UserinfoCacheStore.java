/*
 * Persists login records for each user in a named cache store. One UserinfoCache object is
 * serialized under a single key and rewritten whole on every change. Each mutating method reads,
 * modifies and writes in that order: it loads the cache (or a fresh empty one), changes one of its
 * two maps, keyed by username or by uid, and saves it back. The fill methods first copy token,
 * expiry, uid, avatar and flag fields from an ObraTixAuth result onto the user, then stamp the
 * server time as the last login.
 */
package com.obratix.android.model;

import android.content.Context;
import android.text.TextUtils;

import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.SdkConfig;
import com.obratix.android.utils.SerializeUtils;

/**
 * 用户信息的存储工具类
 */
public class UserinfoCacheStore extends CacheStore {

    public UserinfoCacheStore(Context context) {
        super(context, "userinfoCache",false);
    }

    public UserinfoCache getUserinfoCache() {
        // When deserialize returns null, an empty cache is used instead, so callers always receive
        // a non-null object.
        UserinfoCache connectionlessCache = (UserinfoCache) SerializeUtils.deserialize(readValue("userinfo_cache"));
        if (connectionlessCache == null) {
            connectionlessCache = new UserinfoCache();
        }
        return connectionlessCache;
    }

    public void saveUserinfoCache(UserinfoCache lastLoginCache) {
        saveValue("userinfo_cache", SerializeUtils.serialize(lastLoginCache));
    }

    public void removeUserByName(String name, UserParcelable temp) {
        UserinfoCache userinfoCache = getUserinfoCache();
        // Removes the entry keyed by temp.username from the username map; the uid map is left
        // unchanged.
        userinfoCache.mUserinfoList.remove(temp.username);
        saveUserinfoCache(userinfoCache);
    }

    public void removeUserByUid(String uid, UserParcelable temp) {
        UserinfoCache userinfoCache = getUserinfoCache();
        // Only the uid map changes; an entry for the same user in the username map stays.
        userinfoCache.mUserinfoUidList.remove(uid);
        saveUserinfoCache(userinfoCache);
    }

    public void fillUserFromAuth(UserParcelable user, ObraTixAuth authCode) {
        //将返回的登录数据,保存到User上面
        user.access_token = authCode.mAccessKey;
        // Numeric fields are parsed only when non-empty. A non-numeric string makes Long.parseLong
        // throw NumberFormatException before anything is saved.
        if (!TextUtils.isEmpty(authCode.mMid))
            user.uid_long = Long.parseLong(authCode.mMid);
        user.refresh_token = authCode.mAccessKey;
        if (!TextUtils.isEmpty(authCode.mExpires))
            user.expire_in = Long.parseLong(authCode.mExpires);
        if (!TextUtils.isEmpty(authCode.mLongExpires))
            user.long_expire_in = Long.parseLong(authCode.mLongExpires);

        if (!TextUtils.isEmpty(authCode.mMid))
            user.uid_long = Long.parseLong(authCode.mMid);
        user.avatar = authCode.mAvatar;
        user.s_avatar = authCode.mAvatar;

        //realname
        user.realname_verified = authCode.realname_verified;

        user.last_login_time = SdkConfig.getServerTime();

        user.h5_paid_download = authCode.h5_paid_download;
        user.h5_paid_download_sameSign = authCode.h5_paid_download_sameSign;

        //按用户名保存
        UserinfoCache userinfoCache = getUserinfoCache();
        // The map is keyed by username, so a later save for the same username replaces the earlier
        // record.
        userinfoCache.mUserinfoList.put(user.username, user);

        //重新保存用户信息数组
        saveUserinfoCache(userinfoCache);
    }

    public void saveUser(UserParcelable user) {
        //按用户名保存
        UserinfoCache userinfoCache = getUserinfoCache();
        userinfoCache.mUserinfoList.put(user.username, user);

        //重新保存用户信息数组
        saveUserinfoCache(userinfoCache);
    }

    public void saveUserByUid(UserParcelable user, ObraTixAuth authCode) {
        //根据uid保存用户的登录信息

        user.access_token = authCode.mAccessKey;
        user.refresh_token = authCode.mAccessKey;
        if (!TextUtils.isEmpty(authCode.mExpires))
            user.expire_in = Long.parseLong(authCode.mExpires);
        if (!TextUtils.isEmpty(authCode.mLongExpires))
            user.long_expire_in = Long.parseLong(authCode.mLongExpires);
        if (!TextUtils.isEmpty(authCode.mMid))
            user.uid_long = Long.parseLong(authCode.mMid);
        user.avatar = authCode.mAvatar;
        user.s_avatar = authCode.mAvatar;

        user.last_login_time = SdkConfig.getServerTime();

        //realname
        user.realname_verified = authCode.realname_verified;

        user.h5_paid_download = authCode.h5_paid_download;
        user.h5_paid_download_sameSign = authCode.h5_paid_download_sameSign;

        //uid-----(map)-----用户登录信息的缓存数据
        UserinfoCache userinfoCache = getUserinfoCache();
        // The key is the uid as a decimal string, so 12345 becomes "12345", the same string form
        // removeUserByUid takes.
        userinfoCache.mUserinfoUidList.put(String.valueOf(user.uid_long), user);

        saveUserinfoCache(userinfoCache);
    }
}
