/*
 * Holds process-wide SDK settings in one lazily created singleton: request timeouts, the
 * SchemaHostList of hosts, remote switches, a server time offset, a session token and request
 * counters. init seeds hosts, timeouts and the minimum interval from PreDefined. It must run
 * before getSchemaHostList is used or host settings are applied, since schemaHostList is null
 * until then. applyRemoteConfig and applyHostConfig then overwrite values from server JSON,
 * mutating the existing Timeout objects in place. The daily counters reset lazily when the
 * server-time date passes lastResetDate.
 */
package com.android.data.sdk.api;

import android.text.TextUtils;

import com.android.data.sdk.PreDefined;
import com.android.data.sdk.constant.ConstantTime;
import com.android.data.sdk.domain.model.SchemaHostList;
import com.android.data.sdk.domain.model.Timeout;
import com.android.data.sdk.utils.TimeRecorder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkConfig {

    /**
     * Holds the JSON array text from disable_exit_gameid_android and stays empty until a non-empty
     * array arrives.
     */
    private String disableExitGameIds = "";

    /**
     * Read by every ApiRequester call except verifyChannel; replaced by init, then adjusted in
     * place by applyRemoteConfig.
     */
    private Timeout commonTimeout;

    /**
     * Set from the verify timeouts in remote config; within this class only its getter reads it.
     */
    private Timeout sniffTimeout;

    private SchemaHostList schemaHostList;

    private static  String defaultRelativeApps;

    /**
     * Null until init finds DEFAULT_RELATIVE_APPS or remote config supplies a non-empty
     * relative_apps array.
     */
    private String relativeApps;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile SdkConfig instance = null;

    /**
     * The ConstantTime defaults let timeouts be read before init, which replaces both Timeout
     * objects.
     */
    private SdkConfig() {
        commonTimeout = new Timeout(ConstantTime.DEFAULT_COMMON_CONNECT_TIMEOUT, ConstantTime.DEFAULT_COMMON_READ_TIMEOUT);
        sniffTimeout = new Timeout(ConstantTime.DEFAULT_SNIFF_CONNECT_TIMEOUT, ConstantTime.DEFAULT_SNIFF_READ_TIMEOUT);
    }

    public static SdkConfig getInstance() {
        if (instance == null) {
            synchronized (SdkConfig.class) {
                if (instance == null) {
                    instance = new SdkConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the timeout objects and host list wholesale, so anything set earlier by
     * applyRemoteConfig or applyHostConfig is lost if init runs again. relativeApps changes only
     * when the static data has DEFAULT_RELATIVE_APPS.
     */
    public void init(PreDefined preDefined) {
        schemaHostList = new SchemaHostList(preDefined.getDefaultHttpList(),
                preDefined.getDefaultHttpsList(),
                preDefined.getDefaultFreeHttpList(),
                preDefined.getDefaultFreeHttpsList());
        commonTimeout = new Timeout(preDefined.getDefaultCommoConnTimeout(), preDefined.getDefaultCommoReadTimeout());
        sniffTimeout = new Timeout(preDefined.getDefaultSniffConnTimeout(), preDefined.getDefaultSniffReadTimeout());
        minimumInterval = preDefined.getMinimumIntervalTime();

        if(null != preDefined && null != preDefined.getStaticData() && !preDefined.getStaticData().isEmpty()){
            if(preDefined.getStaticData().containsKey("DEFAULT_RELATIVE_APPS")){
                defaultRelativeApps = preDefined.getStaticData().get("DEFAULT_RELATIVE_APPS").toString();
                relativeApps = defaultRelativeApps;
            }
        }
    }

    public Timeout getCommonTimeout() {
        return commonTimeout;
    }

    public SchemaHostList getSchemaHostList() {
        return schemaHostList;
    }

    public Timeout getSniffTimeout() {
        return sniffTimeout;
    }

    /**
     * Absent keys read as 0 for timeouts, so a 0 timeout from the server is ignored, while the
     * switches default to -1 so that 0 stays a real value. Example:
     * {switch:{android_read_timeout:5, android_switch_exact:0}} changes only the common read
     * timeout and sets exactSwitch to false.
     */
    public void applyRemoteConfig(JSONObject config) {
        final JSONObject switchJsonObject = config.optJSONObject("switch");
        if (switchJsonObject != null) {
            final int timeout = switchJsonObject.optInt("android_connect_timeout");
            final int readTimeout = switchJsonObject.optInt("android_read_timeout");
            final int connectTimeout = switchJsonObject.optInt("android_verify_connect_timeout");
            final int verifyReadTimeout = switchJsonObject.optInt("android_verify_read_timeout");
            final int httpsToggle = switchJsonObject.optInt("android_switch_https_v2", -1);
            final int exactSwitch = switchJsonObject.optInt("android_switch_exact", -1);
            final int exactTime = switchJsonObject.optInt("android_switch_exact_time", -1);

            if (timeout != 0) {
                commonTimeout.setConnectTimeout(timeout);
            }
            if (readTimeout != 0) {
                commonTimeout.setReadTimeout(readTimeout);
            }
            if (connectTimeout != 0) {
                sniffTimeout.setConnectTimeout(connectTimeout);
            }
            if (verifyReadTimeout != 0) {
                sniffTimeout.setReadTimeout(verifyReadTimeout);
            }
            if (httpsToggle != -1) {
                schemaHostList.setHttpsToggle(httpsToggle);
            }
            if (exactSwitch != -1) {
                setExactSwitch(exactSwitch);
            }
            if (exactTime != -1) {
                setExactTime((long) exactTime);
            }

        }

        // Stored as the array's JSON text, and only when the array is non-empty, so an empty or
        // missing array keeps the current value. The disable list is parsed from the same object
        // even when there is no switch block.
        JSONArray ra = config.optJSONArray("relative_apps");
        if (null != ra && !ra.toString().equals("[]")
                && !TextUtils.isEmpty(ra.toString())) {
            relativeApps = ra.toString();
        }
        parseDisableExitGameIds(config);
    }

    /**
     * Config lists go to slot 0 and free-flow lists to slot 1 of the host list. A missing key
     * gives an empty string from optString and leaves that slot unchanged. The https toggle is
     * applied only when timeType is 0.
     */
    public void applyHostConfig(JSONObject config, int timeType) {
        final String httpList = config.optString("config_android_http_list");
        final String httpsList = config.optString("config_android_https_list");
        final String httpFreeList = config.optString("free_flow_http_list");
        final String httpsFreeList = config.optString("free_flow_https_list");
        final int httpsToggle = config.optInt("android_https_switch", -1);
        if (!TextUtils.isEmpty(httpList)) {
            schemaHostList.setHttpList(httpList, 0);
        }
        if (!TextUtils.isEmpty(httpsList)) {
            schemaHostList.setHttpsList(httpsList, 0);
        }
        if (!TextUtils.isEmpty(httpFreeList)) {
            schemaHostList.setHttpList(httpFreeList, 1);
        }
        if (!TextUtils.isEmpty(httpsFreeList)) {
            schemaHostList.setHttpsList(httpsFreeList, 1);
        }
        if (httpsToggle != -1&&0 == timeType) {
            schemaHostList.setHttpsToggle(httpsToggle);
        }
    }
    public String getRelativeApps() {
        return relativeApps;
    }

    /**
     * Local clock minus server timestamp, set by syncServerTime; it is static, so it is shared
     * across the class rather than held by the instance.
     */
    private static long timeOffset = 0L;
    private String clientRequestId = "";
    private String sessionToken = "";
    private int bufferCount = 0;
    private int failCount = 0;
    private int retryCount = 0;
    /**
     * Seeded by init from PreDefined; getEffectiveInterval raises it to at least
     * ConstantTime.MINIMUM_TIME_INTERVAL when it is read.
     */
    private long minimumInterval = 0L;
    private long dailyUsage = 0L;
    private long dailyCount = 0L;
    private long dailyTotal = 0L;
    /**
     * Compared with the server date read as a yyyyMMdd number; changed only through
     * setLastResetDate.
     */
    private long lastResetDate = 0L;

    /**
     * Stored as JSON text; a missing or empty array, or any exception, leaves the previous value.
     */
    public void parseDisableExitGameIds(JSONObject config) {
        try {
            JSONArray gameids = config.optJSONArray("disable_exit_gameid_android");
            if (null != gameids && !gameids.toString().equals("[]")
                    && !TextUtils.isEmpty(gameids.toString())) {
                disableExitGameIds = gameids.toString();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Example: a local clock of 10000 and a timestamp of 9000 give an offset of 1000, so
     * getServerTime at a local 12000 returns 11000. A missing or non-numeric timestamp keeps the
     * previous offset.
     */
    public void syncServerTime(JSONObject config) {
        try {
            long mServerTime = config.getLong("timestamp");
            timeOffset = System.currentTimeMillis() - mServerTime;
        } catch (JSONException e) {
        }
    }

    public long getServerTime() {
        long currentTime = System.currentTimeMillis();
        currentTime -= timeOffset;
        return currentTime;
    }

    /**
     * A missing clientRequestId resets the value to an empty string instead of keeping the old
     * one.
     */
    public void parseClientRequestId(JSONObject config) {
        try {
            clientRequestId = config.getString("clientRequestId");
        } catch (Throwable e) {
            clientRequestId = "";
        }
    }

    public String getClientRequestId() {
        return clientRequestId;
    }

    public void setSessionToken(String param) {
        this.sessionToken = param;
    }

    public String getSessionToken() {
        return this.sessionToken;
    }

    public void setBufferCount(int param) {
        this.bufferCount = param;
    }

    public int getBufferCount() {
        return this.bufferCount;
    }

    public void setFailCount(int param) {
        this.failCount = param;
    }

    public int getFailCount() {
        return this.failCount;
    }

    public void setRetryCount(int param) {
        this.retryCount = param;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public void setMinimumInterval(long param) {
        this.minimumInterval = param;
    }

    public long getMinimumInterval() {
        return this.minimumInterval;
    }

    public void resetDailyUsage() {
        dailyUsage = 0L;
    }

    public void addDailyUsage(long param) {
        dailyUsage += param;
    }

    /**
     * Formats the server time as yyyyMMdd and parses it as a long, so a later day always compares
     * greater; when it does, usage is zeroed before it is returned. This getter never updates
     * lastResetDate itself.
     */
    public long getDailyUsage() {
        if (Long.parseLong(TimeRecorder.formatDate(SdkConfig.getInstance().getServerTime(), "yyyyMMdd"))
                > getLastResetDate()) {
            resetDailyUsage();
        }
        return dailyUsage;
    }

    public void resetDailyCount() {
        dailyCount = 0L;
    }

    public void addDailyCount(long param) {
        dailyCount += param;
    }

    /**
     * Same lazy day check as getDailyUsage, applied to the count.
     */
    public long getDailyCount() {
        if (Long.parseLong(TimeRecorder.formatDate(SdkConfig.getInstance().getServerTime(), "yyyyMMdd"))
                > getLastResetDate()) {
            resetDailyCount();
        }
        return dailyCount;
    }

    public void resetDailyTotal() {
        dailyTotal = 0L;
    }

    public void addDailyTotal(long param) {
        dailyTotal += param;
    }

    /**
     * Same lazy day check as getDailyUsage, applied to the total.
     */
    public long getDailyTotal() {
        if (Long.parseLong(TimeRecorder.formatDate(SdkConfig.getInstance().getServerTime(), "yyyyMMdd"))
                > getLastResetDate()) {
            resetDailyTotal();
        }
        return dailyTotal;
    }

    public void setLastResetDate(long param) {
        lastResetDate = param;
    }

    public long getLastResetDate() {
        return lastResetDate;
    }

    /**
     * Clears the failure, retry and all three daily counters; bufferCount, lastResetDate and
     * minimumInterval keep their values.
     */
    public void resetCounters() {
        setFailCount(0);
        setRetryCount(0);
        resetDailyTotal();
        resetDailyCount();
        resetDailyUsage();
    }

    /**
     * Reads through getInstance, which is this same singleton. Example: with minimumInterval still
     * 0 the result is ConstantTime.MINIMUM_TIME_INTERVAL, while larger values pass through
     * unchanged.
     */
    public long getEffectiveInterval() {
        long interval = SdkConfig.getInstance().getMinimumInterval();

        if (interval < ConstantTime.MINIMUM_TIME_INTERVAL) {
            interval = ConstantTime.MINIMUM_TIME_INTERVAL;
        }
        return interval;
    }

    /**
     * Both fields are filled from the remote android_switch_exact and android_switch_exact_time
     * switches.
     */
    private boolean exactSwitch = false;
    private long exactTime = 0L;

    /**
     * Only 1 turns the switch on; any other value, including 0 or 2, turns it off.
     */
    public void setExactSwitch(int param) {
        exactSwitch = param == 1;
    }

    public boolean isExactSwitch() {
        return exactSwitch;
    }

    public void setExactTime(long param) {
        exactTime = param;
    }

    public long getExactTime() {
        return exactTime;
    }
}
