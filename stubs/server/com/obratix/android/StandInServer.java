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
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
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
        /** Query parameters and, for a form body (not a JSON one sent with the default form type), its fields. */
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
            if (type != null && type.startsWith("application/x-www-form-urlencoded") && !body.startsWith("{")) {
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
    private static final Map<String, String> TRACK_ASKED = new ConcurrentHashMap<>();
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

        // Tracking SDK (com.base.track): its remote config, and the log collector, which checks the
        // L-App-Id / L-Topic-Id / L-Sign headers and keeps every log it accepts.
        ROUTES.put("/collector/admin/config", r -> {
            TRACK_ASKED.putAll(r.params);
            return Reply.json(new org.json.JSONObject()
                    .put("code", 0).put("data", new org.json.JSONObject(TRACK_CONFIG)).toString());
        });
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
        // stand-in only: the logs received; the fields the config requests sent (the last value of each); set config
        // values (?key=value…); ?on=1|0 makes the collector refuse reports with 503 (the reply counts the refused ones)
        ROUTES.put("/stand-in/track/logs", r -> Reply.json("[" + String.join(",", TRACK_LOGS) + "]"));
        ROUTES.put("/stand-in/track/asked", r -> Reply.json(new org.json.JSONObject(TRACK_ASKED).toString()));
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

    // accounts and pay (account helper): the account, SMS, captcha, notice, real-name, coupon, role, zone,
    // activation, order, config and collection servers. SDK calls are /api/client/<path> (/api/<path> on the
    // app-api hosts) with a signed query; the work is in the nested class Accounts below.
    static {
        ROUTES.put("/api/client/verify_channel", r -> Reply.json("{\"code\":0}"));
        ROUTES.put("/api/verify_channel", r -> Reply.json("{\"code\":0}"));
        String[][] calls = {
                {"rsa", "rsa"}, {"newRsa", "rsa"}, {"login", "login"}, {"user.info", "userInfo"},
                {"session.renewal", "renew"}, {"session.renew", "renew"}, {"tourist.login", "touristLogin"},
                {"account.sms.sendCaptcha", "sendSms"}, {"reg.tel", "registerPhone"}, {"regV3", "registerName"},
                {"bind.account", "bindTourist"}, {"reset.pwd", "resetPassword"}, {"start_captcha", "startCaptcha"},
                {"seal.bind", "activationCode"}, {"activate", "deviceActivate"}, {"realname_auth", "realName"},
                {"createrole", "createRole"}, {"notify.zone", "notifyZone"}, {"notice.list", "notice"},
                {"country.list", "countries"}, {"book.game.coupon", "coupon"}, {"receive.game.coupon", "receiveCoupon"},
                {"add.pay.order", "order"}, {"query_pay_order", "queryOrder"}, {"can_pay", "canPay"},
                {"paypal_verify", "paypalVerify"}, {"orderResume", "orderResume"}, {"config", "config"},
                {"initConfig", "config"}, {"loginConfig", "loginConfig"}, {"bindOpenId", "bindOpenId"}};
        for (String[] c : calls) {
            ROUTES.put("/api/client/" + c[0], r -> Accounts.call(c[1], r));
        }
        ROUTES.put("/api/getFreeUrl", r -> Accounts.call("freeUrl", r));
        ROUTES.put("/x/recaptcha/img", Accounts::captchaImage);
        ROUTES.put("/cashier", Accounts::cashier);
        ROUTES.put("/sdk/authentication", Accounts::realNamePage);
        ROUTES.put("/sdk/geetest/", Accounts::captchaPage);
        ROUTES.put("/sdk/gamepay", Accounts::captchaPage);
        ROUTES.put("/account/game/mobile/security.html", Accounts::securityPage);
        ROUTES.put("gameinfoc.game-net.example /", Accounts::collect);
        // stand-in only
        ROUTES.put("/stand-in/app", Accounts::app);
        ROUTES.put("/stand-in/config", Accounts::setConfig);
        ROUTES.put("/stand-in/sms", Accounts::sms);
        ROUTES.put("/stand-in/captcha", Accounts::captchaCode);
        ROUTES.put("/stand-in/account", Accounts::account);
        ROUTES.put("/stand-in/dead", Accounts::dead);
        ROUTES.put("/stand-in/orders/paid", Accounts::orderPaid);
        ROUTES.put("/stand-in/order", Accounts::orderState);
        ROUTES.put("/stand-in/received", Accounts::received);
        ROUTES.put("/stand-in/notice", Accounts::setNotice);
        ROUTES.put("/stand-in/coupon", Accounts::giveCoupon);
        ROUTES.put("/stand-in/activation-code", Accounts::newActivationCode);
        ROUTES.put("/stand-in/products", Accounts::setProducts);
    }

    // the start: the app API's config (its free-data hosts), which ObraTix.getFreeUrl fetches once
    static {
        ROUTES.put("/api/SDKAppConfig", r -> Accounts.call("config", r));
    }

    // ---- data SDK (com.android.data.sdk): the hot config file on its CDN, the business config, the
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
            if (Accounts.isDead(r)) {
                ex.close(); // a dead host: the connection closes without a reply
                return;
            }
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

    /**
     * Accounts and pay (account helper): accounts registered by phone + SMS code or by user name, passwords
     * sent RSA-encrypted with a key and a one-time hash this server hands out, tokens with expiry and renewal,
     * tourist accounts, SMS codes and image captchas (kept, printed, readable through /stand-in/), notices,
     * real-name records, coupons, roles, zones, activation codes, orders (unpaid until a test marks them paid),
     * the config and the collection reports. A query signed for an app registered through /stand-in/app must
     * carry the right sign.
     */
    static final class Accounts {
        static final long LIFETIME = 30L * 24 * 3600 * 1000;
        static final long RENEW_WINDOW = 30L * 24 * 3600 * 1000;
        static final String AVATAR = "http://static.cdn-host.example/game-mobile-sdk/userinfo/stand-in-face.png";

        static final class Account {
            long uid;
            String uname = "", tel = "", email = "", country = "", nickname = "", password = "", openId = "";
            String realName = "", idCard = "";
            boolean tourist, activated = true, revoked, adult = true;
            final List<String> roles = new ArrayList<>(), zones = new ArrayList<>();
            /** The stand-in-only switches set for this account (SWITCHES), by name. */
            final Map<String, String> switches = new HashMap<>();

            String on(String name) {
                return switches.getOrDefault(name, "");
            }

            String name() {
                return !nickname.isEmpty() ? nickname : !uname.isEmpty() ? uname : !tel.isEmpty() ? tel : "u" + uid;
            }

            String json() {
                return obj("uid", uid, "uname", uname, "tel", tel, "email", email, "country_id", country, "nickname", nickname,
                        "tourist", tourist, "activated", activated, "revoked", revoked, "open_id", openId,
                        "real_name", realName, "id_card", idCard, "adult", adult, "roles", roles, "zones", zones,
                        "switches", switches);
            }
        }

        static final class Order {
            String no, uid, outTradeNo, money, gameMoney, productId, appId, merchantId;
            boolean paid;
        }

        static final class Coupon {
            String no, title, itemName, itemDesc, begin, end;
            long uid;
            boolean received;
        }

        record Token(long uid, long expires) {
        }

        record Raw(String json) {
        }

        static final Map<Long, Account> ACCOUNTS = new LinkedHashMap<>();
        static final Map<String, Token> TOKENS = new HashMap<>();
        static final List<String> RSA_HASHES = new ArrayList<>();
        static final Map<String, String> CAPTCHAS = new HashMap<>();
        static final Map<String, String[]> SMS = new HashMap<>();
        static final Map<String, Integer> SMS_SENT = new HashMap<>();
        static final Map<String, Integer> FAILS = new HashMap<>();
        static final Map<String, Long> TOURISTS = new HashMap<>();
        static final Map<String, Boolean> ACTIVATION_CODES = new HashMap<>();
        static final Map<String, Order> ORDERS = new LinkedHashMap<>();
        static final List<Coupon> COUPONS = new ArrayList<>();
        static final Map<String, String[]> APPS = new HashMap<>();
        /** By app_id: its products' prices (money), by product_id. */
        static final Map<String, Map<String, String>> PRODUCTS = new HashMap<>();
        /**
         * The switches /stand-in/account sets for one account: login_code (its logins answer that code, with
         * limit_alert_message), remind_status and user_limit_status (with limit_alert_message) in its user info,
         * tour_limit_message (a guest's user info: over its play limit), pay_captcha=1 (its orders ask for a captcha
         * until one comes with a passed captcha), refund (its orders are refused with -410 and that message).
         */
        static final String[] SWITCHES = {"login_code", "limit_alert_message", "remind_status", "user_limit_status",
                "tour_limit_message", "pay_captcha", "refund"};
        static final Map<String, String> CONFIG = new HashMap<>();
        static final List<Map<String, String>> RECEIVED = new ArrayList<>();
        static final java.util.Set<String> DEAD = ConcurrentHashMap.newKeySet();
        static Map<String, String> notice;
        static long nextUid = 100001, nextOrder = 1;
        static final SecureRandom RANDOM = new SecureRandom();
        static final KeyPair RSA;

        static {
            try {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize(2048);
                RSA = g.generateKeyPair();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            CONFIG.put("config", obj("config_https", 1, "game_name", "stand-in game", "cp_name", "stand-in cp",
                    "config_tourist_register", 1, "config_namepwd_register", 1, "effective_agreement_version", "1.0.0"));
            CONFIG.put("initConfig", obj("switch", new Raw(obj("android_limit_request", List.of())),
                    "captcha", new Raw(obj("android_skip_once_enable", 0, "captcha_url", ""))));
            CONFIG.put("SDKAppConfig", obj("data", new Raw(obj("free_flow_android_https", 1,
                    "free_flow_https_list", "https://line3-sdk-app-api.game-net.example",
                    "free_flow_http_list", "http://line3-sdk-app-api.game-net.example"))));
        }

        static synchronized Reply call(String name, Request r) throws Exception {
            String bad = checkSign(r);
            if (bad != null) {
                return Reply.json(bad);
            }
            String reply = switch (name) {
                case "rsa" -> rsa();
                case "login" -> login(r);
                case "userInfo" -> userInfo(r);
                case "renew" -> renew(r);
                case "touristLogin" -> touristLogin(r);
                case "sendSms" -> sendSms(r);
                case "registerPhone" -> registerPhone(r);
                case "registerName" -> registerName(r);
                case "bindTourist" -> bindTourist(r);
                case "resetPassword" -> resetPassword(r);
                case "startCaptcha" -> startCaptcha(r);
                case "activationCode" -> activationCode(r);
                case "deviceActivate" -> keep("activate", r);
                case "realName" -> realName(r);
                case "createRole" -> createRole(r);
                case "notifyZone" -> notifyZone(r);
                case "notice" -> notice();
                case "countries" -> countries();
                case "coupon" -> coupon(r);
                case "receiveCoupon" -> receiveCoupon(r);
                case "order" -> order(r);
                case "queryOrder" -> queryOrder(r);
                case "canPay" -> canPay(r);
                case "paypalVerify" -> paypalVerify(r);
                case "orderResume" -> orderResume(r);
                case "config" -> config(r);
                case "loginConfig" -> reply(0, "", "apple_web_client_id", "stand-in.apple.client",
                        "redirect_url", "https://game.video-portal.example/apple/redirect");
                case "bindOpenId" -> bindOpenId(r);
                case "freeUrl" -> freeUrl(r);
                default -> reply(-404, "no such call");
            };
            return Reply.json(reply);
        }

        // ---- SDK calls ----

        static String rsa() {
            String hash = hex(8);
            RSA_HASHES.add(hash);
            String key = Base64.getEncoder().encodeToString(RSA.getPublic().getEncoded());
            String pem = "-----BEGIN PUBLIC KEY-----\n" + key + "\n-----END PUBLIC KEY-----";
            return reply(0, "", "rsa_key", pem, "publickey", pem, "hash", hash, "timestamp", System.currentTimeMillis() / 1000);
        }

        static String login(Request r) {
            Account a;
            if (!r.param("pwd").isEmpty()) {
                String name = r.param("user_id");
                int fails = FAILS.getOrDefault(name, 0);
                if (fails >= 3 && !captchaOk(r)) {
                    return reply(hasCaptcha(r) ? 200001 : 200000, "captcha needed", "need_captch", "1");
                }
                String plain = decrypt(r.param("pwd"));
                if (plain == null) {
                    return reply(60010, "rsa key expired");
                }
                a = byName(name);
                if (a == null) {
                    return reply(500003, "no such user");
                }
                if (a.revoked) {
                    return reply(-101, "account revoked");
                }
                if (!a.password.equals(plain)) {
                    FAILS.put(name, fails + 1);
                    return reply(500002, "wrong password", "need_captch", fails + 1 >= 3 ? "1" : "0");
                }
                FAILS.remove(name);
                String openId = r.param("open_id");
                if (!openId.isEmpty()) {
                    if (byOpenId(openId) != null) {
                        return reply(500063, "open id bound already");
                    }
                    a.openId = openId;
                }
            } else if (!r.param("id_token").isEmpty()) {
                String openId = "apple." + md5(r.param("id_token")).substring(0, 16);
                a = byOpenId(openId);
                if (a == null) {
                    return reply(500065, "open id not bound", "openId", openId);
                }
            } else {
                a = session(r);
                if (a == null) {
                    return reply(-101, "not logged in");
                }
            }
            return loggedIn(a, true);
        }

        static String userInfo(Request r) {
            Account a = session(r);
            if (a == null) {
                return reply(-101, "not logged in");
            }
            return reply(0, "", "expires", TOKENS.get(r.param("access_key")).expires(), "uid", a.uid, "uname", a.name(), "face", AVATAR, "s_face", AVATAR,
                    "is_bind", a.activated ? 1 : 0, "realname_verified", a.realName.isEmpty() ? 0 : 1,
                    "auth_name", a.realName.isEmpty() ? "" : "*" + a.realName.substring(1),
                    "remind_status", a.on("remind_status").isEmpty() ? "0" : a.on("remind_status"),
                    "user_limit_status", a.on("user_limit_status"), "limit_alert_message", a.on("limit_alert_message"),
                    "tour_limit_status", a.tourist && !a.on("tour_limit_message").isEmpty() ? 1 : 0,
                    "tour_limit_message", a.tourist ? a.on("tour_limit_message") : "");
        }

        static String renew(Request r) {
            Token t = TOKENS.get(r.param("access_key"));
            Account a = t == null ? null : ACCOUNTS.get(t.uid());
            if (a == null || a.revoked || System.currentTimeMillis() > t.expires() + RENEW_WINDOW) {
                return reply(-101, "not logged in");
            }
            TOKENS.remove(r.param("access_key"));
            return loggedIn(a, true);
        }

        static String touristLogin(Request r) {
            String udid = r.param("udid");
            Long uid = udid.isEmpty() ? null : TOURISTS.get(udid);
            Account a = uid == null ? null : ACCOUNTS.get(uid);
            if (a == null || !a.tourist) {
                a = newAccount(r);
                a.tourist = true;
                a.nickname = "tourist" + a.uid;
                if (!udid.isEmpty()) {
                    TOURISTS.put(udid, a.uid);
                }
            }
            if (a.revoked) {
                return reply(-101, "account revoked");
            }
            return loggedIn(a, true);
        }

        static String sendSms(Request r) {
            String tel = r.param("tel");
            if (!tel.matches("\\d{5,15}")) {
                return reply(500015, "bad phone number");
            }
            int sent = SMS_SENT.getOrDefault(tel, 0);
            if (sent >= 3 && !captchaOk(r)) {
                return reply(-105, "image captcha needed");
            }
            SMS_SENT.put(tel, sent + 1);
            return reply(0, "", "captcha_key", newSms(tel, r.param("country_id")));
        }

        /** Sends tel a new SMS code (printed); its captcha_key. */
        static String newSms(String tel, String country) {
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            String key = hex(8);
            SMS.put(tel, new String[]{code, key});
            System.out.println("stand-in SMS to +" + country + " " + tel + ": " + code);
            return key;
        }

        static String registerPhone(Request r) {
            String tel = r.param("tel");
            if (byName(tel) != null) {
                return reply(500016, "phone number registered already");
            }
            if (!smsOk(r)) {
                return reply(-105, "wrong SMS code");
            }
            String pwd = decrypt(r.param("pwd"));
            if (pwd == null) {
                return reply(60010, "rsa key expired");
            }
            Account a = newAccount(r);
            a.tel = tel;
            a.country = r.param("country_id");
            a.nickname = r.param("nickname");
            a.password = pwd;
            a.openId = r.param("open_id");
            return loggedIn(a, false);
        }

        static String registerName(Request r) {
            String name = r.param("uname");
            if (!name.matches(".{3,20}")) {
                return reply(500007, "bad user name");
            }
            if (byName(name) != null) {
                return reply(500008, "user name taken");
            }
            String pwd = decrypt(r.param("pwd"));
            if (pwd == null) {
                return reply(60010, "rsa key expired");
            }
            if (!pwd.matches(".{6,31}")) {
                return reply(500006, "bad password length");
            }
            Account a = newAccount(r);
            a.uname = name;
            a.password = pwd;
            return reply(0, "", "uid", a.uid);
        }

        static String bindTourist(Request r) {
            Account a = session(r);
            if (a == null || !a.tourist) {
                return reply(-101, "not logged in as tourist");
            }
            if (byName(r.param("tel")) != null) {
                return reply(500016, "phone number registered already");
            }
            if (!smsOk(r)) {
                return reply(-105, "wrong SMS code");
            }
            String pwd = decrypt(r.param("pwd"));
            if (pwd == null) {
                return reply(60010, "rsa key expired");
            }
            a.tourist = false;
            a.tel = r.param("tel");
            a.country = r.param("country_id");
            a.password = pwd;
            return reply(0, "");
        }

        static String resetPassword(Request r) {
            Account a = byName(r.param("tel"));
            if (a == null) {
                return reply(500003, "no such user");
            }
            if (!smsOk(r)) {
                return reply(-105, "wrong SMS code");
            }
            String pwd = decrypt(r.param("pwd"));
            if (pwd == null) {
                return reply(60010, "rsa key expired");
            }
            a.password = pwd;
            return reply(0, "");
        }

        /**
         * A new image captcha: for a captcha page (a "type" asked for) type 2 with the image's address, which
         * CaptchaWebActivity passes to the page; else "img", which the screens show themselves.
         */
        static String startCaptcha(Request r) {
            String token = hex(8);
            CAPTCHAS.put(token, String.format("%04d", RANDOM.nextInt(10000)));
            boolean page = !r.param("type").isEmpty();
            return reply(0, "", "captcha_type", page ? "2" : "img", "image_token", token, "ctoken", token, "url",
                    page ? "https://" + r.host + "/x/recaptcha/img?token=" + token : "",
                    "challenge", "", "gt_user_id", "", "gs", "", "gt", "");
        }

        static String activationCode(Request r) {
            Account a = session(r);
            if (a == null) {
                return reply(-101, "not logged in");
            }
            Boolean used = ACTIVATION_CODES.get(r.param("activate_code"));
            if (used == null) {
                return reply(500010, "invalid activation code");
            }
            if (used) {
                return reply(500011, "activation code used");
            }
            ACTIVATION_CODES.put(r.param("activate_code"), true);
            a.activated = true;
            return reply(0, "");
        }

        static String realName(Request r) {
            Account a = session(r);
            if (a == null) {
                return reply(-101, "not logged in");
            }
            return recordRealName(a, r.param("realname"), r.param("id_card")) ? reply(0, "")
                    : reply(-400, "bad name or id card");
        }

        /** Records a name and a valid ID card number for the account, adult or minor by the birth date in it. */
        static boolean recordRealName(Account a, String name, String idCard) {
            String id = idCard.toUpperCase(Locale.US);
            if (name.isEmpty() || !idCardValid(id)) {
                return false;
            }
            a.realName = name;
            a.idCard = id;
            a.switches.remove("remind_status"); // the name the reminder was about is replaced
            int born = Integer.parseInt(id.substring(6, 14));
            int today = Integer.parseInt(new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()));
            a.adult = today - born >= 180000;
            return true;
        }

        static String createRole(Request r) {
            Account a = session(r);
            if (a == null) {
                return reply(-101, "not logged in");
            }
            a.roles.add(r.param("server_id") + ":" + r.param("role_name") + ":" + r.param("role_id"));
            return reply(0, "");
        }

        static String notifyZone(Request r) {
            Account a = session(r);
            if (a == null) {
                return reply(-101, "not logged in");
            }
            a.zones.add(r.param("zone_id") + ":" + r.param("zone_name"));
            return reply(0, "");
        }

        static String notice() {
            long now = System.currentTimeMillis();
            Map<String, String> n = notice;
            if (n == null || now < Long.parseLong(n.getOrDefault("start_time", "0"))
                    || now > Long.parseLong(n.getOrDefault("end_time", String.valueOf(Long.MAX_VALUE)))) {
                return reply(0, "", "has_notice", 0, "open_login", 1);
            }
            return reply(0, "", "has_notice", 1, "open_login", n.getOrDefault("open_login", "1"), "title",
                    n.getOrDefault("title", ""), "type", n.getOrDefault("type", "1"), "image_url",
                    n.getOrDefault("image_url", ""), "content", n.getOrDefault("content", ""), "start_time",
                    n.getOrDefault("start_time", "0"), "end_time", n.getOrDefault("end_time", "0"));
        }

        static String countries() {
            String[][] table = {{"中国大陆", "86"}, {"中国香港", "852"}, {"中国澳门", "853"}, {"中国台湾", "886"},
                    {"美国", "1"}, {"日本", "81"}, {"韩国", "82"}, {"新加坡", "65"}, {"英国", "44"}};
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < table.length; i++) {
                list.add(new Raw(obj("id", i + 1, "cname", table[i][0], "country_id", Integer.parseInt(table[i][1]))));
            }
            return reply(0, "", "countryList", new Raw(obj("list", list)));
        }

        static String coupon(Request r) {
            Account a = session(r);
            if (a == null) {
                return reply(-101, "not logged in");
            }
            for (Coupon c : COUPONS) {
                if (c.uid == a.uid && !c.received) {
                    return reply(0, "", "has_coupon", 1, "coupon_no", c.no, "title", c.title, "item_name", c.itemName,
                            "item_desc", c.itemDesc, "coupon_status", 0, "used_begin_time", c.begin, "used_end_time", c.end);
                }
            }
            return reply(0, "", "has_coupon", 0, "coupon_no", "");
        }

        static String receiveCoupon(Request r) {
            Account a = session(r);
            if (a == null) {
                return reply(-101, "not logged in");
            }
            for (Coupon c : COUPONS) {
                if (c.uid == a.uid && c.no.equals(r.param("coupon_no")) && !c.received) {
                    c.received = true;
                    return reply(0, "");
                }
            }
            return reply(-404, "no such coupon");
        }

        static String order(Request r) {
            Account a = session(r);
            if (a == null) {
                return reply(-101, "not logged in");
            }
            if (a.tourist) {
                return reply(-15, "tourists cannot pay");
            }
            if (a.realName.isEmpty()) {
                return reply(200003, "real name needed");
            }
            if (!a.on("refund").isEmpty()) {
                return reply(-410, a.on("refund"));
            }
            if (!a.on("pay_captcha").isEmpty()) {
                if (!captchaOk(r)) {
                    return reply(hasCaptcha(r) ? 200001 : 200000, "captcha needed");
                }
                a.switches.remove("pay_captcha");
            }
            String price = r.param("product_id").isEmpty() ? r.param("money")
                    : PRODUCTS.getOrDefault(r.param("app_id"), Map.of()).get(r.param("product_id"));
            if (price == null) {
                return reply(-404, "no such product: " + r.param("product_id"));
            }
            Order o = new Order();
            o.no = "SI" + (nextOrder++);
            o.uid = String.valueOf(a.uid);
            o.outTradeNo = r.param("out_trade_no");
            o.money = price;
            o.gameMoney = r.param("game_money");
            o.productId = r.param("product_id");
            o.appId = r.param("app_id");
            o.merchantId = r.param("merchant_id");
            ORDERS.put(o.no, o);
            return reply(0, "", "order_no", o.no, "cashier_url", "https://" + r.host + "/cashier?order_no=" + o.no,
                    "wx_appid", wxAppId(o.appId), "requestId", hex(8));
        }

        static String queryOrder(Request r) {
            Order o = ORDERS.get(r.param("order_no"));
            return o == null ? reply(-404, "no such order") : reply(0, "", "pay_status", o.paid ? "1" : "0");
        }

        static String canPay(Request r) {
            Account a = session(r);
            if (a == null) {
                return reply(-101, "not logged in");
            }
            if (!a.realName.isEmpty() && !a.adult) {
                return reply(500027, "minor", "limit_message", "stand-in: minors cannot pay");
            }
            String product = r.param("product_id");
            if (!product.isEmpty() && !PRODUCTS.getOrDefault(r.param("app_id"), Map.of()).containsKey(product)) {
                return reply(720002, "no such product", "server_message", "stand-in: no such product: " + product);
            }
            return reply(0, "", "is_adult", 1);
        }

        static String paypalVerify(Request r) {
            Order o = ORDERS.get(r.param("order_no"));
            return o == null ? reply(-404, "no such order") : reply(0, "", "paypal_status", o.paid ? 1 : 3);
        }

        static String orderResume(Request r) {
            Order o = ORDERS.get(r.param("bs_trade_no"));
            if (o == null || !o.outTradeNo.equals(r.param("out_trade_no"))) {
                return reply(-404, "no such order");
            }
            return reply(0, "", "data", obj("order_no", o.no, "out_trade_no", o.outTradeNo, "pay_status", o.paid ? 1 : 0));
        }

        static String config(Request r) {
            String body = CONFIG.get(r.path.substring(r.path.lastIndexOf('/') + 1)).trim();
            String inner = body.substring(1, body.length() - 1).trim();
            return "{\"code\":0,\"timestamp\":" + System.currentTimeMillis() + (inner.isEmpty() ? "" : "," + inner) + "}";
        }

        /**
         * A logged-in user's free-data address on this host for the carrier named: flag 1 (free) when the game gives
         * the carrier's key, else 0 and no address.
         */
        static String freeUrl(Request r) {
            Account a = session(r);
            if (a == null) {
                return reply(-101, "not logged in");
            }
            String carrier = r.param("phone_carrier"), key = r.param("free_carrier_key");
            boolean free = !key.isEmpty() && !carrier.isEmpty();
            String ip = System.getProperty("standin.ip", "127.0.0.1");
            return reply(0, "", "data", new Raw(obj("ip", ip, "pip", ip, "flag", free ? 1 : 0,
                    "product", free ? 1 : 0, "mCode", free ? key : "",
                    "target_url", free ? "https://" + r.host + "/free/" + carrier + "?uid=" + a.uid : "")));
        }

        static String bindOpenId(Request r) {
            Account a = session(r);
            if (a == null) {
                return reply(-101, "not logged in");
            }
            if (byOpenId(r.param("open_id")) != null) {
                return reply(500063, "open id bound already");
            }
            a.openId = r.param("open_id");
            return reply(0, "", "uid", a.uid, "uname", a.name());
        }

        static String keep(String kind, Request r) {
            Map<String, String> m = new TreeMap<>(r.params);
            m.put("kind", kind);
            RECEIVED.add(m);
            return reply(0, "");
        }

        static synchronized Reply collect(Request r) {
            return Reply.json(keep("collect", r));
        }

        /** The token's code drawn in dark bold digits on white (java.awt, headless). */
        static synchronized Reply captchaImage(Request r) throws IOException {
            String code = CAPTCHAS.get(r.param("token"));
            if (code == null) {
                return Reply.status(404);
            }
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(96, 32,
                    java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(java.awt.Color.WHITE);
            g.fillRect(0, 0, 96, 32);
            g.setColor(new java.awt.Color(0x3050A0));
            g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.BOLD, 24));
            g.drawString(code, (96 - g.getFontMetrics().stringWidth(code)) / 2, 25);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", out);
            return new Reply(200, "image/png", out.toByteArray());
        }

        /**
         * An order's cashier page (PaymentActivity loads it): its state and, while unpaid, the links the payment
         * screen's WebViewClient takes: Alipay (the order info, base64), WeChat (for an app with a WeChat app id:
         * the pay request signed with the app key) and PayPal (the payment, the order and its checkout page).
         */
        static synchronized Reply cashier(Request r) throws IOException {
            Order o = ORDERS.get(r.param("order_no"));
            if (o == null) {
                return page("<p>no such order</p>");
            }
            StringBuilder b = new StringBuilder("<p>stand-in cashier: order " + o.no + (o.paid ? " paid" : " unpaid") + "</p>");
            if (!o.paid) {
                String info = "out_trade_no=" + o.no + "&total_amount=" + new java.math.BigDecimal(o.money).movePointLeft(2);
                b.append(link("http://quickpay_alipay/?" + Base64.getEncoder().encodeToString(info.getBytes(StandardCharsets.UTF_8)),
                        "Alipay"));
                String wx = wxAppId(o.appId), nonce = hex(8), time = String.valueOf(System.currentTimeMillis() / 1000);
                if (!wx.isEmpty()) {
                    String sign = md5("appid=" + wx + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + o.merchantId
                            + "&prepayid=" + o.no + "&timestamp=" + time + "&key=" + APPS.get(o.appId)[0]).toUpperCase(Locale.US);
                    b.append(link("http://quickpay_wechat/appid=" + wx + "&noncestr=" + nonce + "&partnerid=" + o.merchantId
                            + "&prepayid=" + o.no + "&sign=" + sign + "&timestamp=" + time, "WeChat Pay"));
                }
                b.append(link("http://quickpay_paypal/orderId=PAY-" + o.no + "&rechargeOrderNo=" + o.no + "&url="
                        + URLEncoder.encode("https://" + r.host + "/cashier?order_no=" + o.no, "UTF-8"), "PayPal"));
            }
            return page(b.toString());
        }

        /**
         * The real-name page (RealNameWebActivity): a form of name and ID card number for the account of user_token;
         * its submit records them as realname_auth does and hands the screen's JS bridge type 0 (verified), or
         * shows the form again.
         */
        static synchronized Reply realNamePage(Request r) {
            Account a = session(r.param("user_token"));
            if (a == null) {
                return page("<p>not logged in</p>");
            }
            boolean sent = "POST".equals(r.method);
            if (sent && recordRealName(a, r.param("realname"), r.param("id_card"))) {
                return page(bridge("finishWithResult", obj("type", "0")));
            }
            return page((sent ? "<p>wrong name or ID card number</p>" : "") + "<form action=\"" + r.path
                    + "\" method=\"post\"><input type=\"hidden\" name=\"user_token\" value=\"" + esc(r.param("user_token"))
                    + "\"><p>Name <input name=\"realname\"></p><p>ID card number <input name=\"id_card\"></p>"
                    + "<button type=\"submit\">Verify</button></form>");
        }

        /**
         * The captcha page (CaptchaWebActivity, captcha_type 2): the image at url and a field for its code; the
         * submit checks the code of the token (a wrong one spends the token; a right one stays for the call that
         * carries it) and hands the screen's JS bridge status 1 with the code and token, else status 0.
         */
        static synchronized Reply captchaPage(Request r) {
            String token = r.param("token");
            if ("POST".equals(r.method)) {
                boolean ok = r.param("captcha").equalsIgnoreCase(CAPTCHAS.get(token));
                if (!ok) {
                    CAPTCHAS.remove(token);
                }
                return page(bridge("finishWithResult", ok ? obj("status", 1, "captcha_type", 2, "captcha", r.param("captcha"), "token", token)
                        : obj("status", 0)));
            }
            return page("<form action=\"" + r.path + "\" method=\"post\"><img src=\"" + esc(r.param("url"))
                    + "\"><input type=\"hidden\" name=\"token\" value=\"" + esc(token)
                    + "\"><p>Code <input name=\"captcha\"></p><button type=\"submit\">OK</button></form>");
        }

        /**
         * The account site's security page (WebActivity). Its bind and password links differ only after "#", which no
         * server sees, so the person picks: bind a phone or email to an account by its name and password (a 500031
         * login_code is cleared; the bridge gets type 1, status 1), or reset the password of a phone's account with an
         * SMS code sent to it (the bridge gets type 0). A wrong password or code shows the form again with a message.
         */
        static synchronized Reply securityPage(Request r) {
            boolean sent = "POST".equals(r.method);
            String to = r.param("bind");
            Account a = byName(r.param("bind".equals(r.param("do")) ? "username" : "tel"));
            if ("bind".equals(r.param("do"))) {
                if (sent && a != null && a.password.equals(r.param("password")) && byName(to) == null
                        && (to.matches("\\d{5,15}") || to.contains("@"))) {
                    if (to.contains("@")) {
                        a.email = to;
                    } else {
                        a.tel = to;
                    }
                    a.switches.remove("login_code", "500031");
                    return page(bridge("finishWithJson", obj("type", "1", "status", 1)));
                }
                return securityForm(r, sent ? "wrong name or password, or a phone or email that can't be bound" : "",
                        "<p>Name <input name=\"username\"></p><p>Password <input name=\"password\"></p>"
                                + "<p>Phone or email <input name=\"bind\"></p>");
            }
            if ("reset".equals(r.param("do"))) {
                if (a == null || !a.tel.equals(r.param("tel"))) {
                    return securityForm(r, sent ? "no account has this phone number" : "",
                            "<p>Phone <input name=\"tel\"></p>");
                }
                boolean code = r.params.containsKey("captcha");
                if (!code) {
                    newSms(a.tel, a.country);
                } else if (smsOk(r)) {
                    a.password = r.param("password");
                    return page(bridge("finishWithJson", obj("type", "0")));
                }
                return securityForm(r, code ? "wrong SMS code" : "", "<input type=\"hidden\" "
                        + "name=\"tel\" value=\"" + esc(a.tel) + "\"><p>SMS code <input name=\"captcha\"></p>"
                        + "<p>New password <input name=\"password\"></p>");
            }
            return page(link(r.path + "?do=bind", "Bind a phone or email") + link(r.path + "?do=reset", "Reset the password"));
        }

        static Reply securityForm(Request r, String message, String fields) {
            return page((message.isEmpty() ? "" : "<p>" + message + "</p>") + "<form action=\"" + r.path
                    + "\" method=\"post\"><input type=\"hidden\" name=\"do\" value=\"" + esc(r.param("do")) + "\">"
                    + fields + "<button type=\"submit\">OK</button></form>");
        }

        static Reply page(String body) {
            return new Reply(200, "text/html; charset=utf-8",
                    ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
        }

        static String link(String href, String text) {
            return "<p><a href=\"" + esc(href) + "\">" + text + "</a></p>";
        }

        /** A page's script that hands the screen's JS bridge (BiliJsObject) the JSON through its method. */
        static String bridge(String method, String json) {
            return "<script>BiliJsObject." + method + "(JSON.stringify(" + json + "));</script>";
        }

        static String esc(String s) {
            return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }

        // ---- stand-in only ----

        static synchronized Reply app(Request r) {
            APPS.put(r.param("app_id"), new String[]{r.param("app_key"), r.param("activation_required"),
                    r.param("wx_appid")});
            return Reply.json(obj("app_id", r.param("app_id")));
        }

        static synchronized Reply setConfig(Request r) {
            CONFIG.put(r.param("api"), r.body);
            return Reply.json(obj("api", r.param("api")));
        }

        static synchronized Reply sms(Request r) {
            String[] e = SMS.get(r.param("tel"));
            return e == null ? Reply.status(404) : Reply.json(obj("tel", r.param("tel"), "code", e[0], "captcha_key", e[1]));
        }

        static synchronized Reply captchaCode(Request r) {
            String code = CAPTCHAS.get(r.param("token"));
            return code == null ? Reply.status(404) : Reply.json(obj("code", code));
        }

        static synchronized Reply account(Request r) {
            Account a = null;
            for (Account x : ACCOUNTS.values()) {
                if (String.valueOf(x.uid).equals(r.param("uid")) || x.uname.equals(r.param("uname"))
                        && !x.uname.isEmpty() || x.tel.equals(r.param("tel")) && !x.tel.isEmpty()) {
                    a = x;
                }
            }
            if (a == null) {
                return Reply.status(404);
            }
            if ("1".equals(r.param("revoke"))) {
                a.revoked = true;
            }
            for (String name : SWITCHES) {
                if (r.params.containsKey(name)) {
                    a.switches.put(name, r.param(name));
                }
            }
            return Reply.json(a.json());
        }

        static boolean isDead(Request r) {
            return !r.path.startsWith("/stand-in/") && DEAD.contains(r.host);
        }

        static synchronized Reply dead(Request r) {
            if ("0".equals(r.param("on"))) {
                DEAD.remove(r.param("host"));
            } else {
                DEAD.add(r.param("host"));
            }
            return Reply.json(obj("dead", new ArrayList<>(DEAD)));
        }

        static synchronized Reply orderPaid(Request r) {
            Order o = ORDERS.get(r.param("order_no"));
            if (o == null) {
                return Reply.status(404);
            }
            o.paid = true;
            return orderState(r);
        }

        static synchronized Reply orderState(Request r) {
            Order o = ORDERS.get(r.param("order_no"));
            return o == null ? Reply.status(404) : Reply.json(obj("order_no", o.no, "uid", o.uid, "out_trade_no",
                    o.outTradeNo, "money", o.money, "game_money", o.gameMoney, "product_id", o.productId, "paid", o.paid));
        }

        static synchronized Reply received(Request r) {
            List<Object> list = new ArrayList<>();
            for (Map<String, String> m : RECEIVED) {
                if (m.get("kind").equals(r.param("kind"))
                        && (r.param("actionname").isEmpty() || r.param("actionname").equals(m.get("actionname")))) {
                    list.add(m);
                }
            }
            return Reply.json(obj("received", list));
        }

        static synchronized Reply setNotice(Request r) {
            notice = r.params.isEmpty() ? null : new HashMap<>(r.params);
            return Reply.json(obj("notice", notice == null ? null : new Raw(obj("title", notice.get("title")))));
        }

        static synchronized Reply giveCoupon(Request r) {
            Coupon c = new Coupon();
            c.no = "CP" + hex(4);
            c.uid = Long.parseLong(r.param("uid"));
            c.title = r.param("title");
            c.itemName = r.param("item_name");
            c.itemDesc = r.param("item_desc");
            c.begin = r.param("used_begin_time");
            c.end = r.param("used_end_time");
            COUPONS.add(c);
            return Reply.json(obj("coupon_no", c.no));
        }

        /** An app's price table (?app_id&product_id=money…): the money of its payV2 orders (by product_id). */
        static synchronized Reply setProducts(Request r) {
            Map<String, String> prices = PRODUCTS.computeIfAbsent(r.param("app_id"), k -> new HashMap<>());
            prices.putAll(r.params);
            prices.remove("app_id");
            return Reply.json(obj("app_id", r.param("app_id"), "products", prices));
        }

        static synchronized Reply newActivationCode(Request r) {
            String code = hex(6).toUpperCase(Locale.US);
            ACTIVATION_CODES.put(code, false);
            return Reply.json(obj("code", code));
        }

        // ---- the work shared by the calls ----

        static Account newAccount(Request r) {
            Account a = new Account();
            a.uid = nextUid++;
            String[] app = APPS.get(r.param("app_id"));
            a.activated = app == null || !"1".equals(app[1]);
            ACCOUNTS.put(a.uid, a);
            return a;
        }

        static String loggedIn(Account a, boolean activationCode) {
            if (!a.on("login_code").isEmpty()) {
                return reply(Integer.parseInt(a.on("login_code")), "login refused", "limit_alert_message",
                        a.on("limit_alert_message"));
            }
            String key = hex(16);
            long now = System.currentTimeMillis();
            Token t = new Token(a.uid, now + LIFETIME);
            TOKENS.put(key, t);
            return reply(activationCode && !a.activated ? 500001 : 0, "", "uid", a.uid, "access_key", key,
                    "expires", t.expires(), "timestamp", now, "requestId", hex(8), "openId", a.openId, "need_captch", "0");
        }

        static Account session(Request r) {
            return session(r.param("access_key"));
        }

        /** The account of a valid, unexpired token of an account not revoked, else null. */
        static Account session(String key) {
            Token t = TOKENS.get(key);
            Account a = t == null ? null : ACCOUNTS.get(t.uid());
            return a == null || a.revoked || System.currentTimeMillis() > t.expires() ? null : a;
        }

        /** The WeChat app id an app was registered with ("" for none). */
        static String wxAppId(String appId) {
            String[] app = APPS.get(appId);
            return app == null ? "" : app[2];
        }

        static Account byName(String name) {
            for (Account a : ACCOUNTS.values()) {
                if (!name.isEmpty() && (name.equals(a.uname) || name.equals(a.tel))) {
                    return a;
                }
            }
            return null;
        }

        static Account byOpenId(String openId) {
            for (Account a : ACCOUNTS.values()) {
                if (!openId.isEmpty() && openId.equals(a.openId)) {
                    return a;
                }
            }
            return null;
        }

        /** The password in a "pwd" RSA-encrypted as hash + password with a hash this server handed out once. */
        static String decrypt(String pwd) {
            try {
                Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                c.init(Cipher.DECRYPT_MODE, RSA.getPrivate());
                String plain = new String(c.doFinal(Base64.getMimeDecoder().decode(pwd)), StandardCharsets.UTF_8);
                for (String hash : RSA_HASHES) {
                    if (plain.startsWith(hash)) {
                        RSA_HASHES.remove(hash);
                        return plain.substring(hash.length());
                    }
                }
            } catch (Exception e) {
                // not encrypted with this server's key
            }
            return null;
        }

        static boolean hasCaptcha(Request r) {
            return !r.param("image_token").isEmpty() || !r.param("ctoken").isEmpty();
        }

        /** An image captcha token with the code it showed; each token is good for one answer. */
        static boolean captchaOk(Request r) {
            String token = !r.param("image_token").isEmpty() ? r.param("image_token") : r.param("ctoken");
            String code = !r.param("captcha_code").isEmpty() ? r.param("captcha_code") : r.param("captcha");
            String expected = CAPTCHAS.remove(token);
            return expected != null && expected.equalsIgnoreCase(code);
        }

        /** The SMS code last sent to "tel" (with its captcha_key when one is given); a code is good once. */
        static boolean smsOk(Request r) {
            String[] e = SMS.get(r.param("tel"));
            if (e == null || !e[0].equals(r.param("captcha"))
                    || !r.param("captcha_key").isEmpty() && !e[1].equals(r.param("captcha_key"))) {
                return false;
            }
            SMS.remove(r.param("tel"));
            return true;
        }

        static boolean idCardValid(String id) {
            if (!id.matches("\\d{17}[\\dX]")) {
                return false;
            }
            int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (id.charAt(i) - '0') * w[i];
            }
            return "10X98765432".charAt(sum % 11) == id.charAt(17);
        }

        /** The sign of an app registered here: md5 of the sorted, RFC 3986 encoded query and the app key. */
        static String checkSign(Request r) throws IOException {
            String[] app = APPS.get(r.param("app_id"));
            if (app == null) {
                return null;
            }
            TreeMap<String, String> sorted = new TreeMap<>(r.params);
            String sign = sorted.remove("sign");
            StringBuilder q = new StringBuilder();
            for (Map.Entry<String, String> e : sorted.entrySet()) {
                q.append(q.length() == 0 ? "" : "&").append(e.getKey().toLowerCase(Locale.US)).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8").replace("+", "%20").replace("*", "%2A")
                                .replace("%7E", "~").replace("!", "%21").replace("(", "%28").replace(")", "%29")
                                .replace("'", "%27"));
            }
            return md5(q + app[0]).equals(sign) ? null : reply(-3, "invalid sign");
        }

        static String md5(String s) {
            try {
                StringBuilder b = new StringBuilder();
                for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                    b.append(String.format("%02x", x & 255));
                }
                return b.toString();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        static String hex(int bytes) {
            byte[] b = new byte[bytes];
            RANDOM.nextBytes(b);
            StringBuilder s = new StringBuilder();
            for (byte x : b) {
                s.append(String.format("%02x", x & 255));
            }
            return s.toString();
        }

        static String reply(int code, String message, Object... more) {
            Object[] kv = new Object[more.length + 4];
            kv[0] = "code";
            kv[1] = code;
            kv[2] = "message";
            kv[3] = message;
            System.arraycopy(more, 0, kv, 4, more.length);
            return obj(kv);
        }

        /** A JSON object of key, value pairs (values: strings, numbers, booleans, lists, maps, Raw JSON). */
        static String obj(Object... kv) {
            StringBuilder b = new StringBuilder("{");
            for (int i = 0; i + 1 < kv.length; i += 2) {
                b.append(i == 0 ? "" : ",").append(value(kv[i])).append(':').append(value(kv[i + 1]));
            }
            return b.append('}').toString();
        }

        static String value(Object v) {
            if (v == null) {
                return "null";
            }
            if (v instanceof Number || v instanceof Boolean) {
                return v.toString();
            }
            if (v instanceof Raw raw) {
                return raw.json();
            }
            if (v instanceof Map<?, ?> m) {
                List<Object> kv = new ArrayList<>();
                m.forEach((k, x) -> {
                    kv.add(k);
                    kv.add(x);
                });
                return obj(kv.toArray());
            }
            if (v instanceof java.util.Collection<?> c) {
                StringBuilder b = new StringBuilder("[");
                for (Object x : c) {
                    b.append(b.length() == 1 ? "" : ",").append(value(x));
                }
                return b.append(']').toString();
            }
            StringBuilder b = new StringBuilder("\"");
            for (char ch : v.toString().toCharArray()) {
                if (ch == '"' || ch == '\\') {
                    b.append('\\').append(ch);
                } else if (ch < 0x20) {
                    b.append(String.format("\\u%04x", (int) ch));
                } else {
                    b.append(ch);
                }
            }
            return b.append('"').toString();
        }
    }
}
