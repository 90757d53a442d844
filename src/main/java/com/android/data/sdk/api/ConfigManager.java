/*
 * Loads two configurations, a CDN config and a business config. Each goes through a synchronized
 * apply method into the SdkConfig singleton and is cached as raw JSON in BuvidStorage under its
 * own key, and the cache is used when the network cannot supply it. reportTimeSync sends a
 * heartbeat, syncs server time, records time through TimeRecorder, and hands the response to
 * handleTouristLimit and updateRecordRate. handleTouristLimit may launch an anti-addiction or
 * tourist activity and may set antiLimitReached. Once that flag is set, later reportTimeSync calls
 * return before sending anything.
 */
package com.android.data.sdk.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import okhttp3.OkHttpClient;

import com.android.data.sdk.PreDefined;
import com.android.data.sdk.domain.model.AntiModel;
import com.android.data.sdk.domain.model.DataUpModel;
import com.android.data.sdk.utils.CommonTools;
import com.android.data.sdk.utils.ThreadManager2;
import com.android.data.sdk.utils.TimeRecorder;
import com.obratix.android.buvid.BuvidStorage;
import com.obratix.android.utils.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主要涉及一些功能配置请求，以及配置更新
 */
public class ConfigManager {

    /**
     * Source of defaults: it seeds each DataUpModel built here and names the anti-addiction
     * activity class to launch.
     */
    private PreDefined preDefined;

    /**
     * BuvidStorage key holding the last CDN config response that parsed.
     */
    private final String cdnConfigKey = "CDN_CONFIG";

    /**
     * BuvidStorage key holding the last business config response whose code was 0.
     */
    private final String businessConfigKey = "BUSINESS_CONFIG";

    /**
     * Built in the constructor from the same PreDefined, and carries every network call this class
     * makes.
     */
    private ApiRequester requestClient;

    /**
     * 是否达到防沉迷上限，达到后不再进行时间上报
     */
    public boolean antiLimitReached = false;

    /**
     * Both fields are set here and never reassigned, so the requester always shares this
     * instance's PreDefined.
     */
    public ConfigManager(PreDefined pre) {
        preDefined = pre;
        requestClient = new ApiRequester(pre);
    }

    /**
     * 拉取域名等配置依赖项
     *
     * @param context 上下文
     */
    public void loadConfig(final Context context, final ReadyCallback callback) {
        // The cached load is queued on ThreadManager2 and returns at once, so the network fetch
        // starts without waiting for it.
        loadCachedCdnConfig(context);
        fetchCdnConfig(context, callback);
    }

    /**
     * 解析并应用远程配置
     *
     * @param response 配置内容
     */
    private synchronized void applyCdnConfig(JSONObject response) {
        // Synchronized so the background cache load and the network response apply to SdkConfig
        // one at a time.
        SdkConfig.getInstance().applyRemoteConfig(response);
    }

    /**
     * 保存配置数据到本地
     *
     * @param context 上下文
     */
    private void saveCdnConfig(Context context, String json) {
        try {
            // A failed save is only logged, and the config already applied stays in effect.
            BuvidStorage.saveValue(context, cdnConfigKey, json);
        } catch (Throwable throwable) {
            LogUtils.printThrowable(throwable);
        }
    }

