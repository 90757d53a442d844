package com.obratix.android.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obratix.android.activity.CaptchaWebActivity;
import com.obratix.android.activity.ExitActivity;
import com.obratix.android.activity.LoadingActivity;
import com.obratix.android.activity.Login_RegActivity;
import com.obratix.android.activity.NoticeActivity;
import com.obratix.android.activity.PaymentActivity;
import com.obratix.android.activity.PrePayActivity;
import com.obratix.android.activity.TouristActivity;
import com.obratix.android.activity.WebActivity;
import com.obratix.android.activity.WelcomeActivity;
import com.obratix.android.model.SdkConfig;
import com.obratix.android.utils.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Opens the SDK's screens for the host-facing calls. A call runs on a worker thread: it starts its
 * screen with a call id of its own (extra "CallingPid") and blocks until a screen of that call
 * puts its JSON answer into results under the id and wakes the id's lock in pidLocks. A screen may
 * hand the id on to the next screen (startActivityWithPid); when the last screen of a call ends
 * without an answer, the call returns null.
 */
public class ActivityBridge {

    public static final Map<Integer, String> results = new ConcurrentHashMap<Integer, String>();
    /** one lock object per call, made for it alone */
    public static final Map<Integer, Integer> pidLocks = new ConcurrentHashMap<Integer, Integer>();
    /** screens of a call that are open; 0 once the last one has ended */
    private static final Map<Integer, Integer> openScreens = new ConcurrentHashMap<Integer, Integer>();
    private static final AtomicInteger lastPid = new AtomicInteger();

    private final Activity activity;

    public ActivityBridge(Activity activity) {
        this.activity = activity;
    }

    public String checkLoginState() {
        return startForResult(LoadingActivity.class, extras("action", "checklogin"));
    }

    public String logout() {
        return startForResult(LoadingActivity.class, extras("action", "obratix_logout"));
    }

    public String getUserInfo() {
        return startForResult(LoadingActivity.class, extras("action", "getuserinfo"));
    }

    public String exitGame() {
        return startForResult(ExitActivity.class, extras("intent", "gameout"));
    }

    /** type 1: licence, 2: privacy */
    public String showAgreement(int type) {
        Bundle extras = extras("intent", "agreement");
        extras.putInt("url_type", type);
        return startForResult(WebActivity.class, extras);
    }

    /** The captcha page on its own (intent "public"; web type 1: the risk-verify page). */
    public String showCaptcha(int webType) {
        Bundle extras = extras("intent", CaptchaWebActivity.CAPTCHA_PUBLIC);
        extras.putInt(CaptchaWebActivity.WEB_TYPE, webType);
        return startForResult(CaptchaWebActivity.class, extras);
    }

    /** Phone registration on the login screen. */
    public String register() {
        return startForResult(Login_RegActivity.class, extras("intent", "register"));
    }

    /** The login notice; closing it goes on to the login screen (switchUser), which answers. */
    public String showNotice() {
        return startForResult(NoticeActivity.class, extras("intent", "notice"));
    }

    /** The login screen for the call pid; switchUser starts it with empty fields. */
    public void switchUser(int pid, boolean switchUser) {
        Bundle extras = extras("intent", "login");
        extras.putBoolean("isSwitchUser", switchUser);
        startActivityWithPid(activity, Login_RegActivity.class, pid, extras);
    }

    public void login(int pid) {
        startActivityWithPid(activity, Login_RegActivity.class, pid, extras("intent", "login"));
    }

    /** The welcome screen over the calling screen, which reads its answer (request 1001). */
    public void showWelcome(int pid) {
        Intent intent = new Intent(activity, WelcomeActivity.class).putExtras(extras("intent", "welcome"));
        activity.startActivityForResult(intent.putExtra("CallingPid", pid), 1001);
    }

    /** The guest's home screen. */
    public void startTourist(int pid) {
        startActivityWithPid(activity, TouristActivity.class, pid, extras("intent", "tourist"));
    }

