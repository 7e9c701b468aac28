/*
 * Stand-in for the app's real server: one handler answers HTTP on port 80
 * and HTTPS on port 443 from the data it keeps, seeded from data.json. Start, data and ids: README.md.
 */
package com.galrizo.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class StubServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String STORE_PASS = "changeit";
    static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Map<String, Api> ROUTES = new HashMap<>();
    /** login token -> staffId */
    static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
    /** every handler runs under this lock, so the data below is read and changed by one request at a time */
    static final Object LOCK = new Object();
    static File base;
    static File storeDir;
    static JsonObject data;
    static JsonObject seller;
    static long startedAt;

    interface Api {
        /** returns the envelope's data (JsonElement) or a raw Reply */
        Object handle(Req r) throws Exception;
    }

    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(JsonElement e) {
            return new Reply(200, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static final class Req {
        final HttpExchange ex;
        final String method;
        final String path;
        final String host;
        final Map<String, String> query;
        final Map<String, String> params;
        final byte[] body;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            String h = header("Host");
            host = h.contains(":") ? h.substring(0, h.lastIndexOf(':')) : h;
            query = form(ex.getRequestURI().getRawQuery());
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            String type = header("Content-Type").toLowerCase();
            if (type.contains("json")) {
                params = new LinkedHashMap<>();
                JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (!json.isJsonObject()) throw new Fail(40002, "请求数据格式错误");
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    params.put(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            } else if (type.contains("x-www-form-urlencoded")) {
                params = form(new String(body, StandardCharsets.UTF_8));
            } else {
                params = new LinkedHashMap<>();
            }
        }

        String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null ? "" : v;
        }

        /** a body parameter (form or JSON), "" when absent */
        String p(String k) {
            String v = params.get(k);
            return v == null ? "" : v;
        }

        /** a query-string parameter, "" when absent */
        String q(String k) {
            String v = query.get(k);
            return v == null ? "" : v;
        }
    }

    public static void main(String[] args) throws Exception {
        base = new File(args.length > 0 ? args[0] : new File("stubs/server/data.json").exists() ? "stubs/server" : ".")
                .getAbsoluteFile();
        File dataFile = new File(System.getProperty("stub.data", new File(base, "data.json").getPath()));
        storeDir = new File(base, "store");
        load(dataFile);
        Accounts.register();
        Goods.register();
        Orders.register();
        Sales.register();

        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(new File(base, "server.jks"))) {
            ks.load(in, STORE_PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASS.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpServer http = HttpServer.create(new InetSocketAddress(80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        var pool = Executors.newCachedThreadPool();
        for (HttpServer s : List.of(http, https)) {
            s.createContext("/", StubServer::serve);
            s.setExecutor(pool);
            s.start();
        }
        System.out.println("stub server ready: http :80, https :443, data " + dataFile + ", store " + storeDir);
    }

    /** Reads the seed data and turns its day offsets into times around now. */
    static void load(File file) throws IOException {
        startedAt = System.currentTimeMillis();
        data = JsonParser.parseString(Files.readString(file.toPath())).getAsJsonObject();
        seller = data.getAsJsonObject("seller");
        for (JsonElement e : data.getAsJsonArray("orders")) Orders.seed(e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("sales")) {
            JsonObject s = e.getAsJsonObject();
            s.addProperty("t", at(s.get("day").getAsInt(), str(s, "time", "12:00:00")));
        }
    }

    static void serve(HttpExchange ex) {
        String line = ex.getRequestMethod() + " " + ex.getRequestURI();
        try {
            Object out;
            try {
                Req r = new Req(ex);
                line = r.method + " " + r.host + ex.getRequestURI();
                Api api = route(r);
                if (api == null) {
                    out = new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    synchronized (LOCK) {
                        out = api.handle(r);
                    }
                }
            } catch (Fail f) {
                out = Reply.json(envelope(f.code, f.getMessage(), new JsonPrimitive("")));
            } catch (RuntimeException e) {
                out = Reply.json(envelope(40002, "请求参数错误:" + e, new JsonPrimitive("")));
            }
            Reply reply = out instanceof Reply ? (Reply) out : Reply.json(envelope(0, "", (JsonElement) out));
            String note = reply.type.startsWith("application/json") && reply.body.length < 400
                    ? new String(reply.body, StandardCharsets.UTF_8) : reply.body.length + " bytes";
            System.out.println("[stub] " + line + " -> " + reply.status + " " + note);
            reply.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(reply.body);
            }
        } catch (Exception e) {
            System.out.println("[stub] " + line + " failed: " + e);
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    /** Relative API paths (jxc host, egou host, page hosts) are matched from "/index.php/" on. */
    static Api route(Req r) {
        if (r.method.equals("PUT")) return Downloads::putObject;
        if (r.path.startsWith("/apps/")) return Downloads::download;
        int i = r.path.indexOf("/index.php/");
        return ROUTES.get(i >= 0 ? r.path.substring(i) : r.path);
    }

    static JsonObject envelope(int code, String msg, JsonElement d) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", code);
        o.addProperty("errmsg", msg);
        o.add("data", d);
        return o;
    }

    // ---- identities -----------------------------------------------------------------------

    static JsonObject staffById(String id) {
        return find(data.getAsJsonArray("staff"), "staffId", id);
    }

    /** A login token or a staff's web-page credential (PosInfo.encryptData). */
    static JsonObject staffByCredential(String cred) {
        if (cred == null || cred.isEmpty()) return null;
        String id = SESSIONS.get(cred);
        return id != null ? staffById(id) : find(data.getAsJsonArray("staff"), "encryptData", cred);
    }

    /** `cookie: seller=<token>` or any other cookie (name=value) holding a credential; a bare value is no cookie. */
    static JsonObject staffByCookie(Req r) {
        for (String part : r.header("cookie").split(";")) {
            String v = part.trim();
            JsonObject s = v.contains("=") ? staffByCredential(v.substring(v.indexOf('=') + 1)) : null;
            if (s != null) return s;
        }
        return null;
    }

    static JsonObject needCookie(Req r) {
        JsonObject s = staffByCookie(r);
        if (s == null) throw new Fail(40101, "登录已失效,请重新登录");
        return s;
    }

    static JsonObject needToken(Req r) {
        JsonObject s = staffByCredential(r.q("token"));
        if (s == null) throw new Fail(40101, "token无效,请重新登录");
        return s;
    }

    // ---- signing ---------------------------------------------------------------------------

    static String sign(Map<String, String> params, String key) {
        List<Map.Entry<String, String>> list = new ArrayList<>(new TreeMap<>(params).entrySet());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            String v = list.get(i).getValue();
            if (v != null && !v.isEmpty()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(list.get(i).getKey()).append('=').append(v);
            }
        }
        String k = key.length() == 32 ? key.substring(16, 24) + key.substring(24, 32) + key.substring(0, 8) + key.substring(8, 16) : key;
        sb.append("&key=").append(k);
        return md5Hex(sb.toString().getBytes(StandardCharsets.UTF_8)).toUpperCase();
    }

    /** Refuses a request whose `sign` is not the one made with the seller's encryptSignKey. */
    static void checkSign(Req r, String... unsigned) {
        Map<String, String> m = new HashMap<>(r.params);
        m.remove("sign");
        for (String k : unsigned) m.remove(k);
        if (!sign(m, str(seller, "encryptSignKey", "")).equals(r.p("sign"))) throw new Fail(40003, "签名错误");
    }

    /** A signed gateway call made from AppConfig: seller_id must be this seller. */
    static void checkSeller(Req r, String... unsigned) {
        if (!r.p("seller_id").equals(str(seller, "sellerId", ""))) throw new Fail(40004, "商户不存在");
        checkSign(r, unsigned);
    }

    static void checkService(Req r, String service) {
        if (!service.equals(r.p("service"))) throw new Fail(40002, "不支持的服务:" + r.p("service"));
    }

    // ---- small helpers ----------------------------------------------------------------------

    static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    static JsonObject find(JsonArray arr, String key, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JsonElement e : arr) {
            if (value.equalsIgnoreCase(str(e.getAsJsonObject(), key, ""))) return e.getAsJsonObject();
        }
        return null;
    }

    static String str(JsonObject o, String k, String dflt) {
        JsonElement v = o == null ? null : o.get(k);
        return v == null || v.isJsonNull() ? dflt : v.getAsString();
    }

    static long num(JsonObject o, String k) {
        JsonElement v = o.get(k);
        return v == null || v.isJsonNull() || v.getAsString().isEmpty() ? 0 : v.getAsLong();
    }

    static boolean flag(JsonObject o, String k) {
        return o.has(k) && o.get(k).getAsBoolean();
    }

    static long parseLong(String s, String name) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            throw new Fail(40002, name + "格式错误");
        }
    }

    static JsonObject store(String id) {
        return find(data.getAsJsonArray("stores"), "storeId", id);
    }

    static String md5Hex(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ---- time ---------------------------------------------------------------------------------

    static long now() {
        return System.currentTimeMillis();
    }

    static long dayStart(int day) {
        return LocalDate.now().plusDays(day).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** `day` days from today at `time`; a time still to come today is squeezed into the part of today already gone. */
    static long at(int day, String time) {
        long start = dayStart(day);
        int secs = LocalTime.parse(time).toSecondOfDay();
        long t = start + secs * 1000L;
        return t <= startedAt ? t : start + (startedAt - start) * secs / 86400;
    }

    static String fmt(long ms) {
        return FMT.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneId.systemDefault()));
    }

    /** `yyyy-MM-dd HH:mm:ss` as sent by the app; dflt when empty. */
    static long time(String s, long dflt) {
        if (s == null || s.isEmpty()) return dflt;
        try {
            return LocalDateTime.parse(s.trim(), FMT).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (Exception e) {
            throw new Fail(40002, "时间格式错误:" + s);
        }
    }

    static String yuan(long fen) {
        return String.format("%d.%02d", fen / 100, Math.abs(fen % 100));
    }
}
