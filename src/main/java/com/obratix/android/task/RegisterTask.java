/*
 * Registers an account with AccountApi.register using nine bundle strings and returns the
 * resulting auth object under "auth" with code 1. A server rejection sends its code and message to
 * setError; no other exception is caught here.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.AccountApi;

public class RegisterTask extends BaseTask{

    public RegisterTask(Context context, TaskCallBackListener taskCallBackListener, Bundle bundle) {
        super(context, taskCallBackListener, bundle);
    }

    protected Bundle runRegister(String... params) {
        String reg_type = bundle.getString("reg_type");
        String open_id = bundle.getString("open_id");
        String apple_type = bundle.getString("apple_type");
        String tel = bundle.getString("tel");
        String country_id = bundle.getString("country_id");
        String nick_name = bundle.getString("nickname");
        String captch = bundle.getString("captcha");
        String password = bundle.getString("password");
        String captch_key = bundle.getString("captcha_key");

        ObraTixAuth auth;
        try {
            // The argument order differs from the order the values are read: tel, country_id,
            // nick_name, captch, password, reg_type, open_id, apple_type, captch_key. The bundle
            // keys "nickname" and "captcha_key" supply nick_name and captch_key.
            auth = AccountApi.register(context, tel, country_id, nick_name,
                    captch, password, reg_type, open_id, apple_type, captch_key);
            bundle.putInt("code", 1);
            bundle.putParcelable("auth", auth);
        } catch (ObraTixExceptionCode e) {
            int code = e.mCode;
            String errorMsg = e.getErrorMessage();
            setError(code, errorMsg);
        }
        return bundle;
    }

    @Override
    protected Bundle doInBackground(String... params) {
        return runRegister(params);
    }
}
