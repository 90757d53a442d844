/*
 * Fetches an account uid using three bundle strings and reports it through the bundle: code 1 plus
 * "uid" on success, or the exception's code and message through setError.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.AccountApi;

public class AccountUidTask extends BaseTask{

    public AccountUidTask(Context context, TaskCallBackListener taskCallBackListener, Bundle bundle) {
        super(context, taskCallBackListener, bundle);
    }

    protected Bundle runGetUid(String... params){
        String uid ;
        // The "username", "captcha" and "password" entries are read into pwd, session and key, and
        // passed to getAccountUid in that order.
        String pwd = bundle.getString("username");
        String session = bundle.getString("captcha");
        String key = bundle.getString("password");


        try {
            uid = AccountApi.getAccountUid(context, pwd,session,key);
            bundle.putInt("code", 1);
            bundle.putString("uid", uid);
        } catch (ObraTixExceptionCode e) {
            int code = e.mCode;
            String errorMsg = e.getErrorMessage();
            setError(code, errorMsg);
        }

        return bundle;
    }

    @Override
    protected Bundle doInBackground(String... params) {
        return runGetUid(params);
    }
}
