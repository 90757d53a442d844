/*
 * Wires the data SDK into a host app. dCInitV2 configures the shared config and thread pool from
 * PreDefined and builds a DataUpModel from the host's parameters plus device data. Once the config
 * manager reports ready, it binds the report service on the main thread. The ServiceConnection
 * keeps the binder and hands it the model on every connect. The lifecycle methods act only through
 * that binder, so each of them does nothing before the connection or after appDestroy.
 */
package com.android.data.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.android.data.sdk.api.ConfigManager;
import com.android.data.sdk.api.ReadyCallback;
import com.android.data.sdk.api.SdkConfig;
import com.android.data.sdk.domain.interfaces.ILifeCycle;
import com.android.data.sdk.domain.model.DataParamsModel;
import com.android.data.sdk.domain.model.DataUpModel;
import com.android.data.sdk.net.ThreadPool;
import com.android.data.sdk.service.BaseService;
import com.android.data.sdk.utils.CommonTools;
import com.android.data.sdk.utils.ThreadManager2;
import com.obratix.android.utils.LogUtils;

import org.json.JSONObject;

/**
 * Entry of the data SDK. Init applies the PreDefined settings, loads the hot config, then binds the report service
 * (PreDefined.getServiceClass) and hands it the model; the service fetches the business config, sends the
 * heartbeats and uploads the cached records. The lifecycle calls switch recording on and off.
 */
public class Main implements ILifeCycle {

    private final PreDefined preDefined;
    private DataUpModel dataUpModel;
    /**
     * Null until the service connects, and null again after a disconnect or appDestroy.
     */
    private BaseService.LocalBinder binder;
    private Context appContext;
    /**
     * Stops bindService from binding twice; appDestroy resets it.
     */
    private boolean bound = false;
    /**
     * Set by stop() and consumed by startHeartBeat, which then hands the model over again.
     */
    private boolean stopped = false;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only a LocalBinder is kept; any other binder leaves binder null, so the lifecycle
            // calls stay no-ops.
            if (service instanceof BaseService.LocalBinder) {
                binder = (BaseService.LocalBinder) service;
                // This runs on every connect, including reconnects after onServiceDisconnected, so
                // the service always gets the current model.
                binder.transferData(dataUpModel, preDefined);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder = null;
        }
    };

    public Main(PreDefined preDefined) {
        this.preDefined = preDefined;
    }

    /**
     * 读取渠道号，子类可从 apk 中读取
     */
    protected void readChannelId(Activity activity, DataUpModel dataUpModel) {
        // The default channel is "1"; subclasses override this to read their own.
        dataUpModel.setChannel_id("1");
    }

    /**
     * Same as dCInitV2.
     */
    public void dCInit(Activity activity, DataParamsModel params, String productId) {
        dCInitV2(activity, params, productId);
    }

    /**
     * @param productId the game's key: sent as appkey, the key the requests are signed with
     */
    public void dCInitV2(Activity activity, DataParamsModel params, String productId) {
        // The shared config and the thread pool take their settings from preDefined before the
        // model is built and the config load begins.
        SdkConfig.getInstance().init(preDefined);
        ThreadPool.getInstance().resetExecutor(preDefined.getCoreThreadPoolSize(),
                preDefined.getMaxThreadPoolSize(), preDefined.getKeepAliveTime());
        appContext = activity.getApplicationContext();

        dataUpModel = new DataUpModel(preDefined);
        // Only fields declared by the params' classes that the model also has are copied, so
        // appkey and channel_id, set next, are untouched by the copy.
        CommonTools.getInstance().copyParentObject(dataUpModel, params);
        dataUpModel.setAppkey(productId);
        readChannelId(activity, dataUpModel);
        dataUpModel.setDevice_info(readDeviceInfo(activity));

        new ConfigManager(preDefined).loadConfig(appContext, new ReadyCallback() {
            @Override
            public void onReady() {
                // Whatever thread onReady arrives on, bindService runs on the main thread.
                ThreadManager2.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        bindService();
                    }
                });
            }
        });
    }

    /**
     * Builds a JSON text of model, brand and OS release, plus whatever PreDefined adds from the
     * telephony service. If anything throws, the keys put so far are kept, so a failure in
     * PreDefined still returns the three Build fields.
     */
    private String readDeviceInfo(Activity activity) {
        JSONObject json = new JSONObject();
        try {
            json.put("model", Build.MODEL);
            json.put("brand", Build.BRAND);
            json.put("os_ver", Build.VERSION.RELEASE);
            preDefined.getDeviceInfoWithPermission(
                    (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE), json);
        } catch (Throwable e) {
            LogUtils.printExceptionStackTrace(e);
        }
        return json.toString();
    }

    private void bindService() {
        // Returns without binding if the service is already bound or if dCInitV2 has not set
        // appContext.
        if (bound || null == appContext) {
            return;
        }
        try {
            Intent intent = new Intent(appContext, preDefined.getServiceClass());
            // bound takes bindService's result, so if binding is refused it stays false.
            bound = appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Throwable e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }

    /**
     * Starts recording; after stop it starts the report chain (config, heartbeat) again.
     */
    public void startHeartBeat(Activity activity) {
        if (null != binder) {
            // After stop() halted the heartbeat, handing over the model again restarts the report
            // chain before recording resumes.
            if (stopped) {
                stopped = false;
                binder.transferData(dataUpModel, preDefined);
            }
            binder.startRecord();
        }
    }

    @Override
    public void appOnline(Activity activity) {
        if (null != binder) {
            binder.startRecord();
        }
    }

    @Override
    public void appOffline(Activity activity) {
        if (null != binder) {
            binder.stopRecord();
        }
    }

    @Override
    public void stop(Activity activity) {
        if (null != binder) {
            // stopped is set only while a binder exists, so a stop before the connection is not
            // remembered.
            stopped = true;
            binder.stopHeartbeat();
        }
    }

    @Override
    public void appDestroy(Activity activity) {
        if (null != binder) {
            binder.stopHeartbeat();
        }
        // Unbinding clears both binder and bound, so later lifecycle calls do nothing and a new
        // bindService could bind again.
        if (bound) {
            bound = false;
            binder = null;
            appContext.unbindService(connection);
        }
    }
}
