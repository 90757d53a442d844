/*
 * Immutable. id is stored but has no getter, so callers can read only the name and the int calling
 * code.
 */
package com.obratix.android.model;

/**
 * A country or region the phone number can belong to: the server's id, its name and calling code.
 */
public class CountryCode {

    private final int id;
    private final String name;
    private final int code;

    public CountryCode(int id, String name, int code) {
        this.id = id;
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }
}
