/*
 * A Serializable holder for the tracking settings, with every value kept as a string. The field
 * defaults equal the TrackConstants default values. The getters and setters use snake_case names,
 * while the fields and the JSON keys TrackConfigHelper reads and writes use camelCase. Callers
 * must parse the numeric and boolean strings themselves.
 */
package com.base.track.config;

import java.io.Serializable;

public class TrackConfig implements Serializable {
    /**
     * Boolean-like settings are the strings "true" or "false". No parsing happens in this class.
     */
    private String logEnable = "false";
    private String wifiOnly = "false";
    /**
     * The interval values are stored as decimal strings. The class does not check that the
     * interval is below maxinterval.
     */
    private String interval = "30";

    private String maxinterval = "300";
    private String batchCount = "10";
    private String logStale = "10000";
    private String logLevel = "1";
    //缓存阈值
    private String cacheThreshold = "40";
    //删除因子
    private String localFactor = "2";
    //单个本地日志文件的最大容量
    private String localMaxCount = "300000";

    /**
     * Each accessor name differs from its field name, for example getLog_enable returns logEnable.
     * Renaming a field does not change the accessor.
     */
    public String getLog_enable() {
        return logEnable;
    }

    public void setLog_enable(String log_enable) {
        this.logEnable = log_enable;
    }

    public String getWifi_only() {
        return wifiOnly;
    }

    public void setWifi_only(String wifi_only) {
        this.wifiOnly = wifi_only;
    }

    public String getInterval() {
        return interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public String getMaxinterval() {
        return maxinterval;
    }

    public void setMaxinterval(String maxinterval) {
        this.maxinterval = maxinterval;
    }

    public String getBatch_count() {
        return batchCount;
    }

    public void setBatch_count(String batch_count) {
        this.batchCount = batch_count;
    }

    public String getLog_stale() {
        return logStale;
    }

    public void setLog_stale(String log_stale) {
        this.logStale = log_stale;
    }

    public String getLog_level() {
        return logLevel;
    }

    public void setLog_level(String log_level) {
        this.logLevel = log_level;
    }

    public String getCache_threshold() {
        return cacheThreshold;
    }

    public void setCache_threshold(String cache_threshold) {
        this.cacheThreshold = cache_threshold;
    }

    public String getLocal_factor() {
        return localFactor;
    }

    public void setLocal_factor(String local_factor) {
        this.localFactor = local_factor;
    }

    public String getLocal_max_count() {
        return localMaxCount;
    }

    public void setLocal_max_count(String local_max_count) {
        this.localMaxCount = local_max_count;
    }

}
