/*
 * Forwards the interface calls to com.base.track.Track, which it loads by name and instantiates
 * through reflection. Each forwarding method resolves Track's method by name and exact parameter
 * types on every call and swallows any exception, so a missing class or mismatched signature
 * silently loses the call. Setup has two phases: initTrack records ids, then setTrackConfig parses
 * the remote config and, given an Activity, runs onConfigSuccess on the UI thread to sample the
 * tracking flag and call Track.init.
 */
package com.bilibili.baseconnect;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.obratix.android.buvid.BuvidStorage;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseSDKConnectManager implements BaseSDKConnect {


    private static BaseSDKConnectManager baseSDKConnectImp;
    /**
     * Track instance from gettrackClazz; null when the class cannot be loaded or instantiated.
     */
    private static Object trackObject = null;
    private static Class<?> trackClazz;
    /**
     * Static, so one getOaid callback is shared by all callers; each non-null callback replaces
     * the previous one.
     */
    private static OaidCallback callback;
    private boolean isOpen;
    /**
     * Set by initTrack and read by onConfigSuccess when it calls Track.init.
     */
    Application context;
    String buvid, appId, udid, serverId, channelId, merchatId, sdkType, sdkVer;
    boolean isOpenFingerPrint;

    /**
     * Defaults used until setTrackConfig parses values: "0" leaves tracking and fingerprinting
     * off, and androidPercent 0 samples no one.
     */
    String logState = "0";
    int androidPercent = 0;
    String proId;
    String fingerprint = "0";
    /**
     * Raw strategy array; converted to StrategyInfo objects only when onConfigSuccess is
     * scheduled.
     */
    JSONArray strategy = null;

    /**
     * The whole check runs under the class lock, so one manager and one initial Track instance are
     * created.
     */
    public static BaseSDKConnectManager getInstance() {

        synchronized (BaseSDKConnectManager.class) {
            if (baseSDKConnectImp == null) {
                baseSDKConnectImp = new BaseSDKConnectManager();
                trackObject = gettrackClazz();
            }
        }

        return baseSDKConnectImp;
    }

    /**
     * Returns a new Track instance on every call, looking up the Class only while trackClazz is
     * null. A missing class, no public no-argument constructor or a constructor exception all give
     * null.
     */
    private static Object gettrackClazz() {

        try {
            synchronized (BaseSDKConnectManager.class) {
                if (trackClazz == null) {
                    trackClazz = Class.forName("com.base.track.Track");
                }
            }

            return trackClazz.newInstance();
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Only records the arguments; nothing reaches Track here and isDebug is not kept. Call it
     * before setTrackConfig, since onConfigSuccess passes these fields to Track.init and they are
     * null until set.
     */
    @Override
    public void initTrack(boolean isDebug, Application context, String proId, String buvid, String appId, String udid, String serverId,
                          String channelId, String merchatId, String sdkType, String sdkVer, boolean isOpenFingerPrint) {

        try {
            this.context = context;

            if (trackObject == null) {
                gettrackClazz();
            }
            this.context = context;
            this.buvid = buvid;
            this.appId = appId;
            this.udid = udid;
            this.serverId = serverId;
            this.channelId = channelId;
            this.merchatId = merchatId;
            this.sdkType = sdkType;
            this.sdkVer = sdkVer;
            this.isOpenFingerPrint = isOpenFingerPrint;
            this.proId = proId;

        } catch (Exception e) {

        }

    }

    /**
     * The pattern every report method shares: any failure, including NoSuchMethodException or an
     * exception thrown inside Track, is swallowed and the event dropped.
     */
    @Override
    public void reportClickEvent(boolean isOpen, String category, String action, String label, String nextcategory, Map<String, ?> customParams) {
        try {
            if (trackObject == null) {
                gettrackClazz();
            }
            // Primitive boolean.class must match a primitive boolean parameter in Track, or the
            // lookup fails.
            Method method = trackClazz.getMethod("reportClickEvent", boolean.class, String.class, String.class, String.class, String.class, Map.class);
            method.invoke(trackObject, isOpen, category, action, label, nextcategory, customParams);
        } catch (Exception e) {
        }
    }

    @Override
    public void reportPageViewEvent(boolean isOpenTrack, String category, String action, String label, String nextcategory, Map<String, ?> customParams) {

        try {
            if (trackObject == null) {
                gettrackClazz();
            }
            Method method = trackClazz.getMethod("reportPageViewEvent", boolean.class, String.class, String.class, String.class, String.class, Map.class);

            method.invoke(trackObject, isOpenTrack, category, action, label, nextcategory, customParams);
        } catch (Exception e) {
        }

    }

    @Override
    public void reportExposureEvent(boolean isOpenTrack, String category, String action, String label, String nextcategory,
                                    Map<String, ?> customParams, long session, long exposureSection) {
        try {
            if (trackObject == null) {
                gettrackClazz();
            }
            // session and exposureSection use long.class, so Track's method must take primitive
            // longs there.
            Method method = trackClazz.getMethod("reportExposureEvent", boolean.class, String.class, String.class, String.class, String.class, Map.class, long.class, long.class);

            method.invoke(trackObject, isOpenTrack, category, action, label, nextcategory, customParams, session, exposureSection);
        } catch (Exception e) {
        }

    }

    @Override
    public void reportSystemEvent(boolean isOpenTrack, String category, String action, String label, String nextcategory, Map<String, ?> customParams) {


        try {

            if (trackObject == null) {
                gettrackClazz();
            }
            Method method = trackClazz.getMethod("reportSystemEvent", boolean.class, String.class, String.class, String.class, String.class, Map.class);
            method.invoke(trackObject, isOpenTrack, category, action, label, nextcategory, customParams);
        } catch (Exception e) {
        }

    }

    @Override
    public void reportClickH5Event(boolean isOpenTrack, String category, String action, String label, String nextcategory, Map<String, ?> customParams) {
        try {
            if (trackObject == null) {
                gettrackClazz();
            }
            Method method = trackClazz.getMethod("reportClickH5Event", boolean.class, String.class, String.class, String.class, String.class, Map.class);
            method.invoke(trackObject, isOpenTrack, category, action, label, nextcategory, customParams);
        } catch (Exception e) {
        }
    }

    @Override
    public void reportPageViewH5Event(boolean isOpenTrack, String category, String action, String label, String nextcategory, String url, String referrerUrl, Map<String, ?> customParams) {

        try {
            if (trackObject == null) {
                gettrackClazz();
            }
            Method method = trackClazz.getMethod("reportPageViewH5Event", boolean.class, String.class, String.class, String.class, String.class, String.class, String.class, Map.class);
            method.invoke(trackObject, isOpenTrack, category, action, label, nextcategory, url, referrerUrl, customParams);
        } catch (Exception e) {
        }

    }

    @Override
    public void reportExposureH5Event(boolean isOpenTrack, String category, String action, String label, String nextcategory, String url, String referrerUrl, Map<String, ?> customParams, long session, long exposureSection) {
        try {
            if (trackObject == null) {
                gettrackClazz();
            }
            Method method = trackClazz.getMethod("reportExposureH5Event", boolean.class, String.class, String.class, String.class, String.class, String.class, String.class, Map.class, long.class, long.class);
            method.invoke(trackObject, isOpenTrack, category, action, label, nextcategory, url, referrerUrl, customParams, session, exposureSection);
        } catch (Exception e) {
        }

    }

    /**
     * Forwards to Track's reportFlutterClickEvent, not to a method named reportFlutterEvent.
     */
    @Override
    public void reportFlutterEvent(boolean isOpenTrack, String category, String action, String label, String nextcategory, Map<String, ?> customParams) {

        try {
            if (trackObject == null) {
                gettrackClazz();
            }
            // Track's generic Flutter entry (it takes the map Flutter hands back).
            Method method = trackClazz.getMethod("reportFlutterClickEvent", boolean.class, String.class, String.class, String.class, String.class, Map.class);

            method.invoke(trackObject, isOpenTrack, category, action, label, nextcategory, customParams);
        } catch (Exception e) {
        }
    }

    @Override
    public void reportCustomEvent(boolean isOpenTrack, String category, String action, String label, String nextcategory, Map<String, ?> customParams) {

        try {
            if (trackObject == null) {
                gettrackClazz();
            }
            Method method = trackClazz.getMethod("reportCustomEvent", boolean.class, String.class, String.class, String.class, String.class, Map.class);

            method.invoke(trackObject, isOpenTrack, category, action, label, nextcategory, customParams);
        } catch (Exception e) {
        }

    }

    @Override
    public void trackLogin(String uid) {
        try {
            if (trackObject == null) {
                gettrackClazz();
            }
            Method method = trackClazz.getMethod("trackLogin", String.class);
            method.invoke(trackObject, uid);
        } catch (Exception e) {
        }
    }

    /**
     * The callback is stored before the reflective call so it is in place whenever getOaidCallBack
     * runs; a null argument keeps the earlier callback.
     */
    @Override
    public void getOaid(Context context, OaidCallback oaidCallback) {

        if (oaidCallback != null) {
            callback = oaidCallback;
        }
        try {
            if (trackObject == null) {
                gettrackClazz();
            }
            Method method = trackClazz.getMethod("getOaid", Context.class);
            method.invoke(trackObject, context);
        } catch (Exception e) {
        }

    }

    /**
     * Delivers oaid to the stored callback; with none registered the value is discarded.
     */
    public void getOaidCallBack(String oaid) {
        if (callback != null) {
            callback.callback(oaid);
        }
    }

    /**
     * Decides two flags from the config, lets the strategy list veto initialization, then calls
     * Track.init with the fields from initTrack. The context parameter is unused; this.context is
     * passed.
     */
    @Override
    public void onConfigSuccess(Context context, String logState, int androidPercent, String fingerprint, List<StrategyInfo> strategyInfos) {


        boolean isOpenTrack = false;
        if (logState != null && logState.equals("1")) {
            // random is an integer from 1 to 100, and tracking is on only when it is below
            // androidPercent: with androidPercent 30 the draws 1 to 29 qualify, 29 of 100.
            int random = (int) (Math.random() * 100 + 1);
            if (random < androidPercent) {
                isOpenTrack = true;
            }
        }

        boolean isOpenAndroidIdTrack = false;
        // Only the exact string "1" turns the fingerprint flag on.
        if (fingerprint != null && fingerprint.equals("1")) {
            isOpenAndroidIdTrack = true;
        }

        if (strategyInfos != null && !strategyInfos.isEmpty()) {


            for (StrategyInfo strategyInfo : strategyInfos) {

                // One strategy whose needInit returns false for sdkVer ends the method before
                // init; a null or empty list never blocks.
                if (!strategyInfo.needInit(sdkVer)) {
                    return;
                }

            }
        }

        try {
            if (trackObject == null) {
                gettrackClazz();
            }
            // Twelve types that must line up with Track.init: a boolean, the Application, nine
            // Strings and a final boolean.
            Method method = trackClazz.getMethod("init", boolean.class, Application.class, String.class, String.class, String.class, String.class,
                    String.class, String.class, String.class, String.class, String.class, boolean.class);
            // The leading boolean is the sampled isOpenTrack; the trailing one comes from the
            // fingerprint config, not from the isOpenFingerPrint field.
            method.invoke(trackObject, isOpenTrack, this.context, proId, buvid, appId, udid, serverId
                    , channelId, merchatId, sdkType, sdkVer, isOpenAndroidIdTrack);
        } catch (Exception e) {
        }


    }

    /**
     * Stores the flag in BuvidStorage under the TRACKOPEN key; a null context does nothing.
     */
    public void saveTrackConfig(Context context, boolean isOpen) {

        if (context == null) {
            return;
        }

        BuvidStorage.saveValue(context, BaseSDKConstant.TRACKOPEN, isOpen);
    }

    public void saveFingerprintConfig(Context context, boolean isOpen) {

        if (context == null) {
            return;
        }

        BuvidStorage.saveValue(context, BaseSDKConstant.FIGERPRINT, isOpen);
    }

    /**
     * False for a null context; otherwise what BuvidStorage holds under FIGERPRINT, with false as
     * the default.
     */
    public boolean getFingerprintConfig(Context context) {
        if (context == null) {
            return false;
        }

        return (boolean) BuvidStorage.getValue(context, BaseSDKConstant.FIGERPRINT, false);

    }

    public boolean getTrackConfig(Context context) {

        if (context == null) {
            return false;
        }

        return (boolean) BuvidStorage.getValue(context, BaseSDKConstant.TRACKOPEN, false);
    }


    /**
     * Expects {"baseCmptConfigNew": {"fingerprint": ..., "trackData": "..."}}, where trackData is
     * a string holding a second JSON object with logState, androidPercent and a strategy array.
     */
    public void setTrackConfig(final Context context, String config) {


        try {

            JSONObject jsonObject = new JSONObject(config);

            JSONObject baseCmptConfigNew = jsonObject.optJSONObject("baseCmptConfigNew");

            // Fields are overwritten in order and a failure stops there: earlier fields keep their
            // new values, later ones their old. A missing baseCmptConfigNew gives null here, so
            // the dereference throws before anything changes.
            fingerprint = baseCmptConfigNew.optString("fingerprint");

            String trackData = baseCmptConfigNew.optString("trackData");

            JSONObject trackObject = new JSONObject(trackData);

            logState = trackObject.optString("logState");

            // optInt gives 0 when androidPercent is missing or not numeric, which keeps tracking
            // off.
            androidPercent = trackObject.optInt("androidPercent");

            // getJSONArray throws when strategy is absent, so the earlier array is kept.
            strategy = trackObject.getJSONArray("strategy");

        } catch (Exception e) {

        }

        // Init only happens for an Activity context; any other context just updates the parsed
        // fields.
        if (context instanceof Activity) {


            Activity activity = (Activity) context;
            // onConfigSuccess runs later on the UI thread and reads the fields as they are then.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onConfigSuccess(context, logState, androidPercent, fingerprint, getStrategies(strategy));
                }
            });

        }

    }


    /**
     * Builds one StrategyInfo per element from its "type" and "value" strings, "" when absent. An
     * element that is not a JSONObject throws, returning the entries built so far; null or empty
     * input gives an empty list.
     */
    private List<StrategyInfo> getStrategies(JSONArray strategy) {


        List<StrategyInfo> list = new ArrayList<>();

        try {
            if (strategy != null && strategy.length() > 0) {

                for (int i = 0; i < strategy.length(); i++) {
                    JSONObject jsonObject = (JSONObject) strategy.get(i);
                    String type = jsonObject.optString("type");
                    String value = jsonObject.optString("value");
                    StrategyInfo strategyInfo = new StrategyInfo(type, value);
                    list.add(strategyInfo);

                }
            }
        } catch (Exception e) {
        }

        return list;

    }

    /**
     * Returns whatever getBsGameDeviceInfo gives for actionName, cast unchecked; on any failure
     * the empty HashMap is returned.
     */
    public Map<String, Object> getBsDeviceInfo(String actionName) {

        Map<String, Object> deviceInfo = new HashMap<>();

        try {
            if (trackObject == null) {
                gettrackClazz();
            }
            Method method = trackClazz.getMethod("getBsGameDeviceInfo", String.class);
            deviceInfo = (Map<String, Object>) method.invoke(trackObject, actionName);
        } catch (Exception e) {
        }

        return deviceInfo;

    }

    /**
     * Returns an empty string when the reflected "queryLatestBean" call fails.
     */
    public String getBeanInfo(Context context, String serverId) {


        String bean = "";
        try {
            if (trackObject == null) {
                gettrackClazz();
            }
            Method method = trackClazz.getMethod("queryLatestBean", Context.class, String.class);
            // A non-String result throws on the cast and leaves bean empty.
            bean = (String) method.invoke(trackObject, context, serverId);
        } catch (Exception e) {
        }

        return bean;
    }
}