    /** The guest's play-time limit notice, reached from the login. */
    public void startTouristLimit(int pid, String notice, String accessToken, String uid, String uname) {
        Bundle extras = extras("intent", "touristLimit");
        extras.putString("dc_view", notice);
        extras.putString("from", "login");
        extras.putString("access_token", accessToken);
        extras.putString("uid", uid);
        extras.putString("uname", uname);
        startActivityWithPid(activity, TouristActivity.class, pid, extras);
    }

    /** The login screen logging in the account a guest was just upgraded to. */
    public void bindTourist(int pid, String username, String password) {
        Bundle extras = extras("intent", "tourist_bind");
        extras.putString("username", username);
        extras.putString("password", password);
        startActivityWithPid(activity, Login_RegActivity.class, pid, extras);
    }

    /**
     * pay / payV2: the pre-payment gate checks the pay limit and hands the request on to the payment
     * screen (showPayment), which answers with the order. (payV2 passes no amounts, bz or out_trade_no.)
     */
    public String prePay(long uid, String username, String role, String desc, int money, int gameMoney,
                         String outTradeNo, String itemName, String bz1, String bz2, String bz3, String orderSign,
                         String productId) {
        PayRequest request = new PayRequest();
        request.uid = uid;
        request.username = username;
        request.role = role;
        request.item_desc = desc;
        request.money = money;
        request.game_money = gameMoney;
        request.out_trade_no = outTradeNo;
        request.item_name = itemName;
        request.extension_info = bz2;
        request.notify_url = bz3;
        request.order_sign = orderSign;
        request.product_id = productId;
        request.version = SdkConfig.sdkVersion;
        Bundle extras = extras("intent", "prePay");
        extras.putParcelable("request", request);
        return startForResult(PrePayActivity.class, extras);
    }

    /** The payment screen for the call of extras (its CallingPid), which it answers. */
    public void showPayment(Bundle extras) {
        startActivityWithPid(activity, PaymentActivity.class, extras.getInt("CallingPid"), extras);
    }

    /** The game's parameters that the screens take over, and one key of the call. */
    private static Bundle extras(String key, String value) {
        Bundle extras = new Bundle();
        extras.putString(key, value);
        extras.putString("appId", SdkConfig.appId);
        extras.putString("channel", SdkConfig.channel);
        extras.putString("serverId", SdkConfig.serverId);
        extras.putString("merchantId", SdkConfig.merchantId);
        extras.putString("key", SdkConfig.key);
        extras.putString("appKey", SdkConfig.appKey);
        return extras;
    }

    /**
     * Starts screen with a new call id and waits for the call's answer (null when its screens end
     * without one). Not on the UI thread.
     */
    public String startForResult(Class<?> screen, Bundle extras) {
        int pid = lastPid.incrementAndGet();
        Integer lock = new Integer(pid);
        pidLocks.put(pid, lock);
        try {
            synchronized (lock) {
                startActivityWithPid(activity, screen, pid, extras);
                while (!results.containsKey(pid) && !Integer.valueOf(0).equals(openScreens.get(pid))) {
                    lock.wait();
                }
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        } finally {
            pidLocks.remove(pid);
            openScreens.remove(pid);
        }
        return results.remove(pid);
    }

    /** Starts screen for the call pid (the screen answers that call). */
    public static void startActivityWithPid(Context context, Class<?> screen, int pid, Bundle extras) {
        Intent intent = new Intent(context, screen);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("CallingPid", pid);
        context.startActivity(intent);
    }

    /** A screen of a waiting call has come (BaseActivity.onCreate). */
    public static void screenStarted(Intent intent) {
        int pid = intent.getIntExtra("CallingPid", 0);
        if (pidLocks.containsKey(pid)) {
            Integer open = openScreens.get(pid);
            openScreens.put(pid, open == null ? 1 : open + 1);
        }
    }

    /** A screen of a call has ended (BaseActivity.onDestroy); the last one releases the call. */
    public static void screenEnded(Intent intent) {
        int pid = intent.getIntExtra("CallingPid", 0);
        Integer lock = pidLocks.get(pid);
        Integer open = openScreens.get(pid);
        if (lock == null || open == null) {
            return;
        }
        synchronized (lock) {
            openScreens.put(pid, open - 1);
            lock.notifyAll();
        }
    }
}
