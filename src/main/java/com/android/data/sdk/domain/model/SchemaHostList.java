/*
 * Holds the data SDK's host lists and answers with the form chosen by the https toggle. Every
 * public method is synchronized and each getter returns a copy, so callers can iterate while
 * another thread replaces or reorders the lists. The config lists start from the same arrays as
 * the regular lists but are never replaced or reordered. Replacements and moves act only on the
 * list of the current toggle; the other form keeps its old content and order.
 */
package com.android.data.sdk.domain.model;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The data SDK's host lists ("scheme://host"), each in an http and an https form; the https toggle (1) picks the
 * https forms. Regular hosts (index 0: heartbeat) and free-flow hosts (index 1: record upload) are replaced by the
 * business config and reordered when a host answered after failover; the config hosts (/app/time/conf) stay the
 * predefined regular hosts in their given order.
 */
public class SchemaHostList {

    /**
     * Final and changed by no method, so config requests always use the predefined order.
     */
    private final List<String> configHttp;
    private final List<String> configHttps;
    private List<String> http;
    private List<String> https;
    private List<String> freeHttp;
    private List<String> freeHttps;
    /**
     * Any value other than 1, such as 0 or 2, selects the http forms.
     */
    private int httpsToggle = 0;

    public SchemaHostList(String[] http, String[] https, String[] freeHttp, String[] freeHttps) {
        this.configHttp = toList(http);
        this.configHttps = toList(https);
        this.http = toList(http);
        this.https = toList(https);
        this.freeHttp = toList(freeHttp);
        this.freeHttps = toList(freeHttps);
    }

    private static List<String> toList(String[] hosts) {
        // Copies the array so later reorders don't write into the caller's array. A null array
        // becomes an empty list.
        return hosts == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(hosts));
    }

    private boolean useHttps() {
        return httpsToggle == 1;
    }

    public synchronized void setHttpsToggle(int toggle) {
        httpsToggle = toggle;
    }

    public synchronized String getSchema(String httpUrl, String httpsUrl) {
        return useHttps() ? httpsUrl : httpUrl;
    }

    /**
     * @param index 0 regular hosts, 1 free-flow hosts
     */
    public synchronized String bestSchemaHost(int index) {
        return first(index == 1 ? getSchemaFreeHostList() : getSchemaHostList());
    }

    public synchronized String bestConfigSchemaHost() {
        return first(getConfigSchemaHostList());
    }

    private static String first(List<String> hosts) {
        // An empty list yields "" rather than null, so callers get a string in every case.
        return hosts.isEmpty() ? "" : hosts.get(0);
    }

    public synchronized List<String> getSchemaHostList() {
        return new ArrayList<String>(useHttps() ? https : http);
    }

    public synchronized List<String> getSchemaFreeHostList() {
        return new ArrayList<String>(useHttps() ? freeHttps : freeHttp);
    }

    public synchronized List<String> getConfigSchemaHostList() {
        return new ArrayList<String>(useHttps() ? configHttps : configHttp);
    }

    /**
     * Moves the regular host with this scheme and host name to the front.
     */
    public synchronized void sortSchemaHosts(String scheme, String host) {
        moveFirst(useHttps() ? https : http, scheme, host);
    }

    public synchronized void sortSchemaFreeHosts(String scheme, String host) {
        moveFirst(useHttps() ? freeHttps : freeHttp, scheme, host);
    }

    private static void moveFirst(List<String> hosts, String scheme, String host) {
        for (int i = 0; i < hosts.size(); i++) {
            Uri uri = Uri.parse(hosts.get(i));
            if (TextUtils.equals(scheme, uri.getScheme()) && TextUtils.equals(host, uri.getHost())) {
                // Removing and reinserting keeps the others in order: moving c in [a,b,c] gives
                // [c,a,b]. Only the first match moves, and no match leaves the list as it was.
                hosts.add(0, hosts.remove(i));
                return;
            }
        }
    }

    /**
     * @param jsonArray hosts as a JSON array text, e.g. ["http://a.example","http://b.example"]
     * @param index     0 regular hosts, 1 free-flow hosts
     */
    public synchronized void setHttpList(String jsonArray, int index) {
        List<String> hosts = parse(jsonArray);
        // Empty or unparseable input keeps the current list, so a bad config never leaves a list
        // without hosts.
        if (hosts.isEmpty()) {
            return;
        }
        if (index == 1) {
            freeHttp = hosts;
        } else {
            http = hosts;
        }
    }

    public synchronized void setHttpsList(String jsonArray, int index) {
        // Same rule as setHttpList: nothing valid parsed means nothing changes.
        List<String> hosts = parse(jsonArray);
        if (hosts.isEmpty()) {
            return;
        }
        if (index == 1) {
            freeHttps = hosts;
        } else {
            https = hosts;
        }
    }

    private static List<String> parse(String jsonArray) {
        List<String> hosts = new ArrayList<String>();
        try {
            JSONArray array = new JSONArray(jsonArray);
            for (int i = 0; i < array.length(); i++) {
                String host = array.optString(i);
                // Blank entries are dropped; whether the result is empty is decided after this
                // filter.
                if (!TextUtils.isEmpty(host)) {
                    hosts.add(host);
                }
            }
        } catch (Throwable e) {
            // Any parse failure drops the entries gathered so far, so the caller sees an empty
            // list.
            hosts.clear();
        }
        return hosts;
    }
}
