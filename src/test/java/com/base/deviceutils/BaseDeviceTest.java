/*
 * Robolectric tests of BaseDevice's asynchronous device-info lookup. Each test asks
 * getDeviceInfoAsync for some keys through a Result callback, then checks the code and values it
 * received. init runs before every test and gives the singleton the application, an SDK version
 * and a udid. Result.fetch blocks until the callback sets a code, idling the main looper so that
 * results posted there are delivered.
 */
package com.base.deviceutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;

import com.base.deviceutils.interfaces.BaseDeviceCallBack;
import com.obratix.android.buvid.BuvidStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BaseDeviceTest {

    private Application app;

    @Before
    public void init() {
        app = RuntimeEnvironment.getApplication();
        // Runs before each test, so every lookup sees this application and the udid "udid-test"
        // that keysResolveToTheDevicesValues expects.
        BaseDevice.getInstance().init(app, "9.9.9", "udid-test");
    }

    @Test
    public void keysResolveToTheDevicesValues() {
        // C0000 is the code this test expects from a successful lookup. Each key must map to the
        // matching android.os.Build value.
        Result r = Result.fetch(11, "brand", "model", "sys_ver");
        assertEquals("C0000", r.code);
        assertEquals(Build.BRAND, r.info.get("brand"));
        assertEquals(Build.MODEL, r.info.get("model"));
        assertEquals(Build.VERSION.RELEASE, r.info.get("sys_ver"));
        // a result of several keys carries init's sdk version and udid
        assertEquals("udid-test", r.info.get("udid"));
    }

    @Test
    public void nullKeyListIsAnError() {
        Result r = new Result(12);
        // The cast makes the varargs call pass null itself rather than an array holding one null.
        // There is no fetch wait here, so the error must reach the callback during this call, with
        // C0001 as its code and info left null.
        BaseDevice.getInstance().getDeviceInfoAsync(r, (String[]) null);
        assertEquals("C0001", r.code);
        assertNull(r.info);
    }

    @Test
    public void cachedValueIsReadBack() {
        // A value saved under "lang" through BuvidStorage is what a later lookup of that key
        // returns.
        BuvidStorage.saveValue(app, "lang", "XX");
        assertEquals("XX", Result.fetch(13, "lang").info.get("lang"));
    }

    @Test
    public void batteryBroadcastKeepsBatteryFactsCurrent() {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 42);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        battery.putExtra(BatteryManager.EXTRA_TEMPERATURE, 315);
        // The intent is sticky, and the main looper is idled, so the battery-change broadcast has
        // been delivered before the lookup runs. The test then expects the level 42 and the raw
        // temperature 315 unchanged, and bat_max to equal EXTRA_SCALE, 100.
        app.sendStickyBroadcast(battery);
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, String> info = Result.fetch(14, "brand", "bat_level", "bat_temp").info;
        assertEquals("42", info.get("bat_level"));
        assertEquals("315", info.get("bat_temp"));
        assertEquals("100", info.get("bat_max"));
    }

    /** Records what a callback receives; fetch waits for it, running the main looper that delivers results. */
    static final class Result extends BaseDeviceCallBack {
        /**
         * volatile because the callback may run on a thread other than the one polling in fetch.
         */
        volatile String code;
        volatile Map<String, String> info;

        Result(int tag) {
            super(tag);
        }

        /**
         * Waits at most 20 seconds, idling the main looper and sleeping 20 ms per round. On
         * timeout it returns with code still null, so the caller's assertions fail instead of the
         * test hanging.
         */
        static Result fetch(int tag, String... keys) {
            Result r = new Result(tag);
            BaseDevice.getInstance().getDeviceInfoAsync(r, keys);
            long end = System.currentTimeMillis() + 20000;
            while (r.code == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            return r;
        }

        @Override
        public void success(String code, Map<String, String> info) {
            this.info = info;
            this.code = code;
        }

        @Override
        public void error(String code, String msg) {
            // info stays null on error, which nullKeyListIsAnError checks.
            this.code = code;
        }
    }
}
