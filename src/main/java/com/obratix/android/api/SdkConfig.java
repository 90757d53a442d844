/*
 * Holds the SDK's runtime settings: per-API host lists with http and https variants (login, pay,
 * registration, app API, analytics and default hosts), plus feature switches, timeouts, URLs and
 * user-facing texts. Two JSON payloads feed it. parseConfig applies the main config and
 * parseSwitchConfig the switch config; when given a Context, each writes its raw JSON to its own
 * private file, and loadConfig and loadSwitchConfig replay those files. Host lists are chosen by
 * an api type string, with the https or http variant picked by a switch field. pickHost,
 * promoteHost and reorderHosts reorder the chosen live list under the shared lock. Many fields are
 * static, so values parsed through one instance are seen by every instance; getInstance lazily
 * builds a shared one with environment 1.
 */
package com.obratix.android.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.bilibili.baseconnect.BaseSDKConnectManager;
import com.obratix.android.buvid.BuvidStorage;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.SdkUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most host lists and switches are instance fields, while many tunables are static. The static
 * ones are shared by every instance, including instances built directly with the constructor
 * instead of through getInstance.
 */
public class SdkConfig {

    /**
     * Fallback for accountSecurityUrl when the main config lacks "account_security".
     */
    private final String securityBaseUrl = "https://passport.video-portal.example/account/game/mobile/security.html#/";
    /**
     * Fallback for accountBindUrl when "account_phone_mail_bind" is absent; the same text also
     * seeds accountBindUrl below.
     */
    private final String securityUrl = "https://passport.video-portal.example/account/game/mobile/security.html#/safety";

    /** 线上环境 */
    public int environment = 1;

    /**
     * In the shown code this changes only through setConfigVersion and is read back only as text
     * by getConfigVersionText.
     */
    public int configVersion = 1;

    /**
     * Any non-zero value means on (isWaterMarkOn); parseConfig resets it to 0 when
     * "config_waterMark" is absent.
     */
    public int waterMark;
    /** dns接口是否开启 */
    public int dnsSwitch = 1;

    /** 是否开启游客登录 */
    public int touristRegister = 1;

    /** 是否开启用户名密码注册 */
    public int namePwdRegister = 0;

    /**
     * Local clock minus server clock, in milliseconds. syncServerTime sets it and getServerTime
     * subtracts it; it is static, so all instances share one offset.
     */
    public static long serverTimeOffset = 0;

    /**
     * A value of 1 makes getLoginHosts return the https login list; any other value selects the
     * http list.
     */
    public int loginHttpsSwitch = 1;
    /** SDK 支付提单 http切换开关 */
    public int payHttpsSwitch = 1;
    /**
     * A value of 1 makes getRegHosts return regHttpsHosts; it is set only from
     * "config_reg_android_https".
     */
    private int regHttpsSwitch = 1;

    /**
     * parseConfig changes these flags only when the config value is exactly 0 or 1; an absent key
     * reads as 0 and clears the flag.
     */
    private boolean realnameVerify = false;
    private boolean loginRealname = false;

    /** 是否已签署协议 */
    public boolean agreementSigned;

    public String gameName = "\u6e38\u620f\u540d";// 游戏名
    public String cpName = "CP\u540d";// CP商名称

    /**
     * enableConfigFlag sets this true when called with "config"; no shown path resets it.
     */
    public static boolean configLoaded = false;

    /**
     * Timeouts in milliseconds. parseSwitchConfig overwrites all four from the "switch" object and
     * falls back to these same numbers when keys are missing.
     */
    public static int headConnectTimeout = 1500;
    public static int headSoTimeout = 1500;
    public static int connectTimeout = 5000;
    public static int soTimeout = 5000;

    /**
     * 3000 * 60 = 180000 ms, which is three minutes; "config_activate_interval_time" replaces it.
     */
    private static int activateInterval = 3000 * 60;

    /**
     * 5000 ms; "config_init_timeout" replaces it.
     */
    private static int initTimeout = 1000 * 5;

    private static int unusedTimeout = -1;

    /**
     * loginTimeout defaults to 5000 ms. loginSwitchTimes starts at 0, and parseSwitchConfig also
     * sets it to 0 when "config_login_switch_times" is missing, because optInt defaults to 0.
     */
    private static int loginTimeout = 1000 * 5;
    private static int loginSwitchTimes = 0;

    /**
     * Returned by getGuestRealnameVerified; "guest_update_realname_verified" replaces it, with 1
     * as the default.
     */
    private int guestRealnameVerified = 1;

    /**
     * The default array is empty, so the limit list starts empty; parseSwitchConfig clears it and
     * refills it from "android_limit_request".
     */
    private static String[] limitRequestDefaults = new String[0];
    private LinkedList<String> limitRequestUrls = toHostList(limitRequestDefaults);
    /**
     * Set from the captcha object's "android_skip_once_enable": exactly 1 gives true, and anything
     * else gives false.
     */
    public static boolean skipOnce = false;
    public static String captchaUrl;
    private static boolean readCache = false;
    /**
     * Replaced by channelConfig "version". optString returns an empty string for a missing key, so
     * a channelConfig without "version" blanks this value.
     */
    private static String sdkVersion = "1.5.4";
    /**
     * Becomes true only when the current channel id is listed under the game id in
     * channelConfig.coverCache; no shown path sets it back to false.
     */
    private static boolean coverCache = false;

    private String accountBindUrl = "https://passport.video-portal.example/account/game/mobile/security.html#/safety";
    private String accountSecurityUrl = "https://passport.video-portal.example/account/game/mobile/security.html#/";

    private static String riskVerifyDefaultUrl = "https://game.video-portal.example/sdk/geetest/";
    /**
     * The current URLs start as the defaults. parseConfig replaces them and falls back to the
     * defaults for missing keys.
     */
    private static String riskVerifyUrl = riskVerifyDefaultUrl;
    private static String riskVerifyPayDefaultUrl = "https://game.video-portal.example/sdk/gamepay";
    private static String riskVerifyPayUrl = riskVerifyPayDefaultUrl;

    /**
     * These counters come from the "switch" object; both login counts default to -1 when their
     * keys are absent.
     */
    private static int userinfoSwitchCount = 1;
    private static int loginNocacheCount = -1;
    private static int loginCacheCount = -1;

    /**
     * Read from "https_error_intercept_switch"; optBoolean gives false for a missing key.
     */
    private static boolean loginExtremeTest = false;
    private static boolean threeNoAccount = false;

    /**
     * Shared instance created lazily by getInstance; the field is public and assignable.
     */
    public static SdkConfig instance;

    /**
     * JSON array text. relativeApps keeps this value until parseSwitchConfig finds a non-empty
     * "relative_apps" array, which is stored as its JSON text and not as a parsed list.
     */
    private static String relativeAppsDefault = "[\"tv.danmaku.bili\",\"com.bilibili.qing\",\"com.bilibili.comic\"]";
    private String relativeApps = relativeAppsDefault;

    /** 防沉迷提示内容 */
    @SuppressLint("UseSparseArrays")
    public static final Map<Integer, String> minorGuardianTips = new HashMap<>();
    /**
     * Default for minorCommonTip; parseMinorGuardian swaps it for "common_tip".
     */
    public static String minorCommonTipDefault = "请合理安排游戏时间，享受健康生活<br/>具体规则详见官网公告";
    /**
     * These templates hold HTML font tags and a %1% placeholder. The constructor stores them under
     * fixed integer codes in minorGuardianTips, and the server's "minor_guardian" object may
     * override them.
     */
    public static String minorOverLimitTip =
            "【健康系统】根据示例游戏健康系统规则，<font color='#23aee5'>您在%1%无法进行游戏</font>";
    public static String minorDailyOverTip =
            "【健康系统】您今日累计游戏时间已超过%1%，根据示例游戏健康系统规则，<font color='#23aee5'>今日已无法继续游戏</font>";

    private static String minorCommonTip = minorCommonTipDefault;

    /**
     * JSON array text of game ids; while empty, isDisableExitGame returns false.
     */
    private String disableExitGameIds = "";
    /**
     * Milliseconds; the value is kept unless "h5wepay_delaymillis_android" carries "delay_millis".
     */
    public static int h5PayDelayMillis = 5000;

