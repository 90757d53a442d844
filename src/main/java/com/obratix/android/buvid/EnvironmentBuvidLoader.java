/*
 * Looks up the shared buvid file through BuvidReader, trying the file name environment.pub before
 * environment.
 */
package com.obratix.android.buvid;

/**
 * 读取公共区域的Buvid信息
 */

public class EnvironmentBuvidLoader {
    /**
     * read environment info
     */
    static BuvidInfo loadEnvironment() {
        return BuvidReader.readFirstAvailable("environment", "environment.pub");
    }
}
