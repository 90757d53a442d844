package com.obratix.android;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers the SDK calls (a test source root, not shipped): one HTTP server on port 80 and one
 * HTTPS server on port 443 of the address in the system property {@code standin.ip} (127.0.0.1 by default), which
 * the hosts file {@code stubs/server/hosts} maps every host name of the code to. State is kept in memory. Requests are
 * routed by path; where two services share a path the route key is {@code "host path"}. Paths under
 * {@code /stand-in/} are the stand-in's own: the SDK never calls them, tests read and set state through them.
 * Started once per JVM: a start that finds its ports already served leaves the running server in place.
 */
public final class StandInServer {

    /** One request as a route sees it. */
    public static final class Request {
        public final String method, host, path, body;
        public final Map<String, String> headers = new LinkedHashMap<>();
        /** Query parameters and, for a form body, its fields. */
        public final Map<String, String> params = new LinkedHashMap<>();

        Request(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceAll(":\\d+$", "");
            path = ex.getRequestURI().getPath();
            for (Map.Entry<String, java.util.List<String>> e : ex.getRequestHeaders().entrySet()) {
                headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
            }
            body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            parse(ex.getRequestURI().getRawQuery(), params);
            String type = headers.get("content-type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(body, params);
            }
        }

        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }
    }

    /** A reply: status, content type and body. */
    public static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply status(int status) {
            return new Reply(status, "text/plain", new byte[0]);
        }
    }

    public interface Route {
        Reply handle(Request r) throws Exception;
    }

    private static final Map<String, Route> ROUTES = new ConcurrentHashMap<>();
    /** Tracking SDK state: its config (strings, as the client parses them), received logs, refusal switch and count. */
    private static final Map<String, String> TRACK_CONFIG = new ConcurrentHashMap<>();
    private static final java.util.List<String> TRACK_LOGS = new java.util.concurrent.CopyOnWriteArrayList<>();
    private static final int[] TRACK_REFUSE = new int[2];

    static {
        String[] config = {"batchCount", "10", "cacheThreshold", "40", "interval", "30", "localFactor", "2",
                "logEnable", "true", "logStale", "10000", "localMaxCount", "300000", "wifiOnly", "false",
                "logLevel", "1", "maxinterval", "300"};
        for (int i = 0; i < config.length; i += 2) {
            TRACK_CONFIG.put(config[i], config[i + 1]);
        }
    }
    private static HttpServer http;
    private static HttpsServer https;

    static {
        ROUTES.put("/stand-in/ping", r -> Reply.json("{\"stand_in\":true,\"host\":\"" + r.host + "\"}"));

        // Tracking SDK (com.base.track, issue 4): its remote config, and the log collector, which checks the
        // L-App-Id / L-Topic-Id / L-Sign headers and keeps every log it accepts.
        ROUTES.put("/collector/admin/config", r -> Reply.json(new org.json.JSONObject()
                .put("code", 0).put("data", new org.json.JSONObject(TRACK_CONFIG)).toString()));
        ROUTES.put("/collector/api/report", r -> {
            if (TRACK_REFUSE[0] > 0) {
                TRACK_REFUSE[1]++;
                return Reply.status(503);
            }
            String sign = java.util.Base64.getEncoder().encodeToString(
                    java.security.MessageDigest.getInstance("SHA-256").digest(r.body.getBytes(StandardCharsets.UTF_8)));
            String topic = r.headers.getOrDefault("l-topic-id", "");
            if (!"L-EVENT-TRACING-SDK".equals(r.headers.get("l-app-id")) || !topic.startsWith("EVENT-LOG-TOPIC")
                    || !sign.equals(r.headers.get("l-sign"))) {
                return Reply.status(401);
            }
            org.json.JSONArray logs = new org.json.JSONObject(r.body).getJSONArray("logs");
            for (int i = 0; i < logs.length(); i++) {
                TRACK_LOGS.add(logs.getJSONObject(i).put("topic", topic).toString());
            }
            return Reply.json("{\"code\":0}");
        });
        // stand-in only: the logs received; set config values (?key=value…); ?on=1|0 makes the collector refuse
        // reports with 503 (the reply counts the refused ones)
        ROUTES.put("/stand-in/track/logs", r -> Reply.json("[" + String.join(",", TRACK_LOGS) + "]"));
        ROUTES.put("/stand-in/track/config", r -> {
            TRACK_CONFIG.putAll(r.params);
            return Reply.json(new org.json.JSONObject(TRACK_CONFIG).toString());
        });
        ROUTES.put("/stand-in/track/refuse", r -> {
            if (!r.param("on").isEmpty()) {
                TRACK_REFUSE[0] = "1".equals(r.param("on")) ? 1 : 0;
            }
            return Reply.json("{\"on\":" + (TRACK_REFUSE[0] > 0) + ",\"refused\":" + TRACK_REFUSE[1] + "}");
        });
    }

    // ---- data SDK (com.android.data.sdk, issue 5): the hot config file on its CDN, the business config, the
    // heartbeat (answers with the events a test queued), the host probe and the record upload. Requests are signed
    // (lower-hex MD5 of the values in key order, item_name/item_desc left out, + the game's appkey): checked when a
    // test registered the game's appkey. Every request is kept; a dead host answers 503 to all of them.
    /** Hot config "switch" values, by name. */
    private static final Map<String, String> DATA_SWITCH = new ConcurrentHashMap<>();
    /** By app_id: appkey and heartbeat rate (s). By uid: queued events (JSON objects), sdk_type, tour_mark. */
    private static final Map<String, String> DATA_APPKEY = new ConcurrentHashMap<>();
    private static final Map<String, String> DATA_RATE = new ConcurrentHashMap<>();
    private static final Map<String, java.util.List<String>> DATA_EVENTS = new ConcurrentHashMap<>();
    private static final Map<String, String> DATA_SDK_TYPE = new ConcurrentHashMap<>();
    private static final Map<String, String> DATA_TOUR_MARK = new ConcurrentHashMap<>();
    private static final java.util.List<org.json.JSONObject> DATA_REQUESTS =
            new java.util.concurrent.CopyOnWriteArrayList<>();
    private static final java.util.Set<String> DATA_DEAD = ConcurrentHashMap.newKeySet();
    private static final String[] DATA_HOSTS = {"line3-realtime-api.gamedata.example", "line1-realtime-api.gamedata.example"};
    private static final String[] DATA_FREE_HOSTS = {"line1-sdk-app-api.gamedata.example", "line3-sdk-app-api.gamedata.example"};

    static {
        String[] switches = {"android_connect_timeout", "10000", "android_read_timeout", "10000",
                "android_verify_connect_timeout", "3000", "android_verify_read_timeout", "3000",
                "android_switch_https_v2", "1", "android_switch_exact", "0", "android_switch_exact_time", "0"};
        for (int i = 0; i < switches.length; i += 2) {
            DATA_SWITCH.put(switches[i], switches[i + 1]);
        }
        ROUTES.put("static.gamedata.example /gamesdk/dataSdkHotConfig.json", dataRoute(r -> {
            org.json.JSONObject sw = new org.json.JSONObject();
            for (Map.Entry<String, String> e : DATA_SWITCH.entrySet()) {
                sw.put(e.getKey(), Long.parseLong(e.getValue()));
            }
            return new org.json.JSONObject().put("switch", sw).put("relative_apps", new org.json.JSONArray())
                    .put("disable_exit_gameid_android", new org.json.JSONArray());
        }));
        ROUTES.put("/app/time/conf", dataRoute(r -> dataReply()
                .put("recEnable", true)
                .put("recRate", dataRate(r.param("app_id")))
                .put("config_android_http_list", dataHosts("http", DATA_HOSTS))
                .put("config_android_https_list", dataHosts("https", DATA_HOSTS))
                .put("free_flow_http_list", dataHosts("http", DATA_FREE_HOSTS))
                .put("free_flow_https_list", dataHosts("https", DATA_FREE_HOSTS))
                .put("android_https_switch", Integer.parseInt(DATA_SWITCH.get("android_switch_https_v2")))));
        Route heartbeat = dataRoute(r -> {
            String uid = r.param("uid");
            org.json.JSONArray events = new org.json.JSONArray();
            java.util.List<String> queued = DATA_EVENTS.remove(uid);
            if (queued != null) {
                for (String e : queued) {
                    events.put(new org.json.JSONObject(e));
                }
            }
            return dataReply()
                    .put("clientRequestId", java.util.UUID.randomUUID().toString())
                    .put("recRate", dataRate(r.param("app_id")))
                    .put("data", new org.json.JSONObject()
                            .put("sdk_type", DATA_SDK_TYPE.getOrDefault(uid, "1"))
                            .put("event_list", events)
                            .put("user_info", new org.json.JSONObject().put("tour_mark",
                                    DATA_TOUR_MARK.getOrDefault(uid, "0"))));
        });
        ROUTES.put("/app/v2/time/heartbeat", heartbeat);
        ROUTES.put("/app/time/heartbeat", heartbeat);
        ROUTES.put("/app/verify.channel", dataRoute(r -> new org.json.JSONObject().put("code", 0)));
        ROUTES.put("/api/realtime_log/data_report_upload", dataRoute(r -> {
            org.json.JSONArray records;
            try {
                records = new org.json.JSONArray(new String(java.util.Base64.getDecoder().decode(r.param("content")),
                        StandardCharsets.UTF_8));
            } catch (RuntimeException | org.json.JSONException e) {
                return new org.json.JSONObject().put("code", -2).put("message", "content is no Base64 JSON array");
            }
            DATA_REQUESTS.get(DATA_REQUESTS.size() - 1).put("records", records);
            return dataReply();
        }));
        // stand-in only: set hot config switch values (?name=value…); register a game (?app_id&appkey&rec_rate);
        // queue a heartbeat event for a player (?uid&action&view[&sdk_type][&tour_mark]); make a host dead
        // (?host&on=1|0); the requests received (?path[&uid]), each {path, host, params, sign[, records]}
        ROUTES.put("/stand-in/data/hot-config", r -> {
            DATA_SWITCH.putAll(r.params);
            return Reply.json(new org.json.JSONObject(DATA_SWITCH).toString());
        });
        ROUTES.put("/stand-in/data/app", r -> {
            DATA_APPKEY.put(r.param("app_id"), r.param("appkey"));
            if (!r.param("rec_rate").isEmpty()) {
                DATA_RATE.put(r.param("app_id"), r.param("rec_rate"));
            }
            return Reply.json("{\"app_id\":\"" + r.param("app_id") + "\"}");
        });
        ROUTES.put("/stand-in/data/event", r -> {
            String uid = r.param("uid");
            DATA_EVENTS.computeIfAbsent(uid, k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(
                    new org.json.JSONObject().put("action", r.param("action")).put("view", r.param("view")).toString());
            if (!r.param("sdk_type").isEmpty()) {
                DATA_SDK_TYPE.put(uid, r.param("sdk_type"));
            }
            if (!r.param("tour_mark").isEmpty()) {
                DATA_TOUR_MARK.put(uid, r.param("tour_mark"));
            }
            return Reply.json("{\"queued\":" + DATA_EVENTS.get(uid).size() + "}");
        });
        ROUTES.put("/stand-in/data/dead", r -> {
            if ("1".equals(r.param("on"))) {
                DATA_DEAD.add(r.param("host"));
            } else {
                DATA_DEAD.remove(r.param("host"));
            }
            return Reply.json("{\"dead\":" + new org.json.JSONArray(DATA_DEAD) + "}");
        });
        ROUTES.put("/stand-in/data/requests", r -> {
            org.json.JSONArray out = new org.json.JSONArray();
            for (org.json.JSONObject q : DATA_REQUESTS) {
                if (q.getString("path").equals(r.param("path"))
                        && (r.param("uid").isEmpty() || r.param("uid").equals(q.getJSONObject("params").optString("uid")))) {
                    out.put(q);
                }
            }
            return Reply.json(out.toString());
        });
    }

    /** A data SDK route: 503 on a dead host; else the request is kept and, when its sign is wrong, refused. */
    private static Route dataRoute(DataHandler handler) {
        return r -> {
            if (DATA_DEAD.contains(r.host)) {
                return Reply.status(503);
            }
            String sign = dataSign(r);
            synchronized (DATA_REQUESTS) {
                DATA_REQUESTS.add(new org.json.JSONObject().put("path", r.path).put("host", r.host)
                        .put("params", new org.json.JSONObject(r.params)).put("sign", sign));
                if ("bad".equals(sign)) {
                    return Reply.json(new org.json.JSONObject().put("code", -3).put("message", "sign error").toString());
                }
                return Reply.json(handler.handle(r).toString());
            }
        };
    }

    private interface DataHandler {
        org.json.JSONObject handle(Request r) throws Exception;
    }

    /** "ok", "bad", or "unchecked" (no sign, or a game whose appkey no test registered). */
    private static String dataSign(Request r) throws Exception {
        String appId = r.params.containsKey("game_id") ? r.param("game_id") : r.param("app_id");
        String key = DATA_APPKEY.get(appId);
        if (key == null || !r.params.containsKey("sign")) {
            return "unchecked";
        }
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> e : new java.util.TreeMap<>(r.params).entrySet()) {
            String k = e.getKey();
            if (!k.equals("sign") && !k.equalsIgnoreCase("item_name") && !k.equalsIgnoreCase("item_desc")) {
                content.append(e.getValue());
            }
        }
        byte[] md5 = java.security.MessageDigest.getInstance("MD5")
                .digest((content + key).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : md5) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString().equals(r.param("sign")) ? "ok" : "bad";
    }

    private static org.json.JSONObject dataReply() throws Exception {
        return new org.json.JSONObject().put("code", 0).put("timestamp", System.currentTimeMillis());
    }

    private static int dataRate(String appId) {
        return Integer.parseInt(DATA_RATE.getOrDefault(appId, "30"));
    }

    private static String dataHosts(String scheme, String[] hosts) {
        org.json.JSONArray list = new org.json.JSONArray();
        for (String h : hosts) {
            list.put(scheme + "://" + h);
        }
        return list.toString();
    }

    private StandInServer() {
    }

    public static synchronized void start() {
        if (http != null) {
            return;
        }
        String ip = System.getProperty("standin.ip", "127.0.0.1");
        try {
            http = HttpServer.create(new InetSocketAddress(ip, 80), 0);
            https = HttpsServer.create(new InetSocketAddress(ip, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            for (HttpServer s : new HttpServer[]{http, https}) {
                s.createContext("/", StandInServer::serve);
                s.setExecutor(Executors.newCachedThreadPool(run -> {
                    Thread t = new Thread(run, "stand-in");
                    t.setDaemon(true);
                    return t;
                }));
                s.start();
            }
        } catch (BindException served) {
            stop(); // another class loader of this JVM serves the ports already
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (https != null) {
            https.stop(0);
        }
        http = null;
        https = null;
    }

    private static SSLContext sslContext() throws Exception {
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "standin").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/standin.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request r = new Request(ex);
            Route route = ROUTES.get(r.host + " " + r.path);
            if (route == null) {
                route = ROUTES.get(r.path);
            }
            reply = route == null ? Reply.status(404) : route.handle(r);
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
