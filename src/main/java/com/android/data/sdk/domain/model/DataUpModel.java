/*
 * Holds every parameter of one data request, sent by reflection under its field names. The
 * constructor takes version, environment, ids and interval from PreDefined. Main then adds the
 * host params, appkey, channel and device info. Before each report the caller refreshes
 * report_time, client_request_uuid and client_count through the three helper methods, so one
 * instance is reused and changed across reports.
 */
package com.android.data.sdk.domain.model;

import com.android.data.sdk.PreDefined;
import com.android.data.sdk.api.SdkConfig;

import java.util.UUID;

/**
 * The parameters of the config, heartbeat and upload requests: the host's DataParamsModel plus what the SDK
 * knows itself. Field names are the request parameter names (CommonTools.params2BodyMap sends every field that
 * is not null); appkey is the signing key and is taken out before sending.
 */
public class DataUpModel extends DataParamsModel {
    /**
     * appkey is the signing key; the class comment says it is taken out before sending.
     */
    private String appkey;
    private String channel_id;
    /**
     * Primitive fields are never null, so params2BodyMap always sends them; sdk_log_type,
     * client_count and interval_time are present in every request.
     */
    private int sdk_log_type = 1;
    private String action_name = "heartbeat";
    private String sdk_ver;
    private String env;
    private String old_buvid;
    private String cur_buvid;
    private String device_info;
    private String report_time;
    private String client_request_uuid;
    /**
     * client_count counts per instance, so it restarts at zero with each new model built by
     * dCInitV2.
     */
    private int client_count = 0;
    private long interval_time;
    private String total_count;
    private String total_success_time;
    private String total_time;

    public DataUpModel(PreDefined preDefined) {
        // A null PreDefined leaves these fields null, so they are left out of requests, and
        // interval_time stays 0.
        if (null != preDefined) {
            sdk_ver = preDefined.getSdkVersion();
            env = String.valueOf(preDefined.getEnv());
            old_buvid = preDefined.getOldBuvid();
            cur_buvid = preDefined.getCurBuvid();
            // Integer division turns milliseconds into whole seconds: 30000 becomes 30, and 1500
            // becomes 1.
            interval_time = preDefined.getIntervalTime() / 1000;
        }
    }

    /**
     * 本次上报时间（服务端时钟，毫秒）
     */
    public void newReport_time() {
        // The server clock, not the device clock, from the shared SdkConfig.
        report_time = String.valueOf(SdkConfig.getInstance().getServerTime());
    }

    /**
     * 本次上报的请求 id
     */
    public void newRequest_uuid() {
        // Each call makes a fresh random id, so one must be made per report.
        client_request_uuid = UUID.randomUUID().toString();
    }

    /**
     * 本次启动以来的上报次数
     */
    public void clientCountIncrease() {
        client_count++;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public void setSdk_log_type(int sdk_log_type) {
        this.sdk_log_type = sdk_log_type;
    }

    public void setAction_name(String action_name) {
        this.action_name = action_name;
    }

    public String getSdk_ver() {
        return sdk_ver;
    }

    public String getCur_buvid() {
        return cur_buvid;
    }

    public void setDevice_info(String device_info) {
        this.device_info = device_info;
    }

    public String getClient_request_uuid() {
        return client_request_uuid;
    }

    public long getInterval_time() {
        return interval_time;
    }

    public void setInterval_time(long interval_time) {
        this.interval_time = interval_time;
    }

    public void setTotal_count(String total_count) {
        this.total_count = total_count;
    }

    public void setTotal_success_time(String total_success_time) {
        this.total_success_time = total_success_time;
    }

    public void setTotal_time(String total_time) {
        this.total_time = total_time;
    }
}
