/*
 * Maps short API names to server paths and holds per-client failover state that DomainApiClient
 * consults: a running count of domain probes and a list of backup domain strings already marked
 * failed. isApiAvailable caps probing for a few paths with limits read from SdkConfig, while
 * isApiAllowed rejects any path in SdkConfig's limited-request list. The path map is static and
 * filled once at class load. The counters belong to each instance, and nothing in the class resets
 * them.
 */
package com.obratix.android.api;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * 容灾策略类 封装域名容灾相关的API可用性管理逻辑
 */
public class ApiRequestPolicy {

    /**
     * 接口简称到接口路径的映射
     */
    private static HashMap<String, String> apiPathMap = new HashMap<>();

    /**
     * 初始化接口路径映射
     */
    static {
        apiPathMap.put("config", "config");// 拉取配置
        apiPathMap.put("initConfig", "initConfig");// 拉取初始化配置
        apiPathMap.put("loginConfig", "loginConfig");// 拉取登录配置
        apiPathMap.put("hotfix", "check_plug");// 拉取插件
        apiPathMap.put("rsa", "rsa");
        // login and loginCached both map to path "login"; isApiAvailable tells them apart by short
        // name to pick different probe limits.
        apiPathMap.put("login", "login");// 登录接口
        // 登录接口
        apiPathMap.put("loginCached", "login");
        apiPathMap.put("myinfo", "user.info");// 获取用户信息
        // 拉取国家电话表
        apiPathMap.put("getcountry", "country.list");
        apiPathMap.put("telcheck", "check.tel");
        // 获取验证码
        apiPathMap.put("phonecaptcha", "account.sms.sendCaptcha");
        // 手机号注册
        apiPathMap.put("phoneregister", "reg.tel");
        // 注册接口
        apiPathMap.put("reg", "regV3");
        // 支付下单
        apiPathMap.put("order", "add.pay.order");
        // 查询订单
        apiPathMap.put("queryorder", "query_pay_order");
        apiPathMap.put("notifyzone", "notify.zone");

        apiPathMap.put("logout", "logout");// 登出
        // 激活
        apiPathMap.put("activate", "seal.bind");
        // 续期
        apiPathMap.put("refreshToken", "session.renewal");
        // 续期
        apiPathMap.put("renewToken", "session.renew");
        // 领取礼包码
        apiPathMap.put("getCoupon", "book.game.coupon");
        // 兑换礼包码
        apiPathMap.put("verifyCoupon", "receive.game.coupon");
        apiPathMap.put("touristlogin", "tourist.login");
        apiPathMap.put("callCreateRole", "createrole");
        apiPathMap.put("getnotice", "notice.list");
        apiPathMap.put("touristbind", "bind.account");
        apiPathMap.put("callLogActivate", "activate");
        apiPathMap.put("callAuthenticate", "realname_auth");
        apiPathMap.put("resetpwd", "reset.pwd");
        apiPathMap.put("paypalVerify", "paypal_verify");
        apiPathMap.put("payCondition", "can_pay");
        apiPathMap.put("getFreeUrl", "getFreeUrl");
        apiPathMap.put("SDKAppConfig", "SDKAppConfig");
        apiPathMap.put("newRsa", "newRsa");

    }

    /**
     * The server path of an API name; a name that has none is its own path.
     */
    public static String getPath(String apiName) {
        // For example "hotfix" resolves to "check_plug". A name missing from the map, or mapped to
        // an empty string, is returned as given.
        String path = apiPathMap.get(apiName);
        return TextUtils.isEmpty(path) ? apiName : path;
    }

    /**
     * 已失败的备用域名列表 用于避免重复访问已经失败的备用域名
     */
    private ArrayList<String> failedDomains = new ArrayList<>();

    /**
     * 域名切换（探测）的总次数
     */
    private int switchCount = 0;

    /**
     * 检查API是否可用
     *
     * @param apiName API接口简称
     * @return 如果可用返回true；如果达到切换次数限制，返回false
     */
    public boolean isApiAvailable(String apiName) {
        // Empty or null names, and names with no mapped path, are never capped.
        if (TextUtils.isEmpty(apiName)) {
            return true;
        }

        String path = apiPathMap.get(apiName);
        if (TextUtils.isEmpty(path)) {
            return true;// 未知接口默认可用
        }

        // 特殊接口：user.info
        if (TextUtils.equals(path, "user.info")) {
            // Each capped path compares the same instance-wide switchCount against its own
            // SdkConfig limit, so probes already counted on this instance, for any API, use up the
            // limit.
            return isUnderLimit(SdkConfig.getInstance().getUserinfoSwitchCount());
        }

        // 特殊接口：initConfig
        if (TextUtils.equals(path, "initConfig")) {
            // initConfig and config share getUnusedTimeout as their probe limit.
            return isUnderLimit(SdkConfig.getInstance().getUnusedTimeout());
        }

        // 特殊接口：config
        if (TextUtils.equals(path, "config")) {
            return isUnderLimit(SdkConfig.getInstance().getUnusedTimeout());
        }

        // 特殊接口：loginConfig
        if (TextUtils.equals(path, "loginConfig")) {
            return isUnderLimit(SdkConfig.getInstance().getLoginSwitchTimes());
        }

        // 特殊接口：login
        if (TextUtils.equals(path, "login")) {
            if (TextUtils.equals(apiName, "loginCached")) {
                return isUnderLimit(SdkConfig.getInstance().getLoginCacheCount());
            } else {
                return isUnderLimit(SdkConfig.getInstance().getLoginNocacheCount());
            }
        }

        // Every other mapped path, such as check_plug or seal.bind, has no cap.
        return true;
    }

    /**
     * 检查API是否允许访问 通过受限接口列表判断API接口是否被禁用
     *
     * @param apiName API接口简称
     * @return true - API可用；false - API不可用（已被禁用）
     */
    public boolean isApiAllowed(String apiName) {
        try {
            // An unmapped name gives a null path, which is allowed unless the limit list holds
            // null; a null list or any exception also allows the call.
            String path = apiPathMap.get(apiName);
            LinkedList<String> limitUrls = SdkConfig.getInstance().getLimitRequestUrls();

            // 如果接口在禁用列表中，返回false
            return limitUrls == null || !limitUrls.contains(path);

        } catch (Exception e) {
            // 发生异常时默认返回true
            return true;
        }
    }

    /**
     * 记录一次域名切换
     */
    public void incrementSwitchCount() {
        // DomainApiClient calls this once per verify probe, whether the probe succeeds or not.
        switchCount++;
    }

    /**
     * 检查切换次数是否在限制范围内
     *
     * @param limit 切换次数上限，-1表示无限制
     * @return 切换次数在限制内返回true
     */
    private boolean isUnderLimit(int limit) {
        // Example with limit 3: switchCount 0, 1 and 2 pass, and 3 fails. Limit 0, or any negative
        // other than -1, blocks from the start because switchCount begins at 0 and only grows.
        return limit == -1 || switchCount < limit;
    }

    /**
     * 记录域名失败
     *
     * @param domain 失败的域名
     */
    public void addFailedDomain(String domain) {
        // Duplicates are kept; DomainApiClient checks isFailedDomain before adding, and lookups
        // compare the whole backup string with equals.
        failedDomains.add(domain);
    }

    /**
     * 检查域名是否已失败过
     *
     * @param domain 需要检查的域名
     * @return 域名已失败过返回true
     */
    public boolean isFailedDomain(String domain) {
        return failedDomains.contains(domain);
    }

}
