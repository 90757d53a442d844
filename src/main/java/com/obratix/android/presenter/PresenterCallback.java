/*
 * Base callback whose methods all do nothing, so each presenter overrides only the package-private
 * events its model emits.
 */
package com.obratix.android.presenter;

import android.os.Bundle;

import com.obratix.android.model.CaptchaResult;

public class PresenterCallback {

    void onSuccess(Bundle message) {

    }

    void onCaptchaResult(CaptchaMModel.Action model, CaptchaResult result){

    }

    void onCaptchaKey(String key){

    }
    void onPhoneGetAction(PhoneGetMModel.Action action){

    }
    void onFinish(){

    }
}
