/*
 * Wraps every account, config, captcha and payment call the SDK makes to its servers. A public
 * method fills a parameter map, picks a host list from SdkConfig and passes both, with a Parser,
 * to client(). client() builds a DomainApiClient that calls send for a host and passes the reply
 * text to the Parser. Most parsers fill an ObraTixAuth created in the calling method, so the
 * method returns that object rather than the request's result. A login chains several calls: rsa
 * for the key, the login itself, then myinfo and getCoupon through withUserInfo.
 */
package com.obratix.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.obratix.android.api.ApiRequestPolicy;
import com.obratix.android.api.DomainApiClient;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.api.ObraTixHttpQueryMap;
import com.obratix.android.api.SdkConfig;
import com.obratix.android.api.asynchttp.HTTPFobiddenException;
import com.obratix.android.api.asynchttp.HttpDNSConfig;
import com.obratix.android.api.asynchttp.HttpManager;
import com.obratix.android.model.CaptchModel;
import com.obratix.android.model.CaptchaResult;
import com.obratix.android.model.Coupon;
import com.obratix.android.model.FlowResult;
import com.obratix.android.model.Notice;
import com.obratix.android.model.RsaAuthInfo;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.TouristUserStore;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UserStore;
import com.obratix.android.utils.RsaUtils;
import com.obratix.android.utils.SdkUtils;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's server calls: static and blocking, so they run off the UI thread (tasks, threads).
 * Each call is an API name of ApiRequestPolicy sent through DomainApiClient (failover to the next
 * host of its group in api.SdkConfig, 403 session refresh, backup servers) as a GET of
 * host + "/api/client/" + path (the app-api hosts: "/api/" + path) whose query, the common game
 * parameters and the call's own, is signed by ObraTixHttpQueryMap with the app key. Replies are
 * read by the ObraTixAuth parsers; server errors come as ObraTixExceptionCode. Passwords travel
 * RSA-encrypted, prefixed with the hash, with the key the server hands out (api "rsa").
 */
public class AccountApi {

    /** Reads one reply. */
    private interface Parser<T> {
        /**
         * Called with the reply text that send returned; any exception it throws leaves through
         * DomainApiClient.parseResponse.
         */
        T parse(String reply) throws ObraTixExceptionCode, HttpException;
    }

    /**
     * The api.SdkConfig singleton, which supplies hosts, timeouts and server time; the game
     * identity that send adds comes instead from the static fields of model.SdkConfig.
     */
    private static SdkConfig config() {
        return SdkConfig.getInstance();
    }

    /**
     * parseResponse is the only hook DomainApiClient gets: it calls send for the host it is given
     * and parses the text. The params map is captured, so every parseResponse call for any host
     * sends the same values.
     */
    private static <T> DomainApiClient<T> client(final String api, final Map<String, String> params,
            final Parser<T> parser) {
        return new DomainApiClient<T>() {
            @Override
            public T parseResponse(String host) throws ObraTixExceptionCode, HttpException, IOException,
                    HTTPFobiddenException {
                return parser.parse(send(host, api, params));
            }
        };
    }

    /** Network failures on every host come as ObraTixExceptionCode. */
    private static <T> T request(String api, LinkedList<String> hosts, Map<String, String> params,
            Parser<T> parser) throws ObraTixExceptionCode {
        return client(api, params, parser).request(0, hosts, api);
    }

    /** Network failures on every host are thrown as they are. */
    private static <T> T requestOnce(String api, LinkedList<String> hosts, Map<String, String> params,
            Parser<T> parser) throws ObraTixExceptionCode, HttpException, IOException {
        return client(api, params, parser).requestOnce(0, hosts, api);
    }

    private static String send(String host, String api, Map<String, String> params)
            throws ObraTixExceptionCode, HttpException, IOException {
        // Common fields come first, the game identity from model.SdkConfig and a timestamp, then
        // the call's own parameters.
        ObraTixHttpQueryMap query = new ObraTixHttpQueryMap();
        query.put("app_id", com.obratix.android.model.SdkConfig.appId);
        query.put("merchant_id", com.obratix.android.model.SdkConfig.merchantId);
        query.put("server_id", com.obratix.android.model.SdkConfig.serverId);
        query.put("channel_id", com.obratix.android.model.SdkConfig.channelId);
        query.put("sdk_ver", com.obratix.android.model.SdkConfig.sdkVer);
        query.put("version", com.obratix.android.model.SdkConfig.version);
        query.put("udid", com.obratix.android.model.SdkConfig.udid);
        query.put("platform", com.obratix.android.model.SdkConfig.platform);
        // The timestamp comes from SdkConfig.getServerTime(), not from the device clock read here;
        // initConfig calls syncServerTime before its second request.
        query.put("timestamp", String.valueOf(SdkConfig.getServerTime()));
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Null values are skipped, so optional arguments simply vanish: params("uid", null,
            // "access_key", "k") sends access_key only.
            if (e.getValue() != null) {
                query.put(e.getKey(), e.getValue());
            }
        }
        Uri.Builder builder = Uri.parse(host).buildUpon()
                .path(("getFreeUrl".equals(api) || "SDKAppConfig".equals(api) ? "/api/" : "/api/client/") + ApiRequestPolicy.getPath(api));
        try {
            // Runs after every put, so the signature made with the app key covers all the fields
            // now in the query.
            query.appendToUri(builder, com.obratix.android.model.SdkConfig.appKey);
        } catch (NoSuchAlgorithmException e) {
            // Wrapped so that a missing hash algorithm reaches callers as ObraTixExceptionCode,
            // like any server error.
            throw new ObraTixExceptionCode(e);
        }
        // Returns the reply body as text; HttpException and IOException pass up to DomainApiClient
        // unchanged.
        return HttpManager.executeForString(SdkUtils.getAppContext(),
                HttpDNSConfig.queryCacheGet(builder.build().toString()));
    }

