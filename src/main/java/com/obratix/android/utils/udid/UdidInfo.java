/*
 * A plain holder of one udid string that can be shallow-copied and rendered as a one-field JSON
 * object.
 */
package com.obratix.android.utils.udid;

public class UdidInfo implements Cloneable {

    public String udid;

    public UdidInfo copy() {
        try {
            return (UdidInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public String toJson() {
        // The value is concatenated without escaping, so a null udid is written as the quoted text
        // null.
        String info =
                "{"
                + "\"udid\" : \"" + udid + "\""
                + "}";
        return info;
    }

    /**
     * Delegates to copy, which calls Object.clone directly, so the two methods do not recurse.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