    public static String quotaDefaultText = "已达到家长给您设置的支付额度，暂时无法为您提供支付服务，如有疑问可致电守护热线：400-000-0000<br/><br/>共筑绿色健康游戏环境，感谢您的理解与支持";
    /**
     * Replaced by "parental_guardianship_quota_android"; any valid switch JSON without that key
     * resets it to the default.
     */
    private static String quotaText = quotaDefaultText;

    public static String minorParentTipDefault = "共筑绿色健康游戏环境，感谢您的理解与支持。如有疑问可致电成长守护热线：400-000-0000";
    public static String minorTimeRangeTip = "根据家长给您设置的每日可玩时间段，<font color='#23aee5'>您暂时无法进行游戏</font>，与父母的亲情时间比独自游戏更重要哦";
    public static String minorDailyLimitTip = "根据家长给您设置的每日可玩时长，<font color='#23aee5'>您今日已无法继续游戏</font>，与父母的亲情时间比独自游戏更重要哦";

    /**
     * Replaced from "parental_minor_guardian_common_tip" inside "minor_guardian_common_tip".
     */
    private static String minorParentTip = minorParentTipDefault;

    private static String userAgreementDefaultUrl = "https://game.video-portal.example/yhxy/";
    /**
     * The agreement and policy URLs change only when "user_agreement_and_privacy_policy" exists;
     * each missing key inside that object then falls back to its default.
     */
    private static String userAgreementUrl = userAgreementDefaultUrl;
    private static String privacyPolicyDefaultUrl = "https://game.video-portal.example/yszc/";
    private static String privacyPolicyUrl = privacyPolicyDefaultUrl;

    /**
     * Filled with the toString of each "data_report_uids" entry. Every parse of valid switch JSON
     * clears it before refilling it.
     */
    private LinkedList<String> dataReportUids = new LinkedList<>();
    /**
     * Milliseconds; the value is kept unless "queryorder_delaymillis_android" supplies one.
     */
    private static int queryOrderDelayMillis = 2000;

    private static String authContentDefault = "国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》要求，网络游戏用户需进行实名认证，请先进行实名认证再进入游戏。实名认证信息仅用于示例游戏实名认证，我们不会泄露或用于其他用途。";
    /**
     * getAuthContent restores the default whenever this is empty.
     */
    private String authContent = authContentDefault;

    private int appleLoginSwitch = 0;

    /**
     * Static. It is read from "switch.useNewSSOLogin" and keeps its value when the key is absent;
     * 1 means on.
     */
    private static int newSsoLogin = 0;

    private static String securityFirstDefault = "防沉迷认证功能升级，游戏中所有用户账号都需要接受公安实名校验，以确保相关身份信息的真实有效";
    private String securityFirstText = securityFirstDefault;

    private static String securitySecondDefault = "<font color='#23aee5'>每个账号仅有一次修改机会</font>，请您谨慎填写";
    private String securitySecondText = securitySecondDefault;

    private static String appleTouristDefault = "请尽快升级正式账号，提高账号安全，防止游戏数据丢失";
    private String appleTouristText = appleTouristDefault;

    private static String agreementVersionDefault = "0.0.0";
    /**
     * Stays "0.0.0" when the server sends a missing or empty "effective_agreement_version".
     */
    private String agreementVersion = agreementVersionDefault;
    private String cooperationModeDefault = "0";
    /**
     * Mode strings. "1" or "2" count as on in isCooperationModeOn and isAgreementModeOn, and "1"
     * counts as on in isJointAgreementOn.
     */
    private String cooperationMode = cooperationModeDefault;
    private String agreementModeDefault = "0";
    private String agreementMode = agreementModeDefault;
    private String jointAgreementDefault = "0";
    private String jointAgreement = jointAgreementDefault;

    private static String licenceDefaultUrl = "https://game.video-portal.example/licence/h5/";
    private static String biliLicenceUrl = licenceDefaultUrl;
    private static String privacyDefaultUrl = "https://game.video-portal.example/privacy/h5/";
    private static String biliPrivacyUrl = privacyDefaultUrl;
    private static String sdkyhxyDefaultUrl = "https://game.video-portal.example/sdkyhxy/h5/";
    private static String biliSdkyhxyUrl = sdkyhxyDefaultUrl;
    private static String geetestDefaultUrl = "https://game.video-portal.example/sdk/geetest_v2/";
    private static String geetestUrl = geetestDefaultUrl;
    /**
     * Replaced by "config_img_url", with this same literal as the fallback.
     */
    private static String captchaImgUrl = "https://api.video-portal.example/x/recaptcha/img";

    /**
     * These switches are on only at 1. parseSwitchFlags resets them to 0 when the "switch" object
     * lacks their keys.
     */
    private int oaidNewSwitch = 0;

    private int fingerprintSwitch = 0;

    private int loadingCloseSwitch = 0;

    /**
     * Normalized text of the saved switch JSON; only loadSwitchConfig sets it.
     */
    private String switchConfigJson;
    /**
     * Milliseconds; the value is kept unless "oaid_activate_delay_millis_android" supplies one.
     */
    private static int oaidActivateDelayMillis = 100;

    private static String realNameDefaultUrl = "https://game.video-portal.example/sdk/authentication";
    private static String realNameUrl = realNameDefaultUrl;

    /**
     * Guards the host lists. promoteHost, pickHost, getHost, reorderHosts, copyList, prependHosts
     * and buildHostUrls take it, while getters such as getPayHosts return the live lists without
     * it.
     */
    Object lock = new Object();

    /**
     * 线上接口 http 地址
     */
    public static String httpLoginHostDefaults[] = {
            "http://p.game-portal.example",
            "http://line3-sdk-center-login-sh.game-net.example",
            "http://line3-sdkcenter-login.game-cdn.example"
    };
    /**
     * 线上接口 https 地址
     */
    public static String httpsLoginHostDefaults[] = {
            "https://p.game-portal.example",
            "https://line3-sdk-center-login-sh.game-net.example",
            "https://line3-sdkcenter-login.game-cdn.example"
    };

    /**
     * Live default lists. getDefaultHosts uses the https list when environment is 1 and the http
     * list otherwise; "http_list" and "https_list" entries are prepended to them.
     */
    private LinkedList<String> httpHosts = toHostList(httpLoginHostDefaults);
    private LinkedList<String> httpsHosts = toHostList(httpsLoginHostDefaults);

    /**
     * The same login hosts in a different order; these arrays seed the lists returned by
     * getLoginHosts.
     */
    private static String httpLoginHostOrder[] = {
            "http://line3-sdk-center-login-sh.game-net.example",
            "http://line3-sdkcenter-login.game-cdn.example",
            "http://p.game-portal.example",
    };

    private static String httpsLoginHostOrder[] = {
            "https://line3-sdk-center-login-sh.game-net.example",
            "https://line3-sdkcenter-login.game-cdn.example",
            "https://p.game-portal.example"
    };

    /**
     * Live login lists; hosts from "config_login_http" and "config_login_https" are prepended to
     * them.
     */
    private LinkedList<String> loginHttpHosts = toHostList(httpLoginHostOrder);
    private LinkedList<String> loginHttpsHosts = toHostList(httpsLoginHostOrder);

    /**
     * Pay hosts carry their full scheme; getPayHosts picks the https list when payHttpsSwitch is
     * 1.
     */
    private static String payHttpDefaults[] = {
            "http://line3-sdk-pay-sh.game-net.example",
            "http://line3-sdk-svr-pay.game-net.example",
            "http://line3-pay.game-net.example"
    };

    private static String payHttpsDefaults[] = {
            "https://line3-sdk-pay-sh.game-net.example",
            "https://line3-sdk-svr-pay.game-net.example",
            "https://line3-pay.game-net.example"
    };

    private LinkedList<String> payHttpHosts = toHostList(payHttpDefaults);
    private LinkedList<String> payHttpsHosts = toHostList(payHttpsDefaults);

    /**
     * Registration hosts; getRegHosts chooses between the two lists by regHttpsSwitch.
     */
    private static String regHttpDefaults[] = {
            "http://p.game-portal.example",
            "http://pinterface.game-net.example"
    };

    private static String regHttpsDefaults[] = {
            "https://p.game-portal.example",
            "https://pinterface.game-net.example"
    };

