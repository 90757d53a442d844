/*
 * Keeps at most one dialog in a static field: showing a new one closes the previous one first, and
 * dismissing clears the field even when dismiss itself fails.
 */
package com.obratix.android.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one busy dialog shown while a request runs (UI thread).
 */
public class ProgressDialogUtils {

    private static ProgressDialog dialog;

    public static void showProgressDialog(Context context, String title, String message,
                                          boolean indeterminate, boolean cancelable) {
        dismissProgressDialog();
        try {
            // A failure to show is logged and leaves the field null, so a later dismiss does
            // nothing.
            dialog = ProgressDialog.show(context, title, message, indeterminate, cancelable);
        } catch (Throwable e) {
            LogUtils.printThrowableStackTrace(e);
            dialog = null;
        }
    }

    public static void dismissProgressDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Throwable e) {
            LogUtils.printThrowableStackTrace(e);
        }
        dialog = null;
    }
}
