/*
 * Serves as the tracking SDK's entry point, holding binding parameters and shared models in static
 * fields that the rest of the class reads. init stores the parameters and can start risk device
 * collection. If tracking is enabled, it then loads the persisted config, starts HTTP, the message
 * looper and lifecycle callbacks, queues an init system event, fetches remote config and fills the
 * common info. Each report method checks the isOpenLocal gate, then a toTrack overload copies the
 * extras into a map, formatData builds a TrackModel and TrackActions accepts it. System events
 * first wait for async device info. init must run with tracking on before any report is accepted.
 */
package com.base.track;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.base.deviceutils.BaseDevice;
import com.base.deviceutils.BaseDeviceGame;
import com.base.deviceutils.helper.DeviceUtilIm;
import com.base.deviceutils.interfaces.BaseDeviceCallBack;
import com.base.deviceutils.utils.OaidUtil;
import com.base.track.api.TrackApi;
import com.base.track.config.TrackConfig;
import com.base.track.config.TrackConfigHelper;
import com.base.track.constants.GlobeContext;
import com.base.track.constants.LogLevel;
import com.base.track.constants.TrackType;
import com.base.track.dispather.BaseAPI;
import com.base.track.dispather.TrackActions;
import com.base.track.dispather.TrackLifecycle;
import com.base.track.http.HttpClientUtils;
import com.base.track.http.StringCallback;
import com.base.track.model.CommonInfo;
import com.base.track.model.FullCommonInfo;
import com.base.track.model.TrackModel;
import com.base.track.mq.EventMessageLooper;
import com.base.track.storage.database.BaseBean;
import com.base.track.storage.database.DbDataHelper;
import com.base.track.storage.presistent.LoginId;
import com.base.track.storage.presistent.RemoteSDKConfig;
import com.base.track.storage.presistent.config.PersistentLoader;
import com.base.track.utils.FlutterDeviceInfo;
import com.base.track.utils.TrackidUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @describe：埋点SDK入口门户
 */
public class Track implements BaseAPI {

    //绑定参数
    public static String buvid;//B客ID
    public static String appId;//appId
    public static String udid;//设备ID
    public static String serverId;//大区ID
    public static String channelId;//渠道ID
    public static String merchatId;//商ID
    public static String sdkType;//主sdk名称
    public static String sdkVer;//要上报的版本号
    public static String proid;//项目号
    /**
     * Stays "0" until trackLogin supplies a non-empty id; init reads it when starting risk
     * collection, and getBsGameDeviceInfo reads it too.
     */
    public static String user_id = "0";//用户ID
    public static String track_id = "";
    private static Application mContext;
    /**
     * Master gate read at the top of every report method and of trackLogin; it stays false unless
     * init is called with isOpen true.
     */
    private static boolean isOpenLocal = false;
    /**
     * Set by init whether or not tracking is on; it gates getBsGameDeviceInfo and lets trackLogin
     * update user_id while tracking is off.
     */
    private static boolean isOpenRiskLocal = false;
    /**
     * Persisted config loaded under the key "TRACK_CONFIG" in init; the remote fetch writes merged
     * values back into it, and it stays null when tracking is off.
     */
    private static RemoteSDKConfig remoteSDKConfig = null;
    /**
     * Null until init reaches the TrackActions step, so toTrack and reportSystemEvent drop events
     * while it is null.
     */
    private static TrackActions trackActions;
    /**
     * Reloaded from persistence on each trackLogin call before the new id is committed.
     */
    private LoginId loginId;
    /**
     * One shared instance that formatData attaches to every TrackModel, so fields set on it later
     * show up in models built afterwards.
     */
    private static CommonInfo commonInfo;
    /**
     * Filled by the async device callback and attached only to system event models.
     */
    private static FullCommonInfo fullCommonInfo;
    /**
     * Replaced wholesale by setTrackConfig, first from the stored config and then from a
     * successful remote fetch.
     */
    private static TrackConfig trackConfig;
    private static Track track;
    OaidUtil oaidUtil;
    /**
     * Resolved by name once and then shared by getOaid and getNewOaid, so whichever resolves first
     * fixes the class used by both.
     */
    private static Class<?> trackClazz; // 注册
    /**
     * Instance that receives the oaid through reflection; it is created only while trackClazz is
     * still null.
     */
    Object object;  //注册对象
    /**
     * Empty until setAppStartTime is called; the Flutter path copies it into the common info.
     */
    private static String appStartTime = ""; // app启动的时间

    /**
     * 单例，拿实例
     *
     * @return 返回当前实例
     */
    public static Track getInstance() {
        // Double-checked lazy creation: the unlocked check makes later calls cheap, and the second
        // check inside the lock keeps two racing threads from building two instances.
        if (null != track) {
            return track;
        } else {
            synchronized (Track.class) {
                if (track == null) {
                    track = new Track();
                }
            }
        }
        return track;
    }

