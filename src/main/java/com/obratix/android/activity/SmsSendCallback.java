/*
 * Reacts to the SMS code send task for Login_RegActivity. On success it toasts, posts message 1002
 * or 1004 to the activity handler depending on pageState, and starts the countdown tied to the
 * field in textView. Failure code -105 posts 1001; other failures only toast. onFinish re-enables
 * both code buttons.
 */
package com.obratix.android.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.utils.ToastUtils;

class SmsSendCallback extends SimpleTaskCallBackListener {

    TextView textView;
    Login_RegActivity activity;

    @Override
    public void onSuccess(Bundle data) {
        ToastUtils.show(activity.context, "已发送验证码");
        // State 103 and states 1, 104 and 105 never overlap, so at most one message is sent; other
        // states send none.
        if (activity.pageState == 103) {
            final Message msg = new Message();
            msg.what = 1002;
            activity.handler.sendMessage(msg);
        }
        if (activity.pageState == 1
                || activity.pageState == 104
                || activity.pageState == 105) {
            final Message msg = new Message();
            msg.what = 1004;
            activity.handler.sendMessage(msg);
        }
        // 启动与输入框对应的倒计时
        if (textView == activity.phoneInput) {
            activity.countDownTimer.start();
        } else if (textView == activity.newPasswordInput) {
            activity.captchaHelper.start();
        }
    }

    @Override
    public void onFailed(Bundle data) {
        int code = data.getInt("e_code");
        String msgString = data.getString("message");
        if (code == -105) {
            // The -105 message is shown only when backPressed is set, which is then cleared so it
            // shows once.
            if (activity.backPressed) {
                ToastUtils.show(activity.context, msgString);
                activity.backPressed = false;
            }

            final Message msg = new Message();
            msg.what = 1001;
            activity.handler.sendMessage(msg);
        } else {
            ToastUtils.show(activity.context, msgString);
        }
    }


    @Override
    public void onFinish() {
        super.onFinish();
        // The buttons are re-enabled through a post to the activity's handler rather than
        // directly, after both success and failure.
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                activity.getCodeBtn.setClickable(true);
                activity.getCodeButton.setClickable(true);
            }
        });

    }
}
