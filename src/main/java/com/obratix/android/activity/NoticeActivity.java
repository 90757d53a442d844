/*
 * Shows a notice screen for launches whose intent extra is "notice". It copies SDK settings from
 * the extras into SdkConfig, shows a progress dialog, and loads the notice in a background task.
 * The loaded notice decides whether text or an image appears and whether the user may close the
 * screen; any other notice type backs out at once. Closing takes one of two paths. A closable
 * screen switches user back through ActivityBridge and finishes. A non-closable one stores an
 * error result for the calling process and wakes the lock held for it. A failed fetch posts to the
 * handler, which switches user and finishes.
 */
package com.obratix.android.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obratix.android.ErrorCodes;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.helper.ActivityBridge;
import com.obratix.android.model.Notice;
import com.obratix.android.model.SdkConfig;
import com.obratix.android.AccountApi;
import com.obratix.android.task.BaseTask;
import com.obratix.android.utils.BitmapUtils;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ProgressDialogUtils;
import com.obratix.android.utils.ResourceIds;
import com.obratix.android.utils.ToastUtils;

import org.json.JSONObject;

public class NoticeActivity extends BaseActivity {

    /**
     * Static, so the pid set in onCreate is shared by all instances and read by the handler,
     * onBackPressed and setResultAndFinish.
     */
    private static int callingPid;
    private final int codeSuccess = 1;
    private final int codeCancel = 0;
    private Bundle extras;
    private Context context;
    /**
     * Starts true, so if loading fails or back is pressed before the notice arrives, back just
     * switches user and finishes.
     */
    private boolean canClose = true;
    private TextView titleText;
    private TextView titleView;
    private ImageView imageView;
    private View contentLayout;
    private Button backButton;