    /**
     * 初始化
     *
     * @param context
     */
    public static void init(boolean isOpen, Application context, String pro_id, String bid, String app_id, String device_id, String server_id, String channel_id, String merchant_id, String sdk_type, String version, boolean isOpenRisk) {
        initCheck(context);
        mContext = context;
        // Each null or empty argument becomes "", so later code that concatenates or sends these
        // fields gets non-null values; for example, a null bid gives buvid "".
        buvid = TextUtils.isEmpty(bid) ? "" : bid;
        appId = TextUtils.isEmpty(app_id) ? "" : app_id;
        udid = TextUtils.isEmpty(device_id) ? "" : device_id;
        serverId = TextUtils.isEmpty(server_id) ? "" : server_id;
        channelId = TextUtils.isEmpty(channel_id) ? "" : channel_id;
        merchatId = TextUtils.isEmpty(merchant_id) ? "" : merchant_id;
        sdkType = TextUtils.isEmpty(sdk_type) ? "" : sdk_type;
        sdkVer = TextUtils.isEmpty(version) ? "" : version;
        proid = TextUtils.isEmpty(pro_id) ? "" : pro_id;
        //判断大风控是否打开了
        try {
            // The risk flag and the BaseDeviceGame start run before the isOpen check, so risk
            // collection can work with tracking off; any exception is swallowed so init continues.
            isOpenRiskLocal = isOpenRisk;
            if (isOpenRiskLocal) {
                BaseDeviceGame.init(context, sdkVer, user_id, appId, buvid, udid);
            }
        } catch (Exception e) {
        }
        // With isOpen false, init ends here: no common info, config, looper or TrackActions, so
        // each report method returns at its first check.
        isOpenLocal = isOpen;
        if (!isOpenLocal) {
            return;
        }
        //初始化参数--设备相关
        try {
            // Device helper start-up failures are ignored so the rest of tracking still
            // initialises.
            BaseDevice.getInstance().init(context, sdkVer, udid);
        } catch (Exception e) {
        }
        //初始化参数--基础公参
        commonInfo = new CommonInfo();
        //初始化全局参数
        fullCommonInfo = new FullCommonInfo();
        //初始化本地配置
        trackConfig = new TrackConfig();

        TrackidUtils.buildTrackId();
        //初始化通用埋点参数；
        setCommonInfo(commonInfo);
        //初始化持久化工具类
        PersistentLoader.initLoader(mContext);
        //获取远端配置
        remoteSDKConfig = (RemoteSDKConfig) PersistentLoader.loadPersistent("TRACK_CONFIG");
        //合并配置
        setTrackConfig(TrackConfigHelper.toJsonConfig(remoteSDKConfig.get()));

        //初始化网络请求工具;
        HttpClientUtils.getInstance().init();

        //初始化GlobeContext;
        GlobeContext.setGlobeContext(mContext);

        //启动mq
        EventMessageLooper.getInstance().startLooper();

        //实例化trackActions;
        trackActions = TrackActions.getInstance();

        //注入生命周期管家;
        TrackLifecycle trackLifecycle = new TrackLifecycle();

        // Lifecycle callbacks are registered on the Application object passed in, so they cover
        // all of its activities.
        mContext.registerActivityLifecycleCallbacks(trackLifecycle);

        // This init event passes reportSystemEvent's two gates only because isOpenLocal and
        // trackActions were both set above; it is built later, in the async device callback.
        Track.getInstance().reportSystemEvent(true, "", "init", "", LogLevel.important.getLevel(), null);

        //发送网络请求拿配置表，深拷贝配置
        try {
            // The fetch is async, and the stored config stays in effect until onSuccess swaps it;
            // appId is passed as both the app id and the bizKey argument.
            getTrackConfig(sdkType, sdkVer, appId, appId, buvid, udid, remoteSDKConfig);
        } catch (Exception e) {
        }

        try {
            // Fills the shared common info after the init event is queued; any exception stops at
            // that setter and leaves the later fields unset.
            final DeviceUtilIm deviceUtilIm = new DeviceUtilIm(mContext);
            //获取全局公参信息；
            getCommonInfo().setAndroid_id(deviceUtilIm.getAndroId());
            getCommonInfo().setApp_ver(deviceUtilIm.getAppVn());
            getCommonInfo().setBid(deviceUtilIm.getBid());
            getCommonInfo().setNet(deviceUtilIm.getNetworkType());
            getCommonInfo().setMac(deviceUtilIm.getWifiMac());
            getCommonInfo().setImei(deviceUtilIm.getDeviceId());
            getCommonInfo().setModel(deviceUtilIm.getModle());
            getCommonInfo().setBrand(deviceUtilIm.getBrand());
            getCommonInfo().setIs_root(deviceUtilIm.getIsRoot());
            getCommonInfo().setDp(deviceUtilIm.getScreenDensityInfo());
            getCommonInfo().setSys_ver(deviceUtilIm.getOsVer());
            getCommonInfo().setOs(deviceUtilIm.getOs());
            getCommonInfo().setApp_ver_code(deviceUtilIm.getAppVc());
        } catch (Exception e) {
        }

    }


    private static void initCheck(Application context) {
        if (context == null) {
            return;
        }

    }

