/*
 * Reads and writes the udid record through UdidReader and UdidWriter, always with "env" as the
 * app-directory file name and "env.pub" as the shared file name.
 */
package com.obratix.android.utils.udid;

import android.content.Context;

public class EnvUdidStore {

    static UdidInfo readEnvUdid(Context context) {
        return UdidReader.readUdid("env", "env.pub", context);
    }

    static void writeEnvUdid(Context context, UdidInfo udidInfo) {
        UdidWriter.saveUdid(udidInfo, "env", "env.pub", context);
    }

}
