/*
 * Base for requests that run against an ordered list of base URLs with domain failover. A subclass
 * supplies parseResponse to perform one request against one base URL. The public methods pick the
 * entry, repeat once after an HTTPFobiddenException plus session refresh or after a 600000 config
 * update, probe later entries with findReachableDomain, and have SdkConfig reorder hosts when a
 * non-first entry answers. The first call given a non-null list stores it in domainList and works
 * on the list copyList returns; domainList, the hosts reported by addDomainInfo and the
 * ApiRequestPolicy counters persist across calls on one instance. The variants differ in how they
 * signal failure and in whether they probe, reorder or set the config flag.
 */
package com.obratix.android.api;

import android.net.Uri;
import android.text.TextUtils;

import com.obratix.android.AccountApi;
import com.obratix.android.api.asynchttp.HTTPFobiddenException;
import com.obratix.android.api.asynchttp.HttpManager;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.SdkUtils;
import com.obratix.android.utils.UriHostUtils;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public abstract class DomainApiClient<T> {

    /**
     * Holds the list passed on the first call; once set, later calls neither replace nor copy
     * their lists (only requestInternal clears it, to switch to backup domains), and it gates
     * reordering and updateDomain.
     */
    private LinkedList<String> domainList;

    /**
     * 原始域名
     */
    private String originalDomain = "";
    /**
     * 当前域名
     */
    private String currentDomain = "";
    /**
     * 当前域名在域名列表中的顺序，第几个域名
     */
    private int domainSwitchCount = 0;

    /**
     * Used only by findReachableDomain for verify probes, with the head connect and socket
     * timeouts set in the constructor.
     */
    private HttpClient httpClient;

    // ------------------- 域名容灾策略相关字段 -------------------
    private ApiRequestPolicy domainPolicy = new ApiRequestPolicy();

    public DomainApiClient() {
        httpClient = HttpManager.createClient(SdkConfig.headConnectTimeout,
                SdkConfig.headSoTimeout);
    }

    /**
     * Starts with no repeats used; a network failure with no reachable entry left surfaces as
     * ObraTixExceptionCode, never as HttpException or IOException, and an index at or past the
     * list end returns null without any request.
     */
    public T request(int startIndex, LinkedList<String> domains, String called_api)
            throws ObraTixExceptionCode {
        return requestWithRetry(startIndex, domains, called_api, 0);
    }

    public T requestWithRetry(int index, LinkedList<String> domains, String called_api, int count)
            throws ObraTixExceptionCode {
        // A blocked API fails here with ObraTixExceptionCode before any request;
        // requestWithRetryNoCache, doRequest and requestDirect throw HttpException with the same
        // message instead.
        if (!domainPolicy.isApiAllowed(called_api)) {
            throw new ObraTixExceptionCode("网络繁忙,请稍候重试");
        }

        // Only the first call with a non-null list takes this branch: the caller's list is kept in
        // domainList, and this call and its recursive retries go on with the list copyList
        // returns. domains must not be null, because size() is read below.
        if (domainList == null && domains != null) {
            domainList = domains;
            domains = SdkConfig.getInstance().copyList(domains);
        }

        String apiGroup = getApiGroup(called_api);

        if (index < domains.size()) {
            // pickHost supplies the URL passed to parseResponse, while updateDomain records hosts
            // read directly from the list entries.
            String domain = SdkConfig.getInstance().pickHost(domains, index, apiGroup, true);
            updateDomain(index, domains);

            T result;
            try {
                result = parseResponse(domain);
            } catch (HttpException | IOException ex) {
                // 403 retry
                if (ex instanceof HTTPFobiddenException && count < 1) {
                    // After an HTTPFobiddenException, the session is refreshed once and the same
                    // URL repeated; count is raised only after that repeat fails on the network,
                    // so later entries in this chain do not refresh again. An ObraTixExceptionCode
                    // from the repeat leaves the method directly, since it is thrown inside a
                    // catch clause and skips the sibling handler.
                    LogUtils.printExceptionStackTrace(ex);
                    try {
                        AccountApi.refreshSession(SdkUtils.getAppContext());
                    } catch (Throwable t) {
                    }
                    try {
                        return parseResponse(domain);
                    } catch (HttpException ex2) {
                    } catch (IOException ex2) {
                    }
                    count++;
                }

                // Probing starts at the next entry. Example with three entries failing at index 0:
                // if entry 1 fails its probe and entry 2 answers 200, the request retries at index
                // 2. If neither answers, the result is 3, which ends in the network error.
                int idx = findReachableDomain(domains, index + 1, called_api, apiGroup);
                if (idx < domains.size()) {

                    return requestWithRetry(idx, domains, called_api, count);
                } else {
                    throw new ObraTixExceptionCode("请检查网络");
                }
            } catch (ObraTixExceptionCode e) {
                // Codes 60005 and 60006 are rethrown untouched, skipping reordering and the config
                // repeat.
                if (e.mCode == 60005 || e.mCode == 60006) {
                    throw e; // 直接抛出异常
                }
                // Any other code except -10001 from a non-first entry still counts as an answer
                // and triggers the same reorderHosts call a success does.
                if (e.mCode != -10001 && index > 0 && domainList != null) {
                    SdkConfig.getInstance().reorderHosts(domains, index, apiGroup);
                }
                // Code 600000 carries a new config: it is applied with parseSwitches and the
                // request repeated once at host 0 of the group. If that fails on the network,
                // failover continues from the next entry with count raised, so a second 600000 is
                // rethrown.
                if (e.mCode == 600000 && count < 1) {
                    SdkConfig.getInstance().parseSwitches(e.newConfig);
                    try {
                        String t = SdkConfig.getInstance().getHost(0, apiGroup);
                        return parseResponse(t);
                    } catch (HttpException ex) {
                    } catch (IOException ex2) {
                    }
                    int idx = findReachableDomain(domains, index + 1, called_api, apiGroup);
                    if (idx < domains.size()) {
                        count++;
                        return requestWithRetry(idx, domains, called_api, count);
                    } else {
                        throw new ObraTixExceptionCode("请检查网络");
                    }
                } else {
                    throw e;
                }
            }
            // 请求成功
            if (index > 0 && domainList != null) {
                // Success on a non-first entry reorders hosts for the group; a success at index 0
                // leaves the order alone.
                SdkConfig.getInstance().reorderHosts(domains, index, apiGroup);
            }
            return result;
        }
        return null;
    }

    /**
     * Failover variant that also reacts to code 800011 with a backup URL list, and calls
     * enableConfigFlag before most exits.
     */
    public T requestWithFallback(int index, LinkedList<String> domains, String api)
            throws ObraTixExceptionCode {
        return requestInternal(index, domains, api, 0);
    }

    /**
     * 容灾策略版本 - 支持备用域名切换和API可用性检查
     */
    @SuppressWarnings("unchecked")
    private T requestInternal(int index, LinkedList<String> domains, String apiName, int retryCount)
            throws ObraTixExceptionCode {
        // 检查API是否被允许访问
        if (!domainPolicy.isApiAllowed(apiName)) {
            throw new ObraTixExceptionCode("网络繁忙,请稍候重试");
        }

        if (domainList == null && domains != null) {
            domainList = domains;
            domains = SdkConfig.getInstance().copyList(domains);
        }

        // 获取API组用于域名获取
        String apiGroup = getApiGroup(apiName);

        if (index < domains.size()) {
            String domain = SdkConfig.getInstance().pickHost(domains, index, apiGroup, true);
            updateDomain(index, domains);
            T result;
            try {
                LogUtils.e("----> url",domain);
                result = parseResponse(domain);
            } catch (HttpException | IOException ex) {
                // 403 retry
                if (ex instanceof HTTPFobiddenException && retryCount < 1) {
                    LogUtils.printExceptionStackTrace(ex);
                    try {
                        AccountApi.refreshSession(SdkUtils.getAppContext());
                    } catch (Throwable t) {
                    }
                    try {
                        return parseResponse(domain);
                    } catch (HttpException ex2) {
                    } catch (IOException ex2) {
                    }
                    retryCount++;
                }

                // 域名故障转移：尝试下一个域名
                int nextIndex = findReachableDomain(domains, index + 1, apiName, apiGroup);
                if (nextIndex < domains.size()) {
                    return requestInternal(nextIndex, domains, apiName, retryCount);
                } else {
                    // 所有域名都失败
                    SdkConfig.enableConfigFlag(apiName);
                    throw new ObraTixExceptionCode("请检查网络");
                }
            } catch (ObraTixExceptionCode e) {
                // 处理特定错误码
                if (e.mCode == 800011 && !TextUtils.isEmpty(e.backUpUrl)) {
                    // 检查该域名是否已失败过
                    if (!domainPolicy.isFailedDomain(e.backUpUrl)) {
                        // Code 800011 with a backUpUrl switches once per distinct backup string:
                        // the string is marked failed and split into a list, and the whole request
                        // restarts at index 0 of that list with a fresh retry count. domainList is
                        // cleared so the backup list becomes the tracked list. A repeated backup
                        // string, or one that splits to nothing, falls through to the normal code
                        // handling below.
                        domainPolicy.addFailedDomain(e.backUpUrl);
                        LinkedList<String> backupDomains = SdkUtils
                                .splitToList(e.backUpUrl);
                        if (backupDomains != null && backupDomains.size() > 0) {
                            domainList = null; // 重置域名列表
                            return requestWithFallback(0, backupDomains, apiName);
                        }
                    }
                }
                if (e.mCode == 60005 || e.mCode == 60006) {
                    throw e; // 直接抛出异常
                }

                if (e.mCode != -10001 && index > 0 && domainList != null) {
                    SdkConfig.getInstance().reorderHosts(domains, index, apiGroup);
                }
                if (e.mCode == 600000 && retryCount < 1) {
                    SdkConfig.getInstance().parseSwitches(e.newConfig);
                    try {
                        String t = SdkConfig.getInstance().getHost(0, apiGroup);
                        return parseResponse(t);
                    } catch (HttpException ex) {
                    } catch (IOException ex2) {
                    }
                    int nextIdx = findReachableDomain(domains, index + 1, apiName, apiGroup);
                    if (nextIdx < domains.size()) {
                        retryCount++;
                        return requestInternal(nextIdx, domains, apiName, retryCount);
                    } else {
                        // 所有域名都失败
                        SdkConfig.enableConfigFlag(apiName);
                        throw new ObraTixExceptionCode("请检查网络");
                    }
                } else {
                    // Every other code, including a second 600000, sets the config flag and is
                    // rethrown.
                    SdkConfig.enableConfigFlag(apiName);
                    throw e;
                }
            }

            // 请求成功
            if (index > 0 && domainList != null) {
                SdkConfig.getInstance().reorderHosts(domains, index, apiGroup);
            }
            // Success sets the config flag for this API after any reordering.
            SdkConfig.enableConfigFlag(apiName);
            return result;
        }
        return null;
    }

    /**
     * 获取API对应的域名组
     */
    private String getApiGroup(String apiName) {
        // The group is passed to SdkConfig's host methods and to buildVerifyUrl: any name starting
        // with gameInfoc maps to "gameInfoc", listed names map to login, reg_tour, pay,
        // sdk_app_api or config, and everything else, for example callCreateRole, maps to "base".
        // apiName must not be null, since switching on a null String throws NullPointerException.
        if (!TextUtils.isEmpty(apiName) && apiName.startsWith("gameInfoc")) {
            return "gameInfoc";
        }
        switch (apiName) {
            case "login":
            case "logout":
            case "myinfo":
            case "renewToken":
            case "refreshToken":
            case "loginCached":
            case "callAuthenticate":
            case "activate":
            case "rsa":
            case "getnotice":
                return "login";
            case "reg":
            case "touristlogin":
            case "touristbind":
            case "phoneregister":
            case "phonecaptcha":
                return "reg_tour";
            case "order":
            case "queryorder":
            case "paypalVerify":
            case "payCondition":
            case "getCoupon":
            case "verifyCoupon":
                return "pay";
            case "SDKAppConfig":
            case "getFreeUrl":
                return "sdk_app_api";
            case "initConfig":
            case "config":
                return "config";
            default:
                return "base";
        }
    }

    /**
     * Single-chain variant whose final network failure is rethrown as the original HttpException
     * or IOException rather than wrapped.
     */
    public T requestOnce(int index, LinkedList<String> domains, String called_api)
            throws ObraTixExceptionCode, HttpException, IOException {
        return requestWithRetryNoCache(index, domains, called_api, 0);
    }

    /**
     * A non-empty url bypasses the list: it is requested once, with no failover, domain recording
     * or config flag.
     */
    public T requestWithUrl(int index, LinkedList<String> domains, String called_api, String url)
            throws ObraTixExceptionCode, HttpException, IOException {
        return doRequest(index, domains, called_api, 0, url);
    }

    private T doRequest(int index, LinkedList<String> domains, String called_api, int count, String url)
            throws ObraTixExceptionCode, HttpException, IOException {
        // 检查API是否被允许访问
        if (!domainPolicy.isApiAllowed(called_api)) {
            throw new HttpException("网络繁忙,请稍候重试");
        }
        if (!TextUtils.isEmpty(url)) {
            return parseResponse(url);
        }

        if (domainList == null && domains != null) {
            domainList = domains;
            domains = SdkConfig.getInstance().copyList(domains);
        }

        String apiGroup = getApiGroup(called_api);

        if (index < domains.size()) {
            String domain = SdkConfig.getInstance().pickHost(domains, index, apiGroup, true);
            updateDomain(index, domains);

            T result;
            try {
                result = parseResponse(domain);
            } catch (HttpException | IOException ex) {
                // 403 retry
                if (ex instanceof HTTPFobiddenException && count < 1) {
                    LogUtils.printExceptionStackTrace(ex);
                    try {
                        AccountApi.refreshSession(SdkUtils.getAppContext());
                    } catch (Throwable t) {
                    }
                    try {
                        // Here count is raised before the repeat, and a failed repeat runs its own
                        // failover, so the shared failover below is reached only for other network
                        // errors or once count is 1.
                        count++;
                        return parseResponse(domain);
                    } catch (HttpException | IOException ex2) {
                        int idx = findReachableDomain(domains, index + 1, called_api, apiGroup);
                        if (idx < domains.size()) {
                            return doRequest(idx, domains, called_api, count, null);
                        }
                        SdkConfig.enableConfigFlag(called_api);
                        throw new ObraTixExceptionCode("请检查网络");
                    }
                }

                int idx = findReachableDomain(domains, index + 1, called_api, apiGroup);
                if (idx < domains.size()) {

                    return doRequest(idx, domains, called_api, count, null);
                } else {
                    SdkConfig.enableConfigFlag(called_api);
                    // With no reachable entry left, the network exception itself is rethrown after
                    // the flag is set.
                    throw ex;
                }
            } catch (ObraTixExceptionCode e) {

                // Code -500 with a backUpUrl repeats the request at that URL through the url
                // branch at the top; only the policy check runs again before it.
                if (e.mCode == -500 && !TextUtils.isEmpty(e.backUpUrl)) {
                    return doRequest(index, domains, called_api, count, e.backUpUrl);
                } else if (e.mCode == 60005 || e.mCode == 60006) {
                    throw e; // 直接抛出异常
                }
                if (e.mCode != -10001 && index > 0 && domainList != null) {
                    SdkConfig.getInstance().reorderHosts(domains, index, apiGroup);
                }

                if (e.mCode == 600000 && count < 1) {
                    SdkConfig.getInstance().parseSwitches(e.newConfig);
                    try {
                        String t = SdkConfig.getInstance().getHost(0, apiGroup);
                        return parseResponse(t);
                    } catch (HttpException ex) {
                    } catch (IOException ex2) {
                    }
                    int idx = findReachableDomain(domains, index + 1, called_api, apiGroup);
                    if (idx < domains.size()) {
                        count++;
                        return doRequest(idx, domains, called_api, count, null);
                    } else {
                        SdkConfig.enableConfigFlag(called_api);
                        throw new ObraTixExceptionCode("请检查网络");
                    }
                } else {
                    SdkConfig.enableConfigFlag(called_api);
                    throw e;
                }
            }
            // 请求成功
            if (index > 0 && domainList != null) {
                SdkConfig.getInstance().reorderHosts(domains, index, apiGroup);
            }
            SdkConfig.enableConfigFlag(called_api);
            return result;
        }

        return null;
    }

    /**
     * Same flow as doRequest without the explicit url and the -500 handling; count is shared by
     * the HTTPFobiddenException repeat and the 600000 repeat, so a chain makes at most one of
     * either.
     */
    public T requestWithRetryNoCache(int index, LinkedList<String> domains, String called_api,
            int count) throws ObraTixExceptionCode, HttpException, IOException {
        // 检查API是否被允许访问
        if (!domainPolicy.isApiAllowed(called_api)) {
            throw new HttpException("网络繁忙,请稍候重试");
        }
        if (domainList == null && domains != null) {
            domainList = domains;
            domains = SdkConfig.getInstance().copyList(domains);
        }

        String apiGroup = getApiGroup(called_api);

        if (index < domains.size()) {
            String domain = SdkConfig.getInstance().pickHost(domains, index, apiGroup, true);
            updateDomain(index, domains);

            T result;
            try {
                result = parseResponse(domain);
            } catch (HttpException | IOException ex) {
                // 403 retry
                if (ex instanceof HTTPFobiddenException && count < 1) {
                    LogUtils.printExceptionStackTrace(ex);
                    try {
                        AccountApi.refreshSession(SdkUtils.getAppContext());
                    } catch (Throwable t) {
                    }
                    try {
                        count++;
                        return parseResponse(domain);
                    } catch (HttpException | IOException ex2) {
                        int idx = findReachableDomain(domains, index + 1, called_api, apiGroup);
                        if (idx < domains.size()) {
                            return requestWithRetryNoCache(idx, domains, called_api, count);
                        }
                        SdkConfig.enableConfigFlag(called_api);
                        throw new ObraTixExceptionCode("请检查网络");
                    }
                }

                int idx = findReachableDomain(domains, index + 1, called_api, apiGroup);
                if (idx < domains.size()) {

                    return requestWithRetryNoCache(idx, domains, called_api, count);
                } else {
                    SdkConfig.enableConfigFlag(called_api);
                    throw ex;
                }
            } catch (ObraTixExceptionCode e) {
                if (e.mCode == 60005 || e.mCode == 60006) {
                    throw e; // 直接抛出异常
                }
                if (e.mCode != -10001 && index > 0 && domainList != null) {
                    SdkConfig.getInstance().reorderHosts(domains, index, apiGroup);
                }
                if (e.mCode == 600000 && count < 1) {
                    SdkConfig.getInstance().parseSwitches(e.newConfig);
                    try {
                        String t = SdkConfig.getInstance().getHost(0, apiGroup);
                        return parseResponse(t);
                    } catch (HttpException ex) {
                    } catch (IOException ex2) {
                    }
                    int idx = findReachableDomain(domains, index + 1, called_api, apiGroup);
                    if (idx < domains.size()) {
                        count++;
                        return requestWithRetryNoCache(idx, domains, called_api, count);
                    } else {
                        SdkConfig.enableConfigFlag(called_api);
                        throw new ObraTixExceptionCode("请检查网络");
                    }
                } else {
                    SdkConfig.enableConfigFlag(called_api);
                    throw e;
                }
            }
            // 请求成功
            if (index > 0 && domainList != null) {
                SdkConfig.getInstance().reorderHosts(domains, index, apiGroup);
            }
            SdkConfig.enableConfigFlag(called_api);
            return result;
        }

        return null;
    }

    /**
     * Skips the isApiAllowed check and the reachability probes: each failure moves straight to
     * index + 1, pickHost is called with false, and promoteHost with the requested URL replaces
     * reorderHosts. Codes 60005 and 60006 get no special treatment, the config flag is never set,
     * and switchCount never grows.
     */
    public T requestWithoutVerify(int index, LinkedList<String> domains, String called_api,
            int count) throws ObraTixExceptionCode, HttpException, IOException {
        if (domainList == null && domains != null) {
            domainList = domains;
            domains = SdkConfig.getInstance().copyList(domains);
        }

        String apiGroup = getApiGroup(called_api);

        if (index < domains.size()) {
            String domain = SdkConfig.getInstance().pickHost(domains, index, apiGroup, false);
            updateDomain(index, domains);
            T result;
            try {
                result = parseResponse(domain);
            } catch (HttpException | IOException ex) {
                // 403 retry
                if (ex instanceof HTTPFobiddenException && count < 1) {
                    LogUtils.printExceptionStackTrace(ex);
                    try {
                        AccountApi.refreshSession(SdkUtils.getAppContext());
                    } catch (Throwable t) {
                    }
                    try {
                        count++;
                        return parseResponse(domain);
                    } catch (HttpException | IOException ex2) {
                        if (index + 1 < domains.size()) {
                            return requestWithoutVerify(index + 1, domains, called_api, count);
                        }
                        throw new ObraTixExceptionCode("请检查网络");
                    }
                }

                // Example with two entries: a failure at index 0 retries index 1 unprobed, and a
                // failure there rethrows that exception.
                if (index + 1 < domains.size()) {

                    return requestWithoutVerify(index + 1, domains, called_api, count);
                } else {
                    throw ex;
                }
            } catch (ObraTixExceptionCode e) {
                if (e.mCode != -10001 && index > 0 && domainList != null) {
                    SdkConfig.getInstance().promoteHost(domains, domain, apiGroup);
                }

                if (e.mCode == 600000 && count < 1) {
                    SdkConfig.getInstance().parseSwitches(e.newConfig);
                    try {
                        String t = SdkConfig.getInstance().getHost(0, apiGroup);
                        return parseResponse(t);
                    } catch (HttpException ex) {
                    } catch (IOException ex2) {
                    }
                    int idx = index + 1;
                    if (idx < domains.size()) {
                        count++;
                        return requestWithoutVerify(idx, domains, called_api, count);
                    } else {
                        throw new ObraTixExceptionCode("请检查网络");
                    }
                } else {
                    throw e;
                }
            }
            // 请求成功
            if (index > 0 && domainList != null) {
                SdkConfig.getInstance().promoteHost(domains, domain, apiGroup);
            }
            return result;
        }
        return null;
    }

    /**
     * Uses the list entries as given: no copyList, no pickHost and no reordering even on success,
     * and the config flag is never set. Probing still applies, and a network failure with no
     * reachable entry left rethrows the original exception.
     */
    public T requestDirect(int index, LinkedList<String> domains, String called_api,
            int count) throws ObraTixExceptionCode, HttpException, IOException {
        // 检查API是否被允许访问
        if (!domainPolicy.isApiAllowed(called_api)) {
            throw new HttpException("网络繁忙,请稍候重试");
        }
        if (domainList == null && domains != null) {
            domainList = domains;
        }

        String apiGroup = getApiGroup(called_api);

        if (index < domains.size()) {
            String domain = domains.get(index);
            updateDomain(index, domains);
            try {
                return parseResponse(domain);
            } catch (HttpException | IOException ex) {
                // 403 retry
                if (ex instanceof HTTPFobiddenException && count < 1) {
                    LogUtils.printExceptionStackTrace(ex);
                    try {
                        AccountApi.refreshSession(SdkUtils.getAppContext());
                    } catch (Throwable t) {
                    }
                    try {
                        count++;
                        return parseResponse(domain);
                    } catch (HttpException | IOException ex2) {
                        int idx = findReachableDomain(domains, index + 1, called_api, apiGroup);
                        if (idx < domains.size()) {
                            return requestDirect(idx, domains, called_api, count);
                        }
                        throw new ObraTixExceptionCode("请检查网络");
                    }
                }

                int idx = findReachableDomain(domains, index + 1, called_api, apiGroup);
                if (idx < domains.size()) {

                    return requestDirect(idx, domains, called_api, count);
                } else {
                    throw ex;
                }
            } catch (ObraTixExceptionCode e) {

                if (e.mCode == 60005 || e.mCode == 60006) {
                    throw e; // 直接抛出异常
                }

                if (e.mCode == 600000 && count < 1) {
                    SdkConfig.getInstance().parseSwitches(e.newConfig);
                    try {
                        String t = SdkConfig.getInstance().getHost(0, apiGroup);
                        return parseResponse(t);
                    } catch (HttpException ex) {
                    } catch (IOException ex2) {
                    }
                    int idx = findReachableDomain(domains, index + 1, called_api, apiGroup);
                    if (idx < domains.size()) {
                        count++;
                        return requestDirect(idx, domains, called_api, count);
                    } else {
                        throw new ObraTixExceptionCode("请检查网络");
                    }
                } else {
                    throw e;
                }
            }
        }
        return null;
    }

    /**
     * Records hosts only once domainList is set: at index 2 the original is the host of entry 1,
     * the current is the host of entry 2 and the switch count is 2. At index 0 only the current
     * host and count change, so originalDomain keeps any earlier value.
     */
    public void updateDomain(int index, LinkedList<String> domains) {
        if (index > 0 && domainList != null) {
            originalDomain = UriHostUtils.getHost(domains.get(index - 1));
            currentDomain = UriHostUtils.getHost(domains.get(index));
            domainSwitchCount = index;
        } else if (index == 0 && domainList != null) {
            currentDomain = UriHostUtils.getHost(domains.get(index));
            domainSwitchCount = index;
        }
    }

    /**
     * Overwrites the original_domain, domain and domain_switch_count keys; both domains start
     * empty, so a call before any request writes empty strings and "0".
     */
    public void addDomainInfo(Map<String, String> map) {
        map.put("original_domain", originalDomain);
        map.put("domain", currentDomain);
        map.put("domain_switch_count", String.valueOf(domainSwitchCount));
    }

    /**
     * Performs one request against the given base URL; an HTTPFobiddenException triggers the
     * single session-refresh repeat, and an ObraTixExceptionCode's mCode, backUpUrl and newConfig
     * drive the code handling above.
     */
    public abstract T parseResponse(String url) throws ObraTixExceptionCode, HttpException,
            IOException, HTTPFobiddenException;

    /**
     * 从下标idx开始逐个探测域名，返回第一个可用域名的下标；都不可用时返回列表长度
     */
    public int findReachableDomain(LinkedList<String> reorderDomains, int idx, String called_api,
            String apiGroup) {
        // Every probe, pass or fail, increments the policy's switchCount, and the availability
        // check runs before each probe, so a capped API stops probing once its limit is reached
        // and the method returns size. Example with size 3 and idx 1: entry 1 fails and j becomes
        // 2; entry 2 answers 200, j becomes 3, and the result is j - 1 = 2. Only status 200
        // counts; an IOException or a null httpClient counts as unreachable. An idx at or past
        // size returns idx unchanged.
        boolean found = false;
        int size = reorderDomains.size();
        int j = idx;
        while (j < size && !found) { // 找到第一个可用的地址 或到结尾
            // 检查API是否仍可用
            if (!domainPolicy.isApiAvailable(called_api)) {
                j = size; // API不可用,跳到所有域名都失败逻辑
                break;
            }

            String testUrl = buildVerifyUrl(reorderDomains.get(j), apiGroup);

            HttpGet get = new HttpGet(testUrl);
            try {
                if (null != httpClient && httpClient.execute(get)
                        .getStatusLine().getStatusCode() == 200) {
                    found = true;
                } else {
                    found = false;
                }
            } catch (IOException e) {
                found = false;
            }
            j++;
            // 每次切换域名增加计数
            domainPolicy.incrementSwitchCount();
        }
        return found ? j - 1 : j;
    }

    /**
     * 构建域名探测URL（不带参数）
     */
    private String buildVerifyUrl(String domain, String apiGroup) {
        // Keeps the scheme, host and any query of the base URL and replaces its path, so a base
        // with path /v2 is probed at /api/client/verify_channel, or at /api/verify_channel for the
        // sdk_app_api group.
        Uri.Builder url = Uri.parse(domain).buildUpon();
        if (TextUtils.equals("sdk_app_api", apiGroup)) {
            url.path("/api/verify_channel");
        } else {
            url.path("/api/client/verify_channel");
        }
        return url.build().toString();
    }
}
