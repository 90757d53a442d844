/*
 * Holds stateless static form checks plus small listener and timer classes that the screens attach
 * to their own views. Each check reads trimmed text and, at the first rule that fails, shows a
 * toast, focuses the faulty field where there is one, and returns false. Phone and password
 * formats are decided by LoginManager.sessionManager, which must be set before a check runs. All
 * of it touches views, so it belongs on the UI thread.
 */
package com.obratix.android.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obratix.android.LoginManager;

/**
 * The input helpers of the login screens: clear buttons that follow a field's text, touch and
 * focus, a click listener that drops repeated clicks, the SMS-code countdowns, and the form checks
 * that toast the first failure.
 */
public class InputUtils {

    /** Shows the clear button while the field has text. */
    public static class ClearButtonTextWatcher implements TextWatcher {
        private final View clearButton;

        public ClearButtonTextWatcher(View clearButton) {
            this.clearButton = clearButton;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit, including setText from code, so clearing a field in code also
            // hides its button.
            clearButton.setVisibility(s.length() != 0 ? View.VISIBLE : View.GONE);
        }
    }

    /** A touch on a field with text shows its clear button; the touch still reaches the field. */
    public static class TouchVisibilityListener implements View.OnTouchListener {
        private final EditText editText;
        private final View clearButton;

        public TouchVisibilityListener(EditText editText, View clearButton) {
            this.editText = editText;
            this.clearButton = clearButton;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only shows the button: with an empty field it leaves the visibility as it was.
            if (editText.getText().toString().length() != 0) {
                clearButton.setVisibility(View.VISIBLE);
            }
            // Returning false leaves the touch unconsumed, so the field still takes focus and
            // places the cursor.
            return false;
        }
    }

    /** Hides the clear button when the field loses focus. */
    public static class OnFocusVisibilityListener implements View.OnFocusChangeListener {
        private final View clearButton;

        public OnFocusVisibilityListener(View clearButton) {
            this.clearButton = clearButton;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                clearButton.setVisibility(View.GONE);
            }
        }
    }

    /** Runs click(v) for a click, but not again for a click that comes within 500 ms of it. */
    public static abstract class DebouncedClickListener implements View.OnClickListener {
        /**
         * -1 means no click yet, so the first click always runs; elapsedRealtime counts from boot
         * and ignores wall-clock changes.
         */
        private long lastClick = -1;

        public abstract void click(View v);

        @Override
        public void onClick(View v) {
            long now = SystemClock.elapsedRealtime();
            // Measured from the last click that ran: clicks at 1000, 1400 and 1600 ms run at 1000
            // and 1600 and drop 1400. The window belongs to the instance, so one listener shared
            // by two buttons debounces them together.
            if (lastClick >= 0 && now - lastClick < 500) {
                return;
            }
            lastClick = now;
            click(v);
        }
    }

    /** A 60 s countdown ticking every second. */
    public static abstract class DefaultCountDownTimer extends CountDownTimer {
        public DefaultCountDownTimer() {
            // onTick and onFinish stay abstract; nothing runs until start() is called.
            super(60000, 1000);
        }
    }

    /** Shows the seconds left on the button and keeps it from being clicked until the end. */
    public static class SmsCodeCountDown extends CountDownTimer {
        private final Button button;
        private final CharSequence label;

        public SmsCodeCountDown(Button button) {
            super(60000, 1000);
            this.button = button;
            // The label is captured here so onFinish can restore it, so build the timer while the
            // button still shows its normal text.
            this.label = button.getText();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates: with 59400 ms left it shows "59", and with less than a
            // second left it shows "0".
            button.setText("" + millisUntilFinished / 1000);
            button.setClickable(false);
        }

        @Override
        public void onFinish() {
            button.setClickable(true);
            button.setText(label);
        }
    }

    public static boolean validatePhone(Context context, TextView phone) {
        // Trimmed first, so a field holding only spaces takes the empty branch.
        String text = phone.getText().toString().trim();
        if (text.length() == 0) {
            ToastUtils.show(context, "请输入手机号");
            phone.requestFocus();
            return false;
        }
        if (!LoginManager.sessionManager.checkPhone(text)) {
            ToastUtils.show(context, "手机号格式不正确，请输入正确的手机号");
            phone.requestFocus();
            return false;
        }
        return true;
    }

    public static boolean validateRealName(Context context, EditText name, EditText idNumber) {
        // Only emptiness is tested, name before idNumber, so when both are empty the focus lands
        // on name.
        if (TextUtils.isEmpty(name.getText().toString().trim())) {
            ToastUtils.show(context, "请输入真实姓名");
            name.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(idNumber.getText().toString().trim())) {
            ToastUtils.show(context, "请输入身份证号");
            idNumber.requestFocus();
            return false;
        }
        return true;
    }

    /** Phone, then SMS code, then password, then the agreement; only the first failure shows. */
    public static boolean validateRegistration(Context context, EditText phone, EditText code,
                                               EditText password, boolean agreed) {
        if (!validatePhone(context, phone)) {
            return false;
        }
        if (code.getText().toString().trim().length() == 0) {
            ToastUtils.show(context, "请输入验证码");
            code.requestFocus();
            return false;
        }
        // checkPassword sees the trimmed text, so spaces at either end never count against the
        // format.
        String pwd = password.getText().toString().trim();
        if (pwd.length() == 0) {
            ToastUtils.show(context, "请输入密码");
            password.requestFocus();
            return false;
        }
        if (!LoginManager.sessionManager.checkPassword(pwd)) {
            ToastUtils.show(context, "密码格式不正确，请输入正确的密码");
            password.requestFocus();
            return false;
        }
        if (!agreed) {
            ToastUtils.show(context, "您没有同意我们的服务条款");
            return false;
        }
        return true;
    }

    /**
     * The server's paid-download flag (h5_paid_download 1) with its signature checked here
     * (sameSign 1): this account may not play this copy, the tip is shown instead of the login.
     */
    public static boolean isActive(int paidDownload, int sameSign) {
        // True only when both values equal exactly 1; any other value in either, such as 0 or 2,
        // gives false.
        return paidDownload == 1 && sameSign == 1;
    }
}
