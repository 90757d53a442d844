/*
 * Connects a TouristBindView to TouristBindModel and passes the bundle from a successful bind to
 * the view. Failures are handled inside the model and never reach the view.
 */
package com.obratix.android.presenter;

import android.app.Activity;
import android.os.Bundle;

public class TouristBindPresenter {

    private TouristBindView view;
    private TouristBindModel model;

    public TouristBindPresenter(TouristBindView view){
        this.view = view;
        model = new TouristBindModel();
    }

    public void bindTourist(Activity activity, final String authCode, String username,
                            String password, String securepwd, String phone, String phoneCode){
        model.bindTourist(activity, authCode, username, password, securepwd, phone, phoneCode,
                new PresenterCallback(){
                    @Override
                    void onSuccess(Bundle message) {
                        // Ignored if release() has already cleared the
                        // view.
                        if (view != null) {
                            view.doTouristBind(message);
                        }
                    }

                });
    }

    public void release() {
        // Drops the view so that a bind finishing later is ignored; the presenter cannot take a
        // new view afterwards.
        view = null;
        System.gc();
    }
}
