/*
 * Receives captcha outcomes from a web page's JavaScript and hands them back to the host app. Page
 * code calls finishWithResult or goBackWithResult. Each maps its input to a state string ("-1",
 * "0" or "1") and passes it to sendResult. Depending on the captchaSource given at construction,
 * sendResult either calls the listener or sets the activity result and finishes the activity.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.obratix.android.model.CaptchModel;
import com.obratix.android.model.CaptchaResult;

import org.json.JSONObject;

public class CaptchaJSBridge {
    private final String TAG = "CaptchaJSBridge";
    private Activity activity;
    private int requestCode;
    private CaptchaResult userInfo = null;
    public final static int JSBRIDGE_FINISH = 3002;
    public static final String TYPE_JS = "type_js";
    public static final String TYPE_JSON = "type_json";
    public static final String CAPTCH_MODEL = "capthc_model";
    private String captchaSource = "";
    private OnBackListener backListener;//添加用于客户接口的回调监听

    public CaptchaJSBridge(Activity activity, int requestCode, CaptchaResult userInfo, String captchaSource, OnBackListener backListener) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.userInfo = userInfo;
        this.captchaSource = captchaSource;
        this.backListener = backListener;
    }

    @JavascriptInterface
    public void finishWithResult(String toastParam) {
        // Null or empty input goes to the else branch and is reported as state "-1".
        if (!TextUtils.isEmpty(toastParam)) {
            // An empty JSON object string is also reported as "-1", without being parsed.
            if (TextUtils.equals(toastParam, "{}")) {
                sendResult(activity, "-1", null, toastParam);
                return;
            }
            try {
                int status = 0;
                String json = "";
                int type = 0;
                String challenge = "";
                String validate = "";
                String seccode = "";
                String userid = "";
                String captcha = "";
                String token = "";

                JSONObject object = new JSONObject(toastParam);
                status = object.optInt("status");
                type = object.optInt("captcha_type");
                // With captcha_type 1, challenge, validate, seccode and userid are filled. With
                // type 2, captcha and token are filled. With any other type, all of these stay
                // empty strings, but a model is still built.
                if (1 == type) {
                    challenge = object.optString("challenge");
                    validate = object.optString("validate");
                    seccode = object.optString("seccode");
                    userid = object.optString("userid");
                } else if (2 == type) {
                    captcha = object.optString("captcha");
                    token = object.optString("token");
                }
                json = toastParam;
                // When userInfo is null, the model's ctoken is an empty string.
                CaptchModel model = new CaptchModel(type+"", token, captcha, challenge, validate, seccode, userid, null == userInfo ? "" : userInfo.getCtoken());
                // Only status 0 and 1 send a result; with any other status, such as 2, nothing is
                // sent and the activity stays open.
                if (0 == status) {
                    sendResult(activity, "0", null, json);
                } else if (1 == status) {
                    // Only status 1 carries the model; status 0 sends null with the raw JSON.
                    sendResult(activity, "1", model, json);
                }
            } catch (Throwable ex) {
                sendResult(activity, "0", null, toastParam);
            }
        } else {
            sendResult(activity, "-1", null, toastParam);
        }
    }

    @JavascriptInterface
    public void goBackWithResult(String toastParam) {
        // The argument is ignored; the page's back action always reports "-1" with an empty JSON
        // string.
        sendResult(activity, "-1", null, "");
    }

    public void makeToast(final String msgString) {
        // A Toast must be shown on the UI thread, but JavascriptInterface methods are called on a
        // WebView background thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msgString, Toast.LENGTH_LONG).show();
            }
        });
    }

    // Public captcha results go to the listener; otherwise they are returned as the activity result.
    private void sendResult(Activity activity, String state, CaptchModel result, String json) {
        // In this branch the activity is neither given a result nor finished, so the listener
        // decides what happens next. backListener must be non-null whenever captchaSource equals
        // CAPTCHA_PUBLIC.
        if (TextUtils.equals(CaptchaWebActivity.CAPTCHA_PUBLIC, captchaSource)) {
            backListener.onClick(result, json);
        } else {
            Intent intent = new Intent();
            intent.putExtra(TYPE_JS, state);
            intent.putExtra(TYPE_JSON, json);
            intent.putExtra(CAPTCH_MODEL, result);
            // The result code is JSBRIDGE_FINISH (3002), not RESULT_OK, so the caller's
            // onActivityResult must test for 3002.
            activity.setResult(JSBRIDGE_FINISH, intent);
            activity.finish();
        }
    }

    public interface OnBackListener {
        void onClick(CaptchModel result, String json);
    }
}
