/*
 * Holds the shared state and save helpers for background threads that recheck a stored login. A
 * subclass is built with either a registered or a tourist user and keeps a copy of it. After each
 * server call, the helpers merge the returned ObraTixAuth into the record held by UserStore or
 * TouristUserStore. The registered-user helpers do nothing when the stored uid no longer matches
 * this thread's uid. notifyAccountInvalid hands the app callback to the main thread, and stopCheck
 * ends the loop through the running flag.
 */
package com.obratix.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obratix.android.ObraTix;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.TouristUserStore;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UserStore;
import com.obratix.android.model.UserinfoCacheStore;

public abstract class AccountCheckThread extends Thread {
    /**
     * Sixty thousand milliseconds, one minute; the subclasses sleep this long before every
     * attempt, including the first.
     */
    public final long checkIntervalMs = 1000 * 60;
    /**
     * Loop flag checked after each sleep; subclasses clear it after a success or an
     * invalid-account result, and stopCheck clears it from outside.
     */
    public boolean running = true;

    protected Context context;
    protected UserStore userTable;
    protected UserinfoCacheStore userStore;
    public Handler handler;

    protected String loginType = "1";
    protected UserParcelable user;
    protected TouristUserParceable touristUser;
    protected TouristUserStore touristStore;

    protected CollectApi errorReporter;

    /**
     * On the tourist path only touristStore is created, so userTable and userStore stay null and
     * only saveTouristUser can be used; the registered-user constructor is the mirror image.
     */
    public AccountCheckThread(Context context,TouristUserParceable user) {
        super();
        this.context = context;
        this.touristUser = user.copy();
        this.touristStore = new TouristUserStore(context);
        // Bound to the main looper so that posted callbacks run on the UI thread rather than on
        // this worker thread.
        handler = new Handler(Looper.getMainLooper());
    }

    public AccountCheckThread(Context context, UserParcelable user) {
        super();
        this.context = context;
        this.user = user.copy();
        this.userTable = new UserStore(context);
        this.userStore = new UserinfoCacheStore(context);
        handler = new Handler(Looper.getMainLooper());
    }

    protected void saveTouristUser(TouristUserParceable touristUser, ObraTixAuth auth){
        TouristUserParceable changeUser = touristStore.getTourist();
        changeUser.access_token = touristUser.access_token;
        changeUser.refresh_token = touristUser.refresh_token;
        changeUser.expire_in = touristUser.expire_in;
        changeUser.last_login_time = SdkConfig.getServerTime();
        changeUser.is_login = true;

        if(!TextUtils.isEmpty(auth.mMid)) {
            // Long.parseLong throws NumberFormatException on a non-numeric id, so a non-empty mMid
            // must be a decimal long such as "42".
            changeUser.uid_long  = Long.parseLong(auth.mMid);
        }

        if (auth != null) {
            touristStore.updateField("nickname", auth.mUName);
            touristStore.updateField("avatar", auth.mAvatar);
            touristStore.updateField("s_avatar", auth.mBig_Avatar);
            changeUser.nickname =  auth.mUName;
            changeUser.avatar = auth.mAvatar;
            changeUser.s_avatar = auth.mBig_Avatar;
            changeUser.realname_verified = auth.realname_verified;
        }
        touristStore.saveTourist(changeUser);
    }

    protected void saveUser(UserParcelable user, ObraTixAuth auth) {
        UserParcelable changeUser = userTable.getUser();
        // Guard against a stale check: if the stored record now carries a different uid from the
        // one this thread copied, another account has logged in and nothing is written.
        if(changeUser.uid_long != this.user.uid_long) {
            return;
        }
        changeUser.access_token = user.access_token;
        changeUser.refresh_token = user.refresh_token;
        changeUser.expire_in = user.expire_in;

        if(!TextUtils.isEmpty(auth.mMid)) {
            changeUser.uid_long  = Long.parseLong(auth.mMid);
        }
        changeUser.last_login_time = SdkConfig.getServerTime();

        if (auth != null) {
            changeUser.nickname =  auth.mUName;
            changeUser.avatar = auth.mAvatar;
            changeUser.s_avatar = auth.mBig_Avatar;
            changeUser.realname_verified = auth.realname_verified;
        }
        userTable.saveUser(changeUser);
    }

    public void updateUser(UserParcelable user, ObraTixAuth auth) {
        UserParcelable changeUser = userTable.getUser();
        if(changeUser.uid_long != this.user.uid_long) {
            return;
        }

        if(!TextUtils.isEmpty(auth.mMid)) {
            changeUser.uid_long  = Long.parseLong(auth.mMid);
        }
        if(user.username!=null) {
            changeUser.username = user.username.toString();
        }
        if(auth.mUName != null) {
            changeUser.nickname = auth.mUName;
        }

        changeUser.access_token = auth.mAccessKey;
        changeUser.refresh_token = auth.mAccessKey;
        // Both expiry strings go through Long.parseLong, so a null or non-numeric mExpires or
        // mLongExpires throws before saveUser runs and nothing is stored.
        changeUser.expire_in = Long.parseLong(auth.mExpires);
        changeUser.long_expire_in = Long.parseLong(auth.mLongExpires);
        changeUser.avatar = auth.mAvatar;
        changeUser.s_avatar = auth.mBig_Avatar;
        changeUser.last_login_time = SdkConfig.getServerTime();
        changeUser.realname_verified = auth.realname_verified;
        changeUser.h5_paid_download = auth.h5_paid_download;
        changeUser.h5_paid_download_sameSign = auth.h5_paid_download_sameSign;
        userTable.saveUser(changeUser);
    }

    public void notifyAccountInvalid(){
        if(handler!=null && ObraTix.getInstance().mAccountCallBack != null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ObraTix.getInstance().mAccountCallBack.onAccountInvalid();
                }
            });
        }
    }

    /**
     * Calling this before start() does nothing because isAlive is false. Once the thread is
     * running, the subclass loop finishes its current sleep of up to one minute and then returns
     * without another attempt.
     */
    public void stopCheck() {
        if (isAlive()) {
            running = false;
        }
    }

}
