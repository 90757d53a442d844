package com.obratix.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.obratix.android.AuthStorage;
import com.obratix.android.StandInAccounts;
import com.obratix.android.utils.CacheFileUtils;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = StandInAccounts.setUp();
    }

    @Test
    public void reportManagerActivatesTheDeviceAndKeepsTheMark() throws Exception {
        int before = StandInAccounts.get("/stand-in/received?kind=activate").getJSONArray("received").length();
        String reports = "/stand-in/received?kind=collect&actionname=activate";
        int reported = StandInAccounts.get(reports).getJSONArray("received").length();

        ReportManager.init(context);
        StandInAccounts.await(() -> !CacheFileUtils.readCache(context, "collectApi_activate").isEmpty());

        assertEquals("activate", CacheFileUtils.readCache(context, "collectApi_activate"));
        JSONArray received = StandInAccounts.get("/stand-in/received?kind=activate").getJSONArray("received");
        assertEquals(before + 1, received.length());
        assertEquals(StandInAccounts.APP_ID, received.getJSONObject(before).getString("app_id"));
        StandInAccounts.await(() -> count(reports) > reported);
        assertEquals("0", StandInAccounts.get(reports).getJSONArray("received").getJSONObject(reported).getString("code"));
    }

    private static int count(String path) {
        try {
            return StandInAccounts.get(path).getJSONArray("received").length();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void createRoleReporterRecordsTheRoleOfTheLoggedInAccount() throws Exception {
        String tel = StandInAccounts.newPhone();
        ObraTixAuth auth = StandInAccounts.registerPhone(context, tel, "secret-1");
        AuthStorage.saveAuth(com.obratix.android.AccountApi.login(context, tel, "secret-1", "", "", null), tel, "secret-1");
        SdkConfig.getInstance().parseSwitchConfig(
                "{\"switch\":{\"config_activate_interval_time\":20,\"android_limit_request\":[]}}", null);
        try {
            CreateRoleReporter reporter = new CreateRoleReporter(context, "knight", "r-7", auth.mMid);
            reporter.start();
            reporter.join(10000);
            assertFalse(reporter.isAlive());
        } finally {
            SdkConfig.getInstance().parseSwitchConfig("{\"switch\":{\"android_limit_request\":[]}}", null);
        }

        JSONArray roles = StandInAccounts.get("/stand-in/account?uid=" + auth.mMid).getJSONArray("roles");
        assertEquals("1:knight:r-7", roles.getString(0));
        assertEquals("create_role", CacheFileUtils.readCache(context, "collectApi_create_role"));
    }
}
