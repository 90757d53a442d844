/*
 * Abstract base that supplies the SDK's configuration. Hosts, flags, timeouts and thread-pool
 * sizes come from constant classes and can be overridden. Endpoint lists, CDN URL, SDK version,
 * environment, report intervals, service and activity classes, buvids and static data must come
 * from a subclass.
 */
package com.android.data.sdk;

import android.telephony.TelephonyManager;

import com.android.data.sdk.constant.ConstantTime;
import com.android.data.sdk.constant.ConstantFlags;
import com.android.data.sdk.constant.DefaultConstants;
import com.android.data.sdk.constant.ThreadPoolConfig;

import java.util.Map;

import org.json.JSONObject;

/**
 * 预定义常量，部分属性需要外部传值过来，部分以默认取
 */

public abstract class PreDefined {
    /**
     * Public hook over the private constant lookup, so a subclass can override the host without
     * touching DefaultConstants.
     */
    protected String getDefaultHost() {
        return getDefaultHostValue();
    }

    /**
     * 请求 host
     */
    private String getDefaultHostValue() {
        return DefaultConstants.DEFAULT_HOST;
    }

    /**
     * 默认 flag 标识
     *
     */
    String getDefaultFlagValue() {
        // The numeric default flag is returned as a string via String.valueOf.
        return String.valueOf(ConstantFlags.DEFAULT_FLAG);
    }

    /**
     * 默认 HTTP 地址，需要外部提供
     */
    public abstract String[] getDefaultHttpList();

    /**
     * 默认 HTTPS 地址，需要外部提供
     */
    public abstract String[] getDefaultHttpsList();

    /**
     * CDN 地址，需要外部提供
     */
    public abstract String getCDNUrl();

    /**
     * 默认链接超时时间
     */
    public long getDefaultCommoConnTimeout() {
        // The connect and read timeouts here and below come from ConstantTime. The sniff pair is
        // kept separate from the common pair, so each can be overridden on its own.
        return ConstantTime.DEFAULT_COMMON_CONNECT_TIMEOUT;
    }

    /**
     * 默认读取超时时间
     */
    public long getDefaultCommoReadTimeout() {
        return ConstantTime.DEFAULT_COMMON_READ_TIMEOUT;
    }

    /**
     * 默认探测连接超时时间
     */
    public long getDefaultSniffConnTimeout() {
        return ConstantTime.DEFAULT_SNIFF_CONNECT_TIMEOUT;
    }

    /**
     * 默认探测读取超时时间
     */
    public long getDefaultSniffReadTimeout() {
        return ConstantTime.DEFAULT_SNIFF_READ_TIMEOUT;
    }

    /**
     * 线程池核心线程数
     */
    public int getCoreThreadPoolSize() {
        // Core and max pool sizes are returned independently, so an override that changes one
        // should keep core no larger than max.
        return ThreadPoolConfig.CORE_POOL_SIZE;
    }

    /**
     * 线程池最大线程数
     */
    public int getMaxThreadPoolSize() {
        return ThreadPoolConfig.MAX_POOL_SIZE;
    }

    /**
     * 线程池线程空闲时间
     */
    public long getKeepAliveTime() {
        // Idle keep-alive time for pool threads, paired with the two pool-size getters above.
        return ConstantTime.DEFAULT_THREAD_POOL_KEEP_ALIVE_TIME;
    }

    /**
     * sdk 版本，需要自己定义
     */
    public abstract String getSdkVersion();

    /**
     * 获取当前环境，需要自己定义
     */
    public abstract int getEnv();

    /**
     * 上报时间间隔
     */
    public abstract long getIntervalTime();

    /**
     * 上报最小时间间隔
     */
    public abstract long getMinimumIntervalTime();

    /**
     * 获取 service class 类
     */
    public abstract Class<?> getServiceClass();

    /**
     * 获取 防沉迷 activity 类
     */
    public abstract Class<?> getActivity1Class();

    /**
     * 获取权限申请下的设备信息
     */
    public void getDeviceInfoWithPermission(TelephonyManager manager, JSONObject jsonObject) {
    }

    /**
     * 获取旧的 buvid
     */
    public abstract String getOldBuvid();

    /**
     * 获取当前buvid
     */
    public abstract String getCurBuvid();

    /**
     * 获取初始化数据，需要自己完善
     */
    public abstract Map<String, Object> getStaticData();

    /**
     * 预定义服务器域名列表，该域名为 http 启动的域名
     */
    public abstract String[] getDefaultFreeHttpList();

    /**
     * 预定义服务器域名列表，该域名为 https 启动的域名
     */
    public abstract String[] getDefaultFreeHttpsList();
}