    /**
     * Sends the persisted login id, or "" when none is stored, plus the current time in
     * milliseconds as a decimal string; a successful body is merged into the persisted config and
     * then installed in memory.
     */
    private static void getTrackConfig(final String trackType, final String trackVer, final String appId, final String bizKey, final String buvid, final String udid, final RemoteSDKConfig remoteSDKConfig) {
        String userId = "";
        LoginId loginId = (LoginId) PersistentLoader.loadPersistent("LOGINID");
        if (loginId.get() != null) {
            userId = loginId.get();
        }

        TrackApi.getConfig(trackType, trackVer, appId, bizKey, userId, udid, buvid, System.currentTimeMillis() + "", new StringCallback() {
            @Override
            public void onSuccess(String body) {
                if (body != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        TrackConfig remoteConfig = new TrackConfig();
                        if (null != jsonObject) {
                            // The "data" value is read as a string and parsed again; a missing key
                            // gives "", whose parse throws and is caught, leaving both configs
                            // unchanged.
                            JSONObject data = new JSONObject(jsonObject.optString("data"));

                            // optString returns "" for absent keys, so any setting missing from
                            // the response is stored as an empty string, not null.
                            remoteConfig.setBatch_count(data.optString("batchCount"));
                            remoteConfig.setCache_threshold(data.optString("cacheThreshold"));
                            remoteConfig.setInterval(data.optString("interval"));
                            remoteConfig.setLocal_factor(data.optString("localFactor"));
                            remoteConfig.setLog_enable(data.optString("logEnable"));
                            remoteConfig.setLog_stale(data.optString("logStale"));
                            remoteConfig.setLocal_max_count(data.optString("localMaxCount"));
                            remoteConfig.setWifi_only(data.optString("wifiOnly"));
                            remoteConfig.setCache_threshold(data.optString("cacheThreshold"));
                            remoteConfig.setLog_level(data.optString("logLevel"));
                            remoteConfig.setMaxinterval(data.optString("maxinterval"));
                        }
                        //合并修改远端配置
                        TrackConfigHelper.updateLocalConfig(TrackConfigHelper.getRemoteTrackConfig(remoteConfig), remoteSDKConfig);
                        //覆写本地配置
                        setTrackConfig(TrackConfigHelper.getRemoteTrackConfig(remoteConfig));
                    } catch (Exception e) {
                    }

                }

            }

            // A failed request changes nothing; the config loaded from storage stays active.
            @Override
            public void onError(Exception exception) {

            }
        });
    }

    /**
     * 异步获取设备信息
     */
    private static void getDeviceInfo(final boolean isForce, final String pageName, final String eventId, final String logLevel, final Map<String, String> extension, final String trackType) {
        // Only the code "C0000" leads to a report; on any other code, or on the error callback,
        // the event is silently dropped.
        BaseDevice.getInstance().getDeviceInfoAsync(new BaseDeviceCallBack(2) {

            @Override
            public void success(String code, Map<String, String> info) {
                if ("C0000".equals(code)) {
                    try {
                        setFullDevice(info);
                        // The model is always formatted with the SYSTEM type; the trackType
                        // argument only decides whether the full device info is attached.
                        TrackModel trackModel = formatData(isForce, pageName, eventId, logLevel, extension, TrackType.SYSTEM.getType());
                        if (trackType.equals(TrackType.SYSTEM.getType())) {
                            trackModel.setFullCommonInfo(getFullCommonInfo());
                        }
                        // trackActions is used directly here without toTrack's null check, which
                        // is why reportSystemEvent checks it before calling this method.
                        trackActions.acceptInfo(trackModel);
                    } catch (Exception e) {
                    }

                }
            }

            // Device info errors discard the pending event without retrying.
            @Override
            public void error(String code, String msg) {

            }

        });

    }

    /**
     * 回调参数塞入补全模型
     */
    private static void setFullDevice(Map<String, String> info) {
        //Imei卡设备相关
        getFullCommonInfo().setMnc(info.get("mnc"));
        // Copies each key from the callback map into the shared full info; a missing key becomes
        // null because Map.get returns null.
        getFullCommonInfo().setMcc(info.get("mcc"));
        getFullCommonInfo().setBat_max(info.get("bat_max"));
        getFullCommonInfo().setBat_type(info.get("bat_type"));
        getFullCommonInfo().setBat_volt(info.get("bat_volt"));
        getFullCommonInfo().setHardware(info.get("hardware"));
        getFullCommonInfo().setFinger_print(info.get("finger_print"));
        getFullCommonInfo().setProduct(info.get("product"));
        getFullCommonInfo().setRadio_ver(info.get("radio_ver"));
        getFullCommonInfo().setImsi(info.get("imsi"));
        getFullCommonInfo().setEmu(info.get("emu"));
        getFullCommonInfo().setFrist(info.get("frist"));
        getFullCommonInfo().setAid(info.get("aid"));
        getFullCommonInfo().setImei(info.get("imei"));
        getFullCommonInfo().setOaid(info.get("oaid"));
        getFullCommonInfo().setA_id(info.get("a_id"));
        getFullCommonInfo().setIcc_id(info.get("icc_id"));
        getFullCommonInfo().setAaid(info.get("aaid"));
        // The buvid field is taken from the "bid" key, not a "buvid" key.
        getFullCommonInfo().setBuvid(info.get("bid"));
        getFullCommonInfo().setBt_mac(info.get("bt_mac"));
        getFullCommonInfo().setMac(info.get("mac"));
        getFullCommonInfo().setBoard(info.get("board"));
        getFullCommonInfo().setBrand(info.get("brand"));
        getFullCommonInfo().setHost(info.get("host"));
        getFullCommonInfo().setDevice(info.get("device"));
        getFullCommonInfo().setManu(info.get("manu"));
        getFullCommonInfo().setDisplay(info.get("display"));
        getFullCommonInfo().setSys_ver(info.get("sys_ver"));
        getFullCommonInfo().setOs(info.get("os"));
        getFullCommonInfo().setIncremental(info.get("incremental"));
        getFullCommonInfo().setCode_name(info.get("code_name"));
        getFullCommonInfo().setSerial(info.get("serial"));
        getFullCommonInfo().setModel(info.get("model"));
        getFullCommonInfo().setOsapi(info.get("osapi"));
        getFullCommonInfo().setBuild_time(info.get("build_time"));

        //设备2
        getFullCommonInfo().setSensor(info.get("sensor"));
        getFullCommonInfo().setCam_zoom(info.get("cam_zoom"));
        getFullCommonInfo().setCam_cnt(info.get("cam_cnt"));
        getFullCommonInfo().setCam_light(info.get("cam_light"));
        getFullCommonInfo().setCam_px(info.get("cam_px"));
        getFullCommonInfo().setCam_pa(info.get("cam_pa"));
        getFullCommonInfo().setBrightness(info.get("brightness"));
        getFullCommonInfo().setAvail_rom(info.get("avail_rom"));
        getFullCommonInfo().setAvail_ram(info.get("avail_ram"));
        getFullCommonInfo().setSd_memory(info.get("sd_memory"));
        getFullCommonInfo().setTotal_rom(info.get("total_rom"));
        getFullCommonInfo().setTotal_ram(info.get("total_ram"));
        getFullCommonInfo().setDp(info.get("dp"));
        getFullCommonInfo().setCpu_model(info.get("cpu_model"));
        getFullCommonInfo().setAbis(info.get("abis"));
        getFullCommonInfo().setCpu_freq(info.get("cpu_freq"));
        getFullCommonInfo().setCpu_count(info.get("cpu_count"));
        getFullCommonInfo().setBat_temp(info.get("bat_temp"));
        getFullCommonInfo().setBat_level(info.get("bat_level"));
        getFullCommonInfo().setBat_state(info.get("bat_state"));
        getFullCommonInfo().setOperator(info.get("operator"));
        getFullCommonInfo().setSim_state(info.get("sim_state"));
        getFullCommonInfo().setSsid(info.get("ssid"));
        getFullCommonInfo().setBssid(info.get("bssid"));
        getFullCommonInfo().setWifi_list(info.get("wifi_list"));
        getFullCommonInfo().setOrientation(info.get("orientation"));
        getFullCommonInfo().setBoot_time(info.get("boot_time"));

        //设备3
        getFullCommonInfo().setTimes_tamp(info.get("times_tamp"));
        getFullCommonInfo().setAppName(info.get("appName"));
        getFullCommonInfo().setApp_ver(info.get("app_ver"));
        getFullCommonInfo().setApp_ver_code(info.get("app_ver_code"));
        getFullCommonInfo().setApp_install(info.get("app_install"));
        getFullCommonInfo().setPkg_name(info.get("pkg_name"));
        getFullCommonInfo().setUser_agent(info.get("user_agent"));
        getFullCommonInfo().setInput(info.get("input"));
        getFullCommonInfo().setSign(info.get("sign"));
        getFullCommonInfo().setIso(info.get("iso"));
        getFullCommonInfo().setLocal_ip(info.get("local_ip"));
        getFullCommonInfo().setLoc(info.get("loc"));
        getFullCommonInfo().setIs_debug(info.get("is_debug"));
        getFullCommonInfo().setIs_root(info.get("is_root"));
        getFullCommonInfo().setIs_emu(info.get("is_emu"));
        getFullCommonInfo().setIs_axposed(info.get("is_axposed"));
        // The SDK version comes from init's version argument, not from the callback map.
        getFullCommonInfo().setSdkver(sdkVer);

        getFullCommonInfo().setChid(info.get("chid"));
        getFullCommonInfo().setFts(info.get("fts"));
        getFullCommonInfo().setNet(info.get("net"));
        getFullCommonInfo().setBand(info.get("band"));
        getFullCommonInfo().setCpuVendor(info.get("cpuVendor"));
        getFullCommonInfo().setCell(info.get("cell"));
        getFullCommonInfo().setMaps(info.get("maps"));
        getFullCommonInfo().setFiles(info.get("files"));
        getFullCommonInfo().setVirtual(info.get("virtual"));
        getFullCommonInfo().setVirtualproc(info.get("virtualproc"));
        getFullCommonInfo().setApps(info.get("apps"));
        getFullCommonInfo().setGuid(info.get("guid"));
        getFullCommonInfo().setVaid(info.get("vaid"));
        getFullCommonInfo().setAaid(info.get("aaid"));
        getFullCommonInfo().setScreen_inch(info.get("screen_inch"));
        getFullCommonInfo().setKernel_ver(info.get("kernel_ver"));
        getFullCommonInfo().setTime_zone(info.get("time_zone"));
        getFullCommonInfo().setLang(info.get("lang"));
    }

    //扩展通用接口-埋点

    /**
     * 传参类型为Map<String,String>
     *
     * @param isForce   这条埋点消息是否要强制上报--arg1
     * @param pageName  当前页面代号--arg2
     * @param eventId   事件代号--arg3
     * @param actionId  保留字段--arg4
     * @param logLevel  发送消息的等级--arg5
     * @param extension Map<String,String>的扩展字段，不支持嵌套--arg6
     */
    @Override
    public void reportClickEvent(boolean isForce, String pageName, String eventId, String actionId, String logLevel, Map<String, String> extension) {
        if (!isOpenLocal) {
            return;
        }
        // actionId is not passed on; reportClickEvent differs from the other single-map reports
        // only in the CLICK type.
        toTrack(isForce, pageName, eventId, logLevel, extension, trackActions, TrackType.CLICK.getType());

    }

    /**
     * 传参类型为Map<String,String>
     *
     * @param isForce  这条埋点消息是否要强制上报--arg1
     * @param pageName 当前页面代号--arg2
     * @param eventId  事件代号--arg3
     * @param actionId 保留字段--arg4
     * @param logLevel 发送消息的等级--arg5
     * @param map      Map<String,String>的扩展字段，不支持嵌套--arg6
     */
    @Override
    public void reportPageViewEvent(boolean isForce, String pageName, String eventId, String actionId, String logLevel, Map<String, String> map) {
        if (!isOpenLocal) {
            return;
        }
        // Same route as a click, tagged with the PV type; the extension map is passed through by
        // reference.
        toTrack(isForce, pageName, eventId, logLevel, map, trackActions, TrackType.PV.getType());
    }

    /**
     * @param isForce   这条埋点消息是否要强制上报--arg1
     * @param pageName  当前页面代号--arg2
     * @param eventId   事件代号--arg3
     * @param actionId  保留字段--arg4
     * @param logLevel  发送消息的等级--arg5
     * @param map       Map<String,String>的扩展字段，不支持嵌套--arg6
     * @param startTime 总的曝光开始时间，long类型--arg7
     * @param endTime   总的曝光结束时间，long类型--arg8
     */
    @Override
    public void reportExposureEvent(boolean isForce, String pageName, String eventId, String actionId, String logLevel, Map<String, String> map, long startTime, long endTime) {
        if (!isOpenLocal) {
            return;
        }
        // The exposure overload copies the map and adds start and end times before formatting.
        toTrack(isForce, pageName, eventId, logLevel, map, trackActions, TrackType.EXPOSURE.getType(), startTime, endTime);
    }

    /**
     * 传参类型为Map<String,String>
     *
     * @param isForce  这条埋点消息是否要强制上报--arg1
     * @param pageName 当前页面代号--arg2
     * @param eventId  事件代号--arg3
     * @param actionId 保留字段--arg4
     * @param logLevel 发送消息的等级--arg5
     * @param map      Map<String,String>的扩展字段，不支持嵌套--arg6
     */
    @Override
    public void reportSystemEvent(boolean isForce, String pageName, String eventId, String actionId, String logLevel, Map<String, String> map) {
        // Unlike the other reports this does not go through toTrack, so it needs its own
        // trackActions check before the async device lookup.
        if (!isOpenLocal) {
            return;
        }
        if (trackActions == null) {
            return;
        }
        getDeviceInfo(isForce, pageName, eventId, logLevel, map, TrackType.SYSTEM.getType());
    }

    /**
     * @param isForce   这条埋点消息是否要强制上报--arg1
     * @param pageName  当前页面代号--arg2
     * @param eventId   事件代号--arg3
     * @param actionId  保留字段--arg4
     * @param logLevel  发送消息的等级--arg5
     * @param extension Map<String,String>的扩展字段，不支持嵌套--arg6
     */
    @Override
    public void reportClickH5Event(boolean isForce, String pageName, String eventId, String actionId, String logLevel, Map<String, String> extension) {
        if (!isOpenLocal) {
            return;
        }
        // H5 clicks take the plain toTrack path; only the H5CLICK type marks them.
        toTrack(isForce, pageName, eventId, logLevel, extension, trackActions, TrackType.H5CLICK.getType());
    }

    /**
     * @param isForce  这条埋点消息是否要强制上报--arg1
     * @param pageName 当前页面代号--arg2
     * @param eventId  事件代号--arg3
     * @param actionId 保留字段--arg4
     * @param logLevel 发送消息的等级--arg5
     * @param title    H5的title标题--arg6
     * @param url      H5的地址--arg7
     * @param map      Map<String,String>的扩展字段，不支持嵌套--arg8
     */
    @Override
    public void reportPageViewH5Event(boolean isForce, String pageName, String eventId, String actionId, String logLevel, String title, String url, Map<String, String> map) {
        if (!isOpenLocal) {
            return;
        }
        // Title and url go both into the extension copy and onto the model's own fields.
        toTrack(isForce, pageName, eventId, logLevel, map, trackActions, TrackType.H5PV.getType(), title, url);
    }

    /**
     * @param isForce   这条埋点消息是否要强制上报--arg1
     * @param pageName  当前页面代号--arg2
     * @param eventId   事件代号--arg3
     * @param actionId  保留字段--arg4
     * @param logLevel  发送消息的等级--arg5
     * @param extension Map<String,String>的扩展字段，不支持嵌套--arg6
     */
    @Override
    public void reportCustomEvent(boolean isForce, String pageName, String eventId, String actionId, String logLevel, Map<String, String> extension) {
        if (!isOpenLocal) {
            return;
        }
        // Custom events use the plain path, with the extension passed through unchanged.
        toTrack(isForce, pageName, eventId, logLevel, extension, trackActions, TrackType.CUSTOM.getType());
    }

    /**
     * @param isForce   这条埋点消息是否要强制上报--arg1
     * @param pageName  当前页面代号--arg2
     * @param eventId   事件代号--arg3
     * @param actionId  保留字段--arg4
     * @param logLevel  发送消息的等级--arg5
     * @param title     H5的title标题--arg6
     * @param url       H5的地址--arg7
     * @param extension Map<String,String>的扩展字段，不支持嵌套--arg8
     * @param startTime 总的曝光开始时间，long类型--arg9
     * @param endTime   总的曝光结束时间，long类型--arg10
     */
    @Override
    public void reportExposureH5Event(boolean isForce, String pageName, String eventId, String actionId, String logLevel, String title, String url, Map<String, String> extension, long startTime, long endTime) {
        if (!isOpenLocal) {
            return;
        }
        // Uses the overload that merges the exposure times and the H5 title and url into one
        // copied map.
        toTrack(isForce, pageName, eventId, logLevel, extension, trackActions, TrackType.H5EXPOSURE.getType(), startTime, endTime, title, url);
    }

    /**
     * Flutter埋点--通用接口-Flutter--直接接收Flutter回传的Map<String,String>
     *
     * @param isForce   这条埋点消息是否要强制上报--arg1
     * @param pageName  当前页面代号--arg2
     * @param eventId   事件代号--arg3
     * @param actionId  保留字段--arg4
     * @param logLevel  发送消息的等级--arg5
     * @param extension Map<String,String>的扩展字段，不支持嵌套--arg6
     */
    @Override
    public void reportFlutterClickEvent(boolean isForce, String pageName, String eventId, String actionId, String logLevel, Map<String, String> extension) {
        if (!isOpenLocal) {
            return;
        }
        // Flutter types reach formatData, which adds CPU, memory and start time when the type
        // string contains "flutter".
        toTrack(isForce, pageName, eventId, logLevel, extension, trackActions, TrackType.FLUTTER_CLICK.getType());
    }

    /**
     * @param isForce   这条埋点消息是否要强制上报--arg1
     * @param pageName  当前页面代号--arg2
     * @param eventId   事件代号--arg3
     * @param actionId  保留字段--arg4
     * @param logLevel  发送消息的等级--arg5
     * @param extension Map<String,String>的扩展字段，不支持嵌套--arg6
     */
    @Override
    public void reportFlutterPvEvent(boolean isForce, String pageName, String eventId, String actionId, String logLevel, Map<String, String> extension) {
        if (!isOpenLocal) {
            return;
        }
        // Flutter page views follow the same plain path, tagged with the FLUTTER_PV type.
        toTrack(isForce, pageName, eventId, logLevel, extension, trackActions, TrackType.FLUTTER_PV.getType());
    }

    /**
     * @param isForce   这条埋点消息是否要强制上报--arg1
     * @param pageName  当前页面代号--arg2
     * @param eventId   事件代号--arg3
     * @param actionId  保留字段--arg4
     * @param logLevel  发送消息的等级--arg5
     * @param extension Map<String,String>的扩展字段，不支持嵌套--arg6
     * @param startTime 总的曝光开始时间，long类型--arg7
     * @param endTime   总的曝光结束时间，long类型--arg8
     */
    @Override
    public void reportFlutterExposureEvent(boolean isForce, String pageName, String eventId, String actionId, String logLevel, Map<String, String> extension, long startTime, long endTime) {
        if (!isOpenLocal) {
            return;
        }
        // Start and end times are added to a copy of the map, as for native exposures.
        toTrack(isForce, pageName, eventId, logLevel, extension, trackActions, TrackType.FLUTTER_EXPOSURE.getType(), startTime, endTime);
    }

    /**
     * @param isForce   这条埋点消息是否要强制上报--arg1
     * @param pageName  当前页面代号--arg2
     * @param eventId   事件代号--arg3
     * @param actionId  保留字段--arg4
     * @param logLevel  发送消息的等级--arg5
     * @param extension Map<String,String>的扩展字段，不支持嵌套--arg6
     */
    @Override
    public void reportFlutterCustomEvent(boolean isForce, String pageName, String eventId, String actionId, String logLevel, Map<String, String> extension) {
        if (!isOpenLocal) {
            return;
        }
        // Flutter custom events pass through the plain toTrack path.
        toTrack(isForce, pageName, eventId, logLevel, extension, trackActions, TrackType.FLUTTER_CUSTOM.getType());
    }

    /**
     * @param isForce   这条埋点消息是否要强制上报--arg1
     * @param pageName  当前页面代号--arg2
     * @param eventId   事件代号--arg3
     * @param actionId  保留字段--arg4
     * @param logLevel  发送消息的等级--arg5
     * @param extension Map<String,String>的扩展字段，不支持嵌套--arg6
     */
    @Override
    public void reportFlutterSystemEvent(boolean isForce, String pageName, String eventId, String actionId, String logLevel, Map<String, String> extension) {
        if (!isOpenLocal) {
            return;
        }
        // Flutter system events skip the async device lookup that reportSystemEvent uses, so no
        // full device info is attached.
        toTrack(isForce, pageName, eventId, logLevel, extension, trackActions, TrackType.FLUTTER_SYSTEM.getType());
    }

    /**
     * @param loginId--传入userId用户id
     */
    @Override
    public void trackLogin(String loginId) {
        // With tracking off, nothing is persisted; user_id changes only when risk collection is on
        // and the id is non-empty.
        if (!isOpenLocal) {
            // Risk collection may run with tracking off: it still reports under the logged-in user.
            if (isOpenRiskLocal && !TextUtils.isEmpty(loginId)) {
                user_id = loginId;
            }
            return;
        }
        // An empty id is ignored and user_id keeps its previous value; a valid id is kept in
        // memory and committed under "LOGINID", which the config request reads on the next init.
        if (null != loginId && !TextUtils.isEmpty(loginId)) {
            user_id = loginId;
            this.loginId = (LoginId) PersistentLoader.loadPersistent("LOGINID");
            this.loginId.commit(loginId);
        }
    }

    /**
     * @param isForce   是否强制推送
     * @param pageName  事件所在页面
     * @param eventId   事件代号
     * @param logLevel  事件等级
     * @param extension 扩展字段
     * @param actions   事件中心
     * @param trackType 事件类型
     */
    private void toTrack(boolean isForce, String pageName, String eventId, String logLevel, Map<String, String> extension, TrackActions actions, String trackType) {
        // This overload passes the caller's map itself to the model, while the others build a
        // copy.
        if (actions == null) {
            return;
        }
        TrackModel model = formatData(isForce, pageName, eventId, logLevel, extension, trackType);
        actions.acceptInfo(model);
    }

    /**
     * @param isForce   是否强制推送
     * @param pageName  事件所在页面
     * @param eventId   事件代号
     * @param logLevel  事件等级
     * @param extension 扩展字段
     * @param actions   事件中心
     * @param trackType 事件类型
     * @param startTime 开始时间
     * @param endTime   结束时间
     */
    private void toTrack(boolean isForce, String pageName, String eventId, String logLevel, Map<String, String> extension, TrackActions actions, String trackType, long startTime, long endTime) {
        if (actions == null) {
            return;
        }
        // Copying leaves the caller's map untouched; a null extension simply gives an empty map
        // before the times are added.
        Map<String, String> mapTemp = new HashMap<>();
        if (extension != null) {
            mapTemp.putAll(extension);
        }

        // Times are stored as decimal strings and overwrite any caller keys of the same name; for
        // example, start 1500 and end 4200 become "1500" and "4200".
        mapTemp.put("start", startTime + "");
        mapTemp.put("end", endTime + "");
        TrackModel model = formatData(isForce, pageName, eventId, logLevel, mapTemp, trackType);
        actions.acceptInfo(model);
    }

    /**
     * @param isForce   是否强制推送
     * @param pageName  事件所在页面
     * @param eventId   事件代号
     * @param logLevel  事件等级
     * @param extension 扩展字段
     * @param actions   事件中心
     * @param trackType 事件类型
     * @param title     页面标题
     * @param url       页面链接
     */
    private void toTrack(boolean isForce, String pageName, String eventId, String logLevel, Map<String, String> extension, TrackActions actions, String trackType, String title, String url) {
        if (actions == null) {
            return;
        }

        Map<String, String> mapTemp = new HashMap<>();
        if (extension != null) {
            mapTemp.putAll(extension);
        }

        // A null url or title is stored as a null value, which HashMap accepts; both are also set
        // on the model.
        mapTemp.put("url", url);
        mapTemp.put("title", title);
        TrackModel trackModel = formatData(isForce, pageName, eventId, logLevel, mapTemp, trackType);
        trackModel.setTitle(title);
        trackModel.setUrl(url);
        actions.acceptInfo(trackModel);

    }

    /**
     * @param isForce   是否强制推送
     * @param pageName  事件所在页面
     * @param eventId   事件代号
     * @param logLevel  事件等级
     * @param extension 扩展字段
     * @param actions   事件中心
     * @param trackType 事件类型
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param title     页面标题
     * @param url       页面链接
     */
    private void toTrack(boolean isForce, String pageName, String eventId, String logLevel, Map<String, String> extension, TrackActions actions, String trackType, long startTime, long endTime, String title, String url) {
        if (actions == null) {
            return;
        }
        Map<String, String> mapTemp = new HashMap<>();
        if (extension != null) {
            mapTemp.putAll(extension);
        }
        // Exposure times and H5 fields are merged into one copy, with the library's keys winning
        // over caller keys.
        mapTemp.put("start", startTime + "");
        mapTemp.put("end", endTime + "");
        mapTemp.put("url", url);
        mapTemp.put("title", title);
        TrackModel trackModel = formatData(isForce, pageName, eventId, logLevel, mapTemp, trackType);
        trackModel.setTitle(title);
        trackModel.setUrl(url);
        actions.acceptInfo(trackModel);
    }

    /**
     * Auto tracking is not provided here: this method does nothing, and isAutoTrackEnabled returns
     * false.
     */
    @Override
    public void autoTrack(String activityName, JSONObject properties) {

    }

    @Override
    public boolean isAutoTrackEnabled() {
        return false;
    }


    /**
     * @param isForce   这条埋点消息是否要强制上报--arg1
     * @param pageName  当前页面代号--arg2
     * @param eventId   事件代号--arg3
     * @param logLevel  发送消息的等级--arg5
     * @param extension Map<String,String>的扩展字段，不支持嵌套--arg6
     * @param trackType 埋点类型
     */
    synchronized private static TrackModel formatData(boolean isForce, String pageName, String eventId, String logLevel, Map<String, String> extension, String trackType) {

        // The class-level lock serialises model creation, including the Flutter branch's writes to
        // the shared common info.
        TrackModel trackModel = new TrackModel();

        //传入持久化方法
        trackModel.setForce(isForce);
        trackModel.setEvent_id(eventId);
        trackModel.setExtension(extension);
        trackModel.setPage_name(pageName);
        trackModel.setTrackType(trackType);
        trackModel.setLogLevel(logLevel);

        //设置上传数据的公共参数
        trackModel.setCommonInfo(getCommonInfo());
        //Flutter追加参数
        if (trackType.contains("flutter")) {
            // These values are written onto the shared common info, so they stay on that object
            // and appear in models built afterwards.
            addFultterDevice(getCommonInfo());
        }
        return trackModel;
    }

    /**
     * Fills CPU frequency and app memory at the time of the call; app start is "" until
     * setAppStartTime is called.
     */
    private static void addFultterDevice(CommonInfo flutterInfo) {
        flutterInfo.setCpuRate(String.valueOf(FlutterDeviceInfo.getCpuFreq()));
        flutterInfo.setAppMemory(FlutterDeviceInfo.getAppMemory(mContext));
        flutterInfo.setAppStart(appStartTime);
    }


    @Override
    public void getOaid(Context context) {
        // Any failure while setting up the oaid lookup is ignored, and no oaid is delivered.
        try {
            oaidUtil = new OaidUtil();
            oaidUtil.getOaid(new OaidUtil.OAidCallBack() {
                @Override
                public void callback(String oaid) {
                    if (!TextUtils.isEmpty(oaid)) {

                        try {
                            // The connector object is created only while the class is unresolved,
                            // so later callbacks reuse the first object.
                            if (trackClazz == null) {
                                object = getOaidCallbackClazz();
                            }
                            // If the class could not be loaded, trackClazz is still null; this
                            // call then throws, the exception is caught and the oaid is dropped.
                            Method getData = trackClazz.getMethod("getOaidCallBack", String.class);
                            getData.setAccessible(true);
                            getData.invoke(object, oaid);
                        } catch (Exception e) {
                        }
                    }
                }
            });
            // getAllID is called only after the callback is registered, so the result has a
            // listener.
            oaidUtil.getAllID(context);
        } catch (Exception e) {

        }

    }

    /**
     * Works like getOaid but resolves a differently named connector class when none has been
     * resolved yet.
     */
    public void getNewOaid(Context context) {
        try {
            oaidUtil = new OaidUtil();
            oaidUtil.getOaid(new OaidUtil.OAidCallBack() {
                @Override
                public void callback(String oaid) {
                    if (!TextUtils.isEmpty(oaid)) {

                        try {
                            if (trackClazz == null) {
                                object = getOaidNewCallbackClazz();
                            }
                            Method getData = trackClazz.getMethod("getOaidCallBack", String.class);
                            getData.setAccessible(true);
                            getData.invoke(object, oaid);
                        } catch (Exception e) {
                        }
                    }
                }
            });
            oaidUtil.getAllID(context);
        } catch (Exception e) {

        }
    }

    /**
     * Resolves the class under the class lock and creates a new instance on every call; any
     * failure, including a missing class, returns null.
     */
    private static Object getOaidCallbackClazz() {

        try {
            synchronized (Track.class) {
                if (trackClazz == null) {
                    trackClazz = Class.forName("com.bilibili.baseconnect.BaseSDKConnectManager");
                }
            }
            return trackClazz.newInstance();

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same resolution as the other helper with a different class name; whichever runs first fills
     * the shared trackClazz.
     */
    private static Object getOaidNewCallbackClazz() {
        try {
            synchronized (Track.class) {
                if (trackClazz == null) {
                    trackClazz = Class.forName("com.base.baseconnnect.BaseSDKConnectManager");
                }
            }
            return trackClazz.newInstance();
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Returns null unless init turned risk collection on; the current user_id, which may still be
     * "0", is passed along.
     */
    public Map<String, Object> getBsGameDeviceInfo(String deviceTrack) {

        if (isOpenRiskLocal) {
            return BaseDeviceGame.getBsGameDeviceInfo(deviceTrack, user_id, appId, buvid, udid);
        } else {
            return null;
        }
    }

    /**
     * Copies the selected fields of the latest stored bean for the given URL into a JSON string;
     * any exception, including a null bean, makes it return null.
     */
    public String queryLatestBean(Context context, String currentURL) {
        try {
            BaseBean baseBean = DbDataHelper.getInstance().queryLatestBean(context, currentURL);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("logid", baseBean.logid);
            jsonObject.put("trackDetail", baseBean.trackDetail);
            jsonObject.put("eventId", baseBean.eventId);
            jsonObject.put("pageName", baseBean.pageName);
            jsonObject.put("logType", baseBean.logType);
            jsonObject.put("user_id", baseBean.user_id);
            jsonObject.put("deviceInfo", baseBean.deviceInfo);
            jsonObject.put("logLevel", baseBean.logLevel);
            jsonObject.put("trace_id", baseBean.trace_id);
            jsonObject.put("server_id", baseBean.server_id);
            jsonObject.put("game_id", baseBean.game_id);
            jsonObject.put("sdk_ver", baseBean.sdk_ver);
            jsonObject.put("app_id", baseBean.app_id);
            jsonObject.put("model_name", baseBean.model_name);
            jsonObject.put("is_focus", baseBean.is_focus);
            jsonObject.put("trackSn", baseBean.trackSn);
            jsonObject.put("Uploaded", baseBean.Uploaded);
            jsonObject.put("isWrite", baseBean.isWrite);
            return jsonObject.toString();

        } catch (Exception e) {
        }
        return null;
    }


    /**
     * Null before init and whenever init ran with tracking off.
     */
    public static RemoteSDKConfig getRemoteSDKConfig() {
        return remoteSDKConfig;
    }

    /**
     * Shared instance used by formatData; it is null while tracking is off.
     */
    private static CommonInfo getCommonInfo() {
        return commonInfo;
    }

    private static void setCommonInfo(CommonInfo commonInfo) {
        Track.commonInfo = commonInfo;
    }

    /**
     * Null before init; its fields are filled only after a device callback returns "C0000".
     */
    public static FullCommonInfo getFullCommonInfo() {
        return fullCommonInfo;
    }

    /**
     * Returns whichever config was installed last, stored or remote.
     */
    public static TrackConfig getTrackConfig() {
        return trackConfig;
    }

    private static void setTrackConfig(TrackConfig trackConfig) {
        Track.trackConfig = trackConfig;
    }

    /**
     * Read by the Flutter path each time a Flutter event is formatted.
     */
    public static String getAppStartTime() {
        return appStartTime;
    }

    /**
     * The new value appears only in Flutter models formatted after this call.
     */
    public static void setAppStartTime(String appStartTime) {
        Track.appStartTime = appStartTime;
    }
}
