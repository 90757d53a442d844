/*
 * Declares the SDK's session queries for accounts and guests, the logout paths, input format
 * checks and unit conversions. Screens and threads reach them through LoginManager.sessionManager.
 */
package com.obratix.android.dynamic;

import android.content.Context;

import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserParcelable;

/**
 * Session state and input checks of the SDK (implemented by utils.SdkUtils).
 */
public interface IUtils {

    UserParcelable getUserParcelable(Context context);

    boolean isConnectingToInternet(Context context);

    boolean checkAccount4Bili(String account);

    boolean checkAccountQQ(String account);

    boolean checkPassword(String password);

    boolean checkPhone(String phone);

    /**
     * The state checks come in pairs: one reads the stored session through a Context, the other
     * judges an object already in hand.
     */
    boolean checkIsLogined(UserParcelable user);

    boolean checkIsLogined(Context context);

    boolean checkIsTouristLogined(Context context);

    boolean checkIsTouristLogined(TouristUserParceable tourist);

    boolean checkIsTouristReToken(Context context);

    boolean checkIsTouristReToken(TouristUserParceable tourist);

    int checkLoginedStatus(Context context);

    int checkTouristLoginedStatus(Context context);

    /**
     * Logout comes in three forms. TouristLoginCheckThread uses loginoutTourist alone when a
     * guest's token is refused.
     */
    void loginout(Context context);

    void loginoutUser(Context context);

    void loginoutTourist(Context context);

    void loginTourist(Context context);

    boolean checkCaptcha(String captcha);

    boolean checkEmail(String email);

    int dip2px(Context context, float dpValue);

    int px2dip(Context context, float pxValue);

    float getRawSize(Context c, int unit, float size);

    boolean isRealNameAuth(Context context);

    boolean isTourRealNameAuth(Context context);
}
