/*
 * Serializable wrapper around one HashMap, so each username holds a single password and a later
 * put replaces the earlier one.
 */
package com.obratix.android.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Remembered username -> password pairs (kept by UsernameListStore).
 */
public class UNamePwdMap implements Serializable {

    private static final long serialVersionUID = 1L;

    public Map<String, String> mUNamepwdMap = new HashMap<String, String>();
}