    private LinkedList<String> regHttpHosts = toHostList(regHttpDefaults);
    private LinkedList<String> regHttpsHosts = toHostList(regHttpsDefaults);

    /**
     * App API hosts; getAppApiHosts chooses by freeFlowHttps, and parseFreeFlow prepends to these
     * lists.
     */
    private static String appApiHttpDefaults[] = {
            "http://line1-sdk-app-api.game-net.example",
            "http://line3-sdk-app-api.game-net.example"
    };

    private static String appApiHttpsDefaults[] = {
            "https://line1-sdk-app-api.game-net.example",
            "https://line3-sdk-app-api.game-net.example"
    };

    private LinkedList<String> appApiHttpHosts = toHostList(appApiHttpDefaults);
    private LinkedList<String> appApiHttpsHosts = toHostList(appApiHttpsDefaults);

    /**
     * A single default analytics host, with no separate http variant; "config_gameinfoc" prepends
     * more hosts.
     */
    public static String infocDefaults[] = {
            "https://gameinfoc.game-net.example"
    };

    public LinkedList<String> infocHosts = toHostList(infocDefaults);

    /**
     * A value of 1 selects appApiHttpsHosts; parseFreeFlow sets it from "free_flow_android_https".
     */
    private static int freeFlowHttps = 1;

    /**
     * Bare host names without a scheme. They are replaced wholesale from "idc_pay_host_sh",
     * "idc_pay_host" and "idc_pay_host_gz", and buildHostUrls expands any member into its whole
     * group.
     */
    private LinkedList<String> idcShHosts = new LinkedList<>();
    private LinkedList<String> idcPayHosts = new LinkedList<>();
    private LinkedList<String> idcGzHosts = new LinkedList<>();

    /**
     * Moves curHost to the front of a copy of hosts and writes that order into the live list for
     * type; the passed list itself is not modified. Example: live [A,B,C], hosts [A,B,C] and
     * curHost B give [B,A,C]. If any entry of the copy is missing from the live list,
     * applyHostOrder leaves the live list unchanged.
     */
    public void promoteHost(LinkedList<String> hosts, String curHost, String type) {
        synchronized (lock) {
            LinkedList<String> keys = null;
            // Type strings map to lists the same way in pickHost, getHost and reorderHosts, and
            // any unknown type uses getDefaultHosts.
            switch (type) {
                case "pay":
                    keys = this.getPayHosts();
                    break;
                case "reg_tour":
                    keys = this.getRegHosts();
                    break;
                case "login":
                    keys = this.getLoginHosts();
                    break;
                case "sdk_app_api":
                    keys = this.getAppApiHosts();
                    break;
                case "config":
                    keys = this.getAllLoginHosts();
                    break;
                case "gameInfoc":
                    keys = this.getInfocHosts();
                    break;
                default:
                    keys = this.getDefaultHosts();
                    break;
            }
            LinkedList<String> newHosts = new LinkedList<>(hosts);
            // remove drops only the first occurrence. If curHost was absent, the copy grows by one
            // entry.
            newHosts.remove(curHost);
            newHosts.addFirst(curHost);
            this.applyHostOrder(keys, newHosts);
        }
    }

    /**
     * The copy is taken under the lock, so it does not interleave with reorders made under the
     * same lock.
     */
    public LinkedList<String> copyList(LinkedList<String> items) {
        LinkedList<String> newList = null;
        synchronized (lock) {
            newList = new LinkedList<>(items);
        }
        return newList;
    }

    /**
     * Re-sorts the tail of oHostList in place into the live list's priority order and returns
     * oHostList.get(hitIndex). The tail starts at hitIndex, or at hitIndex + 1 for a normal
     * request that is not the first pick. Example: live [A,B,C], oHostList [C,A,B] and hitIndex 0
     * force a non-normal pick over all three. Indices [2,0,1] sort to [0,1,2], the list becomes
     * [A,B,C], and A is returned.
     */
    public String pickHost(LinkedList<String> oHostList, int hitIndex, String apiType, boolean isNormalRequest) {

        LinkedList<String> host_keys;
        synchronized (lock) {
            switch (apiType) {
                case "gameInfoc":
                    host_keys = getInfocHosts();
                    break;
                case "pay":
                    host_keys = getPayHosts();
                    break;
                case "reg_tour":
                    host_keys = getRegHosts();
                    break;
                case "sdk_app_api":
                    host_keys = getAppApiHosts();
                    break;
                case "login":
                    host_keys = getLoginHosts();
                    break;
                case "config":
                    host_keys = getAllLoginHosts();
                    break;
                default:
                    host_keys = getDefaultHosts();
                    break;
            }

            //选择 key
            int key_hits = oHostList.size();

            // The first pick always re-sorts from index 0, so it returns the live list's
            // highest-ranked host among the candidates.
            if (hitIndex == 0) {
                isNormalRequest = false;
            }

            // The tail is n - hitIndex - 1 entries long when the current host is excluded. With n
            // = 4 and hitIndex 1, that is 2 for a normal request and 3 otherwise.
            int proLength = isNormalRequest ? key_hits - hitIndex - 1 : key_hits - hitIndex;

            // A tail of zero, one or a negative number of entries needs no sorting.
            if (proLength < 2) {
                return oHostList.get(hitIndex);
            }

            int[] proIndex = new int[proLength];
            // Each tail entry is mapped to its position in the live list. One unknown host ends
            // the sort before anything is written, so the list stays as it was.
            for (int ii = key_hits - proLength; ii < key_hits; ii++) {
                proIndex[ii - (key_hits - proLength)] = host_keys.indexOf(oHostList.get(ii));
                if (proIndex[ii - (key_hits - proLength)] == -1) {
                    return oHostList.get(hitIndex);
                }
            }

            // Ascending indices put the hosts that sit earliest in the live list first.
            Arrays.sort(proIndex);
            //排序
            for (int ii = key_hits - proLength; ii < key_hits; ii++) {
                // Adding at ii and then removing ii + 1 replaces the element at ii, so the sorted
                // hosts are written back over the same tail positions.
                oHostList.add(ii, host_keys.get(proIndex[ii - (key_hits - proLength)]));
                oHostList.remove(ii + 1);
            }
            return oHostList.get(hitIndex);
        }
    }

    /**
     * Returns the live list's entry at index for apiType; an index outside the list makes
     * LinkedList.get throw IndexOutOfBoundsException.
     */
    @Deprecated
    public String getHost(int index, String apiType) {
        String host;
        synchronized (lock) {
            LinkedList<String> keys;
            switch (apiType) {
                case "gameInfoc":
                    keys = getInfocHosts();
                    break;
                case "pay":
                    keys = getPayHosts();
                    break;
                case "reg_tour":
                    keys = getRegHosts();
                    break;
                case "sdk_app_api":
                    keys = getAppApiHosts();
                    break;
                case "login":
                    keys = getLoginHosts();
                    break;
                case "config":
                    keys = this.getAllLoginHosts();
                    break;
                default:
                    keys = this.getDefaultHosts();
                    break;
            }

            host = keys.get(index);
        }

        return host;
    }

    /**
     * Moves the first count entries of a copy of items to its end and applies that order to the
     * live list for type. Example: items [A,B,C] with count 1 give [B,C,A]. A count of 0 applies
     * items unchanged; a count above items.size() makes info.get throw IndexOutOfBoundsException.
     */
    public void reorderHosts(LinkedList<String> items, int count, String type) {
        synchronized (lock) {
            LinkedList<String> start = new LinkedList<>();
            LinkedList<String> keys;
            switch (type) {
                case "pay":
                    keys = this.getPayHosts();
                    break;
                case "reg_tour":
                    keys = this.getRegHosts();
                    break;
                case "login":
                    keys = this.getLoginHosts();
                    break;
                case "sdk_app_api":
                    keys = this.getAppApiHosts();
                    break;
                case "gameInfoc":
                    keys = this.getInfocHosts();
                    break;
                case "config":
                    keys = this.getAllLoginHosts();
                    break;
                default:
                    keys = this.getDefaultHosts();
                    break;
            }
            LinkedList<String> info = new LinkedList<>(items);
            for (int i = 0; i < count; i++) {
                start.add(info.get(i));
            }
            // removeAll drops every occurrence of the moved hosts. With items [A,B,A] and count 1
            // the result is [B,A], so a duplicate ends up once at the tail.
            info.removeAll(start);
            info.addAll(start);
            this.applyHostOrder(keys, info);
        }
    }