    private static Map<String, String> params(String... keysAndValues) {
        // LinkedHashMap keeps the pairs in the order given, which withCaptcha then extends.
        Map<String, String> params = new LinkedHashMap<>();
        // Arguments are read two at a time, and a trailing key without a value is dropped:
        // params("a", "1", "b") gives {a=1}. Null values are kept here and dropped only in send.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    private static Map<String, String> withCaptcha(Map<String, String> params, CaptchModel captcha) {
        // Adds the captcha fields to the same map and returns it; a null captcha leaves the map
        // unchanged, and any null field is skipped later in send.
        if (captcha != null) {
            params.put("captcha_type", captcha.getCaptcha_type());
            params.put("image_token", captcha.getImage_token());
            params.put("captcha_code", captcha.getCaptcha_code());
            params.put("challenge", captcha.getChallenge());
            params.put("validate", captcha.getValidate());
            params.put("seccode", captcha.getSeccode());
            params.put("gt_user_id", captcha.getGt_user_id());
            params.put("ctoken", captcha.getCtoken());
        }
        return params;
    }

    private static JSONObject json(String reply) throws ObraTixExceptionCode {
        try {
            // Both checks must pass before the object is returned; a JSONException from either
            // becomes an ObraTixExceptionCode, so callers handle one exception type.
            JSONObject json = ObraTixAuth.checkIsJSONObject(reply);
            ObraTixAuth.checkJSONResponse(json);
            return json;
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    /** The access token of the stored account with this uid; no uid: the logged-in account's, else the tourist's. */
    private static String token(Context context, String uid) {
        // Both stores are read on every call, since either token may be the one chosen.
        UserParcelable user = new UserStore(context).getUser();
        TouristUserParceable tourist = new TouristUserStore(context).getTourist();
        // With no uid, the tourist is chosen only when no one is logged in. With a uid, the
        // tourist is chosen only if the uid is the tourist's and not the user's. A uid of 7 shared
        // by both gives the user's token, and a uid matching neither also gives the user's.
        boolean useTourist = TextUtils.isEmpty(uid) ? !LoginManager.sessionManager.checkIsLogined(context)
                : uid.equals(String.valueOf(tourist.uid_long)) && !uid.equals(String.valueOf(user.uid_long));
        return useTourist ? tourist.access_token : user.access_token;
    }

    // ---------------------------------------------------------------- config

    /**
     * The config join: loads the saved config and switch config, then fetches "config" (applied
     * by parseConfig, with the server time) and "initConfig" (parseSwitchConfig, which also hands it
     * to the tracking SDK) and saves both.
     */
    public static void initConfig(Context context) throws ObraTixExceptionCode {
        // Both saved configs are loaded before getAllLoginHosts is read for the two requests
        // below.
        SdkConfig config = config();
        config.loadConfig(context);
        config.loadSwitchConfig(context);
        // requestWithFallback over all login hosts; the parser only checks the reply and returns
        // it as a JSONObject.
        JSONObject data = client("config", params(), new Parser<JSONObject>() {
            public JSONObject parse(String reply) throws ObraTixExceptionCode {
                return json(reply);
            }
        }).requestWithFallback(0, config.getAllLoginHosts(), "config");
        // Synced before the second request, whose timestamp send reads from getServerTime.
        config.syncServerTime(data);
        config.parseConfig(data, context);
        // parseSwitchConfig takes text, so the parser checks the reply with json() and returns the
        // raw string.
        String switches = client("initConfig", params(), new Parser<String>() {
            public String parse(String reply) throws ObraTixExceptionCode {
                json(reply);
                return reply;
            }
        }).requestWithFallback(0, config.getAllLoginHosts(), "initConfig");
        config.parseSwitchConfig(switches, context);
    }

    // ---------------------------------------------------------------- passwords and logins

    public static ObraTixAuth getRsaAuth(Context context) throws ObraTixExceptionCode, HttpException, IOException {
        // Every call fetches a new key from the login hosts; the parser fills the captured auth,
        // whose mRsa then holds the hash and the public key.
        final ObraTixAuth auth = new ObraTixAuth();
        return client("rsa", params(), new Parser<ObraTixAuth>() {
            public ObraTixAuth parse(String reply) throws ObraTixExceptionCode {
                auth.parseRSAResponse(reply);
                return auth;
            }
        }).requestWithUrl(0, config().getLoginHosts(), "rsa", null);
    }

    private static String encrypt(Context context, String password) throws ObraTixExceptionCode {
        try {
            RsaAuthInfo rsa = getRsaAuth(context).mRsa;
            // The hash goes before the password and the joined string is encrypted: a hash "h" and
            // password "p" encrypt "hp".
            return RsaUtils.encryptRsa(rsa.hash + password, rsa.publicKey);
        } catch (HttpException | IOException e) {
            // Network failures of the key fetch become a fixed-message ObraTixExceptionCode, so
            // register and the other callers declare only that type.
            throw new ObraTixExceptionCode("请检查网络");
        }
    }

    /**
     * One login call: with a password it is sent RSA-encrypted (a failure then carries the key used
     * under "rsaAuthMRsa"); a success gets the account's user info and coupon.
     */
    private static ObraTixAuth login(final Context context, String api, Map<String, String> params, String password,
            CaptchModel captcha) throws ObraTixExceptionCode, HttpException, IOException {
        // Declared outside the try so the catch below can attach the key that was used.
        RsaAuthInfo rsa = null;
        // Token logins pass a null password, so no key is fetched and no pwd is sent.
        if (password != null) {
            rsa = getRsaAuth(context).mRsa;
            // Written into the caller's map, which every public login builds fresh with params();
            // withCaptcha then adds the captcha fields to the same map.
            params.put("pwd", RsaUtils.encryptRsa(rsa.hash + password, rsa.publicKey));
        }
        final ObraTixAuth auth = new ObraTixAuth();
        try {
            client(api, withCaptcha(params, captcha), new Parser<ObraTixAuth>() {
                public ObraTixAuth parse(String reply) throws ObraTixExceptionCode {
                    // Fills auth from the login reply; withUserInfo next reads the mAccessKey this
                    // parse leaves.
                    auth.parseLoginResponse(reply, context);
                    return auth;
                }
            }).requestWithUrl(0, config().getLoginHosts(), api, null);
        } catch (ObraTixExceptionCode e) {
            // Only ObraTixExceptionCode is caught, so HttpException and IOException leave as they
            // are. A server error without newConfig, or a failed login without a password, is
            // rethrown unchanged.
            if (e.newConfig != null && rsa != null) {
                try {
                    // A failed put is ignored, so the server's error is still thrown.
                    e.newConfig.put(ObraTixExceptionCode.RSA_AUTH_MRSA, rsa);
                } catch (JSONException ignore) {
                }
            }
            throw e;
        }
        // Reached only after a successful login reply.
        return withUserInfo(context, auth);
    }

    /** Adds the user info (name, avatars, real-name and limit states) and the coupon to a login. */
    private static ObraTixAuth withUserInfo(Context context, ObraTixAuth auth) throws ObraTixExceptionCode {
        // A myinfo failure fails the whole login, while a coupon failure only leaves mCoupon null.
        auth.mergeMyInfo(userInfo(auth.mAccessKey, null));
        auth.mCoupon = coupon(context, auth.mAccessKey);
        return auth;
    }

    private static ObraTixAuth userInfo(String accessKey, CaptchModel captcha) throws ObraTixExceptionCode {
        // A separate ObraTixAuth, so mergeMyInfo can copy its fields into the login's object.
        final ObraTixAuth info = new ObraTixAuth();
        return request("myinfo", config().getLoginHosts(), withCaptcha(params("access_key", accessKey), captcha),
                new Parser<ObraTixAuth>() {
                    public ObraTixAuth parse(String reply) throws ObraTixExceptionCode {
                        info.parseMyInfoResponse(reply);
                        return info;
                    }
                });
    }

    /** The account's coupon not yet received, null when it has none or it cannot be read. */
    private static Coupon coupon(final Context context, String accessKey) {
        try {
            // Asked of the pay hosts, not the login hosts.
            return request("getCoupon", config().getPayHosts(), params("access_key", accessKey), new Parser<Coupon>() {
                public Coupon parse(String reply) throws ObraTixExceptionCode {
                    return ObraTixAuth.parseGetCouponResponse(context, reply);
                }
            });
        } catch (ObraTixExceptionCode e) {
            // Any server or network failure here means no coupon, and the caller's login still
            // succeeds.
            return null;
        }
    }

    public static ObraTixAuth login(Context context, String username, String pwd, String uid, String accessKey,
            CaptchModel captcha) throws ObraTixExceptionCode, HttpException, IOException {
        // api login; a null uid or accessKey is dropped from the query by send.
        return login(context, "login", params("user_id", username, "uid", uid, "access_key", accessKey), pwd, captcha);
    }

    /** The check threads' login again with the saved name and password. */
    public static ObraTixAuth login(Context context, String username, String pwd, String uid, String accessKey,
            String loginType, CaptchModel captcha) throws ObraTixExceptionCode, HttpException, IOException {
        // api loginCached with the caller's loginType; otherwise the same as the password login
        // above.
        return login(context, "loginCached",
                params("user_id", username, "uid", uid, "access_key", accessKey, "login_type", loginType), pwd, captcha);
    }

    /** Login with an access token handed over by another app (one-click login). */
    public static ObraTixAuth login(Context context, String accessToken, CaptchModel captcha)
            throws ObraTixExceptionCode, HttpException, IOException {
        // No password, so there is no rsa call and only the token goes as access_key.
        return login(context, "login", params("access_key", accessToken), null, captcha);
    }

    /** Login again with the saved access token (OneLoginCheckThread). */
    public static ObraTixAuth loginByToken(Context context, String accessToken, String loginType, CaptchModel captcha)
            throws ObraTixExceptionCode, HttpException, IOException {
        // Same as the cached password login, but the token replaces the name and password.
        return login(context, "loginCached", params("access_key", accessToken, "login_type", loginType), null, captcha);
    }

    /** Login with a password that also binds the account to a third-party open id. */
    public static ObraTixAuth loginThirdParty(Context context, String username, String pwd, String openId,
            String accessKey, CaptchModel captcha) throws ObraTixExceptionCode, HttpException, IOException {
        // open_id takes the place of uid; the password is still sent RSA-encrypted.
        return login(context, "login", params("user_id", username, "open_id", openId, "access_key", accessKey), pwd,
                captcha);
    }

    /** Login with a third-party (Apple) id token; an id not bound yet fails with its openId. */
    public static ObraTixAuth loginByIdToken(Context context, String idToken)
            throws ObraTixExceptionCode, HttpException, IOException {
        // No password and no captcha, so only id_token goes into the query.
        return login(context, "login", params("id_token", idToken), null, null);
    }

    /** The third-party (Apple) login settings: web client id and redirect URL. */
    public static ObraTixAuth loginByToken(Context context) throws ObraTixExceptionCode, HttpException, IOException {
        // Not a login: it reads loginConfig from the default hosts into a new auth and sets no
        // token.
        final ObraTixAuth auth = new ObraTixAuth();
        // requestOnce, so network failures reach the caller as HttpException or IOException.
        return requestOnce("loginConfig", config().getDefaultHosts(), params(), new Parser<ObraTixAuth>() {
            public ObraTixAuth parse(String reply) throws ObraTixExceptionCode {
                auth.parseThridConfigResponse(reply);
                return auth;
            }
        });
    }

    public static ObraTixAuth loginByOpenId(Context context, String accessKey, String openId)
            throws ObraTixExceptionCode, IOException, HttpException {
        final ObraTixAuth auth = new ObraTixAuth();
        // Binds the open id to the token's account over the login hosts; network failures are
        // thrown as they are.
        return requestOnce("bindOpenId", config().getLoginHosts(), params("access_key", accessKey, "open_id", openId),
                new Parser<ObraTixAuth>() {
                    public ObraTixAuth parse(String reply) throws ObraTixExceptionCode {
                        auth.parseThridBindAcountResponse(reply);
                        return auth;
                    }
                });
    }

    /** Tourist login (captcha: the challenge answer when the server asked for one). */
    public static ObraTixAuth loginWithCaptcha(final Context context, String captcha, String captchaType, String ctoken,
            CaptchModel model) throws ObraTixExceptionCode {
        final ObraTixAuth auth = new ObraTixAuth();
        // The request's result is not used, because the parser has already filled auth.
        request("touristlogin", config().getRegHosts(),
                withCaptcha(params("captcha", captcha, "captcha_type", captchaType, "ctoken", ctoken), model),
                new Parser<ObraTixAuth>() {
                    public ObraTixAuth parse(String reply) throws ObraTixExceptionCode {
                        auth.parseTouristLoginResponse(reply, context);
                        return auth;
                    }
                });
        // Adds user info and coupon using the mAccessKey that parseTouristLoginResponse left in
        // auth.
        return withUserInfo(context, auth);
    }

    /** The user info of a token as a login (its token is the one given, with that token's expiry). */
    public static ObraTixAuth loginWithAccessKey(final Context context, String accessKey, CaptchModel captcha)
            throws ObraTixExceptionCode {
        final ObraTixAuth auth = new ObraTixAuth();
        // The same myinfo request as userInfo, but parsed into this auth so the expiry can be
        // added.
        request("myinfo", config().getLoginHosts(), withCaptcha(params("access_key", accessKey), captcha),
                new Parser<ObraTixAuth>() {
                    public ObraTixAuth parse(String reply) throws ObraTixExceptionCode {
                        auth.parseMyInfoResponse(reply);
                        // json(reply) parses and checks the same reply again to read the expiry
                        // from it.
                        auth.mExpires = auth.parseExpires(json(reply), context);
                        return auth;
                    }
                });
        // Taken from the argument after the request, not from the reply.
        auth.mAccessKey = accessKey;
        // Coupon only: the myinfo parse above already filled the user fields, so withUserInfo is
        // not used.
        auth.mCoupon = coupon(context, accessKey);
        return auth;
    }

    /** Fails with the server's code (-101) when the token is no longer valid. */
    public static void checkAccessKey(Context context, String accessKey) throws ObraTixExceptionCode {
        // The returned info is discarded; only whether the call throws matters.
        userInfo(accessKey, null);
    }

    /** Renews a token (api refreshToken); 500001 = the account is not activated. */
    public static ObraTixAuth refreshLogin(final Context context, String accessKey, CaptchModel captcha)
            throws ObraTixExceptionCode, HttpException, IOException {
        final ObraTixAuth auth = new ObraTixAuth();
        // requestOnce, so network failures are thrown as they are; the captcha fields go with the
        // token.
        requestOnce("refreshToken", config().getLoginHosts(), withCaptcha(params("access_key", accessKey), captcha),
                new Parser<ObraTixAuth>() {
                    public ObraTixAuth parse(String reply) throws ObraTixExceptionCode {
                        auth.parseRenewResponse(reply, context);
                        return auth;
                    }
                });
        // The renewed auth then gets user info and coupon for its new token.
        return withUserInfo(context, auth);
    }

    /** Renews a token (api renewToken). */
    public static ObraTixAuth loginByAccessKey(final Context context, String accessKey)
            throws ObraTixExceptionCode, HttpException, IOException {
        final ObraTixAuth auth = new ObraTixAuth();
        // Same pattern as refreshLogin, but with api renewToken, no captcha and another parser.
        requestOnce("renewToken", config().getLoginHosts(), params("access_key", accessKey), new Parser<ObraTixAuth>() {
            public ObraTixAuth parse(String reply) throws ObraTixExceptionCode {
                auth.parseAppleRenewResponse(reply, context);
                return auth;
            }
        });
        return withUserInfo(context, auth);
    }

    /** After a 403: renews the current account's token and stores it. */
    public static void refreshSession(Context context) throws ObraTixExceptionCode, HttpException, IOException {
        // The login state picks the stored account: the user when logged in, otherwise the
        // tourist.
        boolean logined = LoginManager.sessionManager.checkIsLogined(context);
        UserParcelable user = logined ? new UserStore(context).getUser() : new TouristUserStore(context).getTourist();
        // loginByAccessKey also calls myinfo and getCoupon; if any of them throws, nothing below
        // runs and the stored account is unchanged.
        ObraTixAuth auth = loginByAccessKey(context, user.access_token);
        user.access_token = auth.mAccessKey;
        // Both stored tokens become the new access key.
        user.refresh_token = auth.mAccessKey;
        // The expiries must be numeric strings; otherwise Long.parseLong throws
        // NumberFormatException before anything is saved.
        user.expire_in = Long.parseLong(auth.mExpires);
        user.long_expire_in = Long.parseLong(auth.mLongExpires);
        // Saved back to the store it came from; the cast relies on the tourist store's object
        // being a TouristUserParceable.
        if (logined) {
            new UserStore(context).saveUser(user);
        } else {
            new TouristUserStore(context).saveTourist((TouristUserParceable) user);
        }
    }

    // ---------------------------------------------------------------- registration, phone, password

    /** Sends an SMS code to the phone; returns the captcha_key that goes with it. -105: an image captcha first. */
    public static String getCaptchaKey(Context context, String tel, String countryId, String captcha,
            String captchaType, String ctoken, CaptchModel model) throws ObraTixExceptionCode {
        // Asked of the registration hosts; parseSmsSendResponse returns the key taken from the
        // reply.
        return request("phonecaptcha", config().getRegHosts(), withCaptcha(params("tel", tel, "country_id", countryId,
                "captcha", captcha, "captcha_type", captchaType, "ctoken", ctoken), model), new Parser<String>() {
                    public String parse(String reply) throws ObraTixExceptionCode {
                        return ObraTixAuth.parseSmsSendResponse(reply);
                    }
                });
    }

    public static void sendSmsCode(Context context, String phone, String areaCode, String captcha, String captchaType)
            throws ObraTixExceptionCode {
        // The key is discarded. ctoken is sent empty rather than left out, since send drops only
        // null values, and no captcha model fields are added.
        getCaptchaKey(context, phone, areaCode, captcha, captchaType, "", null);
    }

    /** Phone registration with the SMS code; returns the new account's auth. */
    public static ObraTixAuth register(final Context context, String tel, String countryId, String nickname,
            String captcha, String password, String regType, String openId, String appleType, String captchaKey)
            throws ObraTixExceptionCode {
        // encrypt runs while the arguments are built, so an rsa request always precedes
        // phoneregister, and a network failure there ends the call before registering.
        return request("phoneregister", config().getRegHosts(), params("tel", tel, "country_id", countryId,
                "nickname", nickname, "captcha", captcha, "pwd", encrypt(context, password), "reg_type", regType,
                "open_id", openId, "apple_type", appleType, "captcha_key", captchaKey), new Parser<ObraTixAuth>() {
                    public ObraTixAuth parse(String reply) throws ObraTixExceptionCode {
                        return new ObraTixAuth().parseRegisterResponse(context, reply);
                    }
                });
    }

    /** User-name registration; returns the new uid. */
    public static String getAccountUid(final Context context, String username, String captcha, String password)
            throws ObraTixExceptionCode {
        // Same order as register: a key fetch for the password, then reg on the registration
        // hosts.
        return request("reg", config().getRegHosts(), params("uname", username, "captcha", captcha, "pwd",
                encrypt(context, password)), new Parser<String>() {
                    public String parse(String reply) throws ObraTixExceptionCode {
                        return new ObraTixAuth().parseRegisterUnameResponse(context, reply);
                    }
                });
    }

    /** Makes the tourist of the token a phone account with this password. */
    public static boolean bindPhone(Context context, String tel, String countryId, String captcha, String accessKey,
            String pwd, String captchaKey) throws ObraTixExceptionCode {
        // The tourist's token goes as access_key, and the password is encrypted as in register.
        return request("touristbind", config().getRegHosts(), params("tel", tel, "country_id", countryId, "captcha",
                captcha, "access_key", accessKey, "pwd", encrypt(context, pwd), "captcha_key", captchaKey),
                new Parser<Boolean>() {
                    public Boolean parse(String reply) throws ObraTixExceptionCode {
                        return ObraTixAuth.parseBooleanResponse(reply);
                    }
                });
    }

    /** Sets a new password for the phone's account with the SMS code. */
    public static boolean checkPhone(Context context, String tel, String countryId, String captcha, String password)
            throws ObraTixExceptionCode {
        // resetpwd is asked of the default hosts, not the registration hosts.
        return request("resetpwd", config().getDefaultHosts(), params("tel", tel, "country_id", countryId, "captcha",
                captcha, "pwd", encrypt(context, password)), new Parser<Boolean>() {
                    public Boolean parse(String reply) throws ObraTixExceptionCode {
                        return ObraTixAuth.parseBooleanResponse(reply);
                    }
                });
    }

    /** Fills CountryCodes.countryList. */
    public static void getRegions(final Context context) throws ObraTixExceptionCode {
        // The parser fills the country list and returns null, so the method has nothing to return.
        request("getcountry", config().getDefaultHosts(), params(), new Parser<Void>() {
            public Void parse(String reply) throws ObraTixExceptionCode {
                new ObraTixAuth().parseGetCountry(context, reply);
                return null;
            }
        });
    }

    // ---------------------------------------------------------------- captcha

    public static CaptchaResult getCaptchaResult(Context context, int type) throws ObraTixExceptionCode {
        // The captcha type is sent as a decimal string.
        return startCaptcha(context, params("type", String.valueOf(type)));
    }

    public static CaptchaResult getDefaultCaptchaResult(Context context) throws ObraTixExceptionCode {
        // Same request, with no type parameter.
        return startCaptcha(context, params());
    }

    private static CaptchaResult startCaptcha(final Context context, Map<String, String> params)
            throws ObraTixExceptionCode {
        // Default hosts; the parser turns the reply into a CaptchaResult.
        return request("start_captcha", config().getDefaultHosts(), params, new Parser<CaptchaResult>() {
            public CaptchaResult parse(String reply) throws ObraTixExceptionCode {
                return ObraTixAuth.parseGetStartCaptchResponse(context, reply);
            }
        });
    }

    public static Bitmap getCaptchaImage(Context context, String ctoken) throws ObraTixExceptionCode {
        // The ctoken is appended to the configured image URL as its token query parameter.
        return getBitmap(context, Uri.parse(config().getCaptchaImgUrl()).buildUpon()
                .appendQueryParameter("token", ctoken).build().toString());
    }

    public static Bitmap getBitmap(Context context, String url) throws ObraTixExceptionCode {
        try {
            // A plain client with the SdkConfig timeouts, so there is no host failover, no signing
            // and none of the common query fields.
            HttpResponse response = HttpManager.createClient(SdkConfig.connectTimeout, SdkConfig.soTimeout)
                    .execute(HttpDNSConfig.queryCacheGet(url));
            // A non-200 status and a body that BitmapFactory cannot decode both give null, and so
            // E_RESPONSE_EMPTY.
            Bitmap bitmap = response.getStatusLine().getStatusCode() != 200 ? null
                    : BitmapFactory.decodeStream(response.getEntity().getContent());
            if (bitmap == null) {
                throw new ObraTixExceptionCode(ObraTixExceptionCode.E_RESPONSE_EMPTY);
            }
            return bitmap;
        } catch (IOException e) {
            // I/O failures become a fixed-message ObraTixExceptionCode.
            throw new ObraTixExceptionCode("请检查网络");
        }
    }

    // ---------------------------------------------------------------- account records

    /** Redeems an activation code for the token's account. */
    public static ObraTixAuth activate(Context context, String accessToken, String code) throws ObraTixExceptionCode {
        final ObraTixAuth auth = new ObraTixAuth();
        // Login hosts; the parser fills auth from the reply.
        return request("activate", config().getLoginHosts(), params("access_key", accessToken, "activate_code", code),
                new Parser<ObraTixAuth>() {
                    public ObraTixAuth parse(String reply) throws ObraTixExceptionCode {
                        auth.parseActivateResponse(reply);
                        return auth;
                    }
                });
    }

    /** Reports this device's activation of the game. */
    public static void activate(Context context) throws ObraTixExceptionCode, HttpException, IOException {
        // token(context, null) sends the logged-in user's token, or the tourist's when no one is
        // logged in; network failures are thrown as they are.
        requestOnce("callLogActivate", config().getDefaultHosts(), params("access_key", token(context, null)),
                new Parser<Void>() {
                    public Void parse(String reply) throws ObraTixExceptionCode {
                        ObraTixAuth.parseVoidResponse(reply);
                        return null;
                    }
                });
    }

    public static void verifyRealName(Context context, String uid, String realName, String idCard,
            CaptchModel captcha) throws ObraTixExceptionCode {
        // The uid picks the token: the tourist's only when the uid is the tourist's and not the
        // logged-in user's.
        voidRequest("callAuthenticate", config().getLoginHosts(), withCaptcha(params("uid", uid, "realname", realName,
                "id_card", idCard, "access_key", token(context, uid)), captcha));
    }

    public static void verifyCoupon(Context context, String uid, String couponId) throws ObraTixExceptionCode {
        // Pay hosts; the token is chosen by uid as in verifyRealName.
        voidRequest("verifyCoupon", config().getPayHosts(), params("uid", uid, "coupon_no", couponId, "access_key",
                token(context, uid)));
    }

    public static void notifyZone(Context context, String uid, String token, String zoneId, String zoneName,
            String appId, String discountsCode) throws ObraTixExceptionCode {
        // The token comes from the caller, not from token().
        voidRequest("notifyzone", config().getDefaultHosts(), params("uid", uid, "access_key", token, "zone_id", zoneId,
                "zone_name", zoneName, "notify_app_id", appId, "discounts_code", discountsCode));
    }

    public static void createRole(Context context, String roleName, String roleId)
            throws ObraTixExceptionCode, HttpException, IOException {
        // Uses the current account's token, as activate(Context) does; network failures are thrown
        // as they are.
        requestOnce("callCreateRole", config().getDefaultHosts(), params("role_name", roleName, "role_id", roleId,
                "access_key", token(context, null)), new Parser<Void>() {
                    public Void parse(String reply) throws ObraTixExceptionCode {
                        ObraTixAuth.parseVoidResponse(reply);
                        return null;
                    }
                });
    }

    /**
     * For calls whose reply only needs checking: parseVoidResponse raises any server error, and
     * the result is null.
     */
    private static void voidRequest(String api, LinkedList<String> hosts, Map<String, String> params)
            throws ObraTixExceptionCode {
        request(api, hosts, params, new Parser<Void>() {
            public Void parse(String reply) throws ObraTixExceptionCode {
                ObraTixAuth.parseVoidResponse(reply);
                return null;
            }
        });
    }

    public static Notice getNoticeInfo(final Context context) throws ObraTixExceptionCode {
        // Login hosts, with no parameters beyond the common fields.
        return request("getnotice", config().getLoginHosts(), params(), new Parser<Notice>() {
            public Notice parse(String reply) throws ObraTixExceptionCode {
                return ObraTixAuth.parseGetNoticeResponse(context, reply);
            }
        });
    }

    public static FlowResult getFreeUrl(Context context, String accessToken, String freeCarrierKey,
            String phoneCarrier) throws ObraTixExceptionCode {
        // App-api hosts; send gives this api the /api/ path prefix instead of /api/client/.
        return request("getFreeUrl", config().getAppApiHosts(), params("access_key", accessToken, "free_carrier_key",
                freeCarrierKey, "phone_carrier", phoneCarrier), new Parser<FlowResult>() {
                    public FlowResult parse(String reply) throws ObraTixExceptionCode {
                        return ObraTixAuth.parseGetFreeUrlResponse(reply);
                    }
                });
    }

    /** The app API's config (reply "data": the free-data hosts and scheme), as the server's reply text. */
    public static String getSdkAppConfig(Context context) throws ObraTixExceptionCode {
        // Also sent under /api/; json() checks the reply, which is returned unparsed.
        return request("SDKAppConfig", config().getAppApiHosts(), params(), new Parser<String>() {
            public String parse(String reply) throws ObraTixExceptionCode {
                json(reply);
                return reply;
            }
        });
    }

    // ---------------------------------------------------------------- pay

    /** 1 = may pay; a minor's limit comes as 500027/500030 with limit_message. */
    public static int checkPayLimit(Context context, int money, String productId) throws ObraTixExceptionCode {
        // Sends the current account's token, with money as a decimal string; the parser's Integer
        // is unboxed to the int returned.
        return request("payCondition", config().getPayHosts(), params("access_key", token(context, null), "money",
                String.valueOf(money), "product_id", productId), new Parser<Integer>() {
                    public Integer parse(String reply) throws ObraTixExceptionCode {
                        return ObraTixAuth.parsePayConditionResponse(reply);
                    }
                });
    }

    /** Returns {cashier_url, order_no, wx_appid, requestId}; 800011 moves on to the backup servers. */
    public static String[] createPayOrder(Context context, String accessToken, String uid, String loginPayUid,
            String username, String role, String outTradeNo, String totalFee, String gameMoney, String itemName,
            String itemDesc, String extensionInfo, String notifyUrl, String orderSign, CaptchModel captcha,
            String productId) throws ObraTixExceptionCode {
        // requestWithFallback on the pay hosts; the captcha fields follow the order fields in the
        // same map.
        return client("order", withCaptcha(params("access_key", accessToken, "uid", uid, "login_pay_uid", loginPayUid,
                "username", username, "role", role, "out_trade_no", outTradeNo, "money", totalFee, "game_money",
                gameMoney, "item_name", itemName, "item_desc", itemDesc, "extension_info", extensionInfo, "notify_url",
                notifyUrl, "order_sign", orderSign, "product_id", productId), captcha), new Parser<String[]>() {
                    public String[] parse(String reply) throws ObraTixExceptionCode {
                        return new ObraTixAuth().parseBuildOrderResponse(reply);
                    }
                }).requestWithFallback(0, config().getPayHosts(), "order");
    }

    /** The order's pay_status ("1" paid). */
    public static String queryOrderStatus(Context context, String uid, String orderNo, String requestId)
            throws ObraTixExceptionCode, IOException, HttpException {
        // requestOnce on the pay hosts, sending no token, only the uid, order number and request
        // id.
        return requestOnce("queryorder", config().getPayHosts(), params("uid", uid, "order_no", orderNo, "request_id",
                requestId), new Parser<String>() {
                    public String parse(String reply) throws ObraTixExceptionCode {
                        return new ObraTixAuth().parseQueryOrderResponse(reply);
                    }
                });
    }

    /** The PayPal order's paypal_status, asked of the order's own pay host (its idc group). */
    public static int queryPaypalOrder(Context context, String host, String orderNo, String paymentId, String requestId,
            boolean firstQuery) throws ObraTixExceptionCode, HttpException, IOException {
        // buildHostUrls expands the given host into a list; an empty list falls back to the usual
        // pay hosts.
        LinkedList<String> hosts = config().buildHostUrls(host);
        // firstQuery goes as "true" or "false", and the parser's Integer is unboxed to the int
        // returned.
        return client("paypalVerify", params("order_no", orderNo, "payment_id", paymentId, "request_id", requestId,
                "first_query", String.valueOf(firstQuery)), new Parser<Integer>() {
                    public Integer parse(String reply) throws ObraTixExceptionCode, HttpException {
                        return ObraTixAuth.parseVerifyOrderResponse(reply);
                    }
                }).requestDirect(0, hosts.isEmpty() ? config().getPayHosts() : hosts, "paypalVerify", 0);
    }

    /** The signed result of a finished order, as the server's "data" text. */
    public static String getOrderResume(Context context, String sourceTradeNo, String bsTradeNo)
            throws ObraTixExceptionCode {
        // Pay hosts, with the current account's token chosen by token(context, null).
        return request("orderResume", config().getPayHosts(), params("out_trade_no", sourceTradeNo, "bs_trade_no",
                bsTradeNo, "access_key", token(context, null)), new Parser<String>() {
                    public String parse(String reply) throws ObraTixExceptionCode {
                        return new ObraTixAuth().parseOrderResumeResponse(reply);
                    }
                });
    }
}
