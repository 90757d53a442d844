/*
 * Builds the device-fact maps for risk-control reports in two stages that share two static fields.
 * init creates the DeviceUtilIm and stores a snapshot map. getBsGameDeviceInfo copies that
 * snapshot, adds the caller's ids and action tag, and takes readings at call time. Each stage
 * wraps its getters in one try, so a failure keeps whatever was gathered before it.
 */
package com.base.deviceutils;

import android.content.Context;

import com.base.deviceutils.helper.DeviceUtilIm;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Device facts for risk control, in their raw (getBs*) form. init collects the facts that do not
 * change while the app runs into bsGameMap (BaseDevice keeps its "bat_level" current);
 * getBsGameDeviceInfo adds the ids and the live readings for one action.
 */
public class BaseDeviceGame {

    public static Map<String, String> bsGameMap;
    private static DeviceUtilIm deviceUtilIm;
    private static String sdkVer = "";

    public static void init(Context context, String ver, String userId, String appId, String buvid, String udid) {
        deviceUtilIm = new DeviceUtilIm(context);
        // Null becomes "" so sdk_ver is never null in a report.
        sdkVer = ver == null ? "" : ver;
        Map<String, String> map = new HashMap<>();
        // One try covers every key, so a throw from any getter skips all later keys. For example,
        // a failure in getBsSensors leaves only the cpu, camera, storage and memory entries.
        try {
            map.put("cpu_count", String.valueOf(deviceUtilIm.getBsCpuCount()));
            map.put("cpu_model", deviceUtilIm.getBsCPUInfo("cpuModel"));
            map.put("cpu_vendor", deviceUtilIm.getBsCPUInfo("cpuVendor"));
            map.put("cam_cnt", String.valueOf(deviceUtilIm.getBsCamcnt()));
            map.put("total_rom", String.valueOf(deviceUtilIm.getBsTotalStorage()));
            map.put("total_ram", String.valueOf(deviceUtilIm.getBsTotalMemory()));
            map.put("sensor", deviceUtilIm.getBsSensors());
            map.put("is_root", String.valueOf(deviceUtilIm.getBsIsRoot()));
            map.put("is_emu", deviceUtilIm.getBsEmu());
            map.put("xposed", deviceUtilIm.getXpose());
            map.put("substrate", deviceUtilIm.getMaps());
            // Wrapped in JSONObject and serialised again, so these two entries hold JSON object
            // text.
            map.put("prop", new JSONObject(deviceUtilIm.getProp()).toString());
            map.put("build", new JSONObject(deviceUtilIm.getBuild()).toString());
            map.put("process", deviceUtilIm.getProcessName());
            map.put("screen", deviceUtilIm.getScreenDensityInfo());
        } catch (Exception e) {
            DeviceLog.printStackTrace(e);
        }
        // Replaced as a whole on each init. When a getter failed, the partial map is still stored.
        bsGameMap = map;
    }

    /**
     * Empty until init has run.
     */
    public static Map<String, Object> getBsGameDeviceInfo(String tag, String userId, String appId, String buvid, String udid) {
        Map<String, Object> info = new HashMap<>();
        if (bsGameMap == null || deviceUtilIm == null) {
            return info;
        }
        // The snapshot is copied into a new map, so a caller can change the result without
        // touching bsGameMap.
        info.putAll(bsGameMap);
        info.put("action", tag);
        info.put("uid", userId);
        info.put("app_id", appId);
        info.put("buvid", buvid);
        info.put("udid", udid);
        info.put("sdk_ver", sdkVer);
        // Live readings. As in init, the first failure drops the readings after it, but the ids
        // above stay.
        try {
            info.put("ts", deviceUtilIm.getBsSysTime());
            info.put("boot_time", deviceUtilIm.getBsBoot());
            info.put("cpu_freq", deviceUtilIm.getBsCpuFreq());
            info.put("brightness", deviceUtilIm.getBsBrightness());
            info.put("net", deviceUtilIm.getBsNetworkType());
            info.put("sim", deviceUtilIm.getBsSimState());
            info.put("interfaces", deviceUtilIm.getNet());
            info.put("time_zone", deviceUtilIm.getGmtTimeZone());
        } catch (Exception e) {
            DeviceLog.printStackTrace(e);
        }
        return info;
    }
}
