package com.obratix.android.dc.buvid.file;

public class EnvironmentReader {
    static CurrentUser readEnvironment() {
        // Passes the inner name "environment" and the outer name "environment.pub" to
        // BuvidFileReader.read.
        return BuvidFileReader.read("environment", "environment.pub");
    }
}
