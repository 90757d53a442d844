/*
 * Static helpers for gathering device facts: a permission check through whichever ContextCompat is
 * on the classpath, camera size sorting and formatting, mapping an operator string to a carrier
 * code, IPv4 formatting, file-mode and duplicate-package checks, a memory-map scan and a public-IP
 * lookup. The methods are independent except operatorToCarrier, which reads sCarrierMap, falls
 * back to getJsonFromAssets and getCarrierFromJsonObject, and writes what it finds back into the
 * map. Methods doing I/O, reflection or parsing catch failures and return a fallback.
 */
package com.base.deviceutils.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.hardware.Camera;
import android.os.Build;
import android.text.TextUtils;

import com.base.deviceutils.DeviceLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class DeviceHelper {

    /**
     * Seed entries map operator strings to carrier codes "1" to "5". operatorToCarrier adds
     * entries at run time, so the map also acts as a cache that lives as long as the class.
     */
    private static final Map<String, String> sCarrierMap = new HashMap<String, String>() {
        {
            put("46000", "1");
            put("46002", "1");
            put("46007", "1");
            put("46008", "1");
            put("46001", "2");
            put("46006", "2");
            put("46009", "2");
            put("46003", "3");
            put("46005", "3");
            put("46011", "3");
            put("46004", "4");
            put("46020", "5");
        }
    };

    /**
     * Loads ContextCompat by reflection, trying the support library first and AndroidX second, so
     * neither is a compile-time dependency. When neither class exists or the reflective call
     * throws, the result is true, so a permission that cannot be checked counts as granted.
     */
    public static boolean checkHasPermission(Context context, String permission) {
        try {
            Class<?> contextCompat = null;
            try {
                contextCompat = Class.forName("android.support.v4.content.ContextCompat");
            } catch (Exception ignored) {

            }
            if (contextCompat == null) {
                try {
                    contextCompat = Class.forName("androidx.core.content.ContextCompat");
                } catch (Exception ignored) {

                }
            }
            if (contextCompat == null) {
                return true;
            }

            Method checkSelfPermission =
                    contextCompat.getMethod("checkSelfPermission", Context.class, String.class);
            // A null receiver works here because checkSelfPermission is static.
            int result =
                    (int) checkSelfPermission.invoke(null, context, permission);
            if (result == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            DeviceLog.printStackTrace(e);
        }
        return true;
    }


    /**
     * Sorts the caller's list in place, widest first, and returns the index of the first size
     * narrower than svalue, or 0 (the widest) when none is narrower. Example: widths 640, 1920 and
     * 1280 with svalue 1300 sort to 1920, 1280, 640 and give 1.
     */
    static int restSize(List<Camera.Size> camera, int svalue) {
        Collections.sort(camera, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size o1, Camera.Size o2) {
                if (o1.width > o2.width) {
                    return -1;
                } else if (o1.width == o2.width) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        for (int i = 0; i < camera.size(); i++) {
            if (camera.get(i).width < svalue) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Joins the sizes as width x height pairs separated by commas, for example
     * "1920x1080,1280x720"; an empty input gives "".
     */
    public static String cameraSizeToSting(Iterable<Camera.Size> sizes) {
        StringBuilder builder = new StringBuilder();
        for (Camera.Size size : sizes) {
            if (builder.length() != 0) {
                builder.append(",");
            }
            builder.append(size.width).append('x').append(size.height);
        }
        return builder.toString();
    }

    static String camera2SizeToString(android.util.Size[] sizes) {
        StringBuilder builder = new StringBuilder();
        // android.util.Size exists only from API 21, so older devices skip the loop and get "".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (android.util.Size size : sizes) {
                if (builder.length() != 0) {
                    builder.append(",");
                }
                builder.append(size.getWidth()).append('x').append(size.getHeight());
            }
        }
        return builder.toString();
    }

    /**
     * Tries, in order: an empty operator returns defaultVal, then the cached map, then a lookup by
     * operator key in the asset sa_mcc_mnc_mini.json. Any exception, including malformed JSON,
     * returns defaultVal.
     */
    static String operatorToCarrier(Context context, String operator, String defaultVal) {
        try {
            if (TextUtils.isEmpty(operator)) {
                return defaultVal;
            }
            if (sCarrierMap.containsKey(operator)) {
                return sCarrierMap.get(operator);
            }
            String globalJson = getJsonFromAssets("sa_mcc_mnc_mini.json", context);
            // A missing or unreadable asset gives "", and defaultVal is then cached for this
            // operator so later calls skip the read. A key absent from a readable asset is not
            // cached, so that case rereads the file on every call.
            if (TextUtils.isEmpty(globalJson)) {
                sCarrierMap.put(operator, defaultVal);
                return defaultVal;
            } else {
                JSONObject jsonObject = new JSONObject(globalJson);
                String carrier = getCarrierFromJsonObject(jsonObject, operator);
                if (TextUtils.isEmpty(carrier)) {
                    return defaultVal;
                } else {
                    sCarrierMap.put(operator, carrier);
                    return carrier;
                }
            }
        } catch (Exception ex) {
            DeviceLog.printStackTrace(ex);
            return defaultVal;
        }
    }

    /**
     * Concatenates the lines with no separator. On an IOException it returns whatever was read so
     * far, often "", and the reader is closed in finally either way.
     */
    private static String getJsonFromAssets(String fileName, Context context) {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            AssetManager manager = context.getAssets();
            reader = new BufferedReader(new InputStreamReader(manager.open(fileName)));
            String mReadLine;
            while ((mReadLine = reader.readLine()) != null) {
                builder.append(mReadLine);
            }
        } catch (IOException exception) {
            DeviceLog.printStackTrace(exception);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException exception) {
                    DeviceLog.printStackTrace(exception);
                }
            }
        }
        return builder.toString();
    }

    private static String getCarrierFromJsonObject(JSONObject object, String operator) {
        if (object == null || TextUtils.isEmpty(operator)) {
            return null;
        }
        // optString yields "" for an absent key, which operatorToCarrier treats as not found.
        return object.optString(operator);
    }

    /**
     * The lowest byte becomes the first octet, and masking each shifted value with 0xFF drops sign
     * extension for negative ints. Example: 0x0100A8C0 gives 192.168.0.1.
     */
    public static String intIP2StringIP(int ip) {
        return (ip & 0xFF)
                + "."
                + ((ip >> 8) & 0xFF)
                + "."
                + ((ip >> 16) & 0xFF)
                + "."
                + (ip >> 24 & 0xFF);
    }

    /**
     * Runs "ls -l" on the path and inspects only the first line of output. A first line shorter
     * than 4 characters, no output at all, or an IOException gives false.
     */
    public static boolean isCanExecute(String path) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("ls -l " + path);
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            String str = br.readLine();
            if (str != null && str.length() >= 4) {
                // In a mode string such as "-rwsr-xr-x", index 3 is the owner execute slot; 's'
                // means setuid with execute, so both 's' and 'x' count.
                char flag = str.charAt(3);
                if (flag == 's' || flag == 'x') {
                    return true;
                }
            }
        } catch (IOException e) {
            return false;
        } finally {
            if (process != null)
                process.destroy();
        }
        return false;
    }

    /**
     * Whether more than one installed package has this app's package name.
     */
    public static boolean checkPkg(Context context) {
        // A null context returns false before any lookup, and any exception from the package query
        // also returns false.
        try {
            if (context == null)
                return false;
            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
            int count = 0;
            for (PackageInfo info : packageInfos) {
                if (packageName.equals(info.packageName)) {
                    count++;
                }
            }
            if (count > 1) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Scans /proc/self/maps for keyword entries.
     */
    public static boolean check() {
        BufferedReader reader = null;
        try {
            // Each line of /proc/self/maps describes one memory mapping of the current process.
            // Any exception while reading returns false, and the reader is closed in finally.
            reader = new BufferedReader(new FileReader("/proc/self/maps"));

            String line;
            Set<String> keywords = null;
            while ((line = reader.readLine()) != null) {
                for (String keyword : keywords) {
                    if (line.contains(keyword)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return false;

    }

    /**
     * Same ls -l check as isCanExecute, but the output is decoded with the platform default
     * charset explicitly.
     */
    public static boolean isExecutable(String path) {

        Process process = null;
        try {
            process = Runtime.getRuntime().exec("ls -l " + path);
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    process.getInputStream(), Charset.defaultCharset()));
            String str = br.readLine();
            if (str != null && str.length() >= 4) {
                char flag = str.charAt(3);
                if (flag == 's' || flag == 'x') {
                    return true;
                }
            }
        } catch (IOException e) {
            return false;
        } finally {
            if (process != null)
                process.destroy();
        }
        return false;

    }

    /**
     * Makes a blocking HTTPS GET to ifconfig.co/json with 2-second connect and read timeouts.
     * Returns the "ip" field, or "" when the status is not 200 or any step throws, since the
     * exception is swallowed.
     */
    public static String getNetIp() {
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        BufferedReader br = null;
        StringBuilder resultBuffer = new StringBuilder();
        String result =  "";

        URL url;
        try {
            url = new URL("https://ifconfig.co/json");
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(2 * 1000);
            conn.setReadTimeout(2 * 1000);

            if (conn.getResponseCode() == 200) {
                inputStream = conn.getInputStream();

                br = new BufferedReader(new InputStreamReader(inputStream,
                        "utf-8"));
                String temp = null;
                while ((temp = br.readLine()) != null) {
                    resultBuffer.append(temp + "\n");
                    temp = null;
                }
                inputStream.close();
                // getString throws when "ip" is absent; that lands in the empty catch and leaves
                // result as "".
                result = new org.json.JSONObject(resultBuffer.toString()).getString("ip");
            }

        } catch (Exception e) {

        }
        return result;

    }
}
