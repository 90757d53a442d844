/*
 * Stores one serialized UNamePwdMap under a fixed key in its own cache store, opened with the
 * third constructor argument set to true. Reading returns an empty map object when deserialize
 * gives null; saving replaces the whole stored value.
 */
package com.obratix.android.model;

import android.content.Context;

import com.obratix.android.utils.SerializeUtils;

/**
 * 用户名密码列表缓存
 */
public class UsernameListStore extends CacheStore {

    public UsernameListStore(Context context) {
        super(context, "usernamelist", true);
    }

    public UNamePwdMap getUNamePwdMap() {
        UNamePwdMap connectionlessCache = (UNamePwdMap) SerializeUtils.deserialize(readValue("uname_pwd_map"));
        if (connectionlessCache == null) {
            connectionlessCache = new UNamePwdMap();
        }
        return connectionlessCache;
    }

    public void saveUNamePwdMap(UNamePwdMap lastLoginCache) {
        saveValue("uname_pwd_map", SerializeUtils.serialize(lastLoginCache));
    }
}