    /**
     * Rewrites list in place so the hosts named in order appear in that order. Nothing changes
     * when order is null or empty, when list is null, or when order holds a host that list lacks.
     * Equal sizes replace the whole content, and a single host moves to the front. Otherwise only
     * the slots that already hold hosts from order are overwritten, in order's sequence.
     */
    private void applyHostOrder(LinkedList<String> list, LinkedList<String> order) {
        if (order == null || order.size() == 0 || list == null) {
            return;
        }
        for (String key : order) {
            if (!list.contains(key)) {
                return;
            }
        }
        int list_max = list.size();
        int update_max = order.size();
        if (update_max == list_max) {
            list.clear();
            list.addAll(order);
        } else if (update_max == 1) {
            // Example: list [A,B,C] and order [C] give i = 2. Inserting at 0 gives [C,A,B,C], and
            // removing index 3 gives [C,A,B].
            String key = order.get(0);
            int i = list.indexOf(key);
            list.add(0, key);
            list.remove(i + 1);
        } else {
            // Example: list [A,B,C,D] and order [C,A]. Slot 0 (A) becomes C and slot 2 (C) becomes
            // A, giving [C,B,A,D], while B and D keep their places. The membership test reads the
            // current element, which at slot 2 is still the old C.
            int index = 0;
            for (int i = 0; i < list_max; i++) {
                if (order.contains(list.get(i)) && index < update_max) {
                    list.add(i, order.get(index++));
                    list.remove(i + 1);
                }
            }
        }
    }

    /**
     * Stores environment and writes the four built-in tips into the static map. Each construction
     * therefore puts those codes back over any server overrides.
     */
    public SdkConfig(int environment) {
        this.environment = environment;
        minorGuardianTips.put(500034, minorOverLimitTip);
        minorGuardianTips.put(500035, minorDailyOverTip);
        minorGuardianTips.put(500037, minorTimeRangeTip);
        minorGuardianTips.put(500038, minorDailyLimitTip);
    }

    /**
     * On the first call this builds the shared instance with environment 1, the formal setting
     * under which getDefaultHosts returns the https list.
     */
    public static SdkConfig getInstance() {
        if (instance == null) {
            instance = new SdkConfig(1);
        }
        return instance;
    }

    /**
     * Only the exact name "config" sets the flag; any other name does nothing.
     */
    public static void enableConfigFlag(String functionName) {
        if (TextUtils.equals("config", functionName)) {
            configLoaded = true;
        }
    }

