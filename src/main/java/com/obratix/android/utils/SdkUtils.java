/*
 * Implements the IUtils contract and adds static device and string helpers. The session checks
 * come in pairs: the Context overloads load the saved account (UserStore) or guest
 * (TouristUserStore) and delegate to the object overloads. Those compare token expiry fields with
 * SdkConfig.getServerTime(). Logout methods rewrite the stored records so that later checks fail.
 * Input validators are whole-string regex matches. A static application context, set once through
 * setAppContext, is shared with other classes such as HttpDnsUtils.
 */
package com.obratix.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.Toast;

import com.obratix.android.api.SdkConfig;
import com.obratix.android.dynamic.IUtils;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.TouristUserStore;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UserStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SdkUtils implements IUtils {

    /**
     * Null until setAppContext runs; getAppContext returns null before then, and reportThrowable
     * treats that as "skip reporting".
     */
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context appContext) {
        // Keeps the application context rather than the argument, so no Activity is held
        // statically. A null argument throws NullPointerException.
        SdkUtils.appContext = appContext.getApplicationContext();
    }

    /**
     * @description get bsgame user of local store
     */
    @Override
    public UserParcelable getUserParcelable(Context context) {
        // Returns null when the stored uid or nickname is empty. A stored number that
        // Long.parseLong cannot read also returns null, after logging. Note that expire_in is read
        // from the "expire_times" key.
        UserParcelable user = new UserParcelable();
        UserStore store = new UserStore(context);
        try {
            String uid = store.getValue("uid");
            String nickname = store.getValue("nickname");
            if (uid == null || uid.equals("")) {
                return null;
            }
            if (TextUtils.isEmpty(nickname)) {
                return null;
            }
            user.uid_long = Long.parseLong(uid);
            user.username = store.getValue("username");
            user.nickname = store.getValue("nickname");
            user.last_login_time = Long.parseLong(store.getValue("last_login_time"));
            user.expire_in = Long.parseLong(store.getValue("expire_times"));
            user.avatar = store.getValue("avatar");
            user.s_avatar = store.getValue("s_avatar");
            user.original_password = store.getValue("original_password");
            user.password = store.getValue("password");
            user.access_token = store.getValue("access_token");
            user.refresh_token = store.getValue("refresh_token");
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
            user = null;
        }
        return user;
    }

    /**
     * @description Check if there is any connectivity
     */

    @Override
    public boolean isConnectingToInternet(Context context) {
        // True as soon as any network reports CONNECTED. A missing service, a null array or any
        // exception gives false.
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
            return false;
        }
        return false;
    }

    /**
     * @description Check user input value of the account, checking only length
     */
    @Override
    public boolean checkAccount4Bili(String account) {
        // matches() requires the whole string to be 3 to 20 characters. "." excludes line
        // terminators, so a newline fails, and a null account throws NullPointerException.
        String regex = ".{3,20}";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(account);
        return m.matches();
    }

    @Override
    public boolean checkAccountQQ(String account) {
        // Accepts only 8 to 11 digits: "1234567" fails and "12345678" passes.
        String regex = "^\\d{8,11}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(account);
        return m.matches();
    }

    /**
     * @description Check user input value of the password, checking only empty and length
     */
    @Override
    public boolean checkPassword(String password) {
        // Any 6 to 31 characters, with no line terminators.
        String regex = ".{6,31}";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(password);
        return m.matches();
    }

    /**
     * @description Check user input value of the phone, 8 to 11 digits
     */
    @Override
    public boolean checkPhone(String phone) {
        // Because matches() tests the whole input, the missing ^ makes no difference: the whole
        // string must be 8 to 11 digits.
        String regex = "\\d{8,11}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    /**
     * @description Check if the user is logged in
     */
    @Override
    public boolean checkIsLogined(UserParcelable user) {
        // Logged in means a nonzero uid, a non-null token and a server time strictly before
        // expire_in. With expire_in 1000, time 999 gives true and time 1000 gives false.
        if (user == null) {
            return false;
        }
        if (user.uid_long == 0) {
            return false;
        }
        if (user.access_token == null) {
            return false;
        }
        if (SdkConfig.getServerTime() < user.expire_in) {//未过期
            return true;
        }
        return false;
    }

    @Override
    public boolean checkIsLogined(Context context) {
        boolean checkIsLogined = false;
        // Any failure while reading the store leaves the result false.
        try {
            UserStore store = new UserStore(context);
            UserParcelable user = store.getUser();
            checkIsLogined = checkIsLogined(user);
        } catch (Exception e) {
        }
        return checkIsLogined;
    }

    /**
     * @description Check if guest user is logged in
     */

    @Override
    public boolean checkIsTouristLogined(Context context) {
        // Loads the guest record and applies the object overload; any exception gives false.
        try {
            TouristUserStore store = new TouristUserStore(context);
            TouristUserParceable tutorist = store.getTourist();
            return checkIsTouristLogined(tutorist);
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
            return false;
        }
    }

    @Override
    public boolean checkIsTouristLogined(TouristUserParceable tourist) {
        if (tourist == null) {
            return false;
        } else if (!TextUtils.isEmpty(tourist.access_token) && !TextUtils.isEmpty(tourist.uid_long + "")) {
            if (!tourist.is_login) {
                return false;
            }
            return checkIsTouristReToken(tourist);
        } else {
            return false;
        }
    }

    @Override
    public boolean checkIsTouristReToken(Context context) {
        try {
            TouristUserStore store = new TouristUserStore(context);
            TouristUserParceable tutorist = store.getTourist();
            return checkIsTouristReToken(tutorist);
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
            return false;
        }
    }

    @Override
    public boolean checkIsTouristReToken(TouristUserParceable tourist) {
        // Same rule as checkIsLogined, applied to the guest. It ignores is_login, so a guest
        // marked logged out can still pass this check.
        if (tourist == null) {
            return false;
        }
        if (tourist.uid_long == 0) {
            return false;
        }
        if (tourist.access_token == null) {
            return false;
        }
        if (SdkConfig.getServerTime() < tourist.expire_in) {//未过期
            return true;
        }
        return false;
    }

    /**
     * @return int
     * @description
     * <p/>
     * 1001 access token is valid, normal logged in status
     * 1002 access token expired, refresh token still valid
     * 1003 refresh token expired
     * 1004 not logged in, re-login is needed
     */
    @Override
    public int checkLoginedStatus(Context context) {
        // Trace with expire_in 100 and long_expire_in 200: time 50 gives 1001, 150 gives 1002, 250
        // gives 1003. Times exactly 100 or 200 match no strict comparison and give 1004. Store
        // exceptions are not caught here.
        UserStore userStore = new UserStore(context);
        UserParcelable user = userStore.getUser();
        if (user == null || TextUtils.isEmpty(user.access_token) || user.uid_long == 0) {
            return 1004;//注销状态，需重新登录
        }
        if (SdkConfig.getServerTime() < user.expire_in) {//未过期
            return 1001;
        } else if (SdkConfig.getServerTime() < user.long_expire_in) {//token过期，refresh_token未过期
            if (SdkConfig.getServerTime() > user.expire_in) {
                return 1002;//提示重新登录，但不删除登录态。
            }
            return 1004;
        } else if (SdkConfig.getServerTime() > user.long_expire_in) {
            return 1003;//提示重新登录
        } else {
            return 1004;//全部注销状态，需重新登录
        }
    }

    @Override
    public int checkTouristLoginedStatus(Context context) {
        // Same status rules and codes as checkLoginedStatus, read from the guest store.
        TouristUserStore userStore = new TouristUserStore(context);
        TouristUserParceable user = userStore.getTourist();
        if (user == null || TextUtils.isEmpty(user.access_token) || user.uid_long == 0) {
            return 1004;//注销状态，需重新登录
        }
        if (SdkConfig.getServerTime() < user.expire_in) {//未过期
            return 1001;
        } else if (SdkConfig.getServerTime() < user.long_expire_in) {//token过期，refresh_token未过期
            if (SdkConfig.getServerTime() > user.expire_in) {
                return 1002;//提示重新登录，但不删除登录态。
            }
            return 1004;
        } else if (SdkConfig.getServerTime() > user.long_expire_in) {
            return 1003;//提示重新登录
        } else {
            return 1004;//全部注销状态，需重新登录
        }
    }

    /**
     * <p/>
     * Tourist status, login, loginout, loginoutUser,loginoutTourist
     */
    @Override
    public void loginout(Context context) {
        // Clears the account first and then the guest. An exception in loginoutUser propagates, so
        // the guest step does not run.
        loginoutUser(context);
        loginoutTourist(context);
    }

    @Override
    public void loginoutUser(Context context) {
        // Builds a fresh record that keeps only the uid, the username (when non-empty), the
        // password, the remember flag and the real-name and h5 flags. The stored password fills
        // both password fields. Tokens and expiry values are not copied, so later login checks
        // fail. A null stored user throws NullPointerException.
        UserStore store = new UserStore(context);
        UserParcelable user = store.getUser();
        String username = user.username;
        long uid = user.uid_long;
        // The flag round-trips through parseBoolean, so any stored text other than "true"
        // (ignoring case), including null, is saved back as "false".
        boolean remember_passwrod = Boolean.parseBoolean(user.remember_passwrod);
        String original_password = user.password;
        int realname_verified = user.realname_verified;
        int h5_paid_download = user.h5_paid_download;
        int h5_paid_download_sameSign = user.h5_paid_download_sameSign;
        user = new UserParcelable();
        user.uid_long = uid;
        user.original_password = original_password;
        user.password = original_password;
        user.remember_passwrod = String.valueOf(remember_passwrod);
        user.realname_verified = realname_verified;
        user.h5_paid_download = h5_paid_download;
        user.h5_paid_download_sameSign = h5_paid_download_sameSign;
        if (username != null && !username.equals("")) {
            user.username = username;
        }
        store = new UserStore(context);
        store.saveUser(user);
    }

    @Override
    public void loginoutTourist(Context context) {
        // Keeps the guest record and its token and only clears is_login and stamps the time.
        // checkIsTouristLogined then fails while checkIsTouristReToken may still succeed.
        TouristUserStore store = new TouristUserStore(context);
        TouristUserParceable tourist = store.getTourist();
        tourist.last_login_time = SdkConfig.getServerTime();
        tourist.is_login = false;
        store.saveTourist(tourist);
    }

    @Override
    public void loginTourist(Context context) {
        // Mirror of loginoutTourist: sets is_login back to true with a fresh server timestamp,
        // leaving the token and expiry untouched.
        TouristUserStore store = new TouristUserStore(context);
        TouristUserParceable tourist = store.getTourist();
        tourist.last_login_time = SdkConfig.getServerTime();
        tourist.is_login = true;
        store.saveTourist(tourist);
    }

    @Override
    public boolean checkCaptcha(String password) {
        // Any 4 to 8 characters; the trailing $ adds nothing under matches().
        String regex = ".{4,8}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(password);
        return m.matches();
    }

    @Override
    public boolean checkEmail(String email) {
        String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    @Override
    public int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds positive results half up. At density 2.75, 10dp
        // gives 27.5 + 0.5, so 28.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public int px2dip(Context context, float pxValue) {
        // Inverse of dip2px with the same rounding: 28px at density 2.75 gives 10.18 + 0.5, so 10.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    @Override
    public float getRawSize(Context c, int unit, float size) {
        Resources r;

        // A null context falls back to the system resources and their display metrics.
        if (c == null)
            r = Resources.getSystem();
        else
            r = c.getResources();

        return TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
    }

    /**
     * 是否完成实名认证
     */
    @Override
    public boolean isRealNameAuth(Context context) {
        // Requires a valid login by checkIsLogined before reading the flag; only the value 1
        // counts as verified.
        try {
            UserStore store = new UserStore(context);
            UserParcelable user = store.getUser();
            if (!checkIsLogined(user)) {
                return false;
            }
            return user.realname_verified == 1;
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        return false;
    }

    /**
     * 游客是否完成实名认证
     */
    @Override
    public boolean isTourRealNameAuth(Context context) {
        // Uses the stricter guest check, so a guest marked logged out reports false even when
        // verified.
        try {
            TouristUserStore store = new TouristUserStore(context);
            TouristUserParceable tourist = store.getTourist();
            if (!checkIsTouristLogined(tourist)) {
                return false;
            }
            return tourist.realname_verified == 1;
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        return false;
    }

    /**
     * 检测root, 0 为没有root
     */
    public static String getRootStatus() {
        // Returns the string "1" when either su path exists and its listing shows execute
        // permission. It returns "0" otherwise, including on any exception.
        try {
            String SUFirst = "/system/bin/su";
            String SUSecond = "/system/xbin/su";
            if (new File(SUFirst).exists() && isExecutableFile(SUFirst)) {
                return "1";
            } else if (new File(SUSecond).exists() && isExecutableFile(SUSecond)) {
                return "1";
            } else {
                return "0";
            }
        } catch (Exception e) {
            return "0";
        }
    }

    public static boolean isExecutableFile(String filePath) {
        Process p = null;

        try {
            // Reads the first line of "ls -l", whose character at index 3 is the owner execute
            // slot. "-rwsr-xr-x" gives 's' and "-rwxr-xr-x" gives 'x', so both count. The process
            // is destroyed on every path.
            p = Runtime.getRuntime().exec("ls -l " + filePath);
            // 获取返回内容
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), Charset.defaultCharset()));
            String str = in.readLine();
            if (str == null || str.length() < 4) {
                return false;
            }
            char flag = str.charAt(3);
            switch (flag) {
                case 's':
                case 'x':
                    return true;
                default:
                    return false;
            }
        } catch (IOException e) {
            LogUtils.printExceptionStackTrace(e);
            return false;
        } finally {
            if (p != null) {
                p.destroy();
            }
        }
    }

    public static String getLocalIpAddress() {
        try {
            // Returns the first non-loopback IPv4 address in interface enumeration order. It
            // returns the string "0" when none is found or on error.
            for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = (NetworkInterface) en.nextElement();
                for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        return "0";
    }

    public static LinkedList<String> splitToList(String p_domains) {
        // Returns null for empty input, drops empty segments and keeps the first copy of each
        // duplicate in order: "a,,b,a" gives [a, b]. Input made only of commas, such as ",,",
        // splits to an empty array, so the list holds the input itself.
        if (TextUtils.isEmpty(p_domains)) {
            return null;
        }

        LinkedList<String> ret = new LinkedList<String>();
        String[] comp = p_domains.split(",");
        if (comp != null && comp.length > 0) {
            for (String d : comp) {
                if (!TextUtils.isEmpty(d) && !ret.contains(d)) {
                    ret.add(d);
                }
            }
        } else {
            ret.add(p_domains);
        }
        return ret;
    }

    public static String getMacAddress() {
        String strMacAddr = "";
        StringBuffer stringBuffer = new StringBuffer();
        NetworkInterface networkInterface = null;
        try {
            // Tries "eth1" and then "wlan0". Each byte becomes two upper-case hex digits followed
            // by ":", and the last colon is removed, giving the form "AA:BB:...". Any failure,
            // including a null hardware address, gives "".
            networkInterface = NetworkInterface.getByName("eth1");
            //不一定所有手机都支持这个命名，如果上面这个命名没有目标inetface 你就用这个了
            if (networkInterface == null) {
                networkInterface = NetworkInterface.getByName("wlan0");
            }
            if (networkInterface == null) {
                return "";
            }
            byte[] addr = networkInterface.getHardwareAddress();
            for (byte b : addr) {
                stringBuffer.append(String.format("%02X:", b));
            }
            if (stringBuffer.length() > 0) {
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            }

            return stringBuffer.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getImei(Context context) {
        String imei = "";
        try {
            // A missing permission, a null device id or any other Throwable gives "".
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId().toString();

        } catch (Throwable e) {
            return imei;
        }
        return imei;
    }

    public static void invokeFloatSdk(String mFuncName, Context context, Object... paras) {
        try {
            // Loads the class by name, gets its singleton through a static getInstance, and calls
            // the first declared method whose name equals mFuncName with paras. With overloads,
            // the choice depends on declaration order, which the JVM does not define. Every
            // failure, including a missing class, is silently ignored.
            Class<?> clazz = Class.forName("com.bsgame.floatsdk.FloatSDK");
            Method[] methods = clazz.getDeclaredMethods();
            Method getIns = clazz.getDeclaredMethod("getInstance");
            Object floatSdk = getIns.invoke(null);
            for (Method m : methods) {
                if (TextUtils.equals(mFuncName, m.getName())) {
                    m.setAccessible(true);
                    m.invoke(floatSdk, paras);
                    break;
                }
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Compares dot-separated numeric parts left to right and treats missing parts as 0. "1.2" to
     * "1.2.1" gives true, "1.10" to "1.9" gives false, and "1.0" to "1" gives false. More than 20
     * parts, non-numeric parts, equal strings and empty input all give false.
     */
    public static boolean isVersionNewer(String oldVersion, String newVersion) {
        if (!TextUtils.isEmpty(oldVersion) && !TextUtils.isEmpty(newVersion)) {
            if (TextUtils.equals(oldVersion, newVersion)) {
                return false;
            }

            try {
                String[] old_stringarry = oldVersion.split("\\.");
                String[] new_stringarry = newVersion.split("\\.");
                int maxLen = Math.max(old_stringarry.length, new_stringarry.length);
                if (maxLen > 20) {
                    return false;
                }
                long temp = 0;
                for (int i = 0; i < maxLen; i++) {
                    temp = (new_stringarry.length <= i ? 0 : Long.valueOf(new_stringarry[i])) - (old_stringarry.length <= i ? 0 : Long.valueOf(old_stringarry[i]));
                    if (temp > 0) {
                        return true;
                    }
                    if (temp < 0) {
                        return false;
                    }
                }

            } catch (Throwable ignore) {
                LogUtils.printThrowableStackTrace(ignore);
            }
            return false;
        }
        return false;

    }

    //Hash转为Json格式如{"key":value}
    public static String mapToJson(Map<String, String> map) {
        // A null map throws NullPointerException. Keys are quoted and values written raw, neither
        // escaped: {a=1, b=x} becomes {"a":1,"b":x}, in keySet order. The capacity guesses 16
        // characters per entry, and the final comma is overwritten with "}".
        if (map.isEmpty()) {
            return "{}";
        }
        StringBuilder json = new StringBuilder(map.size() << 4);
        try {
            json.append("{");
            for (String key : map.keySet()) {
                Object value = map.get(key);
                json.append('"').append(key).append('"').append(':');
                json.append(value);
                json.append(',');
            }
            json.setCharAt(json.length() - 1, '}');
        } catch (Throwable ignore) {
        }
        return json.toString();
    }

    //Json转为Hash格式如{"key":value}
    public static Map<String, String> jsonToMap(String json) {
        // Strips the braces, splits entries on "," and key from value on ":". Quotes are removed
        // from keys only, so {"a":1,"b":"x"} maps b to "\"x\"". A value keeps only the text before
        // any further colon. A segment without a colon throws, is logged, and the entries parsed
        // so far are kept.
        Map<String, String> map = new HashMap<String, String>();
        if (TextUtils.isEmpty(json)) {
            return map;
        }
        try {
            if (json.startsWith("{") && json.endsWith("}")) {
                String[] dataMap = json.substring(1, json.length() - 1).split(",");
                for (int i = 0; i < dataMap.length; i++) {
                    String[] temp = dataMap[i].split(":");
                    map.put(temp[0].replaceAll("\"", ""), temp[1]);
                }
            }
        } catch (Throwable throwable) {
            LogUtils.printThrowableStackTrace(throwable);
        }
        return map;
    }

    //usage: openUrlInBrowser(Context ctx,"xxx");
    public static void openUrlInBrowser(Context ctx, String path) {

        // Opens a VIEW intent through a chooser titled in Chinese when an activity can handle it.
        // Otherwise it shows a short toast. A null path throws NullPointerException from
        // Uri.parse.
        final Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        final Uri uri = Uri.parse(path);
        intent.setData(uri);

        if (intent.resolveActivity(ctx.getPackageManager()) != null) {
            intent.resolveActivity(ctx.getPackageManager());
            ctx.startActivity(Intent.createChooser(intent, "请选择浏览器"));
        } else {
            Toast.makeText(ctx, "链接错误或无浏览器", Toast.LENGTH_SHORT).show();
        }
    }// openUrlInBrowser

}
