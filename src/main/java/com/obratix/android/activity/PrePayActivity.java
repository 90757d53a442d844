/*
 * Shows a gate screen before payment that checks a minor's spending quota, or shows a refund-block
 * notice when launched from the payment screen. In the "prePay" path, onCreate reads the
 * PayRequest from the intent, hides the main view and runs doCheckPayCondition; checkCondition
 * runs on a background thread and maps the server result or exception to a code, and showCondition
 * then picks a limit panel, a parental-quota panel, an error report, or hands off to the payment
 * screen. Every exit path ends in setResultAndFinish, which stores a JSON result under callingPid
 * and wakes whoever waits on that pid's lock. The shouldReportCancel flag keeps onDestroy from
 * reporting a cancel after a result has already been delivered.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bilibili.baseconnect.BaseSDKConnectManager;
import com.obratix.android.ObraTix;
import com.obratix.android.AccountApi;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.api.CollectApi;
import com.obratix.android.api.SdkConfig;
import com.obratix.android.helper.ActivityBridge;
import com.obratix.android.helper.PayRequest;
import com.obratix.android.model.PayConditionModel;
import com.obratix.android.task.BaseTask;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ProgressDialogUtils;
import com.obratix.android.utils.ResourceIds;
import com.obratix.android.utils.ResourceUtils;
import com.obratix.android.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PrePayActivity extends BaseActivity {
    /**
     * Cached reference to this activity, used for resource lookups, toasts and the cast back to
     * Activity when handing off to payment.
     */
    private Context context;
    private Bundle extras;
    /**
     * Order fields copied from the PayRequest; in the "PaymentActivity" path they are never
     * assigned, so reports from that path carry 0 for the numbers and null for the strings.
     */
    private long uid;
    private String username;
    private String role;
    private int money;
    private int gameMoney;
    private String outTradeNo;
    private String itemName;
    private String orderSign;
    private String productId;
    private boolean shouldReportCancel = true;//判断在销毁Activity时是否要上报取消支付。
    /**
     * Key into ActivityBridge.results and ActivityBridge.pidLocks, identifying which waiting
     * caller receives this screen's result.
     */
    private int callingPid;

    private View mainView;
    private View payLayout;
    private View limitLayout;

    private View antiIndulgenceLayout;
    private TextView firstTextView;
    private Button submitButton;

    private View closeView;
    private View contentLayout;
    private View footerView;
    private TextView unpermittedText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the SDK singleton the screen cannot do its work, so it closes at once; onDestroy
        // will still run the cancel report because shouldReportCancel starts true.
        if (null == ObraTix.getInstance()) {
            finish();
            return;
        }
        // Clears the shared order id on PaymentActivity before a new attempt begins.
        PaymentActivity.orderId="";
        setContentView(ResourceIds.LayoutIds.prePay);
        context = this;
        extras = getIntent().getExtras();
        //支付前跳转过来的目的是:校验未成年人支付额度，通过后才能执行充值
        if (extras != null && TextUtils.equals(extras.getString("intent"), "prePay")) {
            // A missing request leaves all order fields at their defaults, but the check below
            // still runs with money 0 and a null productId.
            PayRequest request = extras.getParcelable("request");
            if (request != null) {
                uid = request.uid;
                username = request.username;
                role = request.role;
                money = request.money;
                gameMoney = request.game_money;
                outTradeNo = request.out_trade_no;
                itemName = request.item_name;
                orderSign = request.order_sign;
                productId = request.product_id;
            }
            callingPid = extras.getInt("CallingPid");
            mainView = findViewById(ResourceIds.IdRes.prePayMain);
            payLayout = findViewById(ResourceIds.IdRes.payLayout);
            limitLayout = findViewById(ResourceIds.IdRes.limitLayout);

            antiIndulgenceLayout = findViewById(ResourceUtils.getResourceId(context, "obratix_antiIndulgenceLayout"));
            closeView = findViewById(ResourceIds.IdRes.titleClose);
            contentLayout = findViewById(ResourceIds.IdRes.titleContent);
            footerView = findViewById(ResourceIds.IdRes.titleFooter);

            submitButton = (Button) findViewById(ResourceUtils.getResourceId(context, "bagamesdk_anti_submit"));
            firstTextView = (TextView) findViewById(ResourceUtils.getResourceId(context, "obratix_anti_firsttext"));
            unpermittedText = (TextView) findViewById(ResourceUtils.getResourceId(context, "obratix_tv_unpermitted"));
            TextView big_title_text = (TextView) findViewById(ResourceIds.IdRes.titleText);
            big_title_text.setText("提示");
            // The main view stays hidden behind the progress dialog until showCondition decides
            // which panel to reveal, or until the screen closes without showing anything.
            mainView.setVisibility(View.GONE);
            //加载 数据框
            ProgressDialogUtils.showProgressDialog(context, null, "数据发送中，请稍候...", true, false);
            doCheckPayCondition();
        } else if (extras != null && TextUtils.equals(extras.getString("intent"), "PaymentActivity")) {
            String message = extras.getString("message");
            callingPid = extras.getInt("CallingPid");
            mainView = findViewById(ResourceIds.IdRes.prePayMain);
            payLayout = findViewById(ResourceIds.IdRes.payLayout);
            limitLayout = findViewById(ResourceIds.IdRes.limitLayout);

            antiIndulgenceLayout = findViewById(ResourceUtils.getResourceId(context, "obratix_antiIndulgenceLayout"));
            closeView = findViewById(ResourceIds.IdRes.titleClose);
            contentLayout = findViewById(ResourceIds.IdRes.titleContent);
            footerView = findViewById(ResourceIds.IdRes.titleFooter);

            submitButton = (Button) findViewById(ResourceUtils.getResourceId(context, "bagamesdk_anti_submit"));
            firstTextView = (TextView) findViewById(ResourceUtils.getResourceId(context, "obratix_anti_firsttext"));
            unpermittedText = (TextView) findViewById(ResourceUtils.getResourceId(context, "obratix_tv_unpermitted"));
            TextView big_title_text = (TextView) findViewById(ResourceIds.IdRes.titleText);
            big_title_text.setText("提示");
            antiIndulgenceLayout.setVisibility(View.VISIBLE);
            payLayout.setVisibility(View.GONE);
            limitLayout.setVisibility(View.GONE);

            contentLayout.setVisibility(View.GONE);
            closeView.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.VISIBLE);
            mainView.setVisibility(View.VISIBLE);

            // Server text may contain HTML, so it goes through Html.fromHtml; an empty message
            // falls back to the built-in refund notice.
            if (!TextUtils.isEmpty(message)) {
                firstTextView.setText(Html.fromHtml(message));
            } else {
                firstTextView.setText("您的账号存在退款行为，当前无法进行充值，详情请联系客服进行确认，感谢您的理解与配合。");
            }
            // Both buttons report code -410; the back key is ignored in this mode (see
            // onBackPressed), so these are the only ways out.
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportAndFinish(-410);
                }
            });
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportAndFinish(-410);
                }
            });
        }


    }

    /**
     * 校验 用额度 ,从而  继续支付为止。
     */
    public void doCheckPayCondition() {
        // doInBackground runs checkCondition off the main thread, and onPostExecute calls
        // showCondition back on the main thread, where the views may be touched; the single empty
        // string is passed through as params and is not used by checkCondition.
        BaseTask.executeTask(new AsyncTask<String, String, PayConditionModel>() {

            @Override
            protected void onProgressUpdate(String[] values) {
                // Forwards progress values to publishMessage, which shows a toast.
                publishMessage(values);
            }

            @Override
            protected void onPostExecute(PayConditionModel model) {
                showCondition(model);
            }

            @Override
            protected PayConditionModel doInBackground(String[] params) {
                return checkCondition(params);
            }
        }, new String[]{""});
    }

    /**
     * 正在对支付条件进行检测的时候，显示的消息
     *
     * @param value 消息文字
     */
    protected void publishMessage(String... value) {
        // Only the first value is shown; a null array is ignored.
        if (value == null) {
            return;
        }
        ToastUtils.show(context, value[0]);
    }

    /**
     * 根据支付条件检测结果，显示相应的提示界面，否则继续支付
     */
    protected void showCondition(PayConditionModel model) {
        // The progress dialog opened in onCreate is closed first on every branch, including those
        // that finish immediately.
        ProgressDialogUtils.dismissProgressDialog();
        // Code 2 is produced by checkCondition for E_MINOR_LIMITED and shows the hard-limit panel,
        // where confirming reports that same exception code.
        if (model.code == 2) {
            antiIndulgenceLayout.setVisibility(View.GONE);
            payLayout.setVisibility(View.GONE);
            limitLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(model.message)) {
                try {
                    // highlightMessage turns "#"-delimited segments into coloured HTML; if parsing
                    // throws, the raw message is shown instead.
                    unpermittedText.setText(Html.fromHtml(highlightMessage(model.message)));
                } catch (Throwable e) {
                    unpermittedText.setText(model.message);
                }
            } else {
                unpermittedText.setText("您的账号达到未成年人支付额度限制，暂无法为您提供支付服务。");
            }
            limitLayout.findViewById(ResourceIds.IdRes.limitConfirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportAndFinish(ObraTixExceptionCode.E_MINOR_LIMITED);
                }
            });
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In prePay mode onBackPressed reports code 6001 and closes, so the close
                    // button acts as a cancel rather than a limit confirmation.
                    onBackPressed();
                }
            });
            contentLayout.setVisibility(View.GONE);
            closeView.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.VISIBLE);

            mainView.setVisibility(View.VISIBLE);
        } else if (model.code == 4) {
            if (!TextUtils.isEmpty(model.message)) {
                try {
                    firstTextView.setText(Html.fromHtml(highlightMessage(model.message)));
                } catch (Throwable e) {
                    firstTextView.setText(model.message);
                }
            } else {
                firstTextView.setText(Html.fromHtml(SdkConfig.getInstance().getQuotaText()));
            }

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportAndFinish(ObraTixExceptionCode.E_MINOR_LIMITED_PARENT);
                }
            });
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            antiIndulgenceLayout.setVisibility(View.VISIBLE);
            payLayout.setVisibility(View.GONE);
            limitLayout.setVisibility(View.GONE);

            contentLayout.setVisibility(View.GONE);
            closeView.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.VISIBLE);
            mainView.setVisibility(View.VISIBLE);
        } else if (model.code == ObraTixExceptionCode.E_GAME_GOODS_NOT_EXIST.intValue()) {
            reportErrorAndFinish(model.code, model.message);
        } else {
            // Every other code continues to payment, including whatever checkPayLimit returns on
            // success and code 3 from unrecognised exceptions.
            continuePayment();
        }
    }

    /**
     * 未达到用户支付额度拦截时，继续支付流程
     */
    private void continuePayment() {
        // Cleared before finish so that onDestroy does not send a cancel report for a screen that
        // handed off successfully.
        shouldReportCancel = false;
        // The same extras, including the PayRequest, are passed on so the payment screen sees the
        // original order.
        new ActivityBridge((Activity) context).showPayment(extras);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reached only when no result was delivered, for example if the activity is destroyed
        // while the check is still running; it reports 6001 and writes a result through
        // setResultAndFinish.
        if (shouldReportCancel) reportAndFinish(6001);
    }

    /**
     * 上报未成年人支付条件校验失败消息，并关闭界面
     */
    private void reportAndFinish(int code) {
        // Sends the same outcome three ways: a pay report through CollectApi, a custom "pay" event
        // through BaseSDKConnectManager, and a JSON result to the waiting caller.
        CollectApi api = new CollectApi(context, String.valueOf(uid));
        api.reportPay(1, String.valueOf(money), username, role, String.valueOf(gameMoney), "", outTradeNo, itemName, code, orderSign, "", "", "", "", productId);
        Map<String, String> map = new HashMap<>();
        map.put("result", "1");
        map.put("code", "" + code);
        map.put("message", "uid_not_same");
        map.put("total_fee", String.valueOf(money));
        map.put("username", username);
        map.put("recharge_order_no", "");
        map.put("role", role);
        map.put("game_money", String.valueOf(gameMoney));
        map.put("out_trade_no", outTradeNo);
        map.put("payMethod", "");
        map.put("originMessage", "");
        map.put("originCode", "");
        map.put("subject", itemName);
        map.put("order_sign", orderSign);
        map.put("product_id", productId);
        BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", "pay", "", "1", map);
        // Whatever code was reported, the caller always receives result -1 with error_code 1000
        // and a fixed cancel message.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", -1);
            jsonObject.put("error_code", 1000);
            jsonObject.put("error_msg", "用户取消交易");
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        setResultAndFinish(jsonObject);
    }


    /**
     * 上报支付条件校验失败消息，并关闭界面
     */
    private void reportErrorAndFinish(int code, String errorMessage) {
        CollectApi api = new CollectApi(context, String.valueOf(uid));
        // Unlike reportAndFinish, the server's error message is carried in the pay report, the
        // event map and error_msg, and originCode is set to "-9999".
        api.reportPay(1, String.valueOf(money), username, role, String.valueOf(gameMoney), "", outTradeNo, itemName, code, orderSign, errorMessage, "", "", "", productId);
        Map<String, String> map = new HashMap<>();
        map.put("result", "1");
        map.put("code", "" + code);
        map.put("message", errorMessage);
        map.put("total_fee", String.valueOf(money));
        map.put("username", username);
        map.put("recharge_order_no", "");
        map.put("role", role);
        map.put("game_money", String.valueOf(gameMoney));
        map.put("out_trade_no", outTradeNo);
        map.put("payMethod", "");
        map.put("originMessage", "");
        map.put("originCode", "-9999");
        map.put("subject", itemName);
        map.put("product_id", productId);

        BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", "pay", "", "1", map);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", -1);
            jsonObject.put("error_code", 1000);
            jsonObject.put("error_msg", errorMessage);
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        setResultAndFinish(jsonObject);
    }

    protected void setResultAndFinish(JSONObject jsonObject) {
        if (jsonObject != null) {
            // A null JSON object skips storing a result but still wakes the waiter and closes.
            ActivityBridge.results.put(callingPid, jsonObject.toString());
        }
        // If no lock was registered for callingPid, synchronizing on null throws
        // NullPointerException, which is caught and logged, so the flag reset and finish still
        // run.
        Integer lock = ActivityBridge.pidLocks.get(callingPid);
        try {
            synchronized (lock) {
                // notifyAll releases any thread waiting on this pid's lock, which can then read
                // the result stored just above.
                lock.notifyAll();
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        // The result has been delivered, so onDestroy must not report another cancel.
        shouldReportCancel = false;
        finish();
    }

    @Override
    public void onBackPressed() {
        // In refund-notice mode back is swallowed, so the user must use the submit or close
        // buttons, which report -410.
        if (extras != null && TextUtils.equals(extras.getString("intent"), "PaymentActivity")) {
            return;
        }
        reportAndFinish(6001);
    }

    /**
     * 支付条件检测方法，在后台线程中执行
     */
    protected PayConditionModel checkCondition(String... params) {
        try {
            PayConditionModel model = new PayConditionModel();
            // A normal return passes the server's code straight to showCondition with an empty
            // message; only thrown ObraTixExceptionCode values are translated to 2, 4,
            // goods-missing or 3.
            model.code = AccountApi.checkPayLimit(context, money, productId);
            model.message = "";
            return model;
        } catch (ObraTixExceptionCode code) {
            if (code.mCode == ObraTixExceptionCode.E_MINOR_LIMITED.intValue()) {
                PayConditionModel model = new PayConditionModel();
                model.code = 2;
                // The display text comes from the exception's newConfig under "limit_message";
                // optString yields an empty string when the key is absent, which makes
                // showCondition use its default text.
                model.message = code.newConfig.optString("limit_message");
                return model;
            } else if (code.mCode == ObraTixExceptionCode.E_MINOR_LIMITED_PARENT.intValue()) {
                PayConditionModel model = new PayConditionModel();
                model.code = 4;
                model.message = code.newConfig.optString("limit_message");
                return model;
            } else if (code.mCode == ObraTixExceptionCode.E_GAME_GOODS_NOT_EXIST.intValue()) {
                PayConditionModel model = new PayConditionModel();
                model.code = ObraTixExceptionCode.E_GAME_GOODS_NOT_EXIST;
                model.message = code.getErrorMessage();
                return model;
            } else {
                PayConditionModel model = new PayConditionModel();
                // Any other failure becomes code 3, which showCondition does not match, so payment
                // continues.
                model.code = 3;
                model.message = "";
                return model;
            }
        }
    }

    /**
     * Splits on "#" and wraps odd-indexed pieces in a coloured font tag; for "a#b#c" the pieces
     * are a, b and c, giving "a<font color='#23aee5'>b</font>c".
     */
    private String highlightMessage(String shouldBeHightMsg) {
        if (TextUtils.isEmpty(shouldBeHightMsg)) {
            return "";
        }
        StringBuffer resultMessage = new StringBuffer();
        String contentLeftTagColor = "<font color='#23aee5'>";
        String contentRightTagColor = "</font>";
        if (shouldBeHightMsg.contains("#")) {
            // String.split drops trailing empty pieces, so "x#y#" yields x and y only, and the
            // second piece is highlighted.
            String[] highlightMsgArray = shouldBeHightMsg.split("#");
            for (int i = 0; i < highlightMsgArray.length; i++) {
                if (i % 2 != 0) {
                    resultMessage.append(contentLeftTagColor);
                    resultMessage.append(highlightMsgArray[i]);
                    resultMessage.append(contentRightTagColor);
                } else {
                    resultMessage.append(highlightMsgArray[i]);
                }
            }
        } else {
            // Text without "#" is returned unchanged, still passing through Html.fromHtml at the
            // caller.
            resultMessage.append(shouldBeHightMsg);
        }
        return resultMessage.toString();
    }
}
