/*
 * Copies the caller's extras, marks the copy with the prePay intent and starts PrePayActivity
 * through ActivityBridge under the pid in CallingPid. The held-back request is then processed as a
 * fresh one, and the caller's Bundle is left unchanged.
 */
package com.obratix.android.helper;

import android.app.Activity;
import android.os.Bundle;

import com.obratix.android.activity.PrePayActivity;

/**
 * Resumes a payment that a pay gate of the tourist screen (touristpay / authpay) held back: once the
 * guest has upgraded or the real name is verified, the same request goes through the pre-payment
 * gate again (limit check, then the payment screen) under the caller's pid.
 */
public class PayHelper {

    public static void continuePay(Activity activity, Bundle extras) {
        Bundle bundle = new Bundle(extras);
        bundle.putString("intent", "prePay");
        ActivityBridge.startActivityWithPid(activity, PrePayActivity.class, extras.getInt("CallingPid"), bundle);
    }
}
