/*
 * Reads the environment record, preferring the public file name over the inner one.
 */
package com.obratix.android.dc.buvid.file;

import com.obratix.android.buvid.BuvidInfo;

public class EnvironmentReader {
    static BuvidInfo readEnvironment() {
        return BuvidFileReader.read("environment", "environment.pub");
    }
}
