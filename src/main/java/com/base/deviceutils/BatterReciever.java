/*
 * Receives battery broadcasts and keeps the last health, level and temperature in static fields,
 * which are "" until the first broadcast. On every broadcast it forwards those values plus
 * voltage, technology and scale to BaseDevice.setBatterInfo.
 */
package com.base.deviceutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Keeps the battery facts current: BaseDevice.init registers it for ACTION_BATTERY_CHANGED (a
 * sticky broadcast, so the last state arrives at once). Values are the broadcast's raw numbers as
 * text: level out of max (scale), temperature in tenths of a degree, voltage in mV, state = the
 * BatteryManager health code.
 */
public class BatterReciever extends BroadcastReceiver {

    public static String batteryTemp = "";
    public static String batteryLevel = "";
    public static String batteryHealth = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ignores every action other than battery-changed, so a registration that also delivers
        // other actions changes nothing.
        if (intent == null || !Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            return;
        }
        batteryHealth = String.valueOf(intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN));
        // A missing extra shows as "-1". The level is raw: level 45 with scale 100 means 45
        // percent, and with scale 200 it would mean 22.5 percent.
        batteryLevel = String.valueOf(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1));
        batteryTemp = String.valueOf(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1));
        String volt = String.valueOf(intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1));
        // Technology is the only string extra and may be absent, hence the "" fallback on the next
        // call.
        String type = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
        String max = String.valueOf(intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1));
        BaseDevice.setBatterInfo(batteryHealth, batteryLevel, batteryTemp, volt, type == null ? "" : type, max);
    }
}
