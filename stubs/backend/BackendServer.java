// Stands in for the app's server (the /api and /apk calls of CommonService and UserService):
// users, codes, tokens and orders live in memory; plans, spots, areas, version and ads are JSON files here.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final Pattern TRADE_NO = Pattern.compile("out_trade_no\\W{1,3}(\\w+)");
    private static final String PERMANENT = "100000";
    private static final String PARTNER = "1600000001";

    private final SecureRandom random = new SecureRandom();
    private final String signKey = hex(16);
    private final HttpServer http;
    private final JsonArray areas = load("areas.json").getAsJsonArray();
    private final JsonArray vips = load("vip.json").getAsJsonArray();
    private final JsonObject version = load("version.json").getAsJsonObject();
    private final JsonObject ads = load("ads.json").getAsJsonObject();
    private final List<JsonObject> free;
    private final List<JsonObject> paid;

    private final Map<String, String[]> codes = new HashMap<>(); // phone -> {code, rnd}
    private final Map<String, String> outbox = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>(); // token -> user id
    private final Map<String, String> byPhone = new HashMap<>();
    private final Map<String, String> byWx = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private int nextUser = 10001;

    private BackendServer(int port) throws IOException {
        Map<String, String> cities = new HashMap<>();
        for (JsonElement a : areas) {
            cities.put(str(a.getAsJsonObject(), "id"), str(a.getAsJsonObject(), "name"));
        }
        JsonObject scenic = load("scenic.json").getAsJsonObject();
        free = spots(scenic.getAsJsonArray("free"), 0, cities);
        paid = spots(scenic.getAsJsonArray("paid"), 1, cities);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).getBaseUrl());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://localhost:" + getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last code "sent" to the phone, or null. */
    public synchronized String lastCode(String phone) {
        return outbox.get(phone);
    }

    public synchronized void markPaid(String outTradeNo) {
        Order o = orders.get(outTradeNo);
        if (o == null) {
            throw new IllegalArgumentException("no order " + outTradeNo);
        }
        o.paid = true;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, Object> env = new LinkedHashMap<>();
        int code = 200;
        String msg = "成功";
        Object data = null;
        try {
            data = route(ex.getRequestMethod() + " " + ex.getRequestURI().getPath(), ex);
        } catch (Fail f) {
            code = f.code;
            msg = f.getMessage();
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException
                | NumberFormatException | ClassCastException e) {
            code = 400;
            msg = "参数错误";
        }
        env.put("code", code);
        env.put("msg", msg);
        env.put("data", data);
        env.put("time", System.currentTimeMillis());
        byte[] out = GSON.toJson(env).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object route(String key, HttpExchange ex) throws IOException {
        switch (key) {
            case "POST /apk/account/send-code": {
                String phone = phone(json(ex));
                String code = String.valueOf(100000 + random.nextInt(900000));
                String rnd = hex(8);
                codes.put(phone, new String[]{code, rnd});
                outbox.put(phone, code);
                return rnd;
            }
            case "POST /apk/account/sign-in": {
                JsonObject b = json(ex);
                String phone = phone(b);
                String[] sent = codes.get(phone);
                if (sent == null || !sent[0].equals(str(b, "code")) || !sent[1].equals(str(b, "rnd"))) {
                    throw new Fail(400, "验证码错误");
                }
                codes.remove(phone);
                User u = users.get(byPhone.get(phone));
                if (u == null) {
                    u = newUser("1", "用户" + phone.substring(7));
                    u.phone = phone;
                    byPhone.put(phone, u.id);
                }
                return login(u);
            }
            case "POST /apk/account/wx-login": {
                String code = str(json(ex), "code");
                if (code.isEmpty()) {
                    throw new Fail(400, "参数错误");
                }
                User u = users.get(byWx.get(code));
                if (u == null) {
                    u = newUser("2", "微信用户");
                    u.wxName = "微信用户" + u.id;
                    byWx.put(code, u.id);
                }
                return login(u);
            }
            case "GET /apk/account/refresh":
                return token(ex.getRequestHeaders().getFirst("authorization"), user(ex));
            case "GET /apk/account/logoff": {
                User u = user(ex);
                users.remove(u.id);
                tokens.values().removeIf(u.id::equals);
                byPhone.values().removeIf(u.id::equals);
                byWx.values().removeIf(u.id::equals);
                return null;
            }
            case "GET /apk/account/check-vip": {
                User u = user(ex);
                return PERMANENT.equals(u.vipType) || u.vipType != null
                        && u.vipOverTime != null && u.vipOverTime > System.currentTimeMillis();
            }
            case "GET /apk/vip/list":
                return vips;
            case "POST /apk/vip/wxchat/pay": {
                Order o = order(ex, user(ex));
                Map<String, String> pay = new TreeMap<>();
                pay.put("partnerid", PARTNER);
                pay.put("prepayid", "wx" + hex(14));
                pay.put("noncestr", hex(16));
                pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                pay.put("outTradeNo", o.no);
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> e : pay.entrySet()) {
                    sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
                }
                pay.put("sign", sha256(sb.append("key=").append(signKey).toString()));
                return pay;
            }
            case "POST /apk/vip/wechat/query": {
                User u = user(ex);
                return settle(u, raw(ex).replace("\"", "").trim());
            }
            case "POST /apk/vip/alipay/pay": {
                Order o = order(ex, user(ex));
                return "out_trade_no=" + o.no + "&subject=" + str(o.plan, "name")
                        + "&total_amount=" + o.fen / 100 + (o.fen % 100 < 10 ? ".0" : ".") + o.fen % 100;
            }
            case "POST /apk/vip/alipay/query": {
                User u = user(ex);
                Matcher m = TRADE_NO.matcher(raw(ex));
                if (!m.find()) {
                    throw new Fail(400, "参数错误");
                }
                return settle(u, m.group(1));
            }
            case "POST /api/scenic/recommend":
                return free;
            case "POST /api/scenic/list-app": {
                JsonObject b = json(ex);
                int page = num(b, "page", 1);
                int size = num(b, "size", 10);
                if (page < 1 || size < 1) {
                    throw new Fail(400, "参数错误");
                }
                String name = str(b, "name");
                String city = str(b, "code");
                String prefix = city.length() > 4 ? city.substring(0, 4) : city;
                List<JsonObject> hits = new ArrayList<>();
                for (JsonObject s : paid) {
                    if (str(s, "name").contains(name) && str(s, "cityCode").startsWith(prefix)) {
                        hits.add(s);
                    }
                }
                int from = (int) Math.min(hits.size(), (long) (page - 1) * size);
                Map<String, Object> res = new LinkedHashMap<>();
                res.put("list", hits.subList(from, Math.min(hits.size(), from + size)));
                res.put("page", page);
                res.put("size", size);
                res.put("total", hits.size());
                return res;
            }
            case "GET /api/area/find-code":
            case "GET /api/area/list":
                return areas;
            case "POST /api/version/check": {
                String code = str(json(ex), "code").trim();
                if (code.isEmpty()) {
                    throw new Fail(400, "参数错误");
                }
                if (Integer.parseInt(code) < Integer.parseInt(str(version, "vCode"))) {
                    return version;
                }
                throw new Fail(404, "已是最新版本");
            }
            case "GET /api/user/ads/get-vip":
                return ads;
            case "GET /api/user/ads/check-vip":
                return ads.get("openStatus").getAsBoolean();
            default:
                throw new Fail(404, "接口不存在");
        }
    }

    private User user(HttpExchange ex) {
        String token = ex.getRequestHeaders().getFirst("authorization");
        User u = token == null ? null : users.get(tokens.get(token));
        if (u == null) {
            throw new Fail(401, "登录已失效");
        }
        return u;
    }

    private User newUser(String type, String nickName) {
        User u = new User();
        u.id = String.valueOf(nextUser++);
        u.type = type;
        u.nickName = nickName;
        users.put(u.id, u);
        return u;
    }

    private Map<String, Object> login(User u) {
        String token = hex(16);
        tokens.put(token, u.id);
        return token(token, u);
    }

    private static Map<String, Object> token(String token, User u) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("authorization", token);
        t.put("userInfo", u);
        return t;
    }

    private Order order(HttpExchange ex, User u) throws IOException {
        JsonObject b = json(ex);
        Order o = new Order();
        for (JsonElement v : vips) {
            if (str(v.getAsJsonObject(), "id").equals(str(b, "vipType"))) {
                o.plan = v.getAsJsonObject();
            }
        }
        if (o.plan == null) {
            throw new Fail(400, "会员类型不存在");
        }
        o.fen = num(b, "money", num(o.plan, "discountPrice", 0));
        if (o.fen <= 0) {
            throw new Fail(400, "金额错误");
        }
        o.no = "SJY" + System.currentTimeMillis() + (1000 + random.nextInt(9000));
        o.user = u.id;
        orders.put(o.no, o);
        return o;
    }

    /** The user's order: 402 until a test marks it paid; then the plan is applied once. */
    private User settle(User u, String no) {
        Order o = orders.get(no);
        if (o == null || !o.user.equals(u.id)) {
            throw new Fail(404, "订单不存在");
        }
        if (!o.paid) {
            throw new Fail(402, "订单未支付");
        }
        if (!o.applied) {
            o.applied = true;
            String plan = str(o.plan, "id");
            if (!PERMANENT.equals(plan)) {
                long base = Math.max(System.currentTimeMillis(), u.vipOverTime == null ? 0 : u.vipOverTime);
                u.vipOverTime = base + num(o.plan, "overTime", 0) * 86400000L;
            }
            if (!PERMANENT.equals(u.vipType)) {
                u.vipType = plan;
            }
        }
        return u;
    }

    private static String phone(JsonObject b) {
        String phone = str(b, "call");
        if (!PHONE.matcher(phone).matches()) {
            throw new Fail(400, "手机号格式错误");
        }
        return phone;
    }

    private static List<JsonObject> spots(JsonArray rows, int type, Map<String, String> cities) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : rows) {
            JsonObject r = e.getAsJsonObject();
            JsonObject s = new JsonObject();
            JsonArray res = new JsonArray();
            res.add("https://example.com/scenic/" + str(r, "id") + ".jpg");
            s.addProperty("address", str(r, "addr"));
            s.addProperty("areaType", 1);
            s.addProperty("cityCode", str(r, "city"));
            s.addProperty("cityDesc", cities.get(str(r, "city")));
            s.add("createTime", r.get("t"));
            s.addProperty("descContent", str(r, "desc"));
            s.addProperty("id", str(r, "id"));
            s.addProperty("lat", Math.round(r.get("lat").getAsDouble() * 1e6)); // micro-degrees
            s.addProperty("lng", Math.round(r.get("lng").getAsDouble() * 1e6));
            s.addProperty("name", str(r, "name"));
            s.add("resources", res);
            s.add("star", r.get("star"));
            s.addProperty("type", type);
            s.add("updateTime", r.get("t"));
            s.addProperty("vrPath", "https://720yun.com/t/" + str(r, "pano"));
            out.add(s);
        }
        return out;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject o, String key, int def) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsInt();
    }

    private static String raw(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static JsonObject json(HttpExchange ex) throws IOException {
        String s = raw(ex);
        return s.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(s).getAsJsonObject();
    }

    private static JsonElement load(String name) {
        InputStream in = BackendServer.class.getResourceAsStream("/backend/" + name);
        if (in == null) {
            throw new IllegalStateException("missing /backend/" + name);
        }
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return toHex(b);
    }

    private static String sha256(String s) {
        try {
            return toHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(Character.forDigit((x >> 4) & 15, 16)).append(Character.forDigit(x & 15, 16));
        }
        return sb.toString();
    }

    /** Serialized as UserEntity. */
    private static final class User {
        String id;
        String avatar = "";
        String nickName;
        String phone = "";
        String type;
        String wxHead = "";
        String wxName = "";
        Long vipOverTime;
        String vipType;
    }

    private static final class Order {
        String no;
        String user;
        JsonObject plan;
        int fen;
        boolean paid;
        boolean applied;
    }

    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }
}