    /**
     * The offset is the local clock minus the server "timestamp". Example: local 10000 and server
     * 9000 give an offset of 1000, so getServerTime at local 12000 yields 11000. A missing or
     * non-numeric timestamp is logged and the previous offset is kept.
     */
    public void syncServerTime(JSONObject data) {
        try {
            long timestamp = data.getLong("timestamp");
            serverTimeOffset = System.currentTimeMillis() - timestamp;
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }

    public static long getServerTime() {
        long curStamp = System.currentTimeMillis() - serverTimeOffset;
        return curStamp;
    }

    /**
     * Replays the main config that saveConfig stored in the app's private files, joining the
     * file's lines without separators. A missing file means nothing was saved yet and is skipped;
     * read and parse errors are logged. parseConfig receives the Context, so the parsed data is
     * written back to the same file.
     */
    public void loadConfig(Context context) {
        String filename = "obratix-config.ini";
        try {
            FileInputStream fis = context.openFileInput(filename);

            InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
            BufferedReader br = new BufferedReader(isr);

            String line = "";
            StringBuilder builder = new StringBuilder();
            while ((line = br.readLine()) != null) {
                builder.append(line);
            }
            fis.close();
            String result = builder.toString();
            JSONObject data = new JSONObject(result);

            parseConfig(data, context);
        } catch (FileNotFoundException e) {
            /** 未保存过配置 则跳过读取步骤 */
        } catch (IOException e) {
            LogUtils.printExceptionStackTrace(e);
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }

    /**
     * Replaces the reference itself, so the caller's list becomes the live http default list that
     * the other methods reorder.
     */
    public void setHttpHosts(LinkedList<String> hosts) {
        this.httpHosts = hosts;
    }

    /**
     * Overwrites the private file with the JSON text in UTF-8. FileNotFoundException is ignored
     * without logging; other IO errors are logged.
     */
    public void saveConfig(Context context, String jsonStr) {
        String filename = "obratix-config.ini";
        FileOutputStream fos;
        try {
            fos = context.openFileOutput(filename,
                    Context.MODE_PRIVATE);
            fos.write(jsonStr.getBytes("UTF-8"));
            fos.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }

    /**
     * Applies the main config JSON to the fields, with most keys falling back to defaults when
     * absent, then saves the JSON when context is non-null. Comma-separated host strings are
     * prepended to the live lists rather than replacing them, while the three idc groups are
     * replaced outright.
     */
    public void parseConfig(JSONObject data, Context context) {

        // "config_https" sets environment. An absent key gives 0, which makes getDefaultHosts use
        // the http list.
        int isHttpsInt = data.optInt("config_https", 0);
        setEnvironment(isHttpsInt);
        // optString returns an empty string, not null, for a missing key. That empty string splits
        // into one empty token, which toHostList drops, so nothing is prepended.
        String httpList = data.optString("http_list");
        String httpsList = data.optString("https_list");

        waterMark = data.optInt("config_waterMark", 0);
        dnsSwitch = data.optInt("config_dns", 1);


        // Only 0 and 1 change the flag; other numbers keep the previous state.
        int bindState = data.optInt("config_realname");
        if (bindState == 0) {
            realnameVerify = false;
        } else if (bindState == 1) {
            realnameVerify = true;
        }

        int loginState = data.optInt("config_login_realname");
        if (loginState == 0) {
            loginRealname = false;
        } else if (loginState == 1) {
            loginRealname = true;
        }

        // Any non-zero value, including one that was never 1, counts as signed.
        int agreed = data.optInt("agreement_status");
        if (agreed == 0) {
            agreementSigned = false;
        } else {
            agreementSigned = true;
        }

        // optString without a default gives an empty string for a missing key, which replaces the
        // built-in names.
        gameName = data.optString("game_name");
        cpName = data.optString("cp_name");

        touristRegister = data.optInt("config_tourist_register", 1);
        namePwdRegister = data.optInt("config_namepwd_register", 0);

        loginHttpsSwitch = data.optInt("config_login_android_https", 1);
        payHttpsSwitch = data.optInt("config_pay_android_https", 1);
        regHttpsSwitch = data.optInt("config_reg_android_https", 1);

        // These URL keys fall back to fixed defaults, so a config without them resets any URL an
        // earlier config had set.
        accountBindUrl = data.optString("account_phone_mail_bind", securityUrl);

        accountSecurityUrl = data.optString("account_security", securityBaseUrl);

        riskVerifyUrl = data.optString("config_risk_verify_url", riskVerifyDefaultUrl);
        riskVerifyPayUrl = data.optString("config_risk_verify_url_pay", riskVerifyPayDefaultUrl);
        geetestUrl = data.optString("config_geetest_url", geetestDefaultUrl);
        captchaImgUrl = data.optString("config_img_url", "https://api.video-portal.example/x/recaptcha/img");

        if (httpList != null) {
            LinkedList<String> list = toHostList(httpList.split(","));
            if (list != null && list.size() > 0) {
                this.prependHosts(list, httpHosts);
            }
        }
        if (httpsList != null) {
            LinkedList<String> list = toHostList(httpsList.split(","));
            if (list != null && list.size() > 0) {
                this.prependHosts(list, httpsHosts);
            }
        }

        String loginHttpHostStr = data.optString("config_login_http");
        String loginHttpsHostStr = data.optString("config_login_https");
        // These blocks check for emptiness before splitting; the outcome matches the unchecked
        // "http_list" path.
        if (!TextUtils.isEmpty(loginHttpHostStr)) {
            LinkedList<String> list = toHostList(loginHttpHostStr.split(","));
            if (list != null && list.size() > 0) {
                this.prependHosts(list, loginHttpHosts);
            }
        }

        if (!TextUtils.isEmpty(loginHttpsHostStr)) {
            LinkedList<String> list = toHostList(loginHttpsHostStr.split(","));
            if (list != null && list.size() > 0) {
                this.prependHosts(list, loginHttpsHosts);
            }
        }

        String gameInfocHostStr = data.optString("config_gameinfoc");
        if (!TextUtils.isEmpty(gameInfocHostStr)) {
            LinkedList<String> list = toHostList(gameInfocHostStr.split(","));
            if (list != null && list.size() > 0) {
                this.prependHosts(list, infocHosts);
            }
        }
        String payHttpHostStr = data.optString("config_pay_http");
        String payHttpsHostStr = data.optString("config_pay_https");
        if (!TextUtils.isEmpty(payHttpHostStr)) {
            LinkedList<String> list = toHostList(payHttpHostStr.split(","));
            if (list != null && list.size() > 0) {
                this.prependHosts(list, payHttpHosts);
            }
        }

        if (!TextUtils.isEmpty(payHttpsHostStr)) {
            LinkedList<String> list = toHostList(payHttpsHostStr.split(","));
            if (list != null && list.size() > 0) {
                this.prependHosts(list, payHttpsHosts);
            }
        }

        String regHttpHostStr = data.optString("config_reg_http_list");
        String regHttpsHostStr = data.optString("config_reg_https_list");
        if (!TextUtils.isEmpty(regHttpHostStr)) {
            LinkedList<String> list = toHostList(regHttpHostStr.split(","));
            if (list != null && list.size() > 0) {
                this.prependHosts(list, regHttpHosts);
            }
        }

        if (!TextUtils.isEmpty(regHttpsHostStr)) {
            LinkedList<String> list = toHostList(regHttpsHostStr.split(","));
            if (list != null && list.size() > 0) {
                this.prependHosts(list, regHttpsHosts);
            }
        }

        authContent = data.optString("auth_content", authContentDefault);

        appleLoginSwitch = data.optInt("config_apple_login_switch", 0);

        // optString with a default still returns an empty string when the key is present but
        // empty, which is why the extra check is needed.
        agreementVersion = data.optString("effective_agreement_version", agreementVersionDefault);
        if (TextUtils.isEmpty(agreementVersion)) {
            agreementVersion = agreementVersionDefault;
        }

        // These mode strings are not re-checked for emptiness. An empty value makes
        // isCooperationModeZero and every "on" check false.
        cooperationMode = data.optString("cooperation_mode", cooperationModeDefault);

        agreementMode = data.optString("agreement_mode", agreementModeDefault);

        jointAgreement = data.optString("joint_operation_agreement", jointAgreementDefault);

        String payHostStr = data.optString("idc_pay_host");
        String shHostStr = data.optString("idc_pay_host_sh");
        String gzHostStr = data.optString("idc_pay_host_gz");

        // parseHostList returns an empty list for a missing or empty value, which clears that
        // group.
        idcPayHosts = parseHostList(payHostStr);
        idcShHosts = parseHostList(shHostStr);
        idcGzHosts = parseHostList(gzHostStr);

        // parseSwitches passes a null context, so that path never writes the file.
        if (context != null) {
            saveConfig(context, data.toString());
        }
    }

    private LinkedList<String> parseHostList(String hostStr) {
        LinkedList<String> hostList = new LinkedList<>();
        if (!TextUtils.isEmpty(hostStr)) {
            hostList = toHostList(hostStr.split(","));
        }
        return hostList;
    }

    /**
     * Inserts addedHosts at the front of destHosts in their given order and moves any host already
     * present. Walking from the end keeps that order: dest [X,Y,Z] with added [Y,W] becomes
     * [W,X,Y,Z] and then [Y,W,X,Z]. Empty strings are skipped, and the lock is taken once per
     * host.
     */
    private void prependHosts(LinkedList<String> addedHosts, LinkedList<String> destHosts) {
        if (addedHosts != null && addedHosts.size() > 0) {
            for (int i = addedHosts.size() - 1; i >= 0; --i) {
                String host = addedHosts.get(i);
                if (!TextUtils.isEmpty(host)) {
                    synchronized (lock) {
                        if (destHosts.contains(host)) {
                            destHosts.remove(host);
                        }
                        destHosts.add(0, host);
                    }
                }
            }
        }
    }

    /**
     * Any value other than 1 makes isFormalEnv false and getDefaultHosts return the http list.
     */
    public void setEnvironment(int isHttpsInt) {
        this.environment = isHttpsInt;
    }

    public void setConfigVersion(int configVersion) {
        this.configVersion = configVersion;
    }

    public String getConfigVersionText() {
        return configVersion + "";
    }

    /**
     * 是否是正式环境
     *
     * @return isHttps
     */
    public boolean isFormalEnv() {
        return environment == 1;
    }

    public boolean isWaterMarkOn() {
        return waterMark != 0;
    }

    public boolean isDebugMode() {
        return false;
    }

    public boolean isTouristRegister() {
        return touristRegister == 1;
    }

    public boolean isNamePwdRegister() {
        return namePwdRegister == 1;
    }

    /**
     * Copies non-null, non-empty entries in their order; a null or empty array gives an empty
     * list. Entries are not trimmed, so splitting "a, b" on commas keeps " b" with its leading
     * space.
     */
    public static LinkedList<String> toHostList(String[] data) {
        LinkedList<String> httpHosts = new LinkedList<String>();
        if (data != null && data.length > 0) {
            for (int k = 0; k < data.length; k++) {
                String path = data[k];
                if (path != null && path.length() > 0) {
                    httpHosts.add(data[k]);
                }
            }
        }
        return httpHosts;
    }

    /**
     * 获取默认的 host 集合
     *
     * @return
     */
    public LinkedList<String> getDefaultHosts() {
        // Returns the live list, not a copy, so callers that change it change the stored order.
        return isFormalEnv() ? httpsHosts : httpHosts;
    }

    /**
     * 获取所有登录入口
     *
     * @return
     */
    public LinkedList<String> getAllLoginHosts() {
        // Builds a new list on each call, with https hosts first and then http hosts; hosts that
        // appear in both lists are kept twice.
        LinkedList<String> hosts = new LinkedList<>();
        if (null != httpsHosts && httpsHosts.size() > 0) {
            hosts.addAll(httpsHosts);
        }
        if (null != httpHosts && httpHosts.size() > 0) {
            hosts.addAll(httpHosts);
        }
        return hosts;
    }

    /**
     * Behaves like parseConfig, but the null context means nothing is saved.
     */
    public void parseSwitches(JSONObject config) {
        parseConfig(config, null);
    }

    public String getRiskVerifyUrl() {
        return riskVerifyUrl;
    }

    public String getRiskVerifyPayUrl() {
        return riskVerifyPayUrl;
    }

    public boolean isRealnameVerify() {
        return realnameVerify;
    }

    public String getAccountBindUrl() {
        return accountBindUrl;
    }

    public String getAccountSecurityUrl() {
        return accountSecurityUrl;
    }

    public boolean isLoginRealname() {
        return loginRealname;
    }

    public boolean isAgreementSigned() {
        return agreementSigned;
    }

    public int getGuestRealnameVerified() {
        return guestRealnameVerified;
    }

    /**
     * Returns the live list chosen by loginHttpsSwitch; the reordering methods rewrite this same
     * object.
     */
    public LinkedList<String> getLoginHosts() {
        return (loginHttpsSwitch == 1) ? this.loginHttpsHosts : this.loginHttpHosts;
    }

    public LinkedList<String> getPayHosts() {
        return (payHttpsSwitch == 1) ? this.payHttpsHosts : this.payHttpHosts;
    }

    public LinkedList<String> getInfocHosts() {
        return infocHosts;
    }

    public LinkedList<String> getLimitRequestUrls() {
        return limitRequestUrls;
    }

    public int getUserinfoSwitchCount() {
        return userinfoSwitchCount;
    }

    public int getLoginNocacheCount() {
        return loginNocacheCount;
    }

    public int getLoginCacheCount() {
        return loginCacheCount;
    }

    /**
     * Applies the switch config JSON in separate blocks, each with its own catch, so a missing
     * section skips only its own block. If value is not valid JSON, data stays null, and every
     * block parses again, fails and logs. With a context, the raw text is saved and passed to
     * BaseSDKConnectManager's setTrackConfig. loadSwitchConfig passes null, so a replay does
     * neither.
     */
    public void parseSwitchConfig(String value, Context context) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        JSONObject data = null;
        try {
            data = new JSONObject(value);
            // getJSONObject throws when "switch" is missing, which skips the timeouts, limit list,
            // login counters and captcha section below.
            JSONObject switch_config = data.getJSONObject("switch");
            headConnectTimeout = switch_config.optInt("android_head_connect_timeout", 1500);
            headSoTimeout = switch_config.optInt("android_head_so_timeout", 1500);
            connectTimeout = switch_config.optInt("android_connect_timeout", 5000);
            soTimeout = switch_config.optInt("android_so_timeout", 5000);
            guestRealnameVerified = switch_config.optInt("guest_update_realname_verified", 1);
            userinfoSwitchCount = switch_config.optInt("userinfo_switch_count", 1);
            loginCacheCount = switch_config.optInt("login_switch_cache_count", -1);
            loginNocacheCount = switch_config.optInt("login_switch_nocache_count", -1);

            JSONArray limitUrlArray = switch_config.optJSONArray("android_limit_request");
            // The list is cleared before the array is read. If "android_limit_request" is absent,
            // the list stays empty.
            limitRequestUrls.clear();
            for (int k = 0; limitUrlArray != null && k < limitUrlArray.length(); k++) {
                String str = limitUrlArray.optString(k);
                if (!TextUtils.isEmpty(str)) {
                    limitRequestUrls.add(str);
                }
            }
            initTimeout = switch_config.optInt("config_init_timeout", 1000 * 5);
            activateInterval = switch_config.optInt("config_activate_interval_time", 3000 * 60);
            loginTimeout = switch_config.optInt("config_login_timeout", 1000 * 5);
            loginSwitchTimes = switch_config.optInt("config_login_switch_times");

            // The captcha object is also required. When it is absent, getJSONObject throws and
            // skipOnce and captchaUrl stay unchanged.
            JSONObject captcha = data.getJSONObject("captcha");
            if (null != captcha) {
                if (captcha.optInt("android_skip_once_enable") == 1) {
                    skipOnce = true;
                } else {
                    skipOnce = false;
                }
                // optString gives an empty string when "captcha_url" is missing.
                captchaUrl = captcha.optString("captcha_url");
            }
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
        }
        try {
            // data is already non-null whenever value is valid JSON, even if the block above
            // failed on a missing section.
            if (data == null) {
                data = new JSONObject(value);
            }
            // Any failure here, including a missing object, is logged and leaves both flags
            // unchanged.
            JSONObject eventSwitch = data.getJSONObject("https_error_intercept_switch");
            loginExtremeTest = eventSwitch.optBoolean("login_extreme_test");
            threeNoAccount = eventSwitch.optBoolean("three_no_account");
        } catch (Throwable e) {
            LogUtils.printThrowableStackTrace(e, true);
        }

        try {
            if (data == null) {
                data = new JSONObject(value);
            }
            JSONArray relativeArray = data.optJSONArray("relative_apps");
            if (null != relativeArray) {
                // An empty array keeps the previous value.
                if (!relativeArray.toString().equals("[]") && !TextUtils.isEmpty(relativeArray.toString())) {
                    relativeApps = relativeArray.toString();
                }
            }
        } catch (Throwable e) {
            LogUtils.printThrowableStackTrace(e, true);
        }

        try {
            if (data == null) {
                data = new JSONObject(value);
            }
            // readCache and sdkVersion are overwritten whenever channelConfig exists. "coverCache"
            // is required afterwards, and if it is absent the channel lookup is skipped.
            JSONObject config = data.getJSONObject("channelConfig");
            if (null != config) {
                readCache = config.optBoolean("readCache");
                sdkVersion = config.optString("version");
                JSONObject cover = config.getJSONObject("coverCache");
                // coverCache maps game ids, written as strings, to arrays of channel ids. A match
                // with channelId in the model-package SdkConfig sets the flag.
                JSONArray array = cover.optJSONArray(String.valueOf(com.obratix.android.model.SdkConfig.gameId));
                for (int i = 0; array != null && i < array.length(); i++) {
                    if (TextUtils.equals(array.optString(i), com.obratix.android.model.SdkConfig.channelId)) {
                        coverCache = true;
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
        }
        ObraTixExceptionCode.initCDNCodeMap(value);
        // Each of these helpers from this class re-parses value and catches its own errors, so
        // they run even when the blocks above failed.
        parseMinorGuardian(value);
        parseDisableExitIds(value);
        parseH5PayDelay(value);
        parseQuota(value);
        try {
            if (data == null) {
                data = new JSONObject(value);
            }
            JSONObject payData = data.optJSONObject("user_agreement_and_privacy_policy");
            if (null != payData) {
                userAgreementUrl = payData.optString("user_agreement_url", userAgreementDefaultUrl);
                privacyPolicyUrl = payData.optString("privacy_policy_url", privacyPolicyDefaultUrl);
                biliLicenceUrl = payData.optString("bili_licence_url", licenceDefaultUrl);
                biliPrivacyUrl = payData.optString("bili_privacy_url", privacyDefaultUrl);
                biliSdkyhxyUrl = payData.optString("bili_sdkyhxy_url", sdkyhxyDefaultUrl);
                realNameUrl = payData.optString("real_name_url", realNameDefaultUrl);
            }
        } catch (Throwable e) {
            LogUtils.printThrowableStackTrace(e, true);
        }

        try {
            if (data == null) {
                data = new JSONObject(value);
            }
            // The list is cleared before reading, so a config without "data_report_uids" leaves it
            // empty.
            dataReportUids.clear();
            JSONArray userArray = data.optJSONArray("data_report_uids");
            if (null != userArray) {
                if (userArray.length() > 0) {
                    for (int i = 0; i < userArray.length(); i++) {
                        dataReportUids.add(userArray.opt(i).toString());
                    }
                }
            }
        } catch (Throwable e) {
            LogUtils.printThrowableStackTrace(e, true);
        }

        parseQueryOrderDelay(value);
        parseOaidDelay(value);
        parseSwitchFlags(value);
        parseSecurityFirstText(value);
        parseSecuritySecondText(value);
        parseAppleTouristText(value);
        // Saving happens after all parsing and checks only that the text is non-empty, so the raw
        // text is stored even if every block failed.
        if (context != null) {
            saveSwitchConfig(context, value);
        }
        try {
            if (context != null) {
                // Any exception thrown while setting up tracking is swallowed.
                BaseSDKConnectManager.getInstance().setTrackConfig(context, value);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Merges "minor_guardian" entries into the static tip map, parsing each key as an integer
     * code. On any failure, such as a missing object or a non-numeric key, the four built-in tips
     * are put back, but entries added before the failure remain. The common tips are read in a
     * separate try, so they still update when the first part fails.
     */
    public void parseMinorGuardian(String jsonText) {
        if (TextUtils.isEmpty(jsonText)) {
            return;
        }
        try {
            JSONObject root = new JSONObject(jsonText);
            JSONObject minorObject = root.getJSONObject("minor_guardian");
            Iterator<String> keys = minorObject.keys();
            while (keys.hasNext()) {
                String next = keys.next();
                String text = minorObject.optString(next);
                Integer key = Integer.valueOf(next);
                minorGuardianTips.put(key, text);
            }
        } catch (Throwable e) {
            minorGuardianTips.put(500034, minorOverLimitTip);
            minorGuardianTips.put(500035, minorDailyOverTip);
            minorGuardianTips.put(500037, minorTimeRangeTip);
            minorGuardianTips.put(500038, minorDailyLimitTip);
            LogUtils.printThrowableStackTrace(e);
        }

        try {
            JSONObject root = new JSONObject(jsonText);
            JSONObject minorObject = root.getJSONObject("minor_guardian_common_tip");
            minorCommonTip = minorObject.optString("common_tip", minorCommonTipDefault);
            minorParentTip = minorObject.optString("parental_minor_guardian_common_tip", minorParentTipDefault);
        } catch (Throwable e) {
            LogUtils.printThrowableStackTrace(e);
        }
    }

    /**
     * Stores the array as its JSON text; a missing or empty array keeps the previous text.
     */
    public void parseDisableExitIds(String jsonText) {
        if (TextUtils.isEmpty(jsonText)) {
            return;
        }
        try {
            JSONObject root = new JSONObject(jsonText);
            JSONArray jsonArray = root.optJSONArray("disable_exit_gameid_android");
            if (null != jsonArray) {
                if (!jsonArray.toString().equals("[]") && !TextUtils.isEmpty(jsonArray.toString())) {
                    disableExitGameIds = jsonArray.toString();
                }
            }
        } catch (Throwable e) {
            LogUtils.printThrowableStackTrace(e, true);
        }
    }

    public String getMinorCommonTip() {
        return minorCommonTip;
    }

    public String getRelativeApps() {
        return relativeApps;
    }

    /**
     * Writes to a file separate from the one saveConfig uses, and empty text is not saved.
     */
    public void saveSwitchConfig(Context context, String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        String filename = "obratix-switch-config.ini";
        FileOutputStream fos;
        try {
            fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            fos.write(jsonStr.getBytes("UTF-8"));
            fos.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }

    /**
     * Replays the saved switch JSON. The text passes through JSONObject before being kept in
     * switchConfigJson, so it is stored in normalized form. The null context means the replay
     * neither rewrites the file nor updates tracking.
     */
    public void loadSwitchConfig(Context context) {
        String filename = "obratix-switch-config.ini";
        try {
            FileInputStream fis = context.openFileInput(filename);

            InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
            BufferedReader br = new BufferedReader(isr);

            String line = "";
            StringBuilder builder = new StringBuilder();
            while ((line = br.readLine()) != null) {
                builder.append(line);
            }
            fis.close();
            String result = builder.toString();
            JSONObject data = new JSONObject(result);
            this.switchConfigJson = data.toString();
            parseSwitchConfig(switchConfigJson, null);
        } catch (FileNotFoundException e) {
            /** 未保存过配置 则跳过读取步骤 */
        } catch (IOException e) {
            LogUtils.printExceptionStackTrace(e);
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }

    public String getSwitchConfigJson() {
        return switchConfigJson;
    }

    public boolean isLoginExtremeTest() {
        return loginExtremeTest;
    }

    public boolean isThreeNoAccount() {
        return threeNoAccount;
    }

    public boolean isReadCache() {
        return readCache;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public boolean isCoverCache() {
        return coverCache;
    }

    /**
     * Reads the free-flow section under "data". "free_flow_android_https" picks the app API list
     * variant (default 1, https), and the comma-separated lists are prepended to the app API
     * lists. A missing "data" object is logged and nothing changes.
     */
    public void parseFreeFlow(String jsonText) {
        if (TextUtils.isEmpty(jsonText)) {
            return;
        }
        try {
            JSONObject root = new JSONObject(jsonText);
            JSONObject data = root.getJSONObject("data");
            freeFlowHttps = data.optInt("free_flow_android_https", 1);

            String hostStr = data.optString("free_flow_http_list");
            String hostsStr = data.optString("free_flow_https_list");
            if (!TextUtils.isEmpty(hostStr)) {
                LinkedList<String> list = toHostList(hostStr.split(","));
                if (list != null && list.size() > 0) {
                    this.prependHosts(list, appApiHttpHosts);
                }
            }
            if (!TextUtils.isEmpty(hostsStr)) {
                LinkedList<String> list = toHostList(hostsStr.split(","));
                if (list != null && list.size() > 0) {
                    this.prependHosts(list, appApiHttpsHosts);
                }
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }

    /**
     * freeFlowHttps is static while both lists belong to the instance.
     */
    public LinkedList<String> getAppApiHosts() {
        return (freeFlowHttps == 1) ? this.appApiHttpsHosts : this.appApiHttpHosts;
    }

    public LinkedList<String> getRegHosts() {
        return (regHttpsSwitch == 1) ? regHttpsHosts : regHttpHosts;
    }

    public int getActivateInterval() {
        return activateInterval;
    }

    public int getInitTimeout() {
        return initTimeout;
    }

    public int getUnusedTimeout() {
        return unusedTimeout;
    }

    public int getLoginTimeout() {
        return loginTimeout;
    }

    public int getLoginSwitchTimes() {
        return loginSwitchTimes;
    }

    /**
     * Expands a bare host into full URLs. A host in one of the idc groups (checked pay, then sh,
     * then gz) yields every host of that group in group order; any other host yields only itself.
     * The scheme follows payHttpsSwitch. Example: idcShHosts [h1,h2], target h2 and switch 1 give
     * h1 and then h2, each with the https scheme, so the target is not moved first. An empty
     * target returns an empty list.
     */
    public LinkedList<String> buildHostUrls(String targetHost) {
        LinkedList<String> urls = new LinkedList<String>();
        synchronized (lock) {

            LinkedList<String> sourceList = new LinkedList<>();
            if (TextUtils.isEmpty(targetHost)) {
                return sourceList;
            }
            if (this.idcPayHosts.contains(targetHost)) {
                sourceList = this.idcPayHosts;
            } else if (this.idcShHosts.contains(targetHost)) {
                sourceList = this.idcShHosts;
            } else if (idcGzHosts.contains(targetHost)) {
                sourceList = this.idcGzHosts;
            } else {
                sourceList.add(targetHost);
            }

            String url;

            String prefix = (this.payHttpsSwitch == 1) ? "https://" : "http://";
            for (String h : sourceList) {
                url = prefix + h;
                urls.add(url);
            }
        }
        return urls;
    }

    /**
     * Re-parses the stored array on every call and compares its entries with gameId in the
     * model-package SdkConfig. A non-string entry such as a number fails the cast, is logged, and
     * makes the result false.
     */
    public boolean isDisableExitGame() {
        try {
            if (TextUtils.isEmpty(disableExitGameIds)) {
                return false;
            } else {
                JSONArray jsonArray = new JSONArray(disableExitGameIds);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String value = (String) jsonArray.get(i);
                    if (TextUtils.equals(value, com.obratix.android.model.SdkConfig.gameId)) {
                        return true;
                    }
                }
                return false;
            }
        } catch (Throwable e) {
            LogUtils.printThrowableStackTrace(e);
            return false;
        }
    }

    /**
     * The current value is the fallback, so a missing key keeps the last delay instead of going
     * back to 5000 ms.
     */
    public void parseH5PayDelay(String jsonText) {
        if (TextUtils.isEmpty(jsonText)) {
            return;
        }
        try {
            JSONObject root = new JSONObject(jsonText);
            JSONObject jsonObject = root.optJSONObject("h5wepay_delaymillis_android");
            if (null != jsonObject) {
                h5PayDelayMillis = jsonObject.optInt("delay_millis", h5PayDelayMillis);
            }
        } catch (Throwable e) {
            LogUtils.printThrowableStackTrace(e);
        }
    }

    public int getH5PayDelay() {
        return h5PayDelayMillis;
    }

    /**
     * Unlike the delay parsers, a missing key resets the text to quotaDefaultText.
     */
    public void parseQuota(String jsonText) {
        if (TextUtils.isEmpty(jsonText)) {
            return;
        }
        try {
            JSONObject root = new JSONObject(jsonText);
            quotaText = root.optString("parental_guardianship_quota_android", quotaDefaultText);
        } catch (Throwable e) {
            LogUtils.printThrowableStackTrace(e, true);
        }
    }

    public String getQuotaText() {
        return quotaText;
    }

    public String getMinorParentTip() {
        return minorParentTip;
    }

    public String getUserAgreementUrl() {
        return userAgreementUrl;
    }

    public String getBiliLicenceUrl() {
        return biliLicenceUrl;
    }

    public String getBiliPrivacyUrl() {
        return biliPrivacyUrl;
    }

    public String getRealNameUrl() {
        return realNameUrl;
    }

    public String getBiliSdkyhxyUrl() {
        return biliSdkyhxyUrl;
    }

    /**
     * Returns the live list, which parseSwitchConfig clears and refills.
     */
    public LinkedList<String> getDataReportUids() {
        return dataReportUids;
    }

    /**
     * Uses the same pattern as parseH5PayDelay: the value changes only when the object and its key
     * are present.
     */
    public void parseQueryOrderDelay(String jsonText) {
        if (TextUtils.isEmpty(jsonText)) {
            return;
        }
        try {
            JSONObject root = new JSONObject(jsonText);
            JSONObject jsonObject = root.optJSONObject("queryorder_delaymillis_android");
            if (null != jsonObject) {
                queryOrderDelayMillis = jsonObject.optInt("query_order_delay_millis", queryOrderDelayMillis);
            }
        } catch (Throwable e) {
            LogUtils.printThrowableStackTrace(e);
        }
    }

    public int getQueryOrderDelay() {
        return queryOrderDelayMillis;
    }

    /**
     * Uses the same keep-current fallback as the other delay parsers.
     */
    public void parseOaidDelay(String jsonText) {
        if (TextUtils.isEmpty(jsonText)) {
            return;
        }
        try {
            JSONObject root = new JSONObject(jsonText);
            JSONObject jsonObject = root.optJSONObject("oaid_activate_delay_millis_android");
            if (null != jsonObject) {
                oaidActivateDelayMillis = jsonObject.optInt("oaid_activate_delay_millis", oaidActivateDelayMillis);
            }
        } catch (Throwable e) {
            LogUtils.printThrowableStackTrace(e);
        }
    }

    public int getOaidActivateDelay() {
        return oaidActivateDelayMillis;
    }

    /**
     * An empty stored value is replaced by the default on read and stays replaced.
     */
    public String getAuthContent() {
        if (TextUtils.isEmpty(authContent)) {
            authContent = authContentDefault;
        }
        return authContent;
    }

    public boolean isAppleLoginOn() {
        return appleLoginSwitch == 1;
    }

    /**
     * Reads four flags from "switch". useNewSSOLogin falls back to its current value, while the
     * other three drop to 0 when missing. Errors are swallowed without logging.
     */
    public void parseSwitchFlags(String jsonText) {
        if (TextUtils.isEmpty(jsonText)) {
            return;
        }
        try {
            JSONObject root = new JSONObject(jsonText);
            JSONObject jsonObject = root.optJSONObject("switch");
            if (null != jsonObject) {
                newSsoLogin = jsonObject.optInt("useNewSSOLogin", newSsoLogin);
                oaidNewSwitch = jsonObject.optInt("oaid_switch_new_370", 0);
                fingerprintSwitch = jsonObject.optInt("fingerprint_switch_370", 0);
                loadingCloseSwitch = jsonObject.optInt("loading_close_switch", 0);
            }
        } catch (Throwable e) {

        }
    }

    public boolean isNewSsoLogin() {
        return newSsoLogin == 1;
    }

    /**
     * The text changes only when "android_default_content" exists, and a missing key inside it
     * restores the default. Errors are ignored without logging, and the next two parsers work the
     * same way on their own keys.
     */
    public void parseSecurityFirstText(String jsonText) {
        if (TextUtils.isEmpty(jsonText)) {
            return;
        }
        try {
            JSONObject root = new JSONObject(jsonText);
            JSONObject jsonObject = root.optJSONObject("android_default_content");
            if (null != jsonObject) {
                securityFirstText = jsonObject.optString("public_security_first_txt", securityFirstDefault);
            }
        } catch (Throwable e) {

        }
    }

    public String getSecurityFirstText() {
        return securityFirstText;
    }

    public void parseSecuritySecondText(String jsonText) {
        if (TextUtils.isEmpty(jsonText)) {
            return;
        }
        try {
            JSONObject root = new JSONObject(jsonText);
            JSONObject jsonObject = root.optJSONObject("android_default_content");
            if (null != jsonObject) {
                securitySecondText = jsonObject.optString("public_security_second_txt", securitySecondDefault);
            }
        } catch (Throwable e) {

        }
    }

    public String getSecuritySecondText() {
        return securitySecondText;
    }

    public void parseAppleTouristText(String jsonText) {
        if (TextUtils.isEmpty(jsonText)) {
            return;
        }
        try {
            JSONObject root = new JSONObject(jsonText);
            JSONObject jsonObject = root.optJSONObject("android_default_content");
            if (null != jsonObject) {
                appleTouristText = jsonObject.optString("apple_tourist_txt", appleTouristDefault);
            }
        } catch (Throwable e) {

        }
    }

    public String getAppleTouristText() {
        return appleTouristText;
    }

    /**
     * Keys under which BuvidStorage keeps these two values.
     */
    private final String appleClientIdKey = "apple_web_client_id";
    private final String redirectUrlKey = "redirect_url";
    String redirectUrl = "";
    String appleClientId = "";

    /**
     * Any failure while storing is ignored.
     */
    public void saveAppleClientId(Context context, String value) {
        try {
            BuvidStorage.saveValue(context, appleClientIdKey, (Object) value);
        } catch (Throwable e) {
        }
    }

    public void saveRedirectUrl(Context context, String value) {
        try {
            BuvidStorage.saveValue(context, redirectUrlKey, (Object) value);
        } catch (Throwable e) {
        }
    }

    /**
     * Caches the stored value in appleClientId. If the read fails, the last cached value is
     * returned, which starts as an empty string.
     */
    public String loadAppleClientId(Context context) {
        try {
            appleClientId = (String) BuvidStorage.getValue(context, appleClientIdKey, (Object) "");
        } catch (Throwable e) {
        }
        return appleClientId;
    }

    public String loadRedirectUrl(Context context) {
        try {
            redirectUrl = (String) BuvidStorage.getValue(context, redirectUrlKey, (Object) "");
        } catch (Throwable e) {
        }
        return redirectUrl;
    }

    public String getGeetestUrl() {
        return geetestUrl;
    }

    public String getCaptchaImgUrl() {
        return captchaImgUrl;
    }

    public String getAgreementVersion() {
        return agreementVersion;
    }

    /**
     * True only when SdkUtils.isVersionNewer accepts the agreement version stored for mid against
     * agreementVersion; any exception gives false.
     */
    public boolean isVersionMatch(Context context, String mid) {
        String version = "";
        try {
            version = BuvidStorage.getAgreement(context, mid);
            if (!SdkUtils.isVersionNewer(version, getAgreementVersion())) {
                return false;
            }
        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    /**
     * True when BuvidStorage holds a non-empty agreement value for mid; any exception gives false.
     */
    public boolean hasStoredValue(Context context, String mid) {
        String value = "";
        try {
            value = BuvidStorage.getAgreement(context, mid);
            if (TextUtils.isEmpty(value)) {
                return false;
            }
        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    /**
     * Requires the exact string "0"; an empty mode counts as neither zero nor on.
     */
    public boolean isCooperationModeZero() {
        return TextUtils.equals("0", cooperationMode);
    }

    /**
     * True when getWikiAgreementTag returns non-empty text; any exception gives false.
     */
    public boolean hasBuvid(Context context) {
        String value = "";
        try {
            value = BuvidStorage.getWikiAgreementTag(context);
            if (TextUtils.isEmpty(value)) {
                return false;
            }
        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    public String getJointAgreement() {
        return jointAgreement;
    }

    public boolean isJointAgreementOn() {
        return TextUtils.equals("1", getJointAgreement());
    }

    public String getCooperationMode() {
        return cooperationMode;
    }

    /**
     * Both "1" and "2" count as on, and any other string, including an empty one, counts as off.
     */
    public boolean isCooperationModeOn() {
        return TextUtils.equals("1", getCooperationMode()) ||
                TextUtils.equals("2", getCooperationMode());
    }

    public String getAgreementMode() {
        return agreementMode;
    }

    public boolean isAgreementModeOn() {
        return TextUtils.equals("1", getAgreementMode()) ||
                TextUtils.equals("2", getAgreementMode());
    }

    /**
     * Each of these switches is on only at exactly 1.
     */
    public boolean isOaidNewSwitch() {
        return oaidNewSwitch == 1;
    }

    public boolean isFingerprintSwitch() {
        return fingerprintSwitch == 1;
    }

    public boolean isLoadingCloseSwitch() {
        return loadingCloseSwitch == 1;
    }
}
