/*
 * Collects device, build, hardware, storage, network, telephony, app and runtime facts on demand
 * from Android system services, Build constants, settings, system properties and /proc files. Most
 * results come back as strings, while the Bs-prefixed and map helpers return numbers, maps or JSON
 * text. Getters mostly stand alone, but getBid builds on getDeviceId, getWifiMac and getAndroId,
 * getBuild on getSerial, and getBsEmu on hasCupFile and getBand; several others read statics kept
 * by BatterReciever, BaseDevice and LocationUtils. Most methods catch their own exceptions and
 * answer with a default such as "", "N/A", "unknown", "0" or null instead of throwing. Shared
 * state is the static context that every constructor call replaces, the CameraManager the camera
 * getters create lazily, the cpufile flag hasCupFile sets, and the ip field getIp's worker thread
 * fills.
 */
package com.base.deviceutils.helper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;

import com.base.deviceutils.BaseDevice;
import com.base.deviceutils.BatterReciever;
import com.base.deviceutils.DeviceLog;
import com.base.deviceutils.interfaces.BasicInfoDeviceInter;
import com.base.deviceutils.interfaces.DeviceInter;
import com.base.deviceutils.interfaces.DevicePerformanceInter;
import com.base.deviceutils.interfaces.RiskDeviceInter;
import com.base.deviceutils.interfaces.UserBehaivorInter;
import com.base.deviceutils.interfaces.UserInfoDeviceInter;
import com.base.deviceutils.utils.Bridge;
import com.base.deviceutils.utils.CpuInforUtils;
import com.base.deviceutils.utils.DeviceWifiUtils;
import com.base.deviceutils.utils.Hook;
import com.base.deviceutils.utils.OaidUtil;
import com.base.deviceutils.utils.SimulatorUtil;
import com.base.deviceutils.utils.StringUtils;
import com.base.deviceutils.utils.Va;
import com.base.deviceutils.utils.XposeActivityUtil;
import com.obratix.android.buvid.BuvidManager;
import com.obratix.android.buvid.BuvidStorage;
import com.obratix.android.utils.ApkSignatureUtil2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceUtilIm implements BasicInfoDeviceInter, DeviceInter, DevicePerformanceInter,
        RiskDeviceInter, UserBehaivorInter, UserInfoDeviceInter {
    /**
     * Used only by getUserAgent's log line when the WebSettings lookup throws.
     */
    private String TAG = "baseDeviceUtil";

    /**
     * Static, so each new instance overwrites the context seen by every existing instance; every
     * getter dereferences it, so a constructor must have run before any call.
     */
    private static Context mContext;
    /**
     * The battery getters below read BatterReciever's own static fields, not this reference.
     */
    public static BatterReciever batterReciever;
    /**
     * Left null until the first of getCamzoom, getCampx or getCampa runs on API 21 or later, after
     * which all three reuse the same manager.
     */
    CameraManager manager;
    /**
     * Starts at "1" and is switched to "0" by hasCupFile's filter when a thermal_zone entry is
     * seen; nothing sets it back, so once "0" it stays "0" for the life of the instance.
     */
    private String cpufile = "1";

    /**
     * Keys queried by getProp, one map entry per key; the list is public, static and mutable, so
     * anything added to it before a getProp call is queried too, and duplicates collapse into one
     * map key.
     */
    public static List<String> properties = new ArrayList<>();

    static {
        // Java system property names such as "os.arch" and "http.agent" are mixed in with Android
        // property names; getProperty reaches them through its System.getProperty fallback when
        // the Android lookup comes back empty.
        properties.add("os.arch");
        properties.add("gsm.version.baseband");
        properties.add("ro.build.id");
        properties.add("ro.build.display.id");
        properties.add("ro.product.name");
        properties.add("ro.product.device");
        properties.add("ro.product.board");
        properties.add("ro.product.manufacturer");
        properties.add("ro.product.brand");
        properties.add("ro.product.model");
        properties.add("ro.bootloader");
        properties.add("ro.hardware");
        properties.add("ro.kernel.qemu");
        properties.add("ro.serialno");
        properties.add("ro.build.version.release");
        properties.add("ro.build.version.incremental");
        properties.add("ro.build.type");
        properties.add("ro.build.tags");
        properties.add("ro.build.user");
        properties.add("ro.build.host");
        properties.add("ro.debuggable");
        properties.add("ro.build.date.utc");
        properties.add("ro.permission_review_required");
        properties.add("ro.build.version.base_os");
        properties.add("ro.build.version.sdk");
        properties.add("ro.build.version.preview_sdk");
        properties.add("ro.build.version.codename");
        properties.add("ro.build.version.all_codenames");
        properties.add("http.agent");
        properties.add("net.gprs.local-ip");
        properties.add("net.dns1");
        properties.add("net.hostname");
        properties.add("gsm.sim.state");
    }

    public DeviceUtilIm(Context mContext) {
        // Assigning through this still writes the static field, so the last constructed instance
        // decides the context for all.
        this.mContext = mContext;

    }


    @Override
    public String getGadid() {
        return "";
    }

    @Override
    public String getOsVer() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getOs() {
        return "2";
    }
    @Override
    public String getDevice() {
        return Build.DEVICE;
    }

    @Override
    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    @Override
    public String getBoard() {
        return Build.BOARD;
    }

    @Override
    public String getBrand() {

        return Build.BRAND;
    }

    @Override
    public String getBuildIt() {
        return Build.VERSION.INCREMENTAL;
    }

    @Override
    public String getCodeName() {
        return Build.VERSION.CODENAME;
    }


    @Override
    public String getHost() {
        return Build.HOST;
    }
    @Override
    public String getModle() {

        return Build.MODEL;
    }

    @Override
    public String getOsApi() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    @Override
    public String getDisplayName() {
        return Build.DISPLAY;
    }

    @Override
    @SuppressLint("MissingPermission")
    public String getSerial() {
        try {
            // The Build.getSerial branch needs API 27 or newer and READ_PHONE_STATE; API 26 and
            // below, a missing permission, or any exception from that call all fall through to the
            // Build.SERIAL constant.
            if (android.os.Build.VERSION.SDK_INT > 26) {
                if (DeviceHelper.checkHasPermission(mContext, "android.permission.READ_PHONE_STATE"))
                return android.os.Build.getSerial();
            }
        } catch (Exception e) {
        }
        return android.os.Build.SERIAL;
    }

    @Override
    @SuppressLint("MissingPermission")
    public String getDeviceId() {
        String deviceId = "";
        try {
            // The permission check runs before the version check, so without READ_PHONE_STATE even
            // API 29 and newer returns "" instead of the oaid value.
            if (!DeviceHelper.checkHasPermission(mContext, "android.permission.READ_PHONE_STATE")) {
                return deviceId;
            }
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return deviceId;
            }
            // From API 29 the method returns whatever BaseDevice.oaid holds at this moment; this
            // class never assigns that field itself.
            if(Build.VERSION.SDK_INT > 28){
                return BaseDevice.oaid;
            }
            // API 26 to 28 use getImei and older releases getDeviceId; either may hand back null,
            // which is returned unchanged.
            if (android.os.Build.VERSION.SDK_INT >= 26) {
                deviceId = tm.getImei();
            } else {
                deviceId =  tm.getDeviceId();
            }
        } catch (Exception e) {
            DeviceLog.printStackTrace(e);
        }
        return deviceId;
    }

    @Override
    public void getOaid() {
        // Returns nothing; whatever identifiers OaidUtil gathers are not read back by this method.
        OaidUtil oaidUtil = new OaidUtil();
        oaidUtil.getAllID(mContext);
    }

    @Override
    public String getBid() {
        // Each of the three inputs prefers a value already stored in BuvidStorage (keys "imei",
        // "mac", "a_id") and only computes a live value when the stored one is empty. The live
        // values are not saved back here, so, for example, a device without READ_PHONE_STATE
        // passes imei "" unless something stored one earlier.
        String imei = (String) BuvidStorage.getValue(mContext, "imei", "");
        if(TextUtils.isEmpty(imei)){
            imei = getDeviceId();
        }
        String mac = (String) BuvidStorage.getValue(mContext, "mac", "");
        if(TextUtils.isEmpty(mac)){
            mac = getWifiMac();
        }
        String androidId = (String) BuvidStorage.getValue(mContext, "a_id", "");
        if(TextUtils.isEmpty(androidId)){
            androidId = getAndroId();
        }
        String id = BuvidManager.generateBuvid(imei, mac, androidId);
        return id;
    }

    @Override
    @SuppressLint("HardwareIds")
    public String getAndroId() {
        String deviceId = "";
        try {
            // Reads ANDROID_ID from Settings.Secure; if the lookup throws, the empty string is
            // returned.
            deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            DeviceLog.printStackTrace(e);
        }
        return deviceId;
    }

    @Override
    @SuppressLint("MissingPermission")
    public String getICCID() {
        String userPhone = "";
        try {
            if (!DeviceHelper.checkHasPermission(mContext, "android.permission.READ_PHONE_STATE")) {
                return userPhone;
            }
            // On API 22 and newer the ICCID of SIM slot 0 is tried first, then slot 1, returning
            // the first non-empty one; when both are absent or empty, control falls through to
            // getSimSerialNumber, which is also the only path below API 22.
            if (Build.VERSION.SDK_INT >= 22) {
                SubscriptionInfo info1 = SubscriptionManager.from(mContext).getActiveSubscriptionInfoForSimSlotIndex(0);
                SubscriptionInfo info2 = SubscriptionManager.from(mContext).getActiveSubscriptionInfoForSimSlotIndex(1);
                if (info1 != null) {
                    String iccId = info1.getIccId();
                    if (!TextUtils.isEmpty(iccId)) {
                        return iccId;
                    }
                }
                if (info2 != null) {
                    String iccId = info2.getIccId();
                    if (!TextUtils.isEmpty(iccId)) {
                        return iccId;
                    }
                }
            }
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return userPhone;
            }
            // May be null, which is returned as is.
            userPhone = tm.getSimSerialNumber();
        } catch (Exception e) {
            DeviceLog.printStackTrace(e);
        }
        return userPhone;
    }

    @Override
    @SuppressLint("HardwareIds")
    public String getWifiMac() {
        // Returned whenever nothing better is found: no wlan0 interface, wlan0 without a hardware
        // address, no WifiManager, Wi-Fi off, missing permission, or any exception.
        String macAddress = "02:00:00:00:00:00";
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                // From API 23 the address is read from the wlan0 network interface rather than
                // WifiManager; the loop returns on the first interface named wlan0 (compared
                // ignoring case) and ignores every other interface.
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface intf : interfaces) {
                    if (!intf.getName().equalsIgnoreCase("wlan0")){
                        continue;
                    }
                    byte[] mac = intf.getHardwareAddress();
                    if (mac == null) {
                        return macAddress;
                    }
                    // Each byte becomes two uppercase hex digits plus a colon, and the trailing
                    // colon is then dropped: bytes 0x0A, 0xFF, 0x01 give "0A:FF:01:" and then
                    // "0A:FF:01".
                    StringBuilder buf = new StringBuilder();
                    for (byte aMac : mac) {
                        buf.append(String.format("%02X:", aMac));
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    String result = buf.toString();
                    return result;
                }
            } else {
                WifiManager wifiMan = (WifiManager) mContext.getApplicationContext().getSystemService(
                        Context.WIFI_SERVICE);
                if (wifiMan == null) {
                    return macAddress;
                }
                boolean wifiState = wifiMan.isWifiEnabled();
                try {
                    // Below API 23 the address is read only when Wi-Fi is enabled and
                    // ACCESS_WIFI_STATE is granted; otherwise the default string stays.
                    if (wifiState && DeviceHelper.checkHasPermission(mContext, "android.permission.ACCESS_WIFI_STATE")) {
                        WifiInfo wifiInf = wifiMan.getConnectionInfo();
                        macAddress = wifiInf.getMacAddress();
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        return macAddress;
    }

    @Override
    public String getBlueToothMac() {
        try {
            if (!DeviceHelper.checkHasPermission(mContext, "android.permission.BLUETOOTH")) {
                return "";
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }

    @Override
    public String getSensors() {
        // Appends "name,vendor;" for each sensor in getSensorList order and keeps the final
        // semicolon, so two sensors A by X and B by Y give "A,X;B,Y;"; no SensorManager or an
        // exception yields "" or the part built so far.
        StringBuilder sb = new StringBuilder();
        try {
            SensorManager sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager == null) {
                return sb.toString();
            }
            List<Sensor> lst_sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
            for (Sensor sensor : lst_sensors) {
                sb.append(sensor.getName()).append(",").append(sensor.getVendor()).append(";");
            }
        } catch (Exception e) {
        }
        return sb.toString();
    }

    @Override
    public String getBuildTime() {
        return String.valueOf(Build.TIME);
    }

    @Override
    public String getCamcnt() {
        // Counts cameras through the legacy Camera API, with no permission check or exception
        // handling.
        return String.valueOf(Camera.getNumberOfCameras());
    }

    @Override
    public String getCamzoom() {
        String zoom = "";
        // On API 21 and newer, the first entry of LENS_INFO_AVAILABLE_FOCAL_LENGTHS for camera id
        // "0" is returned as a float string such as "4.0"; a missing camera, null array or other
        // exception leaves "".
        if (Build.VERSION.SDK_INT >= 21) {
            if(manager == null){
                manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            }
            try {
                CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics("0");
                float maxFocus = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)[0];
                zoom = maxFocus + "";
            } catch (Exception e) {
            }
        } else {
            // Below API 21 the last entry of the legacy zoom ratio list is used; ratios are given
            // in hundredths, so 400 becomes 4.0f and "4", and 350 becomes 3.5f, which Math.round
            // turns into "4".
            List<Integer> list = getAllZoomRatio();
            // A null list (zoom unsupported, or the camera could not be opened) gives "unknown",
            // while the API 21 branch gives "" on failure.
            if(null == list){
                return "unknown";
            }
            int ratio = list.get(list.size()-1);
            float cameraZoom = ((float) ratio) / 100f;
            int zoomi = Math.round(cameraZoom);
            zoom = zoomi + "";
        }
        return zoom;
    }
    /**
     * Returns null when zoom is unsupported or the camera can't be opened. The opened Camera is
     * released before returning.
     */
    public List<Integer> getAllZoomRatio() {
        Camera mCamera = null;
        try {
            // Opened without an id; a failed open, a null camera or a parameters error all end in
            // the catch and return null.
            mCamera = Camera.open();
            Camera.Parameters parameters = mCamera.getParameters();
            if (!parameters.isZoomSupported()){
                return null;
            }
            return parameters.getZoomRatios();
        } catch (Exception e) {
            return null;
        } finally {
            // The finally block releases the camera on every path, including the early null
            // return, so later Camera.open calls are not blocked by this one.
            if (mCamera != null) {
                mCamera.release();
            }
        }
    }
    @Override
    public String getCampx() {
        // 0为后置，1为前置
        String px = "";
        // On API 21 and newer, the first JPEG output size listed for camera id "0" is returned as
        // "WIDTHxHEIGHT". An exception returns "" straight away with no legacy fallback, while a
        // null configuration map falls through to the legacy path below.
        if (Build.VERSION.SDK_INT >= 21) {
            if(manager == null){
                manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            }
            try {
                CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics("0");
                StreamConfigurationMap configs = cameraCharacteristics.get(
                        CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (configs != null) {
                    Size[] sizes = configs.getOutputSizes(ImageFormat.JPEG);
                    return sizes[0].getWidth() + "x" + sizes[0].getHeight();
                }
            } catch (Exception e) {
                return px;
            }

        }
        // 无配置信息时回退到旧版 Camera 接口
        Camera mCamera = null;
        try {
            // Legacy path, used below API 21 or when no stream configuration map exists; the
            // camera is released in finally whatever happens.
            mCamera = Camera.open();
            Camera.Parameters parameters = mCamera.getParameters();
            List<Camera.Size> supportedPictureSizes = parameters.getSupportedPictureSizes();
            if (null != supportedPictureSizes && supportedPictureSizes.size() > 0) {
                // Index 0 is read only after DeviceHelper.restSize has been handed the list and
                // its first width, so whatever that call does to the list decides which size is
                // reported, for example "4000x3000".
                DeviceHelper.restSize(supportedPictureSizes, supportedPictureSizes.get(0).width);
                Camera.Size maxSize = supportedPictureSizes.get(0);
                px = maxSize.width + "x" + maxSize.height;
            }
        } catch (Exception e) {
        } finally {
            if (mCamera != null) {
                mCamera.release();
            }
        }
        return px;
    }

    @Override
    public String getCamLight() {
        // "1" when the package manager declares the camera flash feature, "0" otherwise.
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            return "0";
        } else {
            return "1";
        }
    }
    @Override
    public String getCampa() {
        String pictureSize = "";

        // The test is strictly greater than LOLLIPOP, so camera2 is used from API 22 while API 21
        // goes straight to the legacy path, unlike getCampx; the whole JPEG size array for camera
        // id "0" is formatted by DeviceHelper.camera2SizeToString.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            if(manager == null){
                manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            }
            try {
                CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics("0");
                StreamConfigurationMap configs = cameraCharacteristics.get(
                        CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (configs != null) {
                    Size[] sizes = configs.getOutputSizes(ImageFormat.JPEG);
                    return DeviceHelper.camera2SizeToString(sizes);
                }
            } catch (Exception e) {
                return pictureSize;
            }

        }
        // 无配置信息时回退到旧版 Camera 接口
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            Camera.Parameters parameters = mCamera.getParameters();
            List<Camera.Size> supportedPictureSizes = parameters.getSupportedPictureSizes();
            if (null != supportedPictureSizes && supportedPictureSizes.size() > 0) {
                // As in getCampx, restSize is applied before the legacy size list is formatted by
                // DeviceHelper.cameraSizeToSting, so its effect on the list carries into the
                // string.
                DeviceHelper.restSize(supportedPictureSizes, supportedPictureSizes.get(0).width);
                pictureSize = DeviceHelper.cameraSizeToSting(supportedPictureSizes);
            }
        } catch (Exception e) {
        } finally {
            if (mCamera != null) {
                mCamera.release();
            }
        }
        return pictureSize;
    }
    @Override
    public String getBrightness(){
        int brightness = 0; // 0 最小
        try {
            // Reads the raw system setting "screen_brightness" without scaling; when the setting
            // is missing, the initial 0 is returned.
            brightness = Settings.System.getInt(mContext.getContentResolver(), "screen_brightness");

        } catch (Settings.SettingNotFoundException e) {
        }
        return String.valueOf(brightness);
    }

    @Override
    public String getBatteryTemp() {
        // The battery getters return the strings BatterReciever currently holds in its static
        // fields; this class neither registers that receiver nor refreshes the values.
        return BatterReciever.batteryTemp;
    }

    @Override
    public String getBatteryLevel() {
        return BatterReciever.batteryLevel;
    }

    @Override
    public String getBatteryHealt() {
        return BatterReciever.batteryHealth;
    }

    @Override
    public String getAvailableSystem() {
        // Despite the name, this measures the external storage directory: available blocks times
        // block size, widened to long before multiplying, so 4096-byte blocks times 2,000,000 free
        // blocks give "8192000000B". The StatFs calls are not wrapped in try, so their exceptions
        // reach the caller.
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        //获取Sdcard上每个block的size
        long blockSize = stat.getBlockSize();
        //获取可供程序使用的Block的数量
        long availableSystem = stat.getAvailableBlocks();
        //计算当前可用空间
        return blockSize * availableSystem + "B";
    }

    @Override
    public String getAvailableSM() {

        // getMemoryInfo fills the MemoryInfo passed in; availMem is the available RAM in bytes,
        // returned with a "B" suffix.
        ActivityManager systemService = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        systemService.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem + "B";
    }

    @Override
    public String getSdMemory() {
        //获取外置SD卡路径
        File path = Environment.getExternalStorageDirectory();
        // Total capacity of the external storage directory, not its free space: block size times
        // block count, in bytes with a "B" suffix.
        StatFs stat = new StatFs(path.getPath());
        //获取Sdcard上每个block的size
        long blockSize = stat.getBlockSize();
        //获取Sdcard上block的总数
        long blockCount = stat.getBlockCount();
        return blockSize * blockCount + "B";
    }

    @Override
    public String getTotalStorage() {
        //获取存储器
        File path = Environment.getDataDirectory();
        // Same calculation as getSdMemory, but for the data directory (internal storage).
        StatFs stat = new StatFs(path.getPath());
        //返回一个long数据，这个数据时存储器上每一个存储块的大小
        long blockSize = stat.getBlockSize();
        //返回一个long数据，这个数据为该存储器上存储块的总数量
        long totalSize = stat.getBlockCount();
        return blockSize * totalSize + "B";
    }

    @Override
    public String getTotalMemory() {
        // Total RAM from MemoryInfo.totalMem in bytes with a "B" suffix; getBsTotalMemory returns
        // the same number as a long.
        ActivityManager systemService = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        systemService.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem + "B";
    }

    @Override
    public String getDensityInfo() {
        // Builds "width,height,dpi" from the resource display metrics, for example
        // "1080,2340,440"; getScreenDensityInfo produces an identical string.
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        int densityDpi = metrics.densityDpi;
        String screenDensityInfo = screenWidth + "," + screenHeight + "," + densityDpi;
        return screenDensityInfo;
    }

    @Override
    public String getCPUInfo() {
        String cpufile = "/proc/cpuinfo";
        String cpuCore = "";
        String content = "";
        String[] cpuInfo = {"", ""};
        try {
            // Only IOException is caught, so a failed open or read returns "", while other
            // exceptions reach the caller.
            FileReader fr = new FileReader(cpufile);
            BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
            // Takes the first line of /proc/cpuinfo, splits it on whitespace and joins tokens from
            // the third onward, each followed by a space: "Processor : AArch64 Processor rev 4"
            // gives "AArch64 Processor rev 4 " with its trailing space.
            String[] arrayOfString = localBufferedReader.readLine().split("\\s+");
            for (int i = 2; i < arrayOfString.length; i++) {
                cpuInfo[0] = cpuInfo[0] + arrayOfString[i] + " ";
            }
            arrayOfString = localBufferedReader.readLine().split("\\s+");
            cpuInfo[1] += arrayOfString[2];
            localBufferedReader.close();

            return cpuInfo[0];
        } catch (IOException e) {
        }

        return cpuCore;
    }

    @Override
    public String getCPU_ABIS() {
        if (Build.VERSION.SDK_INT >= 21) {
            // API 21 and newer give a bracketed list such as "[arm64-v8a, armeabi-v7a]", while
            // older releases give "abi,abi2", so callers see two different formats.
            return Arrays.toString(Build.SUPPORTED_ABIS);
        } else {
            return Build.CPU_ABI + "," + Build.CPU_ABI2;
        }
    }
    @Override
    public String getCpuFreq() {
        String minMax = "";
        // Joins the CpuInforUtils minimum and maximum frequency values as "min,max" without
        // parsing or converting them.
        minMax = CpuInforUtils.getMinCpuFreq()+","+CpuInforUtils.getMaxCpuFreq();
        return minMax;
    }

    @Override
    public String getCpuCount() {
        // Counts the processors available to the runtime at the time of the call.
        return String.valueOf(Runtime.getRuntime().availableProcessors());
    }

    @Override
    public String getNetworkType() {
        /**
         * 0 表示飞行模式，未连接
         * 1 表示wifi
         * 2 表示2g
         * 3 表示3g
         * 4 表示4g
         *
         * N/A 无连接网络但非飞行模式，或获取权限失败
         * */
        String network = "N/A";
        try {
            // Checks are ordered: permission first ("N/A"), then airplane mode ("0"), then the
            // connectivity service, so airplane mode wins even if Wi-Fi is connected while it is
            // on.
            if (!DeviceHelper.checkHasPermission(mContext, "android.permission.ACCESS_NETWORK_STATE")) {
                network = "N/A";
                return network;
            }
            if (isAirplaneModeOn()) {
                network = "0";
                return network;
            }
            ConnectivityManager mgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mgr == null) {
                network = "N/A";
                return network;
            }
            // On API 29 and newer only the transport is checked: Wi-Fi is tested first, so a
            // network reporting both transports gives "1"; any cellular network gives "4" whatever
            // its generation; other transports give "N/A".
            if (Build.VERSION.SDK_INT >= 29) {
                // Android 10+ 推荐方式
                Network activeNetwork = mgr.getActiveNetwork();
                if (activeNetwork == null) {
                    return "N/A";
                }

                NetworkCapabilities nc = mgr.getNetworkCapabilities(activeNetwork);
                if (nc == null) {
                    return "N/A";
                }

                if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return "1";
                } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return "4";
                }
                else {
                    return "N/A";
                }
            }

            // Below API 29 an available active network is required; a Wi-Fi network that is
            // CONNECTED or CONNECTING then gives "1" even if the active network is mobile, and
            // otherwise the generation comes from TelephonyManager.getNetworkType.
            NetworkInfo activeNetInfo = mgr.getActiveNetworkInfo();
            if (activeNetInfo == null) {  // 与网络断开连接
                network = "N/A";
                return network;
            }
            if (!activeNetInfo.isAvailable()) {  // 与网络断开连接
                network = "N/A";
                return network;
            }
            //判断是wifi还是蜂窝网络
            NetworkInfo wifiInfo = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiInfo != null) {
                NetworkInfo.State state = wifiInfo.getState();
                if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                    network = "1";
                    return network;
                }
            }
            // 网络连接网络类型
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                network = "N/A";
                return network;
            }
            // Network types not listed in the switch, including unknown ones, fall to "N/A".
            int networkType = tm.getNetworkType();
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    network = "2";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    network = "3";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    network = "4";
                    break;
                default:
                    network = "N/A";
            }
        } catch (Exception e) {
        }
        return network;
    }

    @Override
    @SuppressLint("MissingPermission")
    public String getSimOperator()
    {
        // "unknown" survives only when the telephony service is missing or the call throws;
        // otherwise the operator name is returned, which may be empty.
        String sim = "unknown";
        try
        {
            TelephonyManager telEphonyservice = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (telEphonyservice == null) {
                return sim;
            }
            sim = telEphonyservice.getNetworkOperatorName();
        }
        catch (Exception e)
        {
            DeviceLog.printStackTrace(e);
        }
        return sim;
    }

    @Override
    @SuppressLint("MissingPermission")
    public String getSimState() {
        // Returns the TelephonyManager SIM state constant as a decimal string; "0" is kept when
        // the service is missing or the call throws.
        String state = "0";
        try
        {
            TelephonyManager telEphonyservice = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (telEphonyservice == null) {
                return state;
            }
            state = String.valueOf(telEphonyservice.getSimState());
        }
        catch (Exception e)
        {
            DeviceLog.printStackTrace(e);
        }
        return state;
    }

    @Override
    public String getSsid() {
        // Both SSID and BSSID are read through DeviceWifiUtils.getWifiInfo, selected by the
        // WifiType value passed in.
        return DeviceWifiUtils.getWifiInfo(mContext, WifiType.SSID.getWifiType());
    }

    @Override
    public String getBssid() {
        return DeviceWifiUtils.getWifiInfo(mContext, WifiType.BSSID.getWifiType());
    }

    @Override
    public String getWifiList() {
        // The format of the list is decided entirely by DeviceWifiUtils.getWifiList.
        String wifiList = DeviceWifiUtils.getWifiList(mContext);
        return wifiList;
    }

    @Override
    public String getOrientation() {
        // Delegates to the OritensionHelper instance obtained with the current context.
        return OritensionHelper.getInstance(mContext).getOrientation();
    }
    @Override
    public String getBoot() {
        // Milliseconds since boot, including deep sleep, from nanoseconds divided by 1,000,000:
        // 3,600,000,000,000 ns gives "3600000".
        if (Build.VERSION.SDK_INT >= 17){
            return String.valueOf(SystemClock.elapsedRealtimeNanos() / 1000000);
        }
        else {
            return "N/A";
        }
    }
    @Override
    public String getSysTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    @Override
    public String getAppVc() {
        String ver = "N/A";
        PackageManager pm = mContext.getPackageManager();
        try {
            // The integer versionCode of this package as a string; "N/A" only when the package
            // lookup fails.
            return String.valueOf(pm.getPackageInfo(mContext.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return ver;
    }

    @Override
    public String getAppVn() {
        String ver = "N/A";
        try {
            // versionName can be null in the package info, in which case null replaces "N/A".
            ver = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return ver;
    }

    @Override
    public String getAppIT() {
        String ver = "N/A";
        try {
            // First install time in epoch milliseconds as a string; "N/A" when the package lookup
            // fails.
            return String.valueOf(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).firstInstallTime);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return ver;
    }

    @Override
    public String getAppPN() {
        // The package name of the context held in the static field, so it reflects the last
        // constructed instance.
        return mContext.getPackageName();
    }

    @Override
    @SuppressLint("MissingPermission")
    public String getAppName() {
        String appName = "";
        PackageManager pm = mContext.getPackageManager();
        try {
            // Resolves the label through its resource id. A label given as a literal string has
            // labelRes 0: the lookup fails and the name stays empty.
            int stringId  = pm.getPackageInfo(mContext.getPackageName(), 0).applicationInfo.labelRes;
            appName = mContext.getResources().getString(stringId);
        } catch (Exception e) {
        }
        return appName;
    }

    @Override
    public String getUserAgent() {
        // "unknown" is not empty, so the http.agent fallback runs only when getDefaultUserAgent
        // returned null or ""; if that call throws, or the API level is below 17, "unknown" is
        // what comes back.
        String UserAgent = "unknown";
        String webUserAgent = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    webUserAgent = WebSettings.getDefaultUserAgent(mContext);
                    UserAgent = webUserAgent;
                } catch (Exception e) {
                    DeviceLog.i(TAG, "WebSettings NoSuchMethod: getDefaultUserAgent");
                }
            }
            if (TextUtils.isEmpty(UserAgent)) {
                webUserAgent = System.getProperty("http.agent");
                UserAgent = webUserAgent;
            }
        } catch (Exception e) {
            DeviceLog.printStackTrace(e);
        }
        return UserAgent;
    }

    @Override
    public String getInput() {
        // Labels of all installed input methods joined by commas with no trailing comma; an empty
        // list gives "" and a missing service gives "N/A".
        InputMethodManager im = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im != null) {
            List<InputMethodInfo> inputs = im.getInputMethodList();
            StringBuffer buffer = new StringBuffer();
            for (InputMethodInfo imf : inputs) {
                buffer.append(imf.loadLabel(mContext.getPackageManager())).append(",");
            }
            if (buffer.length() > 0) {
                buffer.deleteCharAt(buffer.length() - 1);
            }

            return buffer.toString();
        }
        return "N/A";
    }

    @Override
    public String getSigndn() {
        // The hash format and algorithm are whatever ApkSignatureUtil2.getSignatureHash produces.
        return ApkSignatureUtil2.getSignatureHash(mContext);
    }

    @Override
    public String getSimCountryIso() {
        // The normal path returns the configuration locale's country code, for example "US". The
        // subscriber-ID branch runs only if that line throws, and then returns the whole
        // subscriber ID string rather than a part of it.
        String MCCMNC = "";
        try {
            return mContext.getResources().getConfiguration().locale.getCountry();
        } catch (Exception e) {
            try {
                if (!DeviceHelper.checkHasPermission(mContext, "android.permission.READ_PHONE_STATE")) {
                    return MCCMNC;
                }
                TelephonyManager telEphonyservice = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                String mcc = telEphonyservice.getSubscriberId();
                if (null == mcc) {
                    mcc = "";
                }
                MCCMNC = mcc;
            } catch (Exception ex) {
                DeviceLog.printStackTrace(ex);
            }
        }
        return MCCMNC;
    }
    /**
     * Returns the first three characters of the subscriber ID when it has more than four:
     * "123456789012345" gives "123". A shorter or null ID, a missing permission or an exception
     * all give "".
     */
    public String getMcc() {
        String MCCMNC = "";
        try {
            if (!DeviceHelper.checkHasPermission(mContext, "android.permission.READ_PHONE_STATE")) {
                return MCCMNC;
            }
            TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            String mcc = manager.getSubscriberId();
            if (null == mcc) {
                mcc = "";
            }
            if (mcc.length() <= 4) {
                return MCCMNC;
            }
            return mcc.substring(0, 3);
        } catch (Exception e) {
            DeviceLog.printStackTrace(e);
        }
        return MCCMNC;
    }
    /**
     * Returns characters 3 and 4 of the subscriber ID when it has more than five:
     * "123456789012345" gives "45". A five-character ID, a missing permission or an exception
     * gives "".
     */
    public String getMnc() {
        String MCCMNC = "";
        try {
            if (!DeviceHelper.checkHasPermission(mContext, "android.permission.READ_PHONE_STATE")) {
                return MCCMNC;
            }
            TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            String mcc = manager.getSubscriberId();
            if (null == mcc) {
                mcc = "";
            }
            if (mcc.length() <= 5) {
                return MCCMNC;
            }
            return mcc.substring(3,5);
        } catch (Exception e) {
            DeviceLog.printStackTrace(e);
        }
        return MCCMNC;
    }

    public String getFinger() {
        String finger = Build.FINGERPRINT;
        return finger;
    }
    public String getHard() {
        return Build.HARDWARE;
    }
    public String getRadio() {
        String radio = "";
        try {
            // getRadioVersion may return null; only a thrown exception keeps the "" default.
            radio = Build.getRadioVersion();
        } catch (Exception e) {

        }
        return radio;
    }
    public String getProduct() {
        String product = Build.PRODUCT;
        return product;
    }

    /**
     * Written by getIp's worker thread and read after join, which makes the write visible to the
     * caller; the field keeps its value between calls.
     */
    String ip = "";
    @Override
    public String getIp() {
        try {
            // Without the INTERNET permission, "" is returned before any thread is started.
            if(!DeviceHelper.checkHasPermission(mContext,"android.permission.INTERNET")){
                return "";
            }
            // The address is fetched off the caller's thread (no network on the main thread), and waited for.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    ip = DeviceHelper.getNetIp();
                }
            });
            thread.start();
            // The caller still blocks until the lookup finishes; an interrupted join or a failed
            // thread start gives "unknown".
            thread.join();
        } catch (Exception e) {
            return "unknown";
        }
        return ip;
    }

    @Override
    @SuppressLint("MissingPermission")
    public String getLocalIp() {
        try {
            // Returns the first address in enumeration order that is neither loopback nor
            // link-local, IPv4 or IPv6; with no such address, or on SocketException, the result is
            // null rather than "".
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (!addr.isLoopbackAddress() && !addr.isLinkLocalAddress()) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
        }
        return null;
    }

    @Override
    public String getTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        // Produces "<short standard-time name> TimeZone id :<zone id>"; the short name uses false
        // for daylight time, so it shows the standard name even in summer.
        return tz.getDisplayName(false, TimeZone.SHORT) + " TimeZone id :" + tz.getID();
    }

    @Override
    public String getOsArch() {
        // Reads the JVM "os.arch" property, defaulting to "unknown"; getProperty resolves the same
        // key with its own fallback.
        String arch = System.getProperty("os.arch", "unknown");
        return arch;
    }

    @Override
    public String getBootCnt() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            return "N/A";
        }
        else {
            // Below Android N this returns "N/A"; from N on it returns the global boot count
            // setting as a string, which can be null when the setting is absent.
            return Settings.Global.getString(mContext.getContentResolver(), Settings.Global.BOOT_COUNT);
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public String getLocation() {
        String lstlocation = "unknown";

        // Only with ACCESS_COARSE_LOCATION granted: LocationUtils.initLocation runs first, then
        // its static longitude and latitude are read as "longitude*latitude"; without the
        // permission, or on an exception, "unknown" is returned.
        if(DeviceHelper.checkHasPermission(mContext,"android.permission.ACCESS_COARSE_LOCATION")){
            try {
                LocationUtils.initLocation(mContext);
                lstlocation = LocationUtils.longitude + "*" + LocationUtils.latitude;
            } catch (Exception e) {
            }
        }
        return lstlocation;
    }

    @Override
    public String getIsRoot() {
        String isRoot = "0";
        try {
            String su = "/system/bin/su";
            String su1 = "/system/xbin/su";
            // "1" if either of the two su paths both exists and passes DeviceHelper.isExecutable;
            // no other path is checked, and any exception leaves "0".
            if ((new File(su).exists() && DeviceHelper.isExecutable(su)) ||
                    (new File(su1).exists() && DeviceHelper.isExecutable(su1))) {
                isRoot = "1";
            }
        } catch (Exception ex) {

        }
        return isRoot;
    }

    @Override
    public String getEmu() {
        boolean simulator = SimulatorUtil.isSimulator(mContext);
        String emu = "1";
        if(simulator){
            emu = "0";
        }
        return emu;
    }

    @Override
    public String getAxposed() {
        // ValidateEnvironment is called on the singleton before its flags and version name are
        // read, so the reads come after this call's check.
        XposeActivityUtil.getInstance().ValidateEnvironment(mContext);
        XposeActivityUtil instance = XposeActivityUtil.getInstance();
        boolean ismIsXposedInstall = instance.ismIsXposedInstall();
        boolean isXposedActive = instance.isXposedActive();
        String mXposedVersionName = instance.getmXposedVersionName();
        String axposed = "";
        // Output is the version name or "未安装" (not installed) plus a space, followed by "已激活"
        // (activated) or "未激活" (not activated); for example "未安装 未激活".
        if(ismIsXposedInstall){
            axposed = mXposedVersionName+" ";
        }else {
            axposed = "未安装"+" ";
        }
        if(isXposedActive){
            axposed += "已激活";
        }else {
            axposed += "未激活";
        }
        return axposed;
    }

    @Override
    public String isEnableADB() {
        String enableADB = "0";
        int adb = 0;
        try {
            // The ADB_ENABLED key name is read through Settings.Secure with a default of 0; any
            // positive value gives "1", and a missing setting or an exception gives "0".
            adb = Settings.Secure.getInt(mContext.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
            adb = adb > 0?1:0;
        }catch (Exception e){
        }

        if(adb != 0){
            enableADB = "1";
        }else{
            enableADB = "0";
        }
        return enableADB;
    }


    public String getChannelName(){
        String channelName = "";
        try {
            // Reads the "channelName" entry of this app's manifest meta-data; if the app has no
            // meta-data bundle, the resulting exception is caught, and a null or empty value also
            // becomes "".
            ApplicationInfo appInfo = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                channelName = appInfo.metaData.getString("channelName");
            }
        }catch (Exception e){
        }

        return TextUtils.isEmpty(channelName)?"":channelName;
    }

    public long getFts(){
        // The stored "fts" value, or 0 when none was saved; the cast expects BuvidStorage to hand
        // back a Long.
        long fts = (long) BuvidStorage.getValue(mContext,"fts",0l);
        return fts;
    }

    public int isFirst(){
        int frist = (int) BuvidStorage.getValue(mContext, "frist", 1);
        if(frist == 1){
            BuvidStorage.saveValue(mContext,"frist",0);
        }
        return frist==0?1:0;
    }

    public String getProcessName(){
        String currentProcessName = "";
        int pid = android.os.Process.myPid();
        try {
            ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            // Scans running processes for this pid; if several match, the last one wins, and a
            // null list or any exception leaves "".
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    currentProcessName= appProcess.processName;
                }
            }
        }catch (Exception e){

        }
        if (!TextUtils.isEmpty(currentProcessName)) {
            return currentProcessName;
        }
        return "";
    }

    public String getScreenDensityInfo() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        int densityDpi = metrics.densityDpi;
        String screenDensityInfo = screenWidth + "," + screenHeight + "," + densityDpi;
        return screenDensityInfo;
    }

    public long getBsBoot() {

        // Numeric form of getBoot: milliseconds since boot including sleep, or 0 below API 17.
        if (Build.VERSION.SDK_INT >= 17)
            return (SystemClock.elapsedRealtimeNanos() / 1000000);
        else {
            return 0;
        }
    }

    public long getBsTotalMemory() {
        ActivityManager systemService = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        systemService.getMemoryInfo(memoryInfo);
        // Numeric form of getTotalMemory: total RAM in bytes with no suffix.
        return memoryInfo.totalMem;
    }
    public String getBsNetworkType() {
        String network = "N/A";
        try {
            // Follows the same decision order as getNetworkType but returns words: "OFFLINE" in
            // airplane mode, "WIFI", "CELLULAR", "OTHERNET" or "N/A".
            if (!DeviceHelper.checkHasPermission(mContext, "android.permission.ACCESS_NETWORK_STATE")) {
                network = "N/A";
                return network;
            }
            if (isAirplaneModeOn()) {
                network = "OFFLINE";
                return network;
            }

            ConnectivityManager mgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mgr == null) {
                network = "N/A";
                return network;
            }

            // On API 29 and newer any cellular transport gives "CELLULAR", and Wi-Fi is tested
            // first, exactly as in getNetworkType.
            if (Build.VERSION.SDK_INT >= 29) {
                // Android 10+ 推荐方式
                Network activeNetwork = mgr.getActiveNetwork();
                if (activeNetwork == null) {
                    return "N/A";
                }

                NetworkCapabilities nc = mgr.getNetworkCapabilities(activeNetwork);
                if (nc == null) {
                    return "N/A";
                }

                if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return "WIFI";
                } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return "CELLULAR";
                }
                else {
                    return "N/A";
                }
            }

            NetworkInfo activeNetInfo = mgr.getActiveNetworkInfo();
            if (activeNetInfo == null) {  // 与网络断开连接
                network = "N/A";
                return network;
            }
            if (!activeNetInfo.isAvailable()) {  // 与网络断开连接
                network = "N/A";
                return network;
            }
            //判断是wifi还是蜂窝网络
            NetworkInfo wifiInfo = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiInfo != null) {
                NetworkInfo.State state = wifiInfo.getState();
                if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                    network = "WIFI";
                    return network;
                }
            }
            // 网络连接网络类型
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                network = "N/A";
                return network;
            }
            int networkType = tm.getNetworkType();
            // The grouping differs from getNetworkType: only LTE and HSPAP give "CELLULAR", while
            // 2G types and the other 3G types, UMTS and HSDPA among them, all give "OTHERNET".
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    network = "OTHERNET";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    network = "CELLULAR";
                    break;
                default:
                    network = "N/A";
            }
        } catch (Exception e) {
        }

        return network;
    }

    private boolean isAirplaneModeOn() {
        boolean airplaneModeOn = false;
        // Below API 17 this always reports false; otherwise any non-zero global airplane_mode_on
        // value counts as on, and an absent value counts as off.
        if (Build.VERSION.SDK_INT >= 17) {
            airplaneModeOn = Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        }
        return airplaneModeOn;
    }


    /**
     * Integer form of getBrightness with the same "screen_brightness" setting and 0 default.
     */
    public int getBsBrightness() {
        int brightness = 0; // 0 最小
        try {
            brightness = Settings.System.getInt(mContext.getContentResolver(), "screen_brightness");

        } catch (Settings.SettingNotFoundException e) {
        }
        return brightness;
    }

    public Map<String, String> getProp() {
        Map<String, String> plist = null;
        try {
            // Builds one entry per key in properties; a HashMap keeps no key order. The map is
            // null only if an exception is thrown before it is created.
            plist = new HashMap<>();
            for(String p:properties){
                plist.put(p,getProperty(p));
            }
        } catch (Exception e) {
        }
        return plist;
    }

    private String getProperty(String str) {
        String result = "unknown";
        try {
            if (TextUtils.isEmpty(str)) {
                return result;
            }
            // Calls the hidden android.os.SystemProperties.get(key, "") through reflection. An
            // empty result falls back to System.getProperty(key, "unknown"), so "os.arch" yields
            // the JVM value and an unset Android key with no JVM twin yields "unknown". A
            // reflection failure also leaves "unknown".
            Class c = Class.forName("android.os.SystemProperties");
            Method m = c.getMethod("get", new Class<?>[]{String.class, String.class});
            result = (String) m.invoke(c, str, "");
            if (TextUtils.isEmpty(result)) {
                result = System.getProperty(str, "unknown");
            }
        } catch (Exception e) {
        }

        return result;
    }

    public Map<String, String> getBuild() {
        Map<String, String> buildInfo = null;
        try {
            buildInfo = new HashMap<>();
            // Serial comes through getSerial, so the same API level and permission rules apply;
            // the other entries are raw Build constants.
            buildInfo.put("serial", getSerial());
            buildInfo.put("device", Build.DEVICE);
            buildInfo.put("display", Build.DISPLAY);
            buildInfo.put("cpu_abi", Build.CPU_ABI);
            buildInfo.put("cpu_abi2", Build.CPU_ABI2);
            buildInfo.put("manufacturer", Build.MANUFACTURER);
            buildInfo.put("hardware", Build.HARDWARE);
            buildInfo.put("product", Build.PRODUCT);
            buildInfo.put("fingerprint", Build.FINGERPRINT);
        } catch (Exception e) {
        }
        return buildInfo;
    }

    public String getCellId() {
        JSONObject cell = null;
        try {
            // Without READ_PHONE_STATE this returns "" before touching the telephony service.
            if (!DeviceHelper.checkHasPermission(mContext, "android.permission.READ_PHONE_STATE")) {
                return "";
            }
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                cell = new JSONObject();
                // CDMA phones report network and base station ids, and every other phone type is
                // read as GSM location area and cell id; values are stored as strings, for example
                // {"lac":"1234","cid":"5678","type":"GSM"}.
                if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                    CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) tm.getCellLocation();
                    int bid = cdmaCellLocation.getBaseStationId();
                    cell.put("nid", String.valueOf(cdmaCellLocation.getNetworkId()));
                    cell.put("bid", String.valueOf(bid));
                    cell.put("type", "CDMA");
                } else {
                    GsmCellLocation gsmCellLocation = (GsmCellLocation) tm.getCellLocation();
                    int cid = gsmCellLocation.getCid();
                    cell.put("lac", String.valueOf(gsmCellLocation.getLac()));
                    cell.put("cid", String.valueOf(cid));
                    cell.put("type", "GSM");
                }
            }
        } catch (Exception e) {
            DeviceLog.printStackTrace(e);
        }
        return cell.toString();
    }


    public long getBsSysTime() {
        return System.currentTimeMillis();
    }

    public int getBsCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    public String getBand() {
        // Radio firmware version, possibly null or empty; getBsEmu treats an empty value as a
        // flag.
        return Build.getRadioVersion();
    }

    /**
     * 获取cpu 类型。
     */
    public String getBsCPUInfo(String type) {

        String result = "";
        try {
            // Reads all of /proc/cpuinfo through Bridge and splits each line at ":" into a trimmed
            // key and value; lines without a colon are skipped, and the first matching line ends
            // the search.
            String cpuString = Bridge.read("/proc/cpuinfo");
            String[] cpuStrings = cpuString.split(("\n"));
            for (int i = 0; i < cpuStrings.length; ++i) {
                String[] cpuStr = cpuStrings[i].split(":");
                if (cpuStr.length < 2) {
                    continue;
                }
                String cpuKey = cpuStr[0].trim();
                String cpuValue = cpuStr[1].trim();


                // The "Processor" match is case-sensitive, so the lowercase per-core "processor"
                // index lines never match. A "CPU implementer : 0x41" line returns "ARM" through
                // decodeVendor, and a type other than the two names returns "".
                if (type.equals("cpuModel") && cpuKey.contains("Processor")) {
                    return cpuValue;
                } else if (type.equals("cpuVendor") && cpuKey.contains("implementer")) {
                    return decodeVendor(cpuValue);
                }

            }
        } catch (Exception e) {
            return result;
        }
        return result;
    }

    private String decodeVendor(String id) {
        String result = "";
        // Lower-casing lets "0x4D" match "0x4d"; any id outside the six listed returns "".
        switch (id.toLowerCase()) {
            case "0x41":
                result = "ARM";
                break;

            case "0x44":
                result = "DEC";
                break;

            case "0x4d":
                result = "Moto";
                break;

            case "0x51":
                result = "Qualcomm";
                break;

            case "0x56":
                result = "Marvell";
                break;

            case "0x69":
                result = "Intel";
                break;

        }

        return result;
    }

    public long getBsCpuFreq() {
        try {
            // getCurCpuFreq is called twice and the second result is parsed; a null value gives 0
            // and a non-numeric string is caught as an exception, also giving 0.
            if (CpuInforUtils.getCurCpuFreq() == null) {
                return 0;
            }
            return Long.parseLong(CpuInforUtils.getCurCpuFreq());

        } catch (Exception e) {

            return 0;
        }

    }

    public int getBsCamcnt() {
        return Camera.getNumberOfCameras();
    }

    /**
     * Long form of getTotalStorage: data directory block size times block count, in bytes.
     */
    public long getBsTotalStorage() {
        long result = 0;
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        result = blockSize * totalBlocks;
        return result;
    }

    public String getAppList() {
        // Sorts packages newest first by install time in whole seconds; the long difference is
        // cast to int for the comparator's result.
        List<PackageInfo> packageInfo = mContext.getPackageManager().getInstalledPackages(128);

        Collections.sort(packageInfo, new Comparator<PackageInfo>() {
            @Override
            public int compare(PackageInfo pi1, PackageInfo pi2) {
                long diff = pi2.firstInstallTime / 1000 - pi1.firstInstallTime / 1000;
                return (int) diff;
            }
        });
        List<PackageInfo> apps = new ArrayList<PackageInfo>(packageInfo.size());
        apps.addAll(packageInfo);
        JSONArray jSONArray = new JSONArray();
        int i = 0;
        for (PackageInfo pi : apps) {
            ApplicationInfo appi = pi.applicationInfo;

            // Skips only packages whose flags equal exactly 1 and stops adding after 20 entries.
            // Each entry is
            // "installTime,package,lowFlagBit,versionCode,versionName,lastUpdateTime", so flags
            // 0x81 are not equal to 1, the package is included, and its third field is "1".
            if (appi.flags != 1 && i < 20) {
                jSONArray.put(pi.firstInstallTime + "," + pi.packageName + "," + (appi.flags & 1) + "," + pi.versionCode + "," + pi.versionName + "," + pi.lastUpdateTime);
                i++;
            }
        }
        return jSONArray.toString();
    }

    public int getBsIsRoot() {
        // Integer form of getIsRoot, checking the same two su paths.
        int isRoot = 0;
        try {
            String su = "/system/bin/su";
            String su1 = "/system/xbin/su";
            if ((new File(su).exists() && DeviceHelper.isExecutable(su)) ||
                    (new File(su1).exists() && DeviceHelper.isExecutable(su1))) {
                isRoot = 1;
            }
        } catch (Exception ex) {

        }
        return isRoot;
    }

    public String getGuid() {
        // A fresh random UUID on every call, so two calls never share the same value.
        return UUID.randomUUID().toString();
    }

    public String getUid() {
        // Linux uid of this app process as a decimal string.
        return String.valueOf(android.os.Process.myUid());
    }

    public String getfile() {
        // Absolute path of this app's private files directory.
        return mContext.getFilesDir().getAbsolutePath();
    }

    public String getvirtual() {
        // Each call runs Va.checkVirtual again; getvirtual and getvirtualProc read the "virtual"
        // and "virtual_proc" keys from separate runs.
        Map virtual = Va.checkVirtual(mContext);
        return (String) virtual.get("virtual");
    }

    public String getvirtualProc() {
        Map procList = Va.checkVirtual(mContext);
        return (String) procList.get("virtual_proc");
    }

    public String getGlimit() {
        return "";
    }

    public String getMaps() {
        // Each call runs Hook.getHook again; String.valueOf turns a missing "substrate" or
        // "xposed" key into the text "null".
        Map map = Hook.getHook(mContext);
        return String.valueOf(map.get("substrate"));
    }

    public String getXpose() {
        Map map = Hook.getHook(mContext);
        return String.valueOf(map.get("xposed"));
    }

    public String getBsEmu() {
        // Builds a six-character flag string: the cpufile digit, "1" if SimulatorUtil.hasEmFile,
        // "1" if the radio version is empty, then three fixed zeros. With thermal zones present,
        // no em file and a radio version, the result is "000000"; an exception leaves whatever was
        // appended so far.
        StringBuffer stringBuffer = new StringBuffer();
        try {
            stringBuffer.append(hasCupFile());
            if (SimulatorUtil.hasEmFile())
                stringBuffer.append("1");
            else
                stringBuffer.append("0");
            if (!TextUtils.isEmpty(getBand()))
                stringBuffer.append("0");
            else
                stringBuffer.append("1");
            stringBuffer.append("0");
            stringBuffer.append("0");
            stringBuffer.append("0");
        }catch (Exception e){

        }

        return stringBuffer.toString();
    }

    private String hasCupFile() {

        try {

            File list = new File("/sys/class/thermal/");
            // listFiles is called only for the filter's side effect, and its returned array is not
            // used. A missing directory or an exception leaves cpufile unchanged, so the first
            // call on a device without thermal_zone entries returns "1".
            File files[] = list.listFiles(new FileFilter() {
                @Override
                public boolean accept(File f) {
                    if(Pattern.matches("thermal_zone[0-9]+", f.getName())) {
                        cpufile = "0";
                        return true;
                    }
                    return false;
                }
            });

        }catch (Exception e){

        }

        return cpufile;
    }
    public String getBsSensors() {
        List<String> types = new ArrayList<String>();
        Map<String, String> lstSensors = null;
        try {
            // Map keys are sensor type numbers, so two sensors of the same type keep only the
            // later name, while the types list keeps both entries; both go to
            // StringUtils.getJsonString.
            lstSensors = new HashMap<String, String>();
            SensorManager sensorManager = (SensorManager) mContext.getSystemService(mContext.SENSOR_SERVICE);
            if (sensorManager != null) {
                List<Sensor> lst_sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
                for (Sensor sensor : lst_sensors) {
                    lstSensors.put(String.valueOf(sensor.getType()), sensor.getName());
                    types.add(String.valueOf(sensor.getType()));
                }
            }
        } catch (Exception e) {

        }


        return StringUtils.getJsonString(lstSensors, types);
    }

    public String getNet() {
        List<String> list = new ArrayList<>();
        try {
            for (Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces(); enumeration.hasMoreElements(); ) {
                NetworkInterface networkInterface = enumeration.nextElement();
                // Only interfaces that are up and have a hardware address are listed; an exception
                // stops the loop but keeps the entries already collected.
                if(networkInterface.isUp() && networkInterface.getHardwareAddress() != null) {
                    StringBuffer sb = new StringBuffer();
                    // Each up interface is rendered as "\"name,aa:bb:...\"". Interfaces without
                    // a hardware address are skipped.
                    sb.append("\"").append(networkInterface.getDisplayName()).append(",").append(byte2hex(networkInterface.getHardwareAddress())).append("\"");
                    list.add(sb.toString());
                }
            }
        }catch (Exception e){

        }
        // deepToString wraps the quoted entries in brackets separated by ", ", for example
        // ["wlan0,0a:ff:01", "rmnet0,..."].
        return Arrays.deepToString(list.toArray());
    }


    /**
     * Lowercase two-digit hex joined by colons, so {0x0A, 0xFF, 0x01} gives "0a:ff:01"; masking
     * with 0xFF stops byte 0xFF (-1) becoming "ffffffff", and an empty array gives "".
     */
    private  String byte2hex(byte[] b) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                buffer = buffer.append(0).append(hex);
            } else {
                buffer = buffer.append(hex);
            }
            buffer.append(":");
        }
        if(buffer.length()>0){
            buffer.deleteCharAt(buffer.length()-1);
        }
        return buffer.toString();
    }

    public String getBsSimState() {


        try {
            TelephonyManager telEphonyservice = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (telEphonyservice == null) {
                return "false";
            }
            // Any state other than SIM_STATE_ABSENT, including unknown and locked states, counts
            // as present.
            if (telEphonyservice.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
                //存在
                return "true";
            } else {
                //不存在
                return "false";
            }
        } catch (Exception e) {

            return "false";
        }

    }

    public String getGmtTimeZone()
    {
        String gmtTimeZone = "";
        try
        {
            // Current offset including daylight saving, divided by 3,600,000 with integer
            // truncation: +5:30 (19,800,000 ms) gives "5", and -3:30 gives "-3".
            return String.valueOf(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000);
        }
        catch (Exception e) {
        }
        return gmtTimeZone;
    }
    public String getLang() {
        String lang = "";
        try {
            // Upper-cases the configuration locale's language code, so "en" becomes "EN"; an
            // exception returns "".
            return mContext.getResources().getConfiguration().locale.getLanguage().toUpperCase();
        } catch (Exception e) {}
        return lang;
    }

    public String getKernelVersion(){
        String kernelVersion = "";
        // Below API 23 the version is parsed from /proc/version, and from API 23 on it comes from
        // the "os.version" system property.
        if (Build.VERSION.SDK_INT < 23) {
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream("/proc/version");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return kernelVersion;
            }
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream), 8 * 1024);
            String content = "";
            String info = "";
            try {
                while ((content = bufferedReader.readLine()) != null) {
                    info += content;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                try {
                    bufferedReader.close();
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                if (!"".equals(info)) {
                    // Keeps the text after "version " up to the next space: "Linux version
                    // 4.4.153-perf (build@host) ..." gives "4.4.153-perf"; with no space after it,
                    // substring throws, the error is caught and "" is returned.
                    final String keyword = "version ";
                    int index = info.indexOf(keyword);
                    info = info.substring(index + keyword.length());
                    index = info.indexOf(" ");
                    kernelVersion = info.substring(0, index);
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }else {
            kernelVersion = System.getProperty("os.version");
        }
        return kernelVersion;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public String getScreenPhysicSize() {

        try {
            double screen;

            // Uses the display's real pixel size with the physical dpi per axis: 1080x2340 at 400
            // dpi gives sqrt(2.7² + 5.85²) ≈ 6.44 inches.
            Point point = new Point();
            WindowManager systemService = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            if (systemService == null){
                return "unknown";
            }
            Display defaultDisplay = systemService.getDefaultDisplay();
            defaultDisplay.getRealSize(point);
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();

            screen = Math.sqrt(
                    Math.pow(point.x / metrics.xdpi, 2)
                            +Math.pow(point.y / metrics.ydpi, 2)
            );
            // The "#.00" pattern always prints two decimals and drops a leading zero, so 0.85
            // prints as ".85"; an exception or missing WindowManager gives "unknown".
            return new DecimalFormat("#.00").format(screen);
        } catch (Exception e) {
        }
        return "unknown";
    }

}
