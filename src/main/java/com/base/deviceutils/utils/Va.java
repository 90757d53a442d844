/*
 * Decides whether the app is running inside a dual-app or virtual-app environment using three
 * separate checks. The first looks for a known engine package name in the files directory path.
 * The second counts how many times the app's own package appears in the installed-packages list.
 * The third counts processes under the app's Linux user name that have a /data/data directory.
 * checkVirtual runs all three and combines them with OR. It returns a map with "1" or "0" under
 * VIRTUAL, and the matched process names as a string under VIRTUAL_PROC.
 */
package com.base.deviceutils.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Va {

    /**
     * Map key for the overall "1"/"0" verdict.
     */
    public static final String VIRTUAL = "virtual";

    /**
     * Map key for the process list, which is "[]" unless the uid check flagged the environment.
     */
    public static final String VIRTUAL_PROC = "virtual_proc";

    /**
     * 每个用户的UID范围
     */
    private static final int PER_USER_RANGE = 100000;

    /**
     * 执行ps命令
     */
    private static final String PS = "ps";

    /**
     * 不检测的进程
     */
    private static String EXEC[] = {"ps", "sh"};

    /**
     * 已知的双开引擎
     */
    private static String VA_PACKAGES[] = new String[]{
            "com.bly.dkplat",
            "com.by.chaos",
            "com.lbe.parallel",
            "com.excelliance.dualaid",
            "com.lody.virtual",
            "com.qihoo.magic"};


    /**
     * All three checks run before they are combined, so the process scan happens even when the
     * path check already matched.
     */
    public static Map<String,String> checkVirtual(Context context){
        boolean isPath = path(context);
        boolean isPkg = packages(context);
        Pair<Boolean, List<String>> pairVirtualProc = uid(context);
        Map<String,String> map = new HashMap<>();
        boolean isVirtual=isPath||isPkg||pairVirtualProc.first;
        map.put(VIRTUAL,isVirtual ? "1" : "0");
        // Arrays.deepToString on the string array gives text such as "[com.a, com.b]".
        map.put(VIRTUAL_PROC , Arrays.deepToString(pairVirtualProc.second.toArray()));
        return map;
    }


    /**
     * 根据当前路径识别
     */
    private static boolean path(Context context) {
        String filesDir = context.getFilesDir().getPath();
        for (String virtual : VA_PACKAGES) {
            // This is a substring match, so the engine package can appear anywhere in the path,
            // for example as a parent directory of the app's own data.
            if (filesDir.contains(virtual)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检测系统包安装列表
     */
    private static boolean packages(Context context) {
        try {
            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            if (null == packageManager) {
                return false;
            }
            int count = 0;
            List<PackageInfo> packages = packageManager.getInstalledPackages(0);
            for (PackageInfo pi : packages) {
                if (packageName.equals(pi.packageName)) {
                    count++;
                }
            }
            // A normal install lists the package once, so two or more entries with the same name
            // are read as a cloned copy. Any exception makes the check report false.
            return count > 1;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Builds the user name in the form ps prints it. For example, uid 1010057 gives u = 10 and a =
     * 57, so the result is "u10_a57". A uid below 10000 within its user gives a negative a.
     */
    private static String uid() {
        int uid = android.os.Process.myUid();
        int u = uid / PER_USER_RANGE;
        int a = uid % PER_USER_RANGE - 10000;
        return "u" + u + "_a" + a;
    }


    /**
     * 根据userId判别
     */
    private static Pair<Boolean, List<String>> uid(Context context) {
        List<String> activePro = new ArrayList<>();
        int exists = 0;
        String uid = uid();
        String result = null;
        try {
            result = Bridge.execByRuntime(PS);
            // A null or empty result skips the scan, leaving exists at 0 and the verdict false.
            if (!TextUtils.isEmpty(result)) {
                String[] appProcesses = result.split("\n");
                for (String proStr : appProcesses) {
                    // The user name must match a whole whitespace-separated field, so "u0_a5" does
                    // not match lines for "u0_a57".
                    if (Arrays.asList(proStr.trim().split("\\s+")).contains(uid)) {
                        // The process name is taken as the text after the last space. When a line
                        // has no space, lastIndexOf returns -1, and Math.max turns that into 0 so
                        // the whole line is used.
                        String process = proStr.substring(Math.max(0, proStr.lastIndexOf(" "))).trim();
                        // The ps and sh entries are skipped so that the listing command's own
                        // processes are not counted.
                        if (Arrays.asList(EXEC).contains(process)) {
                            continue;
                        }
                        activePro.add(process);
                        try {
                            File file = new File("/data/data/" + process);
                            if (file.exists()) {
                                exists++;
                            }
                        } catch (Exception e2) {
                        }
                    }
                }
            }
        } catch (Exception e1) {
        }
        // More than one process under the same user with a data directory counts as virtual. The
        // names are returned only in that case; otherwise an empty list is returned.
        boolean isVirtual = exists > 1;
        return new Pair<>(isVirtual, isVirtual ? activePro : new ArrayList<String>());
    }
}
