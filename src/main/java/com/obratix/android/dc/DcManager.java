/*
 * Singleton lifecycle facade over the data SDK's Main. initSdkWithCallback prepares the device
 * identifier and builds a PreDefined that serves DcConfig values and stored identifiers. It then
 * wraps Main to read the channel id from application meta-data and initializes it. startHeartBeat
 * and the ILifeCycle methods forward to that Main and adjust SdkConfig counters. Each forwarding
 * method catches Exception and logs it, so calls made while sdk is still null are logged rather
 * than thrown. appDestroy clears the singleton so the next getInstance starts over.
 */
package com.obratix.android.dc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.data.sdk.Main;
import com.android.data.sdk.PreDefined;
import com.android.data.sdk.api.SdkConfig;
import com.android.data.sdk.domain.interfaces.ILifeCycle;
import com.android.data.sdk.domain.model.DataParamsModel;
import com.android.data.sdk.domain.model.DataUpModel;
import com.android.data.sdk.utils.CommonTools;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.dc.buvid.BuvidConfig;
import com.obratix.android.dc.buvid.BuvidStarter;
import com.obratix.android.dc.buvid.file.BuvidManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DcManager implements ILifeCycle {

    private static DcManager instance;

    private Main sdk;

    public DcCallback callback;
    public DataParamsModel params;

    /**
     * Lazily creates the instance under the class lock. After releaseInstance, the next call
     * returns a new, uninitialized manager.
     */
    public static DcManager getInstance() {
        if (instance == null) {
            synchronized (DcManager.class) {
                if (instance == null) {
                    synchronized (DcManager.class) {
                        instance = new DcManager();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * 创建数据SDK的预定义配置
     */
    private PreDefined createPreDefined(final Activity activity) {
        // Each getter reads DcConfig at call time. The two identifier getters reload through
        // BuvidConfig with the captured activity on every call and return "" if loading throws.
        return new PreDefined() {
            @Override
            public String[] getDefaultHttpList() {
                return DcConfig.httpHosts;
            }

            @Override
            public String[] getDefaultHttpsList() {
                return DcConfig.httpsHosts;
            }

            @Override
            public String[] getDefaultFreeHttpList() {
                return DcConfig.freeHttpHosts;
            }

            @Override
            public String[] getDefaultFreeHttpsList() {
                return DcConfig.freeHttpsHosts;
            }

            @Override
            public String getCDNUrl() {
                return DcConfig.cdnUrl;
            }

            @Override
            public String getSdkVersion() {
                return DcConfig.sdkVersion;
            }

            @Override
            public int getEnv() {
                return DcConfig.env;
            }

            @Override
            public long getIntervalTime() {
                return DcConfig.intervalTime;
            }

            @Override
            public long getMinimumIntervalTime() {
                return DcConfig.minimumIntervalTime;
            }

            @Override
            public Class<?> getServiceClass() {
                return DcConfig.serviceClass;
            }

            @Override
            public Class<?> getActivity1Class() {
                return DcConfig.antiIndulgenceActivityClass;
            }

            @Override
            @SuppressLint({"MissingPermission", "HardwareIds"})
            public void getDeviceInfoWithPermission(TelephonyManager tm, JSONObject jsonObject) {
                // 不读取需要权限的设备信息
            }

            @Override
            public String getOldBuvid() {
                String buvid = "";
                try {
                    buvid = BuvidConfig.loadBuvid(activity).oldBuvid;
                } catch (Throwable e) {
                }
                return buvid;
            }

            @Override
            public String getCurBuvid() {
                String buvid = "";
                try {
                    buvid = BuvidConfig.loadBuvid(activity).curBuvid;
                } catch (Throwable e) {
                }
                return buvid;
            }

            @Override
            public Map<String, Object> getStaticData() {
                // A new map is built on each call, so callers can modify it without touching
                // DcConfig.
                Map<String, Object> map = new HashMap<>();
                map.put("DEFAULT_RELATIVE_APPS", DcConfig.relativeApps);
                map.put("GAME_INFO_URL", DcConfig.gameInfoUrl);
                map.put("GAME_INFO_URL_NET", DcConfig.gameInfoUrlNet);
                return map;
            }

        };
    }

    /**
     * 初始化数据SDK
     */
    private void initSdk(final Activity activity, DataParamsModel params, String productId, boolean usePost) {
        try {
            // Runs in its own try so that a failure here does not stop the identifier setup and
            // SDK creation below.
            BuvidConfig.setState(activity, "onExit");
        } catch (Throwable throwable) {
        }
        try {
            BuvidStarter.start(activity);
            BuvidManager.getInstance().syncBuvid();

            PreDefined preDefined = createPreDefined(activity);

            sdk = new Main(preDefined) {
                @Override
                protected void readChannelId(Activity activity, DataUpModel dataUpModel) {
                    // 读取apk中关于渠道ID的参数，读取不到时使用默认实现
                    try {
                        // Only a non-null meta-data value sets the channel id and switches the log
                        // type to 2.
                        Object channel = CommonTools.getInstance().readApplicationMeta(activity, DcConfig.channelIdMetaKey);
                        if (channel != null) {
                            dataUpModel.setChannel_id(String.valueOf(channel));
                            // 切换日志类型
                            dataUpModel.setSdk_log_type(2);
                        }
                    } catch (Throwable ex) {

                    } finally {
                        // The finally block runs on success, on null meta-data and on exceptions
                        // alike, so the default readChannelId fills the channel id whenever it is
                        // still empty. Example: a missing meta-data key leaves it empty, and super
                        // supplies it.
                        if (TextUtils.isEmpty(dataUpModel.getChannel_id())) {
                            super.readChannelId(activity, dataUpModel);
                        }
                    }
                }
            };

            // initSdkWithCallback always passes false, so that path uses dCInitV2.
            if (usePost) {
                sdk.dCInit(activity, params, productId);
            } else {
                sdk.dCInitV2(activity, params, productId);
            }
        } catch (Exception e) {
            // If the Main constructor or an init call throws, the error is only logged and sdk may
            // stay null.
            LogUtils.printExceptionStackTrace(e);
        }
    }

    /**
     * 初始化,可传回调信息
     */
    public void initSdkWithCallback(Activity activity, DataParamsModel params, String productId, DcCallback callback) {
        // Stored on the public fields before init runs, replacing any earlier callback and params.
        this.callback = callback;
        this.params = params;
        initSdk(activity, params, productId, false);
    }

    /**
     * [描述]: 开启心跳
     */
    public void startHeartBeat(Activity activity) {
        try {
            sdk.startHeartBeat(activity);
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }

    @Override
    public void appOnline(Activity activity) {
        try {
            sdk.appOnline(activity);
            // Runs only after sdk.appOnline returns normally.
            SdkConfig.getInstance().setRetryCount(SdkConfig.getInstance().getBufferCount());
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }

    }

    @Override
    public void appOffline(Activity activity) {
        try {
            sdk.appOffline(activity);
            SdkConfig.getInstance().setFailCount(SdkConfig.getInstance().getBufferCount());
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }

    @Override
    public void appDestroy(Activity activity) {
        try {
            // Counters are reset before destroying. If sdk.appDestroy throws, releaseInstance is
            // skipped and the singleton survives.
            SdkConfig.getInstance().resetCounters();
            sdk.appDestroy(activity);
            // 释放实例对象
            releaseInstance();
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }

    }

    @Override
    public void stop(Activity activity) {
        try {
            SdkConfig.getInstance().resetCounters();
            sdk.stop(activity);
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }

    private synchronized void releaseInstance() {
        // Only the static reference is cleared; this object keeps its sdk, and getInstance builds
        // a fresh manager on its next call.
        instance = null;
    }

}