    /**
     * 读取本地已缓存的远程配置
     *
     * @param context 上下文
     */
    private void loadCachedCdnConfig(final Context context) {
        ThreadManager2.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A missing cache or one that fails to parse is caught and only logged, and
                    // SdkConfig keeps whatever it held.
                    String json = (String) BuvidStorage.getValue(context, cdnConfigKey, "");
                    JSONObject jsonObject = new JSONObject(json);
                    applyCdnConfig(jsonObject);
                } catch (Throwable e) {
                    LogUtils.d("No network config!");
                }
            }
        });
    }

    /**
     * 请求网络配置
     */
    private void fetchCdnConfig(final Context context, final ReadyCallback callback) {
        // The callback's onReady runs on both paths, including when a successful response fails to
        // parse, so callers are released once per fetch.
        requestClient.fetchCdnConfig(new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    applyCdnConfig(jsonObject);
                    // Saved only after parsing and applying succeed, so an unparsable response
                    // never replaces the cache.
                    saveCdnConfig(context, response);
                } catch (Throwable e) {
                    LogUtils.printThrowable(e);
                }
                callback.onReady();
            }

            @Override
            public void onFailure(Throwable error) {
                LogUtils.d("Requesting network config fail, due to " + error.getMessage());
                callback.onReady();
            }
        });
    }

    /**
     * 拉取配置，失败时使用本地缓存
     *
     * @param context  上下文
     * @param param    上报参数
     * @param callback 配置结果回调
     */
    public void fetchBusinessConfig(final Context context, final DataUpModel param, final ResponseCallback callback) {

        // The request body is built from a fresh DataUpModel tagged with action name config, after
        // copyParentObject is given it and param.
        DataUpModel parent = new DataUpModel(preDefined);
        CommonTools.getInstance().copyParentObject(parent, param);
        parent.setAction_name("config");
        Map params = CommonTools.getInstance().params2BodyMap(parent);

        // The callback gets network data (flag 0) or cached data (flag 1) through onSuccess, or
        // onFailure when neither is usable.
        requestClient.fetchTimeConfig(params, new ResponseCallback() {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only code 0 is applied and cached. Any other code falls back to the cache,
                    // and still goes on to sync the server time.
                    if (jsonObject.optInt("code", -1) == 0) {
                        applyBusinessConfig(jsonObject, callback, 0);
                        saveBusinessConfig(context, response);
                    } else {
                        loadCachedBusinessConfig(context, callback);
                    }
                    // Server time is synced from any parsed response, even one whose code is not
                    // 0.
                    SdkConfig.getInstance().syncServerTime(jsonObject);
                } catch (Exception e) {
                    // A response that fails to parse falls back to the cache, as a transport
                    // failure does.
                    loadCachedBusinessConfig(context, callback);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                loadCachedBusinessConfig(context, callback);
            }

        });
    }

    /**
     * The flag is passed on to applyHostConfig: 0 for a network response, 1 for cached data. If
     * the caller's onSuccess throws, the same callback gets onFailure.
     */
    private synchronized void applyBusinessConfig(JSONObject jsonObject, ResponseCallback callback, int flag) {
        SdkConfig.getInstance().applyHostConfig(jsonObject, flag);
        try {
            callback.onSuccess(jsonObject.toString());
        } catch (Throwable e) {
            callback.onFailure(e);
        }
    }

    /**
     * 读取本地已缓存的业务配置
     *
     */
    private void loadCachedBusinessConfig(final Context context, final ResponseCallback callback) {
        try {
            // If nothing is cached, or it fails to parse, the exception goes to callback.onFailure
            // and nothing is applied.
            String json = (String) BuvidStorage.getValue(context, businessConfigKey, "");
            JSONObject jsonObject = new JSONObject(json);
            applyBusinessConfig(jsonObject, callback, 1);
        } catch (Throwable e) {
            callback.onFailure(e);
        }
    }

    /**
     * 保存配置数据到本地
     *
     * @param context 上下文
     */
    private void saveBusinessConfig(Context context, String json) {
        try {
            BuvidStorage.saveValue(context, businessConfigKey, json);
        } catch (Throwable throwable) {
            LogUtils.printThrowable(throwable);
        }
    }

    /**
     * 时间同步接口调用
     *
     */
    public void reportTimeSync(final DataUpModel model, final PreDefined predefined,
                               final Context context) {
        // Nothing shown resets this flag, so after an action-2 event heartbeats stop for the life
        // of this instance.
        if (antiLimitReached) {
            return;
        }
        Map body = CommonTools.getInstance().params2BodyMap(model);
        requestClient.sendHeartbeat(body, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    SdkConfig.getInstance().syncServerTime(jsonObject);
                    SdkConfig.getInstance().parseClientRequestId(new JSONObject(response));
                    // Keys come from app id and uid; for example, app 7 and uid 42 give
                    // northwind_time/7_42, and time_7_42 for both the info and reqi keys.
                    String time_dir_key = "northwind_time/" + model.getApp_id() + "_" + model.getUid();
                    String info_time_key = "time_" + model.getApp_id() + "_" + model.getUid();
                    String reqi_key = "time_" + model.getApp_id() + "_" + model.getUid();
                    // The effective interval is divided by 1000 (60000 gives 60). Success passes
                    // it in both slots, while failure passes 0 as the last.
                    TimeRecorder.record(context,
                            time_dir_key,
                            info_time_key,
                            reqi_key,
                            SdkConfig.getInstance().getEffectiveInterval() / 1000,
                            SdkConfig.getInstance().getEffectiveInterval() / 1000);

                } catch (Throwable e) {
                }
                // These run even when the block above threw, because its catch is empty and both
                // re-parse the raw response themselves.
                handleTouristLimit(response, context);
                updateRecordRate(response, predefined);
            }

            @Override
            public void onFailure(Throwable error) {
                // Failure still records the interval, with 0 in the final slot to mark the
                // unconfirmed period.
                try {
                    String timeDirKey = "northwind_time/" + model.getApp_id() + "_" + model.getUid();
                    String infokey = "time_" + model.getApp_id() + "_" + model.getUid();
                    String reqikey = "time_" + model.getApp_id() + "_" + model.getUid();
                    TimeRecorder.record(context,
                            timeDirKey,
                            infokey,
                            reqikey,
                            SdkConfig.getInstance().getEffectiveInterval() / 1000,
                            0);

                } catch (Throwable e) {
                }

            }
        });
    }

    /**
     * Sends data through the caller's OkHttpClient and returns verifyChannel's int result.
     * IOException propagates to the caller.
     */
    public int sendRequest(OkHttpClient httpMode, String data) throws IOException {
        return requestClient.verifyChannel(httpMode, data);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the Context may not be an Activity.
     */
    public void startActivityByClass(Context mContext, Bundle pBundle, Class barce) {
        Intent i = new Intent();
        i.setClass(mContext, barce);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtras(pBundle);
        mContext.startActivity(i);
    }

    /**
     * Resolves the class by name at runtime. A missing class or a launch failure is only printed,
     * and nothing starts.
     */
    public void startActivityByName(Context mContext, Bundle pBundle, String className) {
        try {
            Class packageClass = Class.forName(className);
            Intent intent = new Intent(mContext, packageClass);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(pBundle);
            mContext.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Fire-and-forget: a null callback is passed, so the outcome is not reported.
     */
    public void postData(final Context context, HashMap<String, Object> params) {
        requestClient.uploadReport(params, null);
    }

    public void postDataWithCallback(final Context context, HashMap<String, Object> params,
                                     ResponseCallback callback) {
        requestClient.uploadReport(params, callback);
    }

    /**
     * A response without data or user_info throws NullPointerException here, which the empty catch
     * swallows, so nothing is launched.
     */
    private void handleTouristLimit(String response, Context context) {
        Bundle mBundle = new Bundle();
        try {
            JSONObject mJsonObject = new JSONObject(response);
            JSONObject	dataJo = mJsonObject.optJSONObject("data");
            String sdk_type = dataJo.optString("sdk_type");
            JSONArray event_list = dataJo.optJSONArray("event_list");

            String tour_mark = "";
            JSONObject userInfoJo = dataJo.optJSONObject("user_info");
            tour_mark = userInfoJo.optString("tour_mark");

            // 游客且 sdk_type 为 1 时跳转游客页面，否则收集防沉迷事件
            AntiModel mAntiModel = new AntiModel();
            if (TextUtils.equals("1", tour_mark) && TextUtils.equals("1", sdk_type)) {
                // The same Bundle is reused, so each event overwrites the previous action and
                // view. Only the first event with action 1 or 2 and a non-empty view is launched.
                for (int i = 0; i < event_list.length(); i++) {
                    JSONObject resultJO = event_list.optJSONObject(i);
                    String dc_action = resultJO.optString("action");
                    String dc_view = resultJO.optString("view");
                    mBundle.putString("dc_action", dc_action);
                    mBundle.putString("dc_view", dc_view);
                    mBundle.putString("intent", "touristLimit");
                    if ((TextUtils.equals(dc_action, "1")
                            || TextUtils.equals(dc_action, "2"))
                            && !TextUtils.isEmpty(dc_view)) {
                        startActivityByName(context, mBundle, "com.obratix.android.activity.TouristActivity");
                        return;
                    }
                }
            }

            // Tourists whose sdk_type isn't 1 skip both loops, leave the list empty and return
            // below without launching anything.
            if (!TextUtils.equals("1", tour_mark) && null != event_list && event_list.length() > 0) {
                for (int i = 0; i < event_list.length(); i++) {
                    JSONObject resultJO = event_list.optJSONObject(i);
                    AntiModel m = new AntiModel();
                    m.action = resultJO.optString("action");
                    m.view = resultJO.optString("view");
                    if ((TextUtils.equals(m.action, "1")
                            || TextUtils.equals(m.action, "2"))
                            && !TextUtils.isEmpty(m.view)) {
                        // action 为 2 时停止后续时间上报
                        if (TextUtils.equals(m.action, "2")) {
                            // The flag is set before the launch below, so it stays set even if
                            // that launch later fails.
                            antiLimitReached = true;
                        }
                        mAntiModel.mAntiModelList.add(m);
                    }
                }
            }
            if (null == mAntiModel.mAntiModelList || mAntiModel.mAntiModelList.isEmpty()) {
                return;
            }
            // A non-numeric sdk_type throws NumberFormatException here, caught silently, so no
            // activity starts.
            mBundle.putInt("sdkType", Integer.valueOf(sdk_type));
            mBundle.putSerializable("antiModle", mAntiModel);
            startActivityByClass(context, mBundle, preDefined.getActivity1Class());
        } catch (Throwable e) {
        }
    }

    /**
     * 根据服务端返回的 recRate 更新上报间隔
     *
     * @param response 服务端响应
     */
    private void updateRecordRate(String response, PreDefined predefined) {
        try {
            if (!TextUtils.isEmpty(response)) {
                // The full response is logged at error level before it is parsed.
                LogUtils.e(response);
                JSONObject mJsonObject = new JSONObject(response);
                // The code is compared as a string, so a numeric 0 in the JSON also matches,
                // because optString converts it.
                if ("0".equals(mJsonObject.optString("code", "-1"))) {
                    long mExtraDuration = predefined.getMinimumIntervalTime();
                    // recRate is in seconds and becomes milliseconds. When it is absent, the
                    // current minimum interval is truncated to whole seconds, so 61500 gives
                    // 61000.
                    long recRate = mJsonObject.optLong("recRate",
                            SdkConfig.getInstance().getMinimumInterval() / 1000) * 1000;
                    // If the result is below the PreDefined minimum, the current value is set
                    // again. For example, recRate 30 gives 30000, and against a 60000 minimum the
                    // interval stays as it was; with a 20000 minimum it becomes 30000.
                    if (recRate < mExtraDuration) {
                        SdkConfig.getInstance().setMinimumInterval(
                                SdkConfig.getInstance().getMinimumInterval());
                    } else {
                        SdkConfig.getInstance().setMinimumInterval(recRate);
                    }
                }
            }
        } catch (Throwable e) {
            LogUtils.printThrowable(e);
        }
    }

}
