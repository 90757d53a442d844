/*
 * Checks the payment screen under Robolectric: PayFlow logs a player in and opens PaymentActivity
 * for a game order, and the screen loads a cashier page into its WebView. Each test then follows a
 * cashier link through the WebViewClient, sends a broadcast, calls a JS interface or returns an
 * activity result, and reads the answer with flow.result. StandInAccounts stores the orders, and a
 * test can mark an order paid before the screen checks it. The PayPal tests call DeviceHelper.init
 * before and after payment, so that the order PaypalOrderManager keeps is verified and removed.
 */
package com.obratix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.obratix.android.StandInAccounts;
import com.obratix.android.helper.DeviceHelper;
import com.obratix.android.helper.PayRequest;
import com.obratix.android.helper.PaypalOrderManager;
import com.obratix.android.model.SdkConfig;
import com.obratix.android.utils.ResourceIds;
import com.obratix.android.utils.ResourceUtils;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {
    private PayFlow flow;

    @Before
    public void setUp() throws Exception {
        // A new PayFlow for each test, so no login or started intent carries over from one test to
        // the next.
        flow = new PayFlow();
    }

    /** Pays through the pre-payment gate up to the cashier page; the order number the stand-in made. */
    private String toCashier(PaymentActivity payment) throws Exception {
        final ShadowWebView web = shadowOf((WebView) payment.findViewById(ResourceIds.IdRes.webView));
        // The cashier page is loaded asynchronously, so the test waits until the WebView has any
        // URL.
        PayFlow.await(() -> web.getLastLoadedUrl() != null);
        String url = web.getLastLoadedUrl();
        // The cashier URL must carry order_no and supportSdk=alipay, and the order_no value is
        // returned as the order number.
        assertTrue(url, url.contains("/cashier?order_no=") && url.contains("&supportSdk=alipay"));
        return android.net.Uri.parse(url).getQueryParameter("order_no");
    }

    /** The link of the cashier page the payment screen loaded that starts with channel. */
    private static String link(PaymentActivity payment, String channel) throws Exception {
        String cashier = shadowOf((WebView) payment.findViewById(ResourceIds.IdRes.webView)).getLastLoadedUrl();
        // Returns the first href on the cashier page that starts with channel, and fails with the
        // cashier URL in the message if there is none.
        for (String href : WebPages.attrs(WebPages.read(cashier), "a", "href")) {
            if (href.startsWith(channel)) {
                return href;
            }
        }
        throw new AssertionError("no " + channel + " link on " + cashier);
    }

    /** A tap on the cashier page's link, which the page's WebViewClient takes. */
    private static void tap(PaymentActivity payment, String link) {
        WebView view = payment.findViewById(ResourceIds.IdRes.webView);
        // Robolectric's WebView does not follow links, so the client's shouldOverrideUrlLoading is
        // called directly, as a tap on the link would.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link);
    }

    @Test
    public void orderIsCreatedAndAnUnpaidOrderFails() throws Exception {
        PaymentActivity payment = flow.toPayment(flow.login(PayFlow.ADULT_ID), "game-order-1");
        String orderNo = toCashier(payment);
        // The order kept by StandInAccounts holds the game's order number as out_trade_no, and
        // "600" as its money.
        JSONObject order = StandInAccounts.get("/stand-in/order?order_no=" + orderNo);
        assertEquals("game-order-1", order.getString("out_trade_no"));
        assertEquals("600", order.getString("money"));

        // The order was never marked paid, so the Alipay link answers result -1 with error_code
        // 1000.
        tap(payment, link(payment, "http://quickpay_alipay/?"));

        JSONObject result = flow.result();
        assertEquals(-1, result.getInt("result"));
        assertEquals(1000, result.getInt("error_code"));
    }

    @Test
    public void orderMarkedPaidAfterAlipaySucceedsWithBothTradeNumbers() throws Exception {
        PaymentActivity payment = flow.toPayment(flow.login(PayFlow.ADULT_ID), "game-order-2");
        String orderNo = toCashier(payment);
        String alipay = link(payment, "http://quickpay_alipay/?");
        // The order is marked paid before the tap, so the screen's check finds it paid and answers
        // with both trade numbers.
        StandInAccounts.get("/stand-in/orders/paid?order_no=" + orderNo);

        tap(payment, alipay);

        JSONObject result = flow.result();
        assertEquals(1, result.getInt("result"));
        assertEquals("game-order-2", result.getString("out_trade_no"));
        assertEquals(orderNo, result.getString("bs_trade_no"));
    }

    @Test
    public void weChatResultBroadcastReachesThePaymentScreen() throws Exception {
        PaymentActivity payment = flow.toPayment(flow.login(PayFlow.ADULT_ID), "game-order-3");
        String orderNo = toCashier(payment);

        // A broadcast with wei_pay_result 0 is enough for the screen to answer result 1 with the
        // order number.
        payment.sendBroadcast(new Intent(PaymentActivity.ACTION_WEI_PAY_RESULT).putExtra("wei_pay_result", 0));

        JSONObject result = flow.result();
        assertEquals(1, result.getInt("result"));
        assertEquals(orderNo, result.getString("bs_trade_no"));
    }

    @Test
    public void cashiersWeChatLinkCarriesTheAppsWeChatIdToTheWeChatStandIn() throws Exception {
        // The WeChat app id is cleared first, so the assert below shows it was filled from the
        // order, as "wx-" followed by APP_ID.
        SdkConfig.wechatAppId = "";
        PaymentActivity payment = flow.toPayment(flow.login(PayFlow.ADULT_ID), "game-order-6");
        toCashier(payment);
        assertEquals("wx-" + StandInAccounts.APP_ID, SdkConfig.wechatAppId); // the order's, asked of the stand-in

        tap(payment, link(payment, "http://quickpay_wechat/"));

        // Robolectric has no WeChat installed, so the link ends in the toast asserted here.
        assertEquals("未安装微信无法进行微信支付", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cashiersPaypalLinkOpensTheCheckoutAndTheOrderIsVerifiedOnReturn() throws Exception {
        PaymentActivity payment = flow.toPayment(flow.login(PayFlow.ADULT_ID), "game-order-7");
        String orderNo = toCashier(payment);

        tap(payment, link(payment, "http://quickpay_paypal/"));
        // The PayPal link starts a checkout for result whose data URI carries the order number.
        ShadowActivity.IntentForResult checkout = shadowOf(payment).getNextStartedActivityForResult();
        assertEquals(orderNo, checkout.intent.getData().getQueryParameter("order_no"));
        // The order is marked paid before the checkout returns RESULT_OK, so checking it on return
        // gives result 1.
        StandInAccounts.get("/stand-in/orders/paid?order_no=" + orderNo);
        shadowOf(payment).receiveResult(checkout.intent, Activity.RESULT_OK, null);

        JSONObject result = flow.result();
        assertEquals(1, result.getInt("result"));
        assertEquals(orderNo, result.getString("bs_trade_no"));
    }

    @Test
    public void anOpenPaypalCheckoutsOrderIsKeptForTheNextStartsInitToVerify() throws Exception {
        // init runs once before the payment and once after the order is paid.
        DeviceHelper.init(flow.host);
        PaymentActivity payment = flow.toPayment(flow.login(PayFlow.ADULT_ID), "game-order-10");
        String orderNo = toCashier(payment);

        tap(payment, link(payment, "http://quickpay_paypal/"));
        // the process dies here, before the checkout returns
        assertTrue(PaypalOrderManager.instance.getOrders().stream().anyMatch(o -> orderNo.equals(o.getOrderNo())));
        StandInAccounts.get("/stand-in/orders/paid?order_no=" + orderNo);
        DeviceHelper.init(flow.host);
        // After the order is marked paid, the second init verifies it and empties the kept list.
        PayFlow.await(() -> PaypalOrderManager.instance.getOrders().isEmpty());
    }

    @Test
    public void anOrderAskingForACaptchaIsMadeAgainWithTheCaptchaSolvedOnThePayCaptchaPage() throws Exception {
        long uid = flow.login(PayFlow.ADULT_ID);
        // pay_captcha=1 on the account makes the payment open CaptchaWebActivity before any
        // cashier page.
        StandInAccounts.get("/stand-in/account?uid=" + uid + "&pay_captcha=1");
        PaymentActivity payment = flow.toPayment(uid, "game-order-8");
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        CaptchaWebActivity page = WebPages.opened(payment, CaptchaWebActivity.class, request);
        // Takes the intent that started the captcha page, so that it is not mistaken for a later
        // started intent.
        flow.started(); // the page
        WebView web = WebPages.webView(page, "obratix_web_webview_captch");
        String url = shadowOf(web).getLastLoadedUrl(), html = WebPages.read(url);
        String token = Uri.parse(WebPages.attrs(html, "img", "src").get(0)).getQueryParameter("token");
        String code = StandInAccounts.get("/stand-in/captcha?token=" + token).getString("code");
        ((CaptchaJSBridge) shadowOf(web).getJavascriptInterface("BiliJsObject")).finishWithResult(
                WebPages.bridgeAnswer(WebPages.submit(url, html, "captcha", code)));
        // Once the solved captcha reaches the payment screen, the order is made again and the
        // cashier page loads.
        WebPages.answer(payment, request[0], page);

        String orderNo = toCashier(payment);
        assertEquals("game-order-8", StandInAccounts.get("/stand-in/order?order_no=" + orderNo).getString("out_trade_no"));
    }

    @Test
    public void touristIsSentToTheGuestPayGate() throws Exception {
        PaymentActivity payment = flow.toPayment(flow.loginTourist(), "game-order-4");

        // A tourist never reaches the cashier; the payment screen starts TouristActivity with
        // intent "touristpay".
        Intent gate = flow.started();

        assertEquals(TouristActivity.class.getName(), gate.getComponent().getClassName());
        assertEquals("touristpay", gate.getStringExtra("intent"));
        // The gate receives the payment screen's CallingPid and the game's order in "request"; the
        // defaults 0 and -1 differ, so a missing extra fails the assert.
        assertEquals(payment.getIntent().getIntExtra("CallingPid", 0), gate.getIntExtra("CallingPid", -1));
        assertEquals("game-order-4", ((PayRequest) gate.getParcelableExtra("request")).out_trade_no);
    }

    @Test
    public void aMinorAtTheRealNameGateSeesTheNotice() throws Exception {
        // Logging in with an empty id number leads the payment to the real-name gate on
        // TouristActivity.
        flow.toPayment(flow.login(""), "game-order-9");
        TouristActivity gate = flow.next(TouristActivity.class);
        // The gate's started intent is answered by hand with type back_type_anti, code 500035 and
        // a message, which makes the anti-indulgence layout show.
        shadowOf(gate).receiveResult(flow.started(), 0, new Intent().putExtra("type", "back_type_anti")
                .putExtra("code", 500035).putExtra("message", "minor"));
        PayFlow.await(() -> gate.findViewById(ResourceUtils.getResourceId(gate, "obratix_antiIndulgenceLayout")).isShown());
    }

    @Test
    public void unconfirmedPaypalOrderIsKeptAndVerifiedAgainAtInit() throws Exception {
        DeviceHelper.init(flow.host);
        PaymentActivity payment = flow.toPayment(flow.login(PayFlow.ADULT_ID), "game-order-5");
        String orderNo = toCashier(payment);
        // Takes the JS interface named "android" from the cashier WebView and finds
        // finishWithResult on it by reflection.
        Object js = shadowOf((WebView) payment.findViewById(ResourceIds.IdRes.webView)).getJavascriptInterface("android");
        Method finish = js.getClass().getMethod("finishWithResult", String.class);
        // setAccessible lets invoke reach the method even when the interface's class is not
        // public.
        finish.setAccessible(true);

        // The JSON reports a PayPal payment for this order, but the order is not yet paid.
        finish.invoke(js, "{\"type\":\"1\",\"state\":\"1\",\"data\":{\"orderId\":\"PAY-1\",\"rechargeOrderNo\":\""
                + orderNo + "\",\"status\":\"1\"}}");

        // The payment answers result -1, yet the order is kept as the first entry of
        // PaypalOrderManager.
        assertEquals(-1, flow.result().getInt("result"));
        assertEquals(orderNo, PaypalOrderManager.instance.getOrders().get(0).getOrderNo());
        StandInAccounts.get("/stand-in/orders/paid?order_no=" + orderNo);
        // After the order is marked paid, init verifies it, and the wait ends when the list is
        // empty.
        DeviceHelper.init(flow.host);
        PayFlow.await(() -> PaypalOrderManager.instance.getOrders().isEmpty());
    }
}
