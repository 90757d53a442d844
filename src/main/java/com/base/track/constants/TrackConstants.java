/*
 * Holds the default values for the tracking config, the config and report URLs, and the key and
 * identifier strings. The defaults match TrackConfig's field initializers, so
 * TrackConfigHelper.defaultConfig and a new TrackConfig start out equal.
 */
package com.base.track.constants;

public class TrackConstants {
    /**
     * 默认配置
     */
    public final static String LOGENABLE = "false";
    public final static String WIFIONLY = "false";

    public final static  String INTERVAL = "30";
    /**
     * Used by TrackConfigHelper for the maxinterval field.
     */
    public final static  String MAXNTERVAL = "300";

    public final static  String BACHCOUNT = "10";
    public final static  String LOGSTALE = "10000";
    public final static String LOGLEVEL= "1";
    public final static String CACHTHRESHOLD= "40";
    public final static  String LOCALFACTOR= "2";
    /**
     * Used for the localMaxCount field, which sets the capacity of a single local log file.
     */
    public final static  String LOGCOUNT= "300000";

    public final static String MAXREPORTCOUNT = "1000";

    /**
     * 接口地址
     */
    public static final String trackConfigUrl = "https://line1-log.tracker.example/collector/admin/config";


    public static final String reportUrl = "https://line1-log.tracker.example/collector/api/report";

    public static final String TRACK_CONFIG = "TRACK_CONFIG";
    public static final String LOGINID = "LOGINID";
    public static final String PRESS = "PRESS";
    public static final String OREATION = "OREATION";

    /**
     * Not the same value as the Android package name.
     */
    public static final String APPID = "L-EVENT-TRACING-SDK";

    public static final String TOPICID = "EVENT-LOG-TOPIC";
    public static final String TRACKID = "TRACKID";

}
