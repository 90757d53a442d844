/*
 * Immutable pair of strategy type and value; needInit decides from the value alone and does not
 * read type.
 */
package com.bilibili.baseconnect;

import android.text.TextUtils;

/**
 * One entry of the remote tracking strategy ({type, value}): value lists, comma-separated, the SDK
 * versions for which the tracker must not be started.
 */
public class StrategyInfo {

    public final String type;
    public final String value;

    public StrategyInfo(String type, String value) {
        this.type = type;
        this.value = value;
    }

    public boolean needInit(String sdkVer) {
        // A missing value or version means start. Entries are trimmed and compared exactly: value
        // "1.2, 1.3" with sdkVer "1.3" gives false, while "1.3.0" gives true.
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(sdkVer)) {
            return true;
        }
        for (String version : value.split(",")) {
            if (TextUtils.equals(version.trim(), sdkVer)) {
                return false;
            }
        }
        return true;
    }
}
