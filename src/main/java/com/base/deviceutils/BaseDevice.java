/*
 * Collects device, system, network and app attributes on request and hands them back as a
 * key-to-string map through callbacks. A singleton from getInstance must first go through init,
 * which stores the application context, registers a battery receiver, builds a DeviceUtilIm reader
 * and a Handler, and queues a one-time fetch under tag 0. Each request reads every key with
 * getDeviceInfoThread inside a ThreadMangaer task, then posts one Message whose arg1 carries the
 * caller's tag; the Handler finds the callback for that tag in callBackMap and calls success. Many
 * keys are cached in BuvidStorage after their first non-empty read. Values pushed in from outside
 * are held in static maps and merged over multi-key results: setOaid, setAaid, setVaid,
 * setValue(s), setBatterInfo, and init's version and token.
 */
package com.base.deviceutils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.base.deviceutils.exception.ExceptionUtils;
import com.base.deviceutils.helper.DeviceUtilIm;
import com.base.deviceutils.interfaces.BaseDeviceCallBack;
import com.base.track.utils.ThreadMangaer;
import com.obratix.android.buvid.BuvidStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseDevice {

    //判断当前实体类是撒子组件
    public static boolean isInitEntry = false;
    /**
     * 解决循环init的情况
     */
    private static boolean isInited = false;
    /**
     * Single instance created lazily by getInstance under mLock. init calls createHandle and
     * getNoChangeDeviceInfo through it, and it is non-null there because the private constructor
     * leaves getInstance as the only way to obtain an instance.
     */
    private static BaseDevice deviceUtils;
    /**
     * Application context passed to init, used by every BuvidStorage access and by DeviceUtilIm;
     * it stays null until init runs.
     */
    private static Context mContext = null;
    private final static Object mLock = new Object();
    /**
     * Reader for the raw device values, created on the first init, or lazily by
     * getDeviceInfoThread if a read happens before that.
     */
    private static DeviceUtilIm deviceUtilIm;
    private boolean isDebug = false;
    /**
     * Maps a callback's tag to the callback that receives results posted with that tag in arg1.
     * Registering a second callback with the same tag replaces the first, and entries are never
     * removed here, so a later result for that tag goes to the newest callback.
     */
    private Map<Integer, BaseDeviceCallBack> callBackMap = new HashMap<Integer, BaseDeviceCallBack>();
    /**
     * Created once by createHandle. A request issued before init finds it null; the send then
     * throws inside getDeviceInfo's try, the empty catch absorbs it, and no callback fires.
     */
    private static Handler deviceMessagHandle;
    //缓存的设备信息
    private static Map<String, String> commonMap = new HashMap<String, String>();
    /**
     * Holds sdkVer and udid from init(Application, String, String). It is merged into multi-key
     * results before commonMap, so commonMap wins when both hold the same key.
     */
    private static Map<String, String> intMap = new HashMap<String, String>();
    /**
     * Message.what value the Handler acts on; a message with any other what is ignored.
     */
    private static final int DEVICE_HANDLE = 1;

    /**
     * 接入渠道号
     */
    private static String merchant_ids;
    /**
     * 接入app id
     */
    private static String app_id;

    /**
     * 接入服务匹配id
     */
    private static String server_id;
    /**
     * 接入app key
     */
    private static String app_key;
    /**
     * oaid的唯一性
     */
    public static String oaid = "";

    /**
     * sdk版本
     */
    public static String sdkVer = "";

    /**
     * Not assigned anywhere in this class; callers get the udid result from intMap instead,
     * through the merge in createHandle.
     */
    public static String udid = "";

    /**
     * aaid的唯一性
     */
    public static String aaid = "";

    /**
     * vaid的唯一性
     */
    public static String vaid = "";

    /**
     * 电池信息
     */
    private BatterReciever reciever = new BatterReciever();

    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private BaseDevice() {
    }

    /**
     * Must be called on a thread that has a Looper, because createHandle builds its Handler with
     * the no-argument constructor, which binds to the calling thread's Looper.
     */
    public void init(Application context) {

        // A null context throws here before any state changes.
        if (null == context) {
            throw new NullPointerException();
        }

        // Replaced on each call, so the latest Application passed is the one used for storage
        // reads.
        mContext = context;
        // Registration sits before the isInited guard, so it happens on every call, while the
        // steps after the guard run only on the first call.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(reciever, filter);

        if (isInited) {
            return;
        }
        isInited = true;
        // Order matters: the reader and the Handler must exist before the one-time fetch, whose
        // result is posted to deviceMessagHandle.
        deviceUtilIm = new DeviceUtilIm(mContext);
        deviceUtils.createHandle();
        // Queues the fixed-attribute fetch under tag 0. Its values are written to BuvidStorage as
        // they are read, but the map itself reaches a callback only if one is registered with tag
        // 0.
        deviceUtils.getNoChangeDeviceInfo();

    }

    /**
     * 初始化sdk版本
     *
     * @param context 上下文
     * @param ver     sdk版本
     * @param token   udid
     */
    public void init(Application context, String ver, String token) {
        // A null or empty version becomes the empty string. The token is stored as given, even
        // when null, since HashMap accepts null values.
        if (TextUtils.isEmpty(ver)) {
            ver = "";
        }
        sdkVer = ver;
        // sdkVer and intMap are overwritten on every call, even after the first init, while
        // init(Application) skips its setup on repeat calls.
        intMap.put("sdkVer", sdkVer);
        intMap.put("udid", token);
        init(context);
    }

    /**
     * Entries land in commonMap, which is merged last into every multi-key result, so a key set
     * here replaces the device-read value of the same name. Single-key results do not see it.
     */
    public void setValues(Map<String, String> param) {
        commonMap.putAll(param);
    }

    /**
     * Same override as setValues for one key. A null value is kept and then replaces the read
     * value of that key in multi-key results.
     */
    public void setValue(String key, String value) {
        commonMap.put(key, value);
    }

    /**
     * 获取单利对象
     */
    public static BaseDevice getInstance() {

        // The lock ensures that concurrent first calls create only one instance.
        synchronized (mLock) {
            if (deviceUtils == null) {
                deviceUtils = new BaseDevice();
            }
        }

        return deviceUtils;
    }

    /**
     * Returns one attribute as a string, never null or empty: unmatched keys and empty reads both
     * become "unknown". Two patterns are used. Cached keys read BuvidStorage first and query
     * DeviceUtilIm only when the stored value is empty, then save the result. Volatile keys such
     * as battery, network and memory are read fresh each time, with null turned into "". In the
     * fresh pattern each getter is called twice, once for the null test and once for the value.
     */
    private String getDeviceInfoThread(String type) {

        // Covers reads that reach this point before init built the reader; mContext may then still
        // be null.
        if (null == deviceUtilIm) {
            deviceUtilIm = new DeviceUtilIm(mContext);
        }

        String value = "";

        // A switch on a String compares with equals, so keys are case-sensitive; for example,
        // "IMEI" falls through to default.
        switch (type) {

            case "imei":
                // Cache-through: a stored value wins. On a miss the fresh read is saved, but
                // putSpValue ignores empty reads, so an empty result is queried again on the next
                // request.
                if (getSpValue(mContext, type).equals("")) {
                    value = deviceUtilIm.getDeviceId();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "oaid":
                if (getSpValue(mContext, type).equals("")) {
                    // The getter's return value is not used; what gets stored is the static oaid
                    // field, which setOaid fills. While that field is still empty, nothing is
                    // saved and value stays "", so this pass returns "unknown" and the next
                    // request queries again.
                    deviceUtilIm.getOaid();
                    putSpValue(mContext, type, oaid);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "a_id":
                if (getSpValue(mContext, type).equals("")) {
                    value = deviceUtilIm.getAndroId();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "icc_id":
                // Read fresh on each request and never cached; a null read becomes "" here and
                // then "unknown" at the end.
                value = null == deviceUtilIm.getICCID() ? "" : deviceUtilIm.getICCID();
                break;
            case "aid":
                value = null == deviceUtilIm.getGadid() ? "" : deviceUtilIm.getGadid();
                break;
            case "os":
                if (getSpValue(mContext, type).equals("")) {
                    value = deviceUtilIm.getOs();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "sys_ver":
                if (getSpValue(mContext, type).equals("")) {
                    value = deviceUtilIm.getOsVer();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }

                break;
            case "display":
                if (getSpValue(mContext, type).equals("")) {
                    value = deviceUtilIm.getDisplayName();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "mac":
                // Besides an empty store, a stored 02:00:00:00:00:00 also forces a new read. The
                // new read overwrites it only when non-empty.
                if (getSpValue(mContext, type).equals("") ||
                        getSpValue(mContext, type).equals("02:00:00:00:00:00")) {
                    value = deviceUtilIm.getWifiMac();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;

            case "device":
                if (getSpValue(mContext, type).equals("")) {
                    value = deviceUtilIm.getDevice();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "incremental":
                // From here many cached cases test with TextUtils.isEmpty instead of equals("");
                // for any non-null stored string the two tests agree.
                if (TextUtils.isEmpty(getSpValue(mContext, type))) {
                    value = deviceUtilIm.getBuildIt();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "code_name":
                if (TextUtils.isEmpty(getSpValue(mContext, type))) {
                    value = deviceUtilIm.getCodeName();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "serial":
                value = null == deviceUtilIm.getSerial() ? "" : deviceUtilIm.getSerial();
                break;
            case "manu":
                if (TextUtils.isEmpty(getSpValue(mContext, type))) {
                    value = deviceUtilIm.getManufacturer();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "board":
                if (TextUtils.isEmpty(getSpValue(mContext, type))) {
                    value = deviceUtilIm.getBoard();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "brand":
                if (TextUtils.isEmpty(getSpValue(mContext, type))) {
                    value = deviceUtilIm.getBrand();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "host":
                if (TextUtils.isEmpty(getSpValue(mContext, type))) {
                    value = deviceUtilIm.getHost();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;

            case "model":
                if (TextUtils.isEmpty(getSpValue(mContext, type))) {
                    value = deviceUtilIm.getModle();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "osapi":
                if (TextUtils.isEmpty(getSpValue(mContext, type))) {
                    value = deviceUtilIm.getOsApi();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "build_time":
                if (TextUtils.isEmpty(getSpValue(mContext, type))) {
                    value = deviceUtilIm.getBuildTime();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "sensor":
                if (TextUtils.isEmpty(getSpValue(mContext, type))) {
                    value = deviceUtilIm.getSensors();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "cam_cnt":
                if (TextUtils.isEmpty(getSpValue(mContext, type))) {
                    value = deviceUtilIm.getCamcnt();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "cam_zoom":
                if (TextUtils.isEmpty(getSpValue(mContext, type))) {
                    value = deviceUtilIm.getCamzoom();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "cam_light":
                if (TextUtils.isEmpty(getSpValue(mContext, type))) {
                    value = deviceUtilIm.getCamLight();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "cam_px":
                if (TextUtils.isEmpty(getSpValue(mContext, type))) {
                    value = deviceUtilIm.getCampx();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "cam_pa":
                if (TextUtils.isEmpty(getSpValue(mContext, type))) {
                    value = deviceUtilIm.getCampa();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "brightness":
                value = null == deviceUtilIm.getBrightness() ? "" : deviceUtilIm.getBrightness();
                break;
            case "avail_rom":
                value = null == deviceUtilIm.getAvailableSystem() ? "" : deviceUtilIm.getAvailableSystem();
                break;
            case "avail_ram":
                value = null == deviceUtilIm.getAvailableSM() ? "" : deviceUtilIm.getAvailableSM();
                break;
            case "sd_memory":
                value = null == deviceUtilIm.getSdMemory() ? "" : deviceUtilIm.getSdMemory();
                break;
            case "total_rom":
                value = null == deviceUtilIm.getTotalStorage() ? "" : deviceUtilIm.getTotalStorage();
                break;
            case "total_ram":
                value = null == deviceUtilIm.getTotalMemory() ? "" : deviceUtilIm.getTotalMemory();
                break;

            case "dp":
                if (TextUtils.isEmpty(getSpValue(mContext, type))) {
                    value = deviceUtilIm.getDensityInfo();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "cpu_model":
                if (TextUtils.isEmpty(getSpValue(mContext, type))) {
                    value = deviceUtilIm.getCPUInfo();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "abis":
                if (TextUtils.isEmpty(getSpValue(mContext, type))) {
                    value = deviceUtilIm.getCPU_ABIS();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "cpu_freq":
                if (TextUtils.isEmpty(getSpValue(mContext, type))) {
                    value = deviceUtilIm.getCpuFreq();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "cpu_count":
                if (TextUtils.isEmpty(getSpValue(mContext, type))) {
                    value = deviceUtilIm.getCpuCount();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "operator":
                value = null == deviceUtilIm.getSimOperator() ? "" : deviceUtilIm.getSimOperator();
                break;
            case "sim_state":
                value = null == deviceUtilIm.getSimState() ? "" : deviceUtilIm.getSimState();
                break;
            case "net":
                value = null == deviceUtilIm.getNetworkType() ? "" : deviceUtilIm.getNetworkType();
                break;
            case "ssid":
                value = null == deviceUtilIm.getSsid() ? "" : deviceUtilIm.getSsid();
                break;
            case "bssid":
                value = null == deviceUtilIm.getBssid() ? "" : deviceUtilIm.getBssid();
                break;
            case "wifi_list":
                value = null == deviceUtilIm.getWifiList() ? "" : deviceUtilIm.getWifiList();
                break;
            case "appName":
                value = null == deviceUtilIm.getAppName() ? "" : deviceUtilIm.getAppName();
                break;
            case "app_ver_code":
                value = null == deviceUtilIm.getAppVc() ? "" : deviceUtilIm.getAppVc();
                break;
            case "app_ver":
                value = null == deviceUtilIm.getAppVn() ? "" : deviceUtilIm.getAppVn();
                break;
            case "app_install":
                value = null == deviceUtilIm.getAppIT() ? "" : deviceUtilIm.getAppIT();
                break;
            case "pkg_name":
                value = null == deviceUtilIm.getAppPN() ? "" : deviceUtilIm.getAppPN();
                break;
            case "user_agent":
                if (TextUtils.isEmpty(getSpValue(mContext, type))) {
                    value = deviceUtilIm.getUserAgent();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "input":
                value = null == deviceUtilIm.getInput() ? "" : deviceUtilIm.getInput();
                break;
            case "sign":
                value = null == deviceUtilIm.getSigndn() ? "" : deviceUtilIm.getSigndn();
                break;
            case "boot_time":
                value = null == deviceUtilIm.getBoot() ? "" : deviceUtilIm.getBoot();
                break;
            case "times_tamp":
                value = null == deviceUtilIm.getSysTime() ? "" : deviceUtilIm.getSysTime();
                break;
            case "bt_mac":
                value = null == deviceUtilIm.getBlueToothMac() ? "" : deviceUtilIm.getBlueToothMac();
                break;
            case "orientation":
                value = null == deviceUtilIm.getOrientation() ? "" : deviceUtilIm.getOrientation();
                break;
            case "iso":
                value = null == deviceUtilIm.getSimCountryIso() ? "" : deviceUtilIm.getSimCountryIso();
                break;
            case "bat_temp":
                value = null == deviceUtilIm.getBatteryTemp() ? "" : deviceUtilIm.getBatteryTemp();
                break;
            case "bat_level":
                value = null == deviceUtilIm.getBatteryLevel() ? "" : deviceUtilIm.getBatteryLevel();
                break;
            case "bat_state":
                value = null == deviceUtilIm.getBatteryHealt() ? "" : deviceUtilIm.getBatteryHealt();
                break;
            case "local_ip":
                value = null == deviceUtilIm.getLocalIp() ? "" : deviceUtilIm.getLocalIp();
                break;
            case "loc":
                value = null == deviceUtilIm.getLocation() ? "" : deviceUtilIm.getLocation();
                break;
            case "is_root":
                value = null == deviceUtilIm.getIsRoot() ? "" : deviceUtilIm.getIsRoot();
                break;
            case "is_emu":
                value = null == deviceUtilIm.getBsEmu() ? "" : deviceUtilIm.getBsEmu();
                break;
            case "is_axposed":
                value = null == deviceUtilIm.getAxposed() ? "" : deviceUtilIm.getAxposed();
                break;
            case "is_debug":
                value = null == deviceUtilIm.isEnableADB() ? "" : deviceUtilIm.isEnableADB();
                break;
            case "mcc":
                value = null == deviceUtilIm.getMcc() ? "" : deviceUtilIm.getMcc();
                break;
            case "mnc":
                value = null == deviceUtilIm.getMnc() ? "" : deviceUtilIm.getMnc();
                break;
            case "finger_print":
                value = null == deviceUtilIm.getFinger() ? "" : deviceUtilIm.getFinger();
                break;
            case "hardware":
                value = null == deviceUtilIm.getHard() ? "" : deviceUtilIm.getHard();
                break;
            case "radio_ver":
                value = null == deviceUtilIm.getRadio() ? "" : deviceUtilIm.getRadio();
                break;
            case "product":
                value = null == deviceUtilIm.getProduct() ? "" : deviceUtilIm.getProduct();
                break;
            case "chid":
                if (getSpValue(mContext, type).equals("")) {
                    value = deviceUtilIm.getChannelName();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "fts":
                // Converted with String.valueOf and read fresh each time, with no storage lookup.
                value = String.valueOf(deviceUtilIm.getFts());
                break;
            case "frist":
                value = String.valueOf(deviceUtilIm.isFirst());
                break;
            case "bid":
                if (getSpValue(mContext, type).equals("")) {
                    value = deviceUtilIm.getBid();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "cpuVendor":
                if (getSpValue(mContext, type).equals("")) {
                    value = deviceUtilIm.getBsCPUInfo("cpuVendor");
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "band":
                if (getSpValue(mContext, type).equals("")) {
                    value = deviceUtilIm.getBand();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "cell":
                if (getSpValue(mContext, type).equals("")) {
                    value = deviceUtilIm.getCellId();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "maps":
                if (getSpValue(mContext, type).equals("")) {
                    value = deviceUtilIm.getMaps();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "files":
                if (getSpValue(mContext, type).equals("")) {
                    value = deviceUtilIm.getfile();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "virtual":
                if (getSpValue(mContext, type).equals("")) {
                    value = deviceUtilIm.getvirtual();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "virtualproc":
                if (getSpValue(mContext, type).equals("")) {
                    value = deviceUtilIm.getvirtualProc();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "apps":
                if (getSpValue(mContext, type).equals("")) {
                    value = deviceUtilIm.getAppList();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "guid":
                if (getSpValue(mContext, type).equals("")) {
                    value = deviceUtilIm.getGuid();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "uid":
                if (getSpValue(mContext, type).equals("")) {
                    value = deviceUtilIm.getUid();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "screen_inch":
                if (getSpValue(mContext, type).equals("")) {
                    value = deviceUtilIm.getScreenPhysicSize();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "kernel_ver":
                if (getSpValue(mContext, type).equals("")) {
                    value = deviceUtilIm.getKernelVersion();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "time_zone":
                if (getSpValue(mContext, type).equals("")) {
                    value = deviceUtilIm.getTimeZone();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "lang":
                if (getSpValue(mContext, type).equals("")) {
                    value = deviceUtilIm.getLang();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            // Keys without a case end here as "unknown"; this includes sdk_ver, emu, imsi, udid,
            // vaid and aaid from the full list.
            default:
                value = "unknown";
        }

        // Catches both empty fresh reads and cached keys whose first read returned nothing, so
        // callers always get a non-empty string.
        if (TextUtils.isEmpty(value)) value = "unknown";

        return value;
    }

    /**
     * Fetches each requested key on a ThreadMangaer thread and posts one message. The tag in arg1
     * routes the result to its callback.
     */
    private void getDeviceInfo(List<String> deviceTypeList, int tag) {

        // The caller returns at once, and the result can only come back through
        // deviceMessagHandle.
        ThreadMangaer.getInstance().addTask(new Runnable() {
            @Override
            public void run() {

                // A null or empty list sends no message, so the callback registered for this tag
                // is never called.
                if (deviceTypeList == null || deviceTypeList.size() <= 0) {
                    return;
                }

                try {

                    // A HashMap keyed by type collapses duplicate keys: the full list names mcc
                    // and net twice but yields one entry for each.
                    Map<String, String> result = new HashMap<String, String>();

                    // Keys are read one at a time in list order. An exception from any read skips
                    // the message entirely, because the catch below is empty.
                    for (String type : deviceTypeList) {
                        result.put(type, getDeviceInfoThread(type));
                    }

                    // The result map travels in obj; the Handler casts it back to Map<String,
                    // String>.
                    Message message = new Message();
                    message.obj = result;
                    message.what = DEVICE_HANDLE;
                    //区分当前设置值用途
                    message.arg1 = tag;
                    // If init has not yet created the Handler, this throws NullPointerException.
                    // The empty catch absorbs it and the request gets no reply.
                    deviceMessagHandle.sendMessage(message);

                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Only the first call creates the Handler. Since the Handler is bound to the Looper of the
     * thread that ran init, handleMessage and every success callback run on that thread.
     */
    private void createHandle() {

        if (deviceMessagHandle == null) {
            deviceMessagHandle = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case DEVICE_HANDLE:
                            int tag = msg.arg1;
                            // Results for a tag with no registered callback are dropped, for
                            // example the tag 0 fetch from init when no callback uses tag 0.
                            if (callBackMap.get(tag) != null) {
                                Map<String, String> resultMap = (Map<String, String>) msg.obj;
                                // A one-entry result is delivered exactly as read. So
                                // getDeviceInfoAsync(cb, "oaid") returns the stored or freshly
                                // read value, not the one setOaid put into commonMap.
                                if (resultMap.size() == 1) {
                                    callBackMap.get(tag).success(ExceptionUtils.SUCCESS.getExecptionCode(), resultMap);
                                } else {
                                    //设置当前的静态性属性值
                                    resultMap.putAll(intMap);
                                    //添加需要即时更新的值
                                    resultMap.putAll(commonMap);
                                    // Precedence after the two merges above: device reads, then
                                    // intMap, then commonMap. For example, a full request reads
                                    // bat_level fresh, but if setBatterInfo stored "80" the
                                    // callback sees "80". Likewise the udid key, "unknown" from
                                    // the switch, becomes the token passed to init.
                                    callBackMap.get(tag).success(ExceptionUtils.SUCCESS.getExecptionCode(), resultMap);
                                }
                            }
                            break;
                    }
                }
            };
        }

    }

    /**
     * Returns the stored string for the key, with "" as the default, so a never-saved key reads as
     * empty and triggers a fresh read in the cached cases.
     */
    private String getSpValue(Context context, String key) {
        String result = (String) BuvidStorage.getValue(context, key, "");
        return result;
    }

    private void putSpValue(Context context, String key, String value) {
        // Empty keys and empty values are not written. This keeps failed reads out of storage so
        // they are retried, and it never overwrites a stored value with an empty one.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        BuvidStorage.saveValue(context, key, value);
    }

    /**
     * Fire-and-forget: the tag is fixed at 0, so any callback registered with tag 0 also receives
     * this result.
     */
    private void getNoChangeDeviceInfo() {
        //获取一次的参数
        getDeviceInfo(getNoChangeDeviceInfoList(), 0);
    }

    /**
     * Fixed hardware and build attributes. All but iso go through the cache-through path, so this
     * first pass mainly seeds BuvidStorage.
     */
    private List<String> getNoChangeDeviceInfoList() {

        List<String> deviceInfoList = new ArrayList<>();
        deviceInfoList.add("imei");
        deviceInfoList.add("a_id");
        deviceInfoList.add("board");
        deviceInfoList.add("brand");
        deviceInfoList.add("host");
        deviceInfoList.add("device");
        deviceInfoList.add("manu");
        deviceInfoList.add("display");
        deviceInfoList.add("sys_ver");
        deviceInfoList.add("os");
        deviceInfoList.add("incremental");
        deviceInfoList.add("code_name");
        deviceInfoList.add("model");
        deviceInfoList.add("osapi");
        deviceInfoList.add("sensor");
        deviceInfoList.add("cam_zoom");
        deviceInfoList.add("cam_cnt");
        deviceInfoList.add("cam_light");
        deviceInfoList.add("cam_px");
        deviceInfoList.add("cam_pa");
        deviceInfoList.add("iso");
        deviceInfoList.add("dp");
        deviceInfoList.add("cpu_model");
        deviceInfoList.add("abis");
        deviceInfoList.add("cpu_count");
        deviceInfoList.add("cpu_freq");
        deviceInfoList.add("user_agent");

        return deviceInfoList;
    }

    /**
     * Used by the callback-only getDeviceInfoAsync overload; the callback's tag becomes arg1 of
     * the posted message.
     */
    private void getAllDeviceInfo(int tag) {
        getDeviceInfo(getAllDeviceInfoType(), tag);
    }

    /**
     * Full key list for a complete snapshot. It repeats mcc and net, and it includes keys with no
     * case in getDeviceInfoThread, which read as "unknown" unless intMap or commonMap later
     * supplies the same key. sdk_ver stays "unknown" because intMap stores the version under
     * sdkVer.
     */
    private List<String> getAllDeviceInfoType() {
        List<String> deviceInfoType = new ArrayList<>();
        deviceInfoType.add("a_id");
        deviceInfoType.add("board");
        deviceInfoType.add("brand");
        deviceInfoType.add("host");
        deviceInfoType.add("device");
        deviceInfoType.add("manu");
        deviceInfoType.add("display");
        deviceInfoType.add("sys_ver");
        deviceInfoType.add("os");
        deviceInfoType.add("incremental");
        deviceInfoType.add("code_name");
        deviceInfoType.add("model");
        deviceInfoType.add("osapi");

        deviceInfoType.add("sensor");
        deviceInfoType.add("cam_zoom");
        deviceInfoType.add("cam_cnt");
        deviceInfoType.add("cam_light");
        deviceInfoType.add("cam_px");
        deviceInfoType.add("cam_pa");
        deviceInfoType.add("iso");
        deviceInfoType.add("dp");
        deviceInfoType.add("cpu_model");
        deviceInfoType.add("abis");
        deviceInfoType.add("cpu_count");
        deviceInfoType.add("cpu_freq");
        deviceInfoType.add("user_agent");

        deviceInfoType.add("oaid");
        deviceInfoType.add("icc_id");

        deviceInfoType.add("aid");
        deviceInfoType.add("bt_mac");
        deviceInfoType.add("mac");

        deviceInfoType.add("serial");
        deviceInfoType.add("build_time");
        deviceInfoType.add("brightness");

        deviceInfoType.add("avail_rom");
        deviceInfoType.add("avail_ram");

        deviceInfoType.add("sd_memory");
        deviceInfoType.add("total_rom");
        deviceInfoType.add("total_ram");

        deviceInfoType.add("net");
        deviceInfoType.add("operator");
        deviceInfoType.add("sim_state");

        deviceInfoType.add("ssid");
        deviceInfoType.add("bssid");
        deviceInfoType.add("wifi_list");

        deviceInfoType.add("orientation");
        deviceInfoType.add("boot_time");
        deviceInfoType.add("times_tamp");

        deviceInfoType.add("appName");
        deviceInfoType.add("app_ver_code");
        deviceInfoType.add("app_ver");
        deviceInfoType.add("app_install");
        deviceInfoType.add("pkg_name");

        deviceInfoType.add("input");
        deviceInfoType.add("sign");

        deviceInfoType.add("is_debug");

        deviceInfoType.add("bat_state");
        deviceInfoType.add("bat_level");
        deviceInfoType.add("bat_temp");

        deviceInfoType.add("loc");
        deviceInfoType.add("local_ip");

        deviceInfoType.add("is_axposed");
        deviceInfoType.add("is_emu");
        deviceInfoType.add("is_root");

        deviceInfoType.add("imei");
        deviceInfoType.add("bid");
        deviceInfoType.add("product");

        deviceInfoType.add("mcc");
        deviceInfoType.add("mnc");
        deviceInfoType.add("finger_print");
        deviceInfoType.add("hardware");
        deviceInfoType.add("radio_ver");


        deviceInfoType.add("mcc");
        deviceInfoType.add("sdk_ver");
        deviceInfoType.add("chid");
        deviceInfoType.add("fts");
        deviceInfoType.add("frist");
        deviceInfoType.add("net");

        deviceInfoType.add("band");
        deviceInfoType.add("emu");
        deviceInfoType.add("cpuVendor");
        deviceInfoType.add("cell");
        deviceInfoType.add("imsi");
        deviceInfoType.add("maps");
        deviceInfoType.add("files");
        deviceInfoType.add("virtual");
        deviceInfoType.add("virtualproc");
        deviceInfoType.add("apps");
        deviceInfoType.add("guid");
        deviceInfoType.add("uid");
        // udid is replaced in the Handler by the token in intMap, and vaid and aaid by the setVaid
        // and setAaid values once those have been called.
        deviceInfoType.add("udid");
        deviceInfoType.add("vaid");
        deviceInfoType.add("aaid");
        deviceInfoType.add("screen_inch");
        deviceInfoType.add("kernel_ver");
        deviceInfoType.add("time_zone");
        deviceInfoType.add("lang");
        return deviceInfoType;
    }


    /**
     * The callback is registered before the fetch is queued, so the Handler can find it by tag
     * when the result is posted.
     */
    public void getDeviceInfoAsync(BaseDeviceCallBack deviceCallBack) {
        callBackMap.put(deviceCallBack.getTag(), deviceCallBack);
        getAllDeviceInfo(deviceCallBack.getTag());
    }

    /**
     * A null array reports ExceptionUtils.NULL through error, passing the same code as both
     * arguments. An empty array is not rejected here, but it sends no message, so the callback is
     * never called.
     */
    public void getDeviceInfoAsync(BaseDeviceCallBack deviceCallBack,
                                   String... deviceType) {

        if (null == deviceType) {
            deviceCallBack.error(ExceptionUtils.NULL.getExecptionCode(), ExceptionUtils.NULL.getExecptionCode());
            return;
        }

        // Registration replaces any earlier callback with this tag; two pending requests sharing a
        // tag both deliver to the newest one.
        callBackMap.put(deviceCallBack.getTag(), deviceCallBack);
        List<String> deviceList = new ArrayList<>();
        // Duplicates are kept here and collapse later in the result map. So (cb, "os", "os")
        // yields one entry and takes the single-key path without merging.
        for (String key : deviceType) {
            deviceList.add(key);
        }
        getDeviceInfo(deviceList, deviceCallBack.getTag());
    }

    /**
     * Stores six battery fields in commonMap so they override device reads in every multi-key
     * result. bat_volt, bat_type and bat_max have no switch case and reach callers only this way.
     */
    protected static void setBatterInfo(String batter, String batLevel, String batTemp, String batVolt, String batType, String batMax) {
        commonMap.put("bat_state", batter);
        commonMap.put("bat_level", batLevel);
        commonMap.put("bat_temp", batTemp);
        commonMap.put("bat_volt", batVolt);
        commonMap.put("bat_type", batType);
        commonMap.put("bat_max", batMax);
        // BaseDeviceGame.bsGameMap is updated only when it exists, and only with the battery
        // level.
        if (BaseDeviceGame.bsGameMap != null) {
            BaseDeviceGame.bsGameMap.put("bat_level", batLevel);
        }
    }

    /**
     * oaid的回调
     */
    public static void setOaid(String _oaid) {
        // Updates both copies: commonMap for merged results, and the static field that the oaid
        // case in getDeviceInfoThread saves to storage.
        commonMap.put("oaid", _oaid);
        BaseDevice.oaid = _oaid;
    }

    /**
     * aaid的回调
     */
    public static void setAaid(String _aaid) {
        // aaid has no switch case, so full results carry this value only through the commonMap
        // merge; before this call they show "unknown".
        commonMap.put("aaid", _aaid);
        BaseDevice.aaid = _aaid;
    }

    /**
     * vaid的回调
     */
    public static void setVaid(String _vaid) {
        // As with aaid, vaid reaches callers only through the commonMap merge in multi-key
        // results; a single-key request for vaid still returns "unknown".
        commonMap.put("vaid", _vaid);
        BaseDevice.vaid = _vaid;
    }
}
