/*
 * A lazily created singleton that caches whether the Xposed installer package is installed and
 * what its version name is. ValidateEnvironment must be called with a Context first; until then
 * the flag is false and the name is null. isXposedActive just delegates to
 * XposeUtils.isModuleActive.
 */
package com.base.deviceutils.utils;

import android.content.Context;
import android.text.TextUtils;

public class XposeActivityUtil {
    // 是否安装
    private boolean mIsXposedInstall;
    // 版本名称
    private String mXposedVersionName;

    /**
     * Marked volatile so that double-checked locking in getInstance never hands out a partly
     * constructed instance to another thread.
     */
    private static volatile XposeActivityUtil mInstance = null;

    private XposeActivityUtil() {
    }

    public static XposeActivityUtil getInstance() {
        if (mInstance == null) {
            synchronized (XposeActivityUtil.class) {
                if (mInstance == null) {
                    mInstance = new XposeActivityUtil();
                }
            }
        }
        return mInstance;
    }

    /**
     * The package counts as installed only when its version name is non-empty. An installed
     * package whose versionName is null or empty is therefore treated as absent. A later call
     * overwrites values set through the setters.
     */
    public void ValidateEnvironment(Context context) {
        // 获取版本名称
        mXposedVersionName = XposeUtils.getAppVersionName(context, XposeUtils.PACKAGE_NAME_XPOSED);
        // 版本名称为空不存在
        mIsXposedInstall = !TextUtils.isEmpty(getmXposedVersionName());
    }

    /**
     *
     * @return 是否激活
     */
    public boolean isXposedActive() {
        return XposeUtils.isModuleActive();
    }

    /**
     *
     * @return 是否安装
     */
    public boolean ismIsXposedInstall() {
        return mIsXposedInstall;
    }

    public void setmIsXposedInstall(boolean mIsXposedInstall) {
        this.mIsXposedInstall = mIsXposedInstall;
    }

    public String getmXposedVersionName() {
        return mXposedVersionName;
    }

    public void setmXposedVersionName(String mXposedVersionName) {
        this.mXposedVersionName = mXposedVersionName;
    }
}
