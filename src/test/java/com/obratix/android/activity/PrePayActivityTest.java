/*
 * Covers the two ways the prepay screen ends a pay. A minor's account sees the limit layout, and
 * its confirm button cancels with error_code 1000 and sends a collection report with code 500027.
 * An account with a refund on record gets a notice whose close button ends the pay. reported polls
 * the server's list of received collection reports for the order and code.
 */
package com.obratix.android.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.obratix.android.StandInAccounts;
import com.obratix.android.utils.ResourceIds;
import com.obratix.android.utils.ResourceUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrePayActivityTest {

    @Test
    public void minorsLimitShowsTheLimitPageAndCancelsWithItsCode() throws Exception {
        PayFlow flow = new PayFlow();
        // pay is called directly instead of toPayment because the limit layout stays on the first
        // PrePayActivity.
        flow.pay(flow.login(PayFlow.MINOR_ID), "minor-order-1");
        final PrePayActivity prePay = flow.next(PrePayActivity.class);
        final View limit = prePay.findViewById(ResourceIds.IdRes.limitLayout);
        // The limit layout becomes visible only after the screen's request returns, so this polls.
        PayFlow.await(() -> limit.getVisibility() == View.VISIBLE);

        limit.findViewById(ResourceIds.IdRes.limitConfirm).performClick();

        JSONObject result = flow.result();
        assertEquals(-1, result.getInt("result"));
        assertEquals(1000, result.getInt("error_code"));
        // The report can reach the server after the pay has answered, so this keeps polling for
        // it.
        PayFlow.await(() -> reported("minor-order-1", "500027"));
    }

    @Test
    public void anAccountWithARefundGetsTheRefundNoticeWhoseCloseEndsThePay() throws Exception {
        PayFlow flow = new PayFlow();
        long uid = flow.login(PayFlow.ADULT_ID);
        // The refund text is URL-encoded; %20 becomes a space, which gives the text checked below.
        StandInAccounts.get("/stand-in/account?uid=" + uid + "&refund=Refunded%20order%20on%20file");
        flow.toPayment(uid, "refund-order-1");
        // After toPayment a second PrePayActivity is started, and it carries the refund notice.
        PrePayActivity notice = flow.next(PrePayActivity.class);
        assertEquals("Refunded order on file", ((TextView) notice.findViewById(
                ResourceUtils.getResourceId(notice, "obratix_anti_firsttext"))).getText().toString());

        notice.findViewById(ResourceIds.IdRes.titleClose).performClick();

        assertEquals(1000, flow.result().getInt("error_code"));
    }

    /** The collection server got the pay report of out_trade_no with code. */
    private static boolean reported(String outTradeNo, String code) {
        try {
            JSONArray received = StandInAccounts.get("/stand-in/received?kind=collect&actionname=pay").getJSONArray("received");
            for (int i = 0; i < received.length(); i++) {
                JSONObject r = received.getJSONObject(i);
                if (outTradeNo.equals(r.optString("out_trade_no")) && code.equals(r.optString("code"))) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
