/*
 * Decides whether one-tap login through another installed app is available. It reads that app's
 * versionCode from PackageManager. In the older sign-on mode, a worker thread also queries the
 * app's content provider for a uid and a logged-in flag, and oneClickLogin reports and returns
 * that flag after a bounded wait.
 */
package com.obratix.android.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

public class BiliLoginStatus {
    public String uid;
    private boolean loggedIn = false;
    private static String providerName = "BiliStatusProvider";
    private String[] queryColumns = { "uid", "logged" };
    private String[] accessColumns = { "uid", "access_key" };

    //检查b站客户端版本：新sso登录要求不低于512000，旧sso登录要求高于301000
    private boolean checkAppVersion(Context context, String packageName) {
        synchronized (BiliLoginStatus.class) {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = null;
            try {
                // A missing package throws NameNotFoundException, which is caught below, so an
                // absent app yields false.
                info = pm.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
                if(SdkConfig.getInstance().isNewSsoLogin()) {
                    return info.versionCode >= 512000;
                } else {
                    // The comparison is strict in this mode: versionCode 301000 fails and 301001
                    // passes, while the new mode accepts exactly 512000.
                    return info.versionCode > 301000;
                }
            } catch (Throwable e) {
                return false;
            }
        }
    }

    //是否支持一键登录：新sso登录只看客户端版本，旧sso登录还要读取b站客户端的登录状态
    public boolean oneClickLogin(final Context context, CollectApi reporter) {
        boolean hasSignature = checkAppVersion(context, "tv.danmaku.bili");
        if(SdkConfig.getInstance().isNewSsoLogin()) {
            return hasSignature;
        } else {
            if(!hasSignature) {
                return false;
            }
        }

        try {
            // The query runs on its own thread and join(2000) waits at most two seconds. If the
            // query has not finished by then, the current value of loggedIn is reported and
            // returned; on a fresh instance that value is false.
            Thread requestThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                    Uri logged_uri = Uri.parse("content://tv.danmaku.bili.providers.BiliDataProvider/status/logged");
                    Cursor cursor = context.getContentResolver().query(logged_uri, queryColumns, null, null, null);
                    if(cursor == null) {
                        loggedIn = false;
                    } else {
                        // An empty cursor leaves uid and loggedIn unchanged; only the first row is
                        // read.
                        if(cursor.moveToFirst()) {
                            uid = cursor.getString(cursor.getColumnIndex("uid"));
                            loggedIn = (cursor.getInt(cursor.getColumnIndex("logged")) > 0);
                        }
                        cursor.close();
                    }
                    } catch (Throwable t) {
                        loggedIn = false;
                    }
                }
            });
            requestThread.start();
            requestThread.join(2000);
            try {
                reporter.reportLogin(0,"",2001,"isOneClickLogin="+loggedIn);
            } catch (Throwable t){}
            return loggedIn;
        } catch (Throwable e){
            try {
                reporter.reportLogin(1,"",2001,e.getMessage()+"=oneClickLogin");
            } catch (Throwable t){}
        }
        return false;
    }


}
