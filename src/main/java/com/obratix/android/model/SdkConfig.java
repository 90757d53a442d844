/*
 * Holds the process-wide parameters as public static fields that start as "" (platform as "3"), so
 * a read before init gets an empty string, never null. init fills ids, keys, versions and channel
 * from its arguments, the asset distributor.txt and the package manager, and adds the root flag
 * and the ABI list. refresh copies the device id into udid and sdkDeviceId; if UdidCache has no id
 * yet, both stay "". Several fields are aliases that init sets to one value, such as appId and
 * gameId, or version, gameVersion and reportExtra.
 */
package com.obratix.android.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.SdkUtils;
import com.obratix.android.utils.udid.UdidCache;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The game's parameters for this process (set by ObraTix.initialize, notifyZone and the screens'
 * extras) and the device values sent with reports. All static.
 */
public class SdkConfig {

    public static String appId = "";
    public static String appKey = "";
    public static String key = "";
    public static String channel = "";
    public static String channelId = "";
    public static String serverId = "";
    public static String merchantId = "";
    public static String gameId = "";
    public static String zoneName = "";
    public static String discountsCode = "";
    public static String notifyAppId = "";
    public static String sdkVersion = "";
    public static String sdkVer = "";
    public static String version = "";
    public static String ver = "";
    public static String gameVersion = "";
    public static String versionCode = "";
    public static String udid = "";
    public static String sdkDeviceId = "";
    public static String sdkType = "";
    public static String isRoot = "";
    public static String supportAbis = "";
    public static String dp = "";
    public static String adExt = "";
    public static String trackExtra = "";
    public static String reportExtra = "";
    public static String dcInitParam = "";
    public static String platform = "3";
    public static String captchaRequired = "";
    public static String wechatAppId = "";
    public static boolean loginOnly;
    public static boolean useDarkIcon;

    /**
     * gamekey is the game's signing key, parentId the product id handed to the data SDK; the
     * channel comes from the asset distributor.txt ("1" without it).
     */
    public static void init(Context context, String gamekey, String app_id, String merchant_id, String parentId,
                            String sdkName, String sdk_version, boolean isBiliSDK, String sdkVersionCode) {
        appId = app_id;
        gameId = app_id;
        merchantId = merchant_id;
        key = gamekey;
        appKey = gamekey;
        dcInitParam = parentId;
        sdkType = sdkName;
        sdkVersion = sdk_version;
        sdkVer = sdk_version;
        trackExtra = sdk_version;
        versionCode = sdkVersionCode;
        // A blank or missing distributor.txt falls back to channel "1"; any other trimmed content
        // becomes both channelId and channel.
        String distributor = readAssetFile(context, "distributor.txt");
        channelId = TextUtils.isEmpty(distributor) ? "1" : distributor;
        channel = channelId;
        try {
            // Flag 0 asks for no extra package data. A failure is only logged, so ver keeps its
            // earlier value ("" on a first call) and the copies below still run.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            ver = info.versionName == null ? "" : info.versionName;
        } catch (Throwable e) {
            LogUtils.printThrowableStackTrace(e);
        }
        version = ver;
        gameVersion = ver;
        reportExtra = ver;
        isRoot = SdkUtils.getRootStatus();
        // Joined in the device's order of preference, e.g. "arm64-v8a,armeabi-v7a".
        supportAbis = TextUtils.join(",", Build.SUPPORTED_ABIS);
    }

    /** Takes up the device id made at init (UdidInitializer). */
    public static void refresh() {
        String id = UdidCache.getUdid();
        // Null becomes "" so both fields stay non-null.
        udid = id == null ? "" : id;
        sdkDeviceId = udid;
    }

    /** The trimmed text of an asset file, "" when it is absent. */
    public static String readAssetFile(Context context, String name) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(name), "UTF-8"));
            try {
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine strips line breaks, so lines are joined with nothing between them:
                    // "ab\ncd\n" gives "abcd".
                    sb.append(line);
                }
                return sb.toString().trim();
            } finally {
                reader.close();
            }
        } catch (Throwable e) {
            // Any failure returns "", not only a missing file; when the reader was opened, the
            // finally block closes it first.
            return "";
        }
    }
}
