/*
 * Declares the calls a host uses for tracking: setup values, event reports of several kinds,
 * login, remote config and getOaid. BaseSDKConnectManager implements it by forwarding each call to
 * a Track class through reflection.
 */
package com.bilibili.baseconnect;

import android.app.Application;
import android.content.Context;

import java.util.List;
import java.util.Map;

public interface BaseSDKConnect {
    /**
     * In BaseSDKConnectManager these values are only recorded; they reach tracking when
     * onConfigSuccess calls init.
     */
    void initTrack(boolean isDebug, Application context, String proId, String buvid, String appId, String udid, String serverId,
                   String channelId, String merchatId, String sdkType, String sdkVer, boolean isOpenFingerPrint);

    void reportClickEvent(boolean isOpenTrack, String category, String action, String label, String nextcategory, Map<String, ?> customParams);

    void reportPageViewEvent(boolean isOpenTrack, String category, String action, String label, String nextcategory, Map<String, ?> customParams);

    /**
     * Exposure reports carry two extra longs, session and exposureSection, after the custom
     * parameters.
     */
    void reportExposureEvent(boolean isOpenTrack, String category, String action, String label, String nextcategory, Map<String, ?> customParams, long session, long exposureSection);

    void reportSystemEvent(boolean isOpenTrack, String category, String action, String label, String nextcategory, Map<String, ?> customParams);

    void reportClickH5Event(boolean isOpenTrack, String category, String action, String label, String nextcategory, Map<String, ?> customParams);

    /**
     * The H5 page view and exposure variants add url and referrerUrl before customParams.
     */
    void reportPageViewH5Event(boolean isOpenTrack, String category, String action, String label, String nextcategory, String url, String referrerUrl, Map<String, ?> customParams);

    void reportExposureH5Event(boolean isOpenTrack, String category, String action, String label, String nextcategory, String url, String referrerUrl, Map<String, ?> customParams, long session, long exposureSection);

    void reportFlutterEvent(boolean isOpenTrack, String category, String action, String label, String nextcategory, Map<String, ?> customParams);

    void reportCustomEvent(boolean isOpenTrack, String category, String action, String label, String nextcategory, Map<String, ?> customParams);

    void trackLogin(String uid);

    void onConfigSuccess(Context context, String logState, int androidPercent, String fingerprint, List<StrategyInfo> strategyInfos);

    /**
     * The callback is kept, and the value reaches it later through getOaidCallBack rather than as
     * a return value.
     */
    void getOaid(Context context, OaidCallback oaidCallback);

}
