/*
 * Receives the SMS code outcome as an Action and a key, which may be empty.
 */
package com.obratix.android.presenter;

public interface PhoneGetView {
    void doPHoneGet(PhoneGetMModel.Action action, String captchaKey);
}
