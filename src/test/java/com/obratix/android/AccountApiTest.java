/*
 * Robolectric tests of AccountApi's blocking calls against the account server that
 * StandInAccounts.setUp prepares before each test. Tests that need an account register a fresh
 * phone number, then check the ObraTixAuth returned or the ObraTixExceptionCode thrown. A failure
 * carries the server's numeric code in mCode. Configuration calls are checked by their effect on
 * SdkConfig and on the files written to the app's files directory.
 */
package com.obratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.api.SdkConfig;
import com.obratix.android.model.RsaAuthInfo;
import com.obratix.android.utils.CountryCodes;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountApiTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = StandInAccounts.setUp();
    }

    @Test
    public void phoneAccountRegisteredWithTheSmsCodeLogsInWithItsPassword() throws Exception {
        String tel = StandInAccounts.newPhone();
        ObraTixAuth registered = StandInAccounts.registerPhone(context, tel, "secret-1");

        // A registered phone account's nickname is "nick" plus its number. mExpires must lie after
        // the server time that SdkConfig holds.
        ObraTixAuth auth = AccountApi.login(context, tel, "secret-1", "", "", null);

        assertEquals(registered.mMid, auth.mMid);
        assertEquals("nick" + tel, auth.mUName);
        assertTrue(auth.mActivate);
        assertTrue(Long.parseLong(auth.mExpires) > SdkConfig.getServerTime());
    }

    @Test
    public void wrongPasswordComesBackWithTheServersCodeAndTheKeyUsed() throws Exception {
        String tel = StandInAccounts.newPhone();
        StandInAccounts.registerPhone(context, tel, "secret-1");
        try {
            AccountApi.login(context, tel, "secret-2", "", "", null);
            fail();
        } catch (ObraTixExceptionCode e) {
            // 500002 is the server's code for this wrong password. newConfig also carries, under
            // RSA_AUTH_MRSA, the RsaAuthInfo the request used.
            assertEquals(500002, e.mCode);
            assertTrue(e.newConfig.get(ObraTixExceptionCode.RSA_AUTH_MRSA) instanceof RsaAuthInfo);
        }
    }

    @Test
    public void renewedTokenReplacesTheOldOne() throws Exception {
        String tel = StandInAccounts.newPhone();
        ObraTixAuth auth = StandInAccounts.registerPhone(context, tel, "secret-1");

        // Renewal keeps mMid but issues a new key. The new key passes checkAccessKey, and the old
        // one is then refused with -101.
        ObraTixAuth renewed = AccountApi.refreshLogin(context, auth.mAccessKey, null);

        assertEquals(auth.mMid, renewed.mMid);
        AccountApi.checkAccessKey(context, renewed.mAccessKey);
        try {
            AccountApi.checkAccessKey(context, auth.mAccessKey);
            fail();
        } catch (ObraTixExceptionCode e) {
            assertEquals(-101, e.mCode);
        }
    }

    @Test
    public void touristLoginGetsANewAccount() throws Exception {
        // With empty credentials the server creates a new account named "tourist" plus its mMid,
        // and its key passes checkAccessKey.
        ObraTixAuth tourist = AccountApi.loginWithCaptcha(context, "", "", "", null);

        assertTrue(Long.parseLong(tourist.mMid) > 0);
        assertEquals("tourist" + tourist.mMid, tourist.mUName);
        AccountApi.checkAccessKey(context, tourist.mAccessKey);
    }

    @Test
    public void configIsFetchedAppliedAndSaved() throws Exception {
        // Both replies are set on the server before initConfig runs. initConfig fetches both,
        // applies them to SdkConfig, and saves each to its own .ini file.
        StandInAccounts.post("/stand-in/config?api=config", "{\"config_https\":1,\"game_name\":\"Joined Game\"}");
        StandInAccounts.post("/stand-in/config?api=initConfig",
                "{\"switch\":{\"android_limit_request\":[]},\"relative_apps\":[\"com.example.joined\"]}");

        AccountApi.initConfig(context);

        assertEquals("Joined Game", SdkConfig.getInstance().gameName);
        assertEquals("[\"com.example.joined\"]", SdkConfig.getInstance().getRelativeApps());
        assertTrue(new File(context.getFilesDir(), "obratix-config.ini").exists());
        assertTrue(new File(context.getFilesDir(), "obratix-switch-config.ini").exists());
    }

    @Test
    public void deadFirstHostFailsOverToTheNext() throws Exception {
        // The first default host is marked dead on the server, so getRegions can only succeed
        // through a later host. The finally block revives it for later tests.
        String first = SdkConfig.getInstance().getDefaultHosts().getFirst();
        String host = android.net.Uri.parse(first).getHost();
        StandInAccounts.get("/stand-in/dead?host=" + host);
        try {
            // countryList is cleared first, so its first entry, with code 86, can only come from
            // this call.
            CountryCodes.countryList.clear();
            AccountApi.getRegions(context);
            assertEquals(86, CountryCodes.countryList.get(0).getCode());
        } finally {
            StandInAccounts.get("/stand-in/dead?host=" + host + "&on=0");
        }
    }
}
