/*
 * Declares the server contract that an account client must implement. It covers launch and
 * activation reporting, and guest, password, token, SMS and third-party logins. It also covers
 * registration and binding, password, phone and username changes, order creation and notification,
 * real-name checks, config, status and update queries, and image loading. Every method takes an
 * Android Context first, login-style calls return an ObraTixAuth, and several also accept a
 * CaptchModel. The throws clauses differ from method to method, so callers must catch per method
 * rather than assume one common set.
 */
package com.obratix.android.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.obratix.android.model.CaptchModel;
import com.obratix.android.model.ConfigInfo;
import com.obratix.android.model.StatusInfo;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * Server account, payment and reporting operations. Implementations signal server errors with
 * ObraTixExceptionCode and transport errors with HttpException or IOException.
 */
public interface AccountApi {
    void reportLaunch(Context context) throws ObraTixExceptionCode, HttpException, IOException;

    void reportAccessKey(Context context, String accessKey) throws ObraTixExceptionCode, HttpException, IOException;

    ObraTixAuth loginAsGuest(Context context) throws ObraTixExceptionCode, HttpException, IOException;

    ObraTixAuth register(Context context, String username, String password, String smsCode, String registerFrom, CaptchModel captcha)
            throws ObraTixExceptionCode, HttpException, IOException;

    ObraTixAuth login(Context context, String username, String password, String clientKey, String clientId, String loginType, CaptchModel captcha)
            throws ObraTixExceptionCode, HttpException, IOException;

    ObraTixAuth changePwdByPhone(Context context, String phone, CaptchModel captcha) throws ObraTixExceptionCode, HttpException, IOException;

    /**
     * Declares only ObraTixExceptionCode, so an implementation cannot let a checked HttpException
     * or IOException escape and must convert or handle transport failures itself. The same holds
     * for every other method whose throws clause names only that type.
     */
    void logout(Context context) throws ObraTixExceptionCode;

    /**
     * Returns nothing, so a caller learns of a failed report only from the thrown
     * ObraTixExceptionCode; notifyOrder below works the same way.
     */
    void reportOrder(Context context, String orderId, String productId, String amount, String accessKey) throws ObraTixExceptionCode;

    StatusInfo getStatus(Context context, int type) throws ObraTixExceptionCode;

    ObraTixAuth loginByToken(Context context, String accessToken, String loginType, CaptchModel captcha) throws ObraTixExceptionCode, HttpException,
            IOException;

    String requestSign(Context context, String appId, String appName, String udid) throws ObraTixExceptionCode;

    /**
     * Returns a String array rather than a model object; the sign and its signVersion travel with
     * the order, along with an optional captcha.
     */
    String[] createOrder(Context context, String key, String orderId, String orderDetail, String productId, String productName, String amount, String maturity, String accessKey,
            String sandbox, String pageType, String notifyUrl, String extension, String sign, CaptchModel captcha, String signVersion)
            throws ObraTixExceptionCode;

    String requestVerifyCode(Context context, String key, String phone, String accessToken) throws ObraTixExceptionCode, IOException, HttpException;

    void notifyOrder(Context context, String orderId, String productId, String amount, String accessKey, String sandbox, String pageType) throws ObraTixExceptionCode;

    ObraTixAuth checkThirdToken(Context context, String accessKey, String platform) throws ObraTixExceptionCode;

    ObraTixAuth editPhone(Context context, String phone, CaptchModel captcha) throws ObraTixExceptionCode;

    ObraTixAuth editPwd(Context context, String phone, CaptchModel captcha) throws ObraTixExceptionCode, HttpException, IOException;

    void changeUsername(Context context, String uid, String username) throws ObraTixExceptionCode;

    Bitmap loadCaptchaImage(Context context, String url) throws ObraTixExceptionCode;

    Bitmap loadAvatar(Context context, String url) throws ObraTixExceptionCode;

    ConfigInfo getConfig(Context context) throws ObraTixExceptionCode;

    /**
     * Reports the outcome as a boolean, whereas queryRealNameStatus further down takes the current
     * status as an int and returns an int.
     */
    boolean verifyRealName(Context context, String uid, String token, String name, String idCard) throws ObraTixExceptionCode;

    void createRole(Context context, String roleName, String roleId) throws ObraTixExceptionCode, HttpException, IOException;

    void activate(Context context) throws ObraTixExceptionCode, HttpException, IOException;

    void sendSmsCode(Context context, String key, String phone, String token, CaptchModel captcha) throws ObraTixExceptionCode;

    /**
     * Returns a plain int result; listing IOException before HttpException in the throws clause
     * makes no difference to callers.
     */
    int checkUpdate(Context context, String channel, String version, String code, String key, boolean game) throws ObraTixExceptionCode,
            IOException, HttpException;

    /**
     * Declares no checked exceptions, so it can be called from cleanup code without a try block.
     */
    void release(Context context);

    int queryRealNameStatus(Context context, int realNameStatus, String key) throws ObraTixExceptionCode;

    void enterServer(Context context, String accessToken, String zoneId) throws ObraTixExceptionCode, HttpException, IOException;

    String requestPayToken(Context context, String key, String accessToken, String signVersion, String sign) throws ObraTixExceptionCode, HttpException,
            IOException;

    void invalidateAccessKey(Context context, String accessKey) throws ObraTixExceptionCode;

    ObraTixAuth refreshAuth(Context context, String accessKey) throws ObraTixExceptionCode, HttpException, IOException;

    ObraTixAuth getUserInfo(Context context, String accessKey) throws ObraTixExceptionCode, HttpException, IOException;

    ObraTixAuth loginByThirdParty(Context context, String token, String platform) throws ObraTixExceptionCode, HttpException, IOException;

    /**
     * Takes the caller's existing ObraTixAuth together with the new username, password and SMS
     * code, and hands back an ObraTixAuth.
     */
    ObraTixAuth bindAccount(Context context, String username, String password, String smsCode, ObraTixAuth auth, CaptchModel captcha)
            throws ObraTixExceptionCode, HttpException, IOException;

    ObraTixAuth quickLogin(Context context) throws ObraTixExceptionCode, HttpException, IOException;

    /**
     * Takes no type argument, unlike getStatus, yet returns the same StatusInfo model.
     */
    StatusInfo getCurrentStatus(Context context) throws ObraTixExceptionCode;

    String resetPassword(Context context, String key, String phone, String smsCode, String password, String token, CaptchModel captcha)
            throws ObraTixExceptionCode;

    ObraTixAuth loginByThirdPartyAccount(Context context, String openid, String accessToken, String type, String bcUsername, String bcAvatar, String bcRegisterfrom,
            String bcSecret, String key, String sign) throws ObraTixExceptionCode;

    boolean bindThirdPlatform(Context context, String uid, String token, String appId, String platformName, String platformId, String sign)
            throws ObraTixExceptionCode;

    ObraTixAuth loginBySms(Context context, String phone, String smsCode, String key, CaptchModel captcha) throws ObraTixExceptionCode;

    Bitmap loadQrCode(Context context, String content) throws ObraTixExceptionCode;
}