    /**
     * Bound to the main looper; the message content is ignored, and its only sender is the
     * fetch-failure path.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            ActivityBridge Bridge = new ActivityBridge(NoticeActivity.this);
            Bridge.switchUser(callingPid, false);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an initialized ObraTix instance, the screen closes before any layout is set.
        if (null == com.obratix.android.ObraTix.getInstance()) {
            finish();
            return;
        }
        setContentView(ResourceIds.LayoutIds.noticeActivity);
        context = this;
        extras = getIntent().getExtras();

        // Only a launch with intent equal to "notice" builds views and loads; any other launch
        // shows the bare layout.
        if (extras != null && extras.getString("intent").equals("notice")) {
            // Only the copying of extras is guarded; an exception is logged and the remaining
            // fields are left as they were.
            try {
                SdkConfig.appId = extras.getString("appId");
                SdkConfig.channel = extras.getString("channel");
                SdkConfig.serverId = extras.getString("serverId");
                SdkConfig.merchantId = extras.getString("merchantId");
                SdkConfig.key = extras.getString("key");
                SdkConfig.appKey = extras.getString("appKey");
                callingPid = extras.getInt("CallingPid");
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
            }
            contentLayout = findViewById(ResourceIds.IdRes.noticeContentLayout);
            titleView = (TextView) findViewById(ResourceIds.IdRes.noticeText);
            imageView = (ImageView) findViewById(ResourceIds.IdRes.noticeImage);
            backButton = (Button) findViewById(ResourceIds.IdRes.noticeBackButton);
            titleText = (TextView) findViewById(ResourceIds.IdRes.titleText);
            backButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            titleText.setText("公告");
            // Content stays hidden until handleNoticeInfo decides which part to show.
            contentLayout.setVisibility(View.GONE);
            // The dialog is dismissed in handleNoticeInfo and again in onDestroy.
            ProgressDialogUtils.showProgressDialog(context, null, "数据发送中，请稍候...", true, false);
            loadNotice();
        }
    }

    private void loadNotice() {
		BaseTask.executeTask(new AsyncTask<String, String, Notice>() {

            @Override
            protected Notice doInBackground(String... args) {
                return fetchNoticeInfo(args);
            }

            @Override
            protected void onPostExecute(Notice noticeInfo) {
                handleNoticeInfo(noticeInfo);
            }

            @Override
            protected void onProgressUpdate(String... values) {
                showError(values);
            }

            protected void showError(String... args) {
                if (args == null) return;
                ToastUtils.show(context, args[0]);
            }

            // On ObraTixExceptionCode the error is logged, an empty message goes to the handler to
            // switch user and close, and null is returned, so handleNoticeInfo only dismisses the
            // dialog.
            protected Notice fetchNoticeInfo(String... args) {
                try {
                    Notice noticeInfo = AccountApi.getNoticeInfo(context);
                    return noticeInfo;
                } catch (ObraTixExceptionCode ee) {
                    LogUtils.printExceptionStackTrace(ee);
                    ee.getErrorMessage();

                    android.os.Message message = new android.os.Message();
                    handler.sendMessage(message);
                }
                return null;
            }

            protected void handleNoticeInfo(Notice noticeInfo) {
                
                ProgressDialogUtils.dismissProgressDialog();
                if (noticeInfo != null) {
                    int noticeType = noticeInfo.getType();
                    // A value of 1 allows closing; any other value makes back report error 91001
                    // instead.
                    if (noticeInfo.getCanClose() == 1) {
                        canClose = true;
                    } else {
                        canClose = false;
                    }
                    // Type 1 is displayed: content type 1 fills the text view, 2 loads the image
                    // asynchronously, and any other content type leaves the layout hidden. Other
                    // types go through onBackPressed, which uses the canClose value just set.
                    if (noticeType == 1) {
                        int contentType = noticeInfo.getContentType();
                        //公告为文字
                        if (contentType == 1) {
                            String text = noticeInfo.getText();
                            titleView.setText(text);
                            contentLayout.setVisibility(View.VISIBLE);
                            titleView.setVisibility(View.VISIBLE);
                        } else if (contentType == 2) {
                            String imageUrl = noticeInfo.getImageUrl();
                            loadImage(imageView, imageUrl);
                            contentLayout.setVisibility(View.VISIBLE);
                            imageView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        //非公告状态，无需显示
                        NoticeActivity.this.onBackPressed();
                    }
                }
            }
        }, "");
    }

    /**
     * Downloads the bitmap from imageUrl off the UI thread and sets it once the view is laid out.
     * On failure it publishes "获取失败: " plus the error message as progress, which shows as a toast,
     * and the view stays empty.
     */
    private void loadImage(View v, final String imageUrl) {
		BaseTask.executeTask(new AsyncTask<View, String, Bitmap>() {
            private ImageView target;

            @Override
            protected Bitmap doInBackground(View... params) {
                return fetchImage(params);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                showImage(result);
            }

            @Override
            protected void onProgressUpdate(String... values) {
                showError(values);
            }

            protected void showError(String... args) {
                if (args == null) return;
                ToastUtils.show(context, args[0]);
            }

            protected void showImage(Bitmap bmp) {
                if (null != bmp) {
                    BitmapUtils.setBitmapWhenLaidOut(target, bmp);
                }
            }

            protected Bitmap fetchImage(View... ps) {

                // Set inside doInBackground and read in onPostExecute, which runs after it
                // completes.
                target = (ImageView) ps[0];

                Bitmap bmp = null;
                try {
                    bmp = AccountApi.getBitmap(context, imageUrl);

                } catch (ObraTixExceptionCode e) {
                    LogUtils.printExceptionStackTrace(e);
                    String msg = e.getErrorMessage();
                    publishProgress("获取失败: " + msg);
                }
                return bmp;
            }
        }, v);
    }

    /**
     * 把返回码赋值进去并关闭Activity
     */
    protected void setResultAndFinish(JSONObject jsonObject) {
        // A null argument skips storing a result but still notifies and finishes.
        if (jsonObject != null) {
            ActivityBridge.results.put(callingPid, jsonObject.toString());
        }
        // The result is keyed by calling pid, and notifyAll on that pid's lock object wakes any
        // thread waiting on it.
        Integer pidLock = ActivityBridge.pidLocks.get(callingPid);
        try {
            synchronized (pidLock) {
                pidLock.notifyAll();
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Drops any queued fetch-failure message so it does not switch user and finish after
            // destruction.
            handler.removeCallbacksAndMessages(null);
        }
        ProgressDialogUtils.dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // Closable notices return without writing a result; only the non-closable path stores one.
        if (canClose) {
            ActivityBridge Bridge = new ActivityBridge(this);
            Bridge.switchUser(callingPid, false);
            finish();
        } else {
            // The caller receives result -1 with error code 91001 and the message ErrorCodes gives
            // for it.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("result", -1);
                jsonObject.put("error_code", 91001);
                jsonObject.put("error_msg", ErrorCodes.getMessage(91001));
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
            }
            setResultAndFinish(jsonObject);
        }

    }
}
