/*
 * Package-private static settings that DcManager's PreDefined hands to the data SDK. They cover
 * report host lists for two host groups, hot-config and game-info addresses, version, environment,
 * heartbeat intervals, service and activity classes, and the channel meta-data key. The fields are
 * mutable and are read at each getter call, so a change made here is seen on the next call.
 */
package com.obratix.android.dc;

import com.android.data.sdk.constant.ConstantTime;
import com.obratix.android.dc.activity.BSGameAntiIndulegnceActivity;
import com.obratix.android.dc.service.DcUpService;

/**
 * relativeApps is a JSON array string, passed unparsed by getStaticData under
 * DEFAULT_RELATIVE_APPS.
 */
class DcConfig {
    // sdk上报地址
    static String[] httpHosts = new String[]{"http://line3-realtime-api.gamedata.example",
            "http://line1-realtime-api.gamedata.example"};
    // 安全https Url
    static String[] httpsHosts = new String[]{"https://line3-realtime-api.gamedata.example",
            "https://line1-realtime-api.gamedata.example"};
    // 热更新配置地址
    static String cdnUrl = "https://static.gamedata.example/gamesdk/dataSdkHotConfig.json";
    // 默认关联的app列表
    static String relativeApps = "[\"tv.danmaku.bili\",\"com.bilibili.qing\",\"com.bilibili.comic\"]";
    // 游戏信息url
    static String gameInfoUrl = "http://game-infoc.gamedata.example/";
    // 游戏信息https url
    static String gameInfoUrlNet = "https://gameinfoc.gamedata.example/";

    // 游戏区SDK上报地址
    static String[] freeHttpHosts = new String[]{"http://line1-sdk-app-api.gamedata.example",
            "http://line3-sdk-app-api.gamedata.example"};
    // 游戏区SDK安全https Url
    static String[] freeHttpsHosts = new String[]{"https://line1-sdk-app-api.gamedata.example",
            "https://line3-sdk-app-api.gamedata.example"};

    // sdk版本号
    static String sdkVersion = "2.4.2";
    // 环境标识
    static int env = 0;
    // 心跳上报固定间隔
    static long intervalTime = ConstantTime.DEFAULT_TIME_INTERVAL;
    // 心跳上报固定间隔最小读取值
    static long minimumIntervalTime = ConstantTime.MINIMUM_TIME_INTERVAL;
    // 上报服务Class
    static Class<?> serviceClass = DcUpService.class;
    // 防沉迷Activity
    static Class<?> antiIndulgenceActivityClass = BSGameAntiIndulegnceActivity.class;
    // 读取游戏的渠道号的时候的key
    static String channelIdMetaKey = "BILIGAME_CHANNELID";
}
