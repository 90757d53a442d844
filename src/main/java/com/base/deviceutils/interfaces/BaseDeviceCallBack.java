/*
 * Abstract callback that carries an int tag fixed at construction. Subclasses receive either
 * success with a result map or error with a code and a message.
 */
package com.base.deviceutils.interfaces;

import java.util.Map;

/**
 * Receives the result of BaseDevice.getDeviceInfoAsync. The tag routes results: a callback
 * registered under a tag replaces the earlier one with the same tag.
 */
public abstract class BaseDeviceCallBack {

    private final int tag;

    public BaseDeviceCallBack(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }

    /**
     * code is "C0000"; info maps each requested key to its value ("unknown" when none was found).
     */
    public abstract void success(String code, Map<String, String> info);

    public abstract void error(String code, String msg);
}
