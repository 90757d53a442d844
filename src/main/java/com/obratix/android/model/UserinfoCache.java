/*
 * Two HashMaps that index account records, one keyed by username and one by a uid string; each key
 * holds at most one account.
 */
package com.obratix.android.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Accounts that logged in on this device: by username and by uid (kept by UserinfoCacheStore).
 */
public class UserinfoCache implements Serializable {

    private static final long serialVersionUID = 1L;

    public Map<String, UserParcelable> mUserinfoList = new HashMap<String, UserParcelable>();

    public Map<String, UserParcelable> mUserinfoUidList = new HashMap<String, UserParcelable>();
}
