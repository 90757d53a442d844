/*
 * Looks up an installed package by scanning the full getInstalledPackages list for an exact name
 * match and returns its versionName. It returns "" when no entry matches. isModuleActive returns a
 * constant false.
 */
package com.base.deviceutils.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class XposeUtils {
    
    public static final String PACKAGE_NAME_XPOSED = "de.robv.android.xposed.installer";

    /**
     * 获取已安装应用的版本名称
     *
     * @param packageName 包名
     * @return 版本名称，未安装时为空字符串
     */
    public static String getAppVersionName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
        for (PackageInfo packageInfo : installedPackages) {
            if (packageInfo.packageName.equals(packageName)) {
                // This can return null if the package declares no version name, which callers
                // treat the same as "".
                return packageInfo.versionName ;
            }
        }
        return "";
    }

    /**
     * 检测模块是否激活
     * @return 模块是否激活
     */
    public static boolean isModuleActive() {
        return false; // 默认返回false
    }
}
