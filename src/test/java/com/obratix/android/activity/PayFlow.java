/*
 * Runs the SDK's pay call from a test and walks the screens it opens. The constructor takes the
 * host activity from ScreenCall, sets up accounts through StandInAccounts and removes any saved
 * guest. login or loginTourist then makes the uid that pay hands to ActivityBridge.prePay on a new
 * thread. While that call blocks, next and started take each screen it starts from Robolectric's
 * queue and build it, and await runs the main looper meanwhile. result waits for the same
 * FutureTask and parses its string as JSON, so the order is: construct, log in, pay, walk the
 * screens, then result.
 */
package com.obratix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obratix.android.AccountApi;
import com.obratix.android.AuthStorage;
import com.obratix.android.ScreenCall;
import com.obratix.android.StandInAccounts;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.helper.ActivityBridge;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.TouristUserStore;

import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A game's pay call as ObraTix.pay makes it (ActivityBridge.prePay on a worker thread) against the
 * stand-in server, with the screens it starts built by the test and the main looper run while it waits.
 */
final class PayFlow {
    /** an adult's id card (born 1990) and a minor's (born 2015) */
    static final String ADULT_ID = "110101199003071233", MINOR_ID = "11010120150307123X";

    final Activity host;
    final Context context;
    /**
     * Set only by pay; calling result before pay throws a NullPointerException when call::isDone
     * is evaluated.
     */
    private FutureTask<String> call;

    PayFlow() throws Exception {
        host = ScreenCall.host();
        context = StandInAccounts.setUp();
        // Each flow starts with no saved guest; loginTourist is the only method here that stores
        // one.
        new TouristUserStore(context).clearTouristUser();
    }

    /** A logged-in account with the real name of idCard ("" for none); its uid. */
    long login(String idCard) throws Exception {
        // A new number on every call gives each login its own account.
        String tel = StandInAccounts.newPhone();
        StandInAccounts.registerPhone(context, tel, "secret-1");
        ObraTixAuth auth = AccountApi.login(context, tel, "secret-1", "", "", null);
        AuthStorage.saveAuth(auth, tel, "secret-1");
        // With an empty idCard the real-name step is skipped and the account stays unverified,
        // which is how tests reach the real-name gate.
        if (!idCard.isEmpty()) {
            AccountApi.verifyRealName(context, auth.mMid, "Li Lei", idCard, null);
        }
        // mMid must be a decimal string; anything else throws NumberFormatException.
        return Long.parseLong(auth.mMid);
    }

    /** A logged-in guest account; its uid. */
    long loginTourist() throws Exception {
        ObraTixAuth auth = AccountApi.loginWithCaptcha(context, "", "", "", null);
        TouristUserParceable tourist = new TouristUserParceable();
        tourist.uid_long = Long.parseLong(auth.mMid);
        tourist.access_token = auth.mAccessKey;
        // mExpires is parsed the same way, so a non-numeric expiry fails here.
        tourist.expire_in = Long.parseLong(auth.mExpires);
        tourist.is_login = true;
        new TouristUserStore(context).saveTourist(tourist);
        return tourist.uid_long;
    }

    /** ObraTix.pay(uid, zone, role, ...) with out_trade_no and money 600. */
    void pay(final long uid, final String outTradeNo) {
        // The FutureTask keeps prePay's string answer, or the exception it throws, until result
        // asks for it.
        call = new FutureTask<>(() -> new ActivityBridge(host).prePay(uid, "zone-1", "role-1", "desc", 600, 60,
                outTradeNo, "gems", "", "", "", "sign-1", ""));
        // A separate thread keeps the test thread free to run the main looper, which the started
        // screens need in order to move on.
        new Thread(call).start();
    }

    /** pay(uid, outTradeNo), then the prepay screen and the payment screen it starts; the payment screen. */
    PaymentActivity toPayment(long uid, String outTradeNo) throws Exception {
        pay(uid, outTradeNo);
        next(PrePayActivity.class);
        return next(PaymentActivity.class);
    }

    /** The next screen the call starts (a cls), built. */
    <T extends Activity> T next(Class<T> cls) throws Exception {
        Intent intent = started();
        // Fails with both class names if a different screen was started, for example the guest
        // gate instead of the prepay screen.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    Intent started() throws Exception {
        final Intent[] intent = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call takes one started
        // screen. The one-element array lets the lambda pass that intent out.
        await(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** Runs the main looper (its clock too, for delayed posts) until done holds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // A 20-second limit on the wall clock, not the looper's clock.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The sleep gives the worker thread time. idleFor then moves the looper clock 100 ms,
            // so a post delayed by 1 s runs after about ten rounds.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The call's answer. */
    JSONObject result() throws Exception {
        await(call::isDone);
        // After isDone the get returns at once, and the one-second bound is only a guard. If
        // prePay threw, the exception comes out here wrapped in an ExecutionException.
        return new JSONObject(call.get(1, TimeUnit.SECONDS));
    }
}
