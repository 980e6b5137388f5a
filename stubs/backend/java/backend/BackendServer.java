/*
 * Stand-in for the app's HTTP API server, the one host behind AppUtils.baseUrl and ApiUrls
 * (http://127.0.0.1:18089/). Test scope: the tests start it in-process with BackendServer.start(), and
 * main() runs it alone. JDK com.sun.net.httpserver plus Gson; state in memory (BackendState), seeded from
 * stubs/backend/data/seed.json.
 *
 * It answers both ways the app calls it: form POST / GET with query (ApiService -> OkHttpRequester) and
 * JSON POST / GET (BaseAsyncTask -> net.HttpUtil). Each API body is {"result", "message", "data"}:
 * 0 ok, 1 refused (the message says why), 2 token expired (missing, wrong or expired appkey header),
 * 8 not enough coins, 24 banned (data.reason, data.durationInHours), 35 under review.
 * Sign-in takes the sign-in stand-ins' tokens "local-<platform>-<id>". Google Play purchases are refused (no
 * Play key is held here to verify them); coins and VIP come only from a test's own setCoins / setVip / payOrder call.
 * It also serves the web pages ApiUrls names (web/...), placeholder images (media/*.png) and an object
 * store for uploads (oss/<bucket>/<key> at OSS_HOST, or oss/<key> at the bucket's host <bucket>.OSS_HOST; PUT
 * and GET). The test JVM resolves those host names to this machine through stubs/backend/hosts.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import backend.BackendState.Account;
import backend.BackendState.Channel;
import backend.BackendState.Media;
import backend.BackendState.Order;

public final class BackendServer {

    public static final int PORT = Integer.getInteger("backend.port", 18089);
    public static final String BASE = "http://127.0.0.1:" + PORT + "/";
    /** The object store's endpoint host; it and each bucket's host <bucket>.OSS_HOST are named in stubs/backend/hosts. */
    public static final String OSS_HOST = "oss.backend.test";

    private static final Pattern SIGN_IN_TOKEN = Pattern.compile("local-([A-Za-z0-9]+)-(.+)");
    private static final long MINUTE = 60_000L;
    private static BackendServer instance;

    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private BackendState st;

    private interface Handler {
        JsonElement handle(Req r) throws Fail;
    }

    private static final class Route {
        final boolean auth;
        final Handler handler;

        Route(boolean auth, Handler handler) {
            this.auth = auth;
            this.handler = handler;
        }
    }

    private static final class Req {
        String method;
        final Map<String, String> p = new HashMap<>();
        JsonObject json;
        Account me;

        String opt(String key) {
            String v = p.get(key);
            return v == null || v.isEmpty() ? null : v;
        }

        String str(String key) throws Fail {
            String v = opt(key);
            if (v == null) {
                throw new Fail(1, "missing " + key);
            }
            return v;
        }

        long num(String key) throws Fail {
            try {
                return Long.parseLong(str(key).trim());
            } catch (NumberFormatException e) {
                throw new Fail(1, "bad " + key);
            }
        }
    }

    private static final class Fail extends Exception {
        final int code;
        final JsonElement data;

        Fail(int code, String message) {
            this(code, message, null);
        }

        Fail(int code, String message, JsonElement data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    /** Starts the server once per class loader; later calls return the running one. */
    public static synchronized BackendServer start() {
        if (instance == null) {
            try {
                instance = new BackendServer();
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in cannot listen on 127.0.0.1:" + PORT, e);
            }
        }
        return instance;
    }

    public static void main(String[] args) {
        start();
        System.out.println("backend stand-in listening on " + BASE);
    }

    /** A test's own call: sets the coin balance of account uid. */
    public static void setCoins(long uid, int coins) {
        BackendServer s = start();
        synchronized (s) {
            s.account(uid).deposit = coins;
        }
    }

    /** A test's own call: account uid holds VIP plan level for days from now. */
    public static void setVip(long uid, int level, int days) {
        BackendServer s = start();
        synchronized (s) {
            Account a = s.account(uid);
            a.level = level;
            a.vipBegin = System.currentTimeMillis();
            a.vipEndTime = a.vipBegin + days * 24 * 60 * MINUTE;
        }
    }

    /** A test's own call, standing for the operator's review: account uid becomes a verified broadcaster (auth 2). */
    public static void approveBroadcaster(long uid) {
        BackendServer s = start();
        synchronized (s) {
            s.account(uid).auth = 2;
        }
    }

    /** How many users have reported account uid (since its last ban), as the server holds it. */
    public static int reportCount(long uid) {
        BackendServer s = start();
        synchronized (s) {
            return s.account(uid).reportedBy.size();
        }
    }

    /** The coin balance of account uid, as the server holds it. */
    public static int getCoins(long uid) {
        BackendServer s = start();
        synchronized (s) {
            return s.account(uid).deposit;
        }
    }

    /** A test's own call, standing for the operator publishing a release: what api/version answers from now on. */
    public static void publishVersion(int version, String url) {
        BackendServer s = start();
        synchronized (s) {
            JsonObject v = s.st.seed.getAsJsonObject("version");
            v.addProperty("version", version);
            v.addProperty("url", url);
        }
    }

    /**
     * A test's own call, standing for a web payment provider (Codapay, UniPin) that reports order oid
     * paid: the order is marked paid and its coins are credited to the buyer.
     */
    public static void payOrder(int oid) {
        BackendServer s = start();
        synchronized (s) {
            Order o = s.st.orders.get(oid);
            JsonObject item = o == null ? null : s.st.find("commodities", "uid", o.item);
            if (item == null || !o.state.equals("created")) {
                throw new IllegalArgumentException("no unpaid coin order " + oid);
            }
            Account a = s.account(o.uid);
            a.deposit += item.get("coins").getAsInt() + item.get("bonus").getAsInt();
            a.totalInpour += o.price;
            o.state = "paid";
        }
    }

    /** Drops every change and starts again from the seed file. */
    public static void reset() {
        BackendServer s = start();
        synchronized (s) {
            s.st = new BackendState(BASE);
        }
    }

    private Account account(long uid) {
        Account a = st.accounts.get(uid);
        if (a == null) {
            throw new IllegalArgumentException("no account " + uid);
        }
        return a;
    }

    private BackendServer() throws IOException {
        st = new BackendState(BASE);
        registerRoutes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::serve);
        http.start();
    }

    private void api(String path, boolean auth, Handler h) {
        routes.put(path, new Route(auth, h));
    }

    private void registerRoutes() {
        api("api/account/register", false, this::register);
        api("api/account/login", false, this::login);
        api("api/account", true, this::accountInfo);
        api("api/user", true, this::userInfo);
        api("api/account/auth", true, this::submitAuth);
        api("api/account/charge", true, this::setCharge);
        api("api/account/fund", true, this::fund);
        api("api/broadcasters/hot", true, this::hot);
        api("api/broadcasters/recommend", true, this::recommend);
        api("api/users/recommend", true, this::recommendUsers);
        api("api/follow/followed", true, r -> followList(r, true));
        api("api/follow/followers", true, r -> followList(r, false));
        api("api/search", true, this::search);
        api("api/match", true, this::match);
        api("api/relation/like", true, this::like);
        api("api/relation/report", true, this::report);
        api("api/relation/block", true, this::block);
        api("api/media", true, this::media);
        api("api/media/cover", true, this::mediaCover);
        api("api/media/remove", true, this::mediaRemove);
        api("api/media/lock", true, this::mediaLock);
        api("api/media/unlocked", true, this::mediaUnlocked);
        api("api/media/pay", true, this::mediaPay);
        api("api/gifts", true, r -> one("gifts", st.array("gifts")));
        api("api/gift", true, this::gift);
        api("api/gift/send", true, this::sendGift);
        api("api/video/call", true, this::call);
        api("api/video/join", true, this::join);
        api("api/video/renew", true, this::renew);
        api("api/video/end", true, this::end);
        api("api/video/cancel", true, this::cancel);
        api("api/video/refuse", true, this::refuse);
        api("api/video/leave", true, this::leave);
        api("api/video/report", true, this::callReport);
        api("api/heartbeat", true, r -> null);
        api("api/behavior", true, this::behaviour);
        api("api/commodities", true, r -> one("commodities", st.array("commodities")));
        api("api/commodities/subscription", true, r -> one("commodities", st.array("subscriptions")));
        api("api/order/vip", true, this::vipOrder);
        api("api/order/create", true, this::createOrder);
        api("api/pay/google/notify", true, this::googlePurchase);
        api("api/pay/google/subscription/notify", true, this::googlePurchase);
        api("api/pay/codapay/verify", true, this::codapay);
        api("api/pay/unipin", true, this::unipin);
        api("api/invite/logs", true, this::inviteLogs);
        api("api/storage/apply", true, this::storageKey);
        api("api/config", false, r -> one("config", st.seed.get("config")));
        api("api/version", false, this::version);
        api("api/cities", false, r -> one("countries", st.array("countries")));
        api("api/robot/messages", true, this::robotMessages);
        api("api/rong/token", true, this::rongToken);
    }

    // ------------------------------------------------------------------------------------ HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("api/")) {
                Route route = routes.get(path);
                if (route == null) {
                    send(ex, 404, "application/json; charset=utf-8", envelope(404, "no such endpoint: " + path, null));
                    return;
                }
                Req r = parse(ex, body);
                String out;
                synchronized (this) {
                    out = dispatch(route, r, ex);
                }
                send(ex, 200, "application/json; charset=utf-8", out);
            } else if (path.startsWith("web/")) {
                Req r = parse(ex, body);
                String html;
                synchronized (this) {
                    html = webPage(path.substring(4), r);
                }
                if (html == null) {
                    send(ex, 404, "text/html; charset=utf-8", "<html><body>Not found</body></html>");
                } else {
                    send(ex, 200, "text/html; charset=utf-8", html);
                }
            } else if (path.equals("codapayments.com/airtime/complete")) {
                send(ex, 200, "text/html; charset=utf-8", html("Codapay", "<p>Payment finished.</p>"));
            } else if (path.startsWith("oss/")) {
                storeObject(ex, path, body);
            } else if (path.startsWith("media/") && path.endsWith(".png")) {
                sendBytes(ex, 200, "image/png", placeholder(path));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found");
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private String dispatch(Route route, Req r, HttpExchange ex) {
        try {
            expireUnansweredCalls();
            if (route.auth) {
                r.me = authenticate(ex.getRequestHeaders().getFirst("appkey"));
            }
            return envelope(0, "ok", route.handler.handle(r));
        } catch (Fail f) {
            return envelope(f.code, f.getMessage(), f.data);
        }
    }

    private String envelope(int result, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("message", message);
        if (data != null) {
            o.add("data", data);
        }
        return gson.toJson(o);
    }

    private Req parse(HttpExchange ex, byte[] body) {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            form(query, r.p);
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (text.startsWith("{") || type.contains("json")) {
            if (text.startsWith("{")) {
                try {
                    r.json = JsonParser.parseString(text).getAsJsonObject();
                } catch (RuntimeException e) {
                    return r;
                }
                for (Map.Entry<String, JsonElement> e : r.json.entrySet()) {
                    JsonElement v = e.getValue();
                    if (!v.isJsonNull()) {
                        r.p.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                    }
                }
            }
        } else if (!text.isEmpty()) {
            form(text, r.p);
        }
        return r;
    }

    private static void form(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        sendBytes(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    // ------------------------------------------------------------------------------ accounts

    private Account authenticate(String apikey) throws Fail {
        Account a = apikey == null ? null : st.byApikey.get(apikey);
        long now = System.currentTimeMillis();
        if (a == null || !apikey.equals(a.apikey) || a.apikeyExpire < now) {
            throw new Fail(2, "token expired, please sign in again");
        }
        checkBan(a, now);
        a.lastActiveAt = now;
        return a;
    }

    private void checkBan(Account a, long now) throws Fail {
        if (a.bannedUntil > now) {
            JsonObject d = new JsonObject();
            d.addProperty("reason", a.banReason);
            d.addProperty("durationInHours", (int) Math.ceil((a.bannedUntil - now) / 3600_000.0));
            throw new Fail(24, "account banned", d);
        }
    }

    private JsonElement register(Req r) throws Fail {
        Matcher m = signInToken(r.str("token"));
        String id = r.opt("id");
        if (id != null && !id.equals(m.group(2))) {
            throw new Fail(1, "sign-in token does not belong to account " + id);
        }
        return signIn(m.group(1) + "-" + m.group(2), r.opt("nickname"), r.opt("cover"), r.opt("birthday"));
    }

    private JsonElement login(Req r) throws Fail {
        Matcher m = signInToken(r.str("accessToken"));
        if (!m.group(1).equals(r.str("type"))) {
            throw new Fail(1, "sign-in token is not a " + r.opt("type") + " token");
        }
        return signIn(m.group(1) + "-" + m.group(2), null, null, null);
    }

    private static Matcher signInToken(String token) throws Fail {
        Matcher m = SIGN_IN_TOKEN.matcher(token);
        if (!m.matches()) {
            throw new Fail(1, "sign-in token not accepted");
        }
        return m;
    }

    private JsonElement signIn(String identity, String nickname, String cover, String birthday) throws Fail {
        long now = System.currentTimeMillis();
        Account a = st.byIdentity(identity);
        if (a == null) {
            JsonObject init = st.settings.getAsJsonObject("newAccount");
            a = new Account();
            a.uid = st.nextUid++;
            a.identity = identity;
            a.fresh = true;
            a.gender = 1;
            a.nickname = nickname != null ? nickname : "User" + a.uid;
            a.portrait = cover != null ? cover : "";
            a.birthday = birthday != null ? parseBirthday(birthday) : init.get("birthday").getAsString();
            a.deposit = init.get("deposit").getAsInt();
            a.country = init.get("country").getAsInt();
            a.province = init.get("province").getAsInt();
            a.city = init.get("city").getAsInt();
            a.registerTime = now;
            st.accounts.put(a.uid, a);
        }
        checkBan(a, now);
        if (a.apikey != null) {
            st.byApikey.remove(a.apikey);
        }
        a.apikey = UUID.randomUUID().toString().replace("-", "");
        a.apikeyExpire = now + st.settings.get("apikeyDays").getAsLong() * 24 * 60 * MINUTE;
        a.agoraToken = "agora-" + a.uid + "-" + Long.toHexString(now);
        a.lastActiveAt = now;
        st.byApikey.put(a.apikey, a);
        JsonObject d = new JsonObject();
        d.addProperty("appkey", a.apikey);
        d.addProperty("uid", a.uid);
        d.addProperty("token", a.agoraToken);
        d.addProperty("jpushAlias", "u" + a.uid);
        d.addProperty("newCreated", a.fresh);
        d.addProperty("expire", a.apikeyExpire);
        d.addProperty("freeGift", a.fresh && st.settings.get("freeGift").getAsBoolean());
        d.addProperty("freeGiftMsg", st.settings.get("freeGiftMsg").getAsString());
        return d;
    }

    private JsonElement accountInfo(Req r) throws Fail {
        if (!r.method.equals("POST")) {
            Account who = r.opt("uid") == null ? r.me : other(r.num("uid"));
            return profile(who, r.me, who == r.me);
        }
        Account a = r.me;
        boolean changed = false;
        if (r.p.containsKey("nickname")) {
            String name = r.p.get("nickname").trim();
            if (name.isEmpty() || name.length() > 30) {
                throw new Fail(1, "nickname must be 1 to 30 characters");
            }
            a.nickname = name;
            changed = true;
        }
        for (String key : new String[]{"intro", "domain", "guild"}) {
            if (r.p.containsKey(key)) {
                String v = r.p.get(key).trim();
                if (key.equals("intro")) a.intro = v;
                else if (key.equals("domain")) a.domain = v;
                else a.guild = v;
                changed = true;
            }
        }
        if (r.p.containsKey("phoneNumber")) {
            String phone = r.p.get("phoneNumber").trim();
            if (!phone.matches("\\+?[0-9]{6,20}")) {
                throw new Fail(1, "invalid phone number");
            }
            a.phone = phone;
            changed = true;
        }
        if (r.p.containsKey("gender")) {
            int g = (int) r.num("gender");
            if (g != 0 && g != 1) {
                throw new Fail(1, "gender must be 0 or 1");
            }
            a.gender = g;
            a.fresh = false;
            changed = true;
        }
        if (r.p.containsKey("birthday")) {
            a.birthday = parseBirthday(r.p.get("birthday"));
            changed = true;
        }
        if (r.p.containsKey("country")) {
            int c = (int) r.num("country");
            if (st.find("countries", "uid", String.valueOf(c)) == null) {
                throw new Fail(1, "unknown country");
            }
            a.country = c;
            changed = true;
        }
        if (r.p.containsKey("province") || r.p.containsKey("city")) {
            int province = (int) r.num("province");
            int city = (int) r.num("city");
            Integer country = countryOf(province, city);
            if (country == null) {
                throw new Fail(1, "unknown province or city");
            }
            a.country = country;
            a.province = province;
            a.city = city;
            changed = true;
        }
        if (r.p.containsKey("preferOnlineOption") || r.p.containsKey("preferOfflineOption")) {
            int on = (int) r.num("preferOnlineOption");
            int off = (int) r.num("preferOfflineOption");
            if (on < 0 || off > 23 || on >= off) {
                throw new Fail(1, "online hours must be 0 to 23, online before offline");
            }
            a.preferOnlineOption = on;
            a.preferOfflineOption = off;
            changed = true;
        }
        if (r.p.containsKey("portrait")) {
            a.pendingPortrait = r.str("portrait");
            throw new Fail(35, "your new portrait is under review");
        }
        if (!changed) {
            throw new Fail(1, "nothing to update");
        }
        return null;
    }

    private JsonElement userInfo(Req r) throws Fail {
        Account who = other(r.num("uid"));
        return profile(who, r.me, "1".equals(r.opt("locked")) || who == r.me);
    }

    private JsonElement submitAuth(Req r) throws Fail {
        Account a = r.me;
        if (a.auth == 2) {
            throw new Fail(1, "already verified");
        }
        if (a.phone == null) {
            throw new Fail(1, "submit your phone number first");
        }
        a.authCover = r.str("cover");
        a.authVideo = r.str("video");
        a.auth = 1;
        return gson.toJsonTree("under review");
    }

    private JsonElement setCharge(Req r) throws Fail {
        if (r.me.auth != 2) {
            throw new Fail(1, "only verified broadcasters set a call price");
        }
        long uid = r.num("uid");
        if (st.find("charges", "uid", String.valueOf(uid)) == null) {
            throw new Fail(1, "unknown price");
        }
        r.me.charge = (int) uid;
        return profile(r.me, r.me, true);
    }

    private JsonElement fund(Req r) {
        Account a = r.me;
        Map<String, Integer> byKind = new HashMap<>();
        TreeMap<String, Integer> byMonth = new TreeMap<>(Comparator.reverseOrder());
        SimpleDateFormat month = new SimpleDateFormat("yyyy-MM", Locale.US);
        for (BackendState.Income i : a.incomes) {
            byKind.merge(i.kind, i.amount, Integer::sum);
            byMonth.merge(month.format(new Date(i.at)), i.amount, Integer::sum);
        }
        JsonObject d = new JsonObject();
        d.addProperty("extractable", a.income);
        d.addProperty("settled", a.earned);
        d.addProperty("gift", byKind.getOrDefault("gift", 0));
        d.addProperty("video", byKind.getOrDefault("video", 0));
        d.addProperty("share", byKind.getOrDefault("share", 0));
        d.addProperty("order", byKind.getOrDefault("order", 0));
        JsonArray months = new JsonArray();
        byMonth.forEach((date, total) -> {
            JsonObject m = new JsonObject();
            m.addProperty("date", date);
            m.addProperty("total", total);
            months.add(m);
        });
        d.add("month", months);
        return d;
    }

    private Account other(long uid) throws Fail {
        Account a = st.accounts.get(uid);
        if (a == null) {
            throw new Fail(1, "no such user");
        }
        return a;
    }

    private Integer countryOf(int province, int city) {
        for (JsonElement c : st.array("countries")) {
            for (JsonElement p : c.getAsJsonObject().getAsJsonArray("provinces")) {
                if (p.getAsJsonObject().get("uid").getAsInt() != province) {
                    continue;
                }
                for (JsonElement ci : p.getAsJsonObject().getAsJsonArray("cities")) {
                    if (ci.getAsJsonObject().get("uid").getAsInt() == city) {
                        return c.getAsJsonObject().get("uid").getAsInt();
                    }
                }
            }
        }
        return null;
    }

    /** Accepts milliseconds, yyyy-MM-dd, or java.util.Date's toString (what JSONObject makes of a Date). */
    private static String parseBirthday(String text) throws Fail {
        String t = text.trim();
        if (t.matches("-?[0-9]{1,15}")) {
            return t;
        }
        for (String pattern : new String[]{"yyyy-MM-dd", "EEE MMM dd HH:mm:ss zzz yyyy"}) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
                f.setLenient(false);
                return String.valueOf(f.parse(t).getTime());
            } catch (ParseException ignored) {
                // try the next form
            }
        }
        throw new Fail(1, "invalid birthday");
    }

    // --------------------------------------------------------------------------- views of state

    private int chargeValue(Account a) {
        JsonObject c = st.find("charges", "uid", String.valueOf(a.charge));
        return c == null ? a.charge : Integer.parseInt(c.get("value").getAsString());
    }

    private Channel openChannel(long uid) {
        for (Channel c : st.channels.values()) {
            if (c.open() && c.has(uid)) {
                return c;
            }
        }
        return null;
    }

    private int stateOf(Account a) {
        if (openChannel(a.uid) != null) {
            return 2;
        }
        long window = st.settings.get("onlineMinutes").getAsLong() * MINUTE;
        return a.alwaysOnline || System.currentTimeMillis() - a.lastActiveAt < window ? 1 : 0;
    }

    private boolean vipValid(Account a) {
        return a.vipEndTime > System.currentTimeMillis();
    }

    private String coverOf(Account a) {
        for (Media m : st.media.values()) {
            if (m.owner == a.uid && m.selected) {
                return m.url;
            }
        }
        return a.portrait;
    }

    private JsonObject profile(Account a, Account viewer, boolean withLocked) {
        boolean self = viewer != null && viewer.uid == a.uid;
        long now = System.currentTimeMillis();
        JsonObject o = new JsonObject();
        o.addProperty("uid", String.valueOf(a.uid));
        o.addProperty("nickname", a.nickname);
        o.addProperty("portrait", a.portrait);
        o.addProperty("photo", coverOf(a));
        o.addProperty("gender", a.gender);
        o.addProperty("birthday", a.birthday);
        o.addProperty("intro", a.intro);
        o.addProperty("domain", a.domain);
        o.addProperty("country", a.country);
        o.addProperty("province", a.province);
        o.addProperty("city", a.city);
        o.addProperty("auth", a.auth);
        o.addProperty("charge", a.charge);
        o.add("charges", st.array("charges"));
        o.addProperty("preferOnlineOption", a.preferOnlineOption);
        o.addProperty("preferOfflineOption", a.preferOfflineOption);
        o.addProperty("state", stateOf(a));
        o.addProperty("lastActiveAt", a.alwaysOnline ? now : a.lastActiveAt);
        o.addProperty("registerTime", a.registerTime);
        o.addProperty("activated", true);
        o.addProperty("created", a.fresh);
        o.addProperty("likeCount", a.likes);
        int follows = viewer != null && viewer.following.contains(a.uid) ? 1 : 0;
        o.addProperty("like", follows);
        o.addProperty("followState", follows);
        o.addProperty("level", a.level);
        o.addProperty("isValid", vipValid(a) ? 1 : 0);
        o.addProperty("vipEndTime", a.vipEndTime);
        if (a.vipEndTime > 0) {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            o.addProperty("beginDate", day.format(new Date(a.vipBegin)));
            o.addProperty("effectiveDate", day.format(new Date(a.vipBegin)));
            // AccountActivity reads endDate as milliseconds (Long.parseLong).
            o.addProperty("endDate", String.valueOf(a.vipEndTime));
        }
        JsonArray photos = mediaList(a.uid, "photo", withLocked, viewer);
        JsonArray videos = mediaList(a.uid, "video", withLocked, viewer);
        o.add("photos", photos);
        o.add("videos", videos);
        o.addProperty("videoCount", videos.size());
        o.add("leaderboardArr", leaderboard(a));
        if (self) {
            o.addProperty("deposit", a.deposit);
            o.addProperty("income", a.income);
            o.addProperty("totalInpour", a.totalInpour);
        }
        return o;
    }

    private JsonArray leaderboard(Account a) {
        List<Map.Entry<Long, Integer>> senders = new ArrayList<>(a.giftsFrom.entrySet());
        senders.sort(Map.Entry.<Long, Integer>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()));
        JsonArray list = new JsonArray();
        for (int i = 0; i < senders.size() && i < 10; i++) {
            Account s = st.accounts.get(senders.get(i).getKey());
            JsonObject o = new JsonObject();
            o.addProperty("userId", s.uid);
            o.addProperty("nickname", s.nickname);
            o.addProperty("portrait", s.portrait);
            o.addProperty("ranking", i + 1);
            o.addProperty("total", senders.get(i).getValue());
            list.add(o);
        }
        return list;
    }

    private JsonObject mediaJson(Media m, Account viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", m.id);
        o.addProperty("userId", m.owner);
        o.addProperty("type", m.type);
        o.addProperty("url", m.url);
        o.addProperty("cover", m.cover);
        o.addProperty("title", m.title);
        o.addProperty("locked", m.locked);
        o.addProperty("diamonds", m.diamonds);
        o.addProperty("selected", m.selected);
        o.addProperty("pay", viewer != null && (viewer.uid == m.owner || viewer.unlocked.contains(m.id)));
        return o;
    }

    private JsonArray mediaList(long owner, String type, boolean withLocked, Account viewer) {
        JsonArray list = new JsonArray();
        for (Media m : st.media.values()) {
            if (m.owner == owner && (type.equals("all") || m.type.equals(type)) && (withLocked || !m.locked)) {
                list.add(mediaJson(m, viewer));
            }
        }
        return list;
    }

    private JsonObject user(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", a.uid);
        o.addProperty("nickname", a.nickname);
        o.addProperty("portrait", a.portrait);
        o.addProperty("balance", a.deposit);
        return o;
    }

    private static JsonObject one(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private boolean visible(Account a, Account viewer) {
        return a.uid != viewer.uid && !viewer.blocked.contains(a.uid) && !a.blocked.contains(viewer.uid);
    }

    // --------------------------------------------------------------------------------- lists

    private List<Account> broadcasters(Account viewer) {
        return st.accounts.values().stream().filter(a -> a.auth == 2 && visible(a, viewer)).collect(Collectors.toList());
    }

    private JsonArray page(List<Account> list, int begin, int count, Account viewer) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(begin, 0); i < list.size() && i < begin + count; i++) {
            out.add(profile(list.get(i), viewer, false));
        }
        return out;
    }

    private int begin(Req r) throws Fail {
        return r.opt("begin") == null ? 0 : (int) r.num("begin");
    }

    private int count(Req r, int fallback) throws Fail {
        return r.opt("count") == null ? fallback : Math.max(1, (int) r.num("count"));
    }

    private JsonElement hot(Req r) throws Fail {
        List<Account> list = broadcasters(r.me);
        list.sort(Comparator.comparingInt((Account a) -> a.earned).thenComparingInt(a -> a.likes).reversed());
        return one("broadcasters", page(list, begin(r), count(r, 20), r.me));
    }

    private JsonElement recommend(Req r) throws Fail {
        List<Account> list = broadcasters(r.me);
        list.sort(Comparator.comparingInt((Account a) -> stateOf(a) == 1 ? 0 : stateOf(a) == 2 ? 1 : 2)
                .thenComparing(Comparator.comparingInt((Account a) -> a.likes).reversed()));
        int begin = begin(r);
        int count = count(r, 18);
        JsonObject d = one("broadcasters", page(list, begin, count, r.me));
        d.add("banners", st.array("banners"));
        d.add("page", pageInfo(begin + count < list.size()));
        return d;
    }

    private JsonElement recommendUsers(Req r) throws Fail {
        List<Account> list = st.accounts.values().stream().filter(a -> a.auth != 2 && visible(a, r.me))
                .sorted(Comparator.comparingLong((Account a) -> a.alwaysOnline ? Long.MAX_VALUE : a.lastActiveAt).reversed())
                .collect(Collectors.toList());
        int count = r.opt("count") == null ? 10 : Math.max(1, (int) r.num("count"));
        int begin = (r.opt("page") == null ? 0 : (int) r.num("page")) * count;
        JsonArray users = new JsonArray();
        for (int i = begin; i < list.size() && i < begin + count; i++) {
            users.add(user(list.get(i)));
        }
        JsonObject d = one("users", users);
        d.add("banners", st.array("banners"));
        d.add("page", pageInfo(begin + count < list.size()));
        return d;
    }

    private static JsonObject pageInfo(boolean more) {
        JsonObject p = new JsonObject();
        p.addProperty("hasNext", more);
        p.addProperty("remain", more);
        return p;
    }

    private JsonElement followList(Req r, boolean followedByMe) throws Fail {
        List<Account> list = st.accounts.values().stream()
                .filter(a -> visible(a, r.me) && (followedByMe ? r.me.following.contains(a.uid) : a.following.contains(r.me.uid)))
                .collect(Collectors.toList());
        return page(list, begin(r), count(r, 20), r.me);
    }

    private JsonElement search(Req r) throws Fail {
        String text = r.str("text").trim().toLowerCase(Locale.ROOT);
        JsonArray out = new JsonArray();
        for (Account a : st.accounts.values()) {
            if (visible(a, r.me) && (String.valueOf(a.uid).equals(text) || a.nickname.toLowerCase(Locale.ROOT).contains(text))) {
                out.add(user(a));
            }
        }
        return out;
    }

    private JsonElement match(Req r) {
        List<Account> list = st.accounts.values().stream()
                .filter(a -> a.auth == 2 && visible(a, r.me) && stateOf(a) == 1)
                .sorted(Comparator.comparingLong(a -> a.uid)).collect(Collectors.toList());
        boolean repeat = !"false".equals(r.opt("repeat"));
        if (!repeat && list.size() > 1) {
            list.removeIf(a -> a.uid == r.me.lastMatched);
        }
        int max = st.settings.get("matchCount").getAsInt();
        if (list.size() > max) {
            list = list.subList(0, max);
        }
        JsonArray out = new JsonArray();
        int selected = list.isEmpty() ? -1 : r.me.matchTurn++ % list.size();
        for (int i = 0; i < list.size(); i++) {
            Account a = list.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("uid", a.uid);
            o.addProperty("nickname", a.nickname);
            o.addProperty("portrait", a.portrait);
            o.addProperty("charge", a.charge);
            o.addProperty("country", a.country);
            o.addProperty("province", a.province);
            o.addProperty("selected", i == selected);
            out.add(o);
        }
        if (selected >= 0) {
            r.me.lastMatched = list.get(selected).uid;
        }
        JsonObject d = one("broadcasters", out);
        d.add("charges", st.array("charges"));
        return d;
    }

    // ----------------------------------------------------------------------------- relations

    private JsonElement like(Req r) throws Fail {
        Account target = other(r.num("uid"));
        if (target == r.me) {
            throw new Fail(1, "you cannot follow yourself");
        }
        boolean follow = r.num("state") != 0;
        if (follow && r.me.following.add(target.uid)) {
            target.likes++;
        } else if (!follow && r.me.following.remove(target.uid)) {
            target.likes--;
        }
        JsonObject d = new JsonObject();
        d.addProperty("followState", follow ? 1 : 0);
        d.addProperty("likeCount", target.likes);
        return d;
    }

    private JsonElement report(Req r) throws Fail {
        Account target = other(r.num("uid"));
        if (target == r.me) {
            throw new Fail(1, "you cannot report yourself");
        }
        r.str("kind");
        target.reportedBy.add(r.me.uid);
        long now = System.currentTimeMillis();
        if (target.reportedBy.size() >= st.settings.get("banAfterReports").getAsInt() && target.bannedUntil <= now) {
            target.bannedUntil = now + st.settings.get("banHours").getAsLong() * 60 * MINUTE;
            target.banReason = st.settings.get("banReason").getAsString();
            target.reportedBy.clear();
        }
        return null;
    }

    private JsonElement block(Req r) throws Fail {
        Account target = other(r.num("uid"));
        if (target == r.me) {
            throw new Fail(1, "you cannot block yourself");
        }
        r.me.blocked.add(target.uid);
        if (r.me.following.remove(target.uid)) {
            target.likes--;
        }
        return null;
    }

    // --------------------------------------------------------------------------------- media

    private Media ownMedia(Req r, String key) throws Fail {
        Media m = st.media.get((int) r.num(key));
        if (m == null || m.owner != r.me.uid) {
            throw new Fail(1, "no such media of yours");
        }
        return m;
    }

    private JsonElement media(Req r) throws Fail {
        if (!r.method.equals("POST")) {
            Account owner = r.opt("uid") == null ? r.me : other(r.num("uid"));
            String type = r.opt("type") == null ? "all" : r.opt("type");
            return mediaList(owner.uid, type, "1".equals(r.opt("locked")) || owner == r.me, r.me);
        }
        String type = r.str("type");
        if (!type.equals("photo") && !type.equals("video")) {
            throw new Fail(1, "type must be photo or video");
        }
        String url = objectUrl(r.str("path"), r.me);
        String cover = r.opt("cover") == null ? (type.equals("photo") ? url : "") : objectUrl(r.opt("cover"), r.me);
        Media m = st.addMedia(r.me.uid, type, url, cover, false, st.settings.get("mediaUnlockDiamonds").getAsInt());
        m.title = r.opt("title") == null ? "" : r.opt("title");
        return mediaJson(m, r.me);
    }

    /** A path uploaded with the storage key handed to owner is in the bucket that key named. */
    private String objectUrl(String path, Account owner) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String bucket = owner.storageBucket != null ? owner.storageBucket
                : st.settings.getAsJsonObject("storage").get("publicBucket").getAsString();
        return "http://" + bucket + "." + OSS_HOST + ":" + PORT + "/oss/" + path.replaceAll("^/+", "");
    }

    private JsonElement mediaCover(Req r) throws Fail {
        Media m = ownMedia(r, "uid");
        for (Media x : st.media.values()) {
            if (x.owner == r.me.uid) {
                x.selected = x == m;
            }
        }
        return mediaJson(m, r.me);
    }

    private JsonElement mediaRemove(Req r) throws Fail {
        Media m = ownMedia(r, "uid");
        st.media.remove(m.id);
        for (Account a : st.accounts.values()) {
            a.unlocked.remove(m.id);
        }
        return null;
    }

    private JsonElement mediaLock(Req r) throws Fail {
        Media m = ownMedia(r, "mid");
        m.locked = !"0".equals(r.str("locked")) && !"false".equals(r.str("locked"));
        return mediaJson(m, r.me);
    }

    private JsonElement mediaUnlocked(Req r) throws Fail {
        Media m = st.media.get((int) r.num("mid"));
        if (m == null) {
            throw new Fail(1, "no such media");
        }
        if (m.locked && m.owner != r.me.uid && !r.me.unlocked.contains(m.id)) {
            throw new Fail(1, "locked", mediaJson(m, r.me));
        }
        return mediaJson(m, r.me);
    }

    private JsonElement mediaPay(Req r) throws Fail {
        Media m = st.media.get((int) r.num("mid"));
        if (m == null || m.owner != r.num("uid")) {
            throw new Fail(1, "no such media");
        }
        Account me = r.me;
        if (m.locked && m.owner != me.uid && !me.unlocked.contains(m.id)) {
            if (me.deposit < m.diamonds) {
                throw new Fail(8, "not enough coins");
            }
            me.deposit -= m.diamonds;
            earn(st.accounts.get(m.owner), "order", m.diamonds);
            me.unlocked.add(m.id);
        }
        JsonObject d = mediaJson(m, me);
        d.addProperty("deposit", me.deposit);
        return d;
    }

    private void earn(Account a, String kind, int amount) {
        a.income += amount;
        a.earned += amount;
        a.incomes.add(new BackendState.Income(System.currentTimeMillis(), kind, amount));
    }

    // --------------------------------------------------------------------------------- gifts

    private JsonObject giftById(long uid) throws Fail {
        JsonObject g = st.find("gifts", "uid", String.valueOf(uid));
        if (g == null) {
            throw new Fail(1, "no such gift");
        }
        return g;
    }

    private JsonElement gift(Req r) throws Fail {
        return giftById(r.num("uid"));
    }

    private JsonElement sendGift(Req r) throws Fail {
        JsonObject g = giftById(r.num("uid"));
        Account to = other(r.num("receiverId"));
        int quantity = r.opt("quantity") == null ? 1 : (int) r.num("quantity");
        if (to == r.me || quantity < 1) {
            throw new Fail(1, "gift not sent");
        }
        int cost = g.get("diamonds").getAsInt() * quantity;
        if (r.me.deposit < cost) {
            throw new Fail(8, "not enough coins");
        }
        r.me.deposit -= cost;
        earn(to, "gift", cost);
        to.giftsFrom.merge(r.me.uid, cost, Integer::sum);
        Channel c = openChannel(r.me.uid);
        if (c != null && c.has(to.uid) && c.state.equals("active")) {
            c.gift += cost;
        }
        JsonObject d = new JsonObject();
        d.addProperty("uid", g.get("uid").getAsInt());
        d.addProperty("quantity", quantity);
        d.addProperty("deposit", r.me.deposit);
        d.addProperty("time", System.currentTimeMillis());
        return d;
    }

    // --------------------------------------------------------------------------------- calls

    private Channel memberChannel(Req r) throws Fail {
        Channel c = st.channels.get((int) r.num("channel"));
        if (c == null || !c.has(r.me.uid)) {
            throw new Fail(1, "no such call");
        }
        return c;
    }

    private JsonElement call(Req r) throws Fail {
        Account me = r.me;
        Account peer = other(r.num("uid"));
        if (peer == me) {
            throw new Fail(1, "you cannot call yourself");
        }
        if (peer.blocked.contains(me.uid) || me.blocked.contains(peer.uid)) {
            throw new Fail(1, "this user cannot be called");
        }
        if (openChannel(peer.uid) != null) {
            throw new Fail(1, "busy");
        }
        Channel c = new Channel();
        c.id = st.nextChannel++;
        c.caller = me.uid;
        c.callee = peer.uid;
        if (peer.auth == 2 && me.auth != 2) {
            c.payer = me.uid;
            c.earner = peer.uid;
            c.price = chargeValue(peer);
        } else if (me.auth == 2 && peer.auth != 2) {
            c.payer = peer.uid;
            c.earner = me.uid;
            c.price = chargeValue(me);
        }
        if (c.payer == me.uid && me.deposit < c.price) {
            throw new Fail(8, "not enough coins");
        }
        Channel old = openChannel(me.uid);
        if (old != null) {
            close(old, "ended");
        }
        c.createdAt = System.currentTimeMillis();
        st.channels.put(c.id, c);
        return one("channel", gson.toJsonTree(String.valueOf(c.id)));
    }

    /** A call nobody answered within ringSeconds is missed, which frees both sides. */
    private void expireUnansweredCalls() {
        long limit = System.currentTimeMillis() - st.settings.get("ringSeconds").getAsLong() * 1000;
        for (Channel c : st.channels.values()) {
            if (c.state.equals("calling") && c.createdAt < limit) {
                close(c, "missed");
            }
        }
    }

    /** Charges the payer one minute; false when the payer's coins do not cover it. */
    private boolean chargeMinute(Channel c) {
        if (c.price > 0) {
            Account payer = st.accounts.get(c.payer);
            if (payer.deposit < c.price) {
                return false;
            }
            payer.deposit -= c.price;
            earn(st.accounts.get(c.earner), "video", c.price);
            c.video += c.price;
        }
        c.minutes++;
        return true;
    }

    private JsonElement join(Req r) throws Fail {
        Channel c = memberChannel(r);
        if (!c.open()) {
            throw new Fail(1, "the call has ended");
        }
        if (c.state.equals("calling")) {
            if (r.me.uid != c.callee) {
                throw new Fail(1, "the call has not been answered");
            }
            if (!chargeMinute(c)) {
                throw new Fail(8, "not enough coins");
            }
            c.state = "active";
        }
        return joinKey(c, r.me);
    }

    private JsonElement renew(Req r) throws Fail {
        Channel c = memberChannel(r);
        if (!c.state.equals("active")) {
            throw new Fail(1, "the call is not active");
        }
        int renews = c.renews.merge(r.me.uid, 1, Integer::sum);
        if (renews + 1 > c.minutes && !chargeMinute(c)) {
            c.renews.merge(r.me.uid, -1, Integer::sum);
            throw new Fail(8, "not enough coins");
        }
        return joinKey(c, r.me);
    }

    private JsonObject joinKey(Channel c, Account me) {
        Account peer = st.accounts.get(c.peerOf(me.uid));
        JsonObject d = new JsonObject();
        d.addProperty("key", "key-" + c.id + "-" + me.uid + "-" + (++c.keySerial));
        d.addProperty("deposit", me.deposit);
        d.addProperty("sustain", c.price > 0 && c.payer == me.uid ? me.deposit / c.price : -1);
        d.addProperty("peerSustain", c.price > 0 && c.payer == peer.uid ? peer.deposit / c.price : -1);
        d.addProperty("price", c.price);
        return d;
    }

    private void close(Channel c, String state) {
        c.state = state;
        c.endedAt = System.currentTimeMillis();
    }

    private JsonElement end(Req r) throws Fail {
        Channel c = memberChannel(r);
        if (c.open()) {
            close(c, "ended");
        }
        JsonObject d = new JsonObject();
        d.addProperty("video", c.video);
        d.addProperty("gift", c.gift);
        d.addProperty("minutes", c.minutes);
        return d;
    }

    private JsonElement cancel(Req r) throws Fail {
        Channel c = memberChannel(r);
        if (c.caller != r.me.uid || !c.state.equals("calling")) {
            throw new Fail(1, "the call cannot be cancelled");
        }
        close(c, "cancelled");
        return null;
    }

    private JsonElement refuse(Req r) throws Fail {
        Channel c = memberChannel(r);
        if (!c.open()) {
            throw new Fail(1, "the call has ended");
        }
        close(c, c.state.equals("calling") ? "refused" : "ended");
        return null;
    }

    private JsonElement leave(Req r) {
        JsonArray ended = new JsonArray();
        for (Channel c : st.channels.values()) {
            if (c.open() && c.has(r.me.uid)) {
                close(c, c.state.equals("calling") ? "cancelled" : "ended");
                ended.add(String.valueOf(c.id));
            }
        }
        return one("channels", ended);
    }

    private JsonElement callReport(Req r) throws Fail {
        if (r.json == null || !r.json.has("calls") || !r.json.get("calls").isJsonArray()) {
            throw new Fail(1, "no calls");
        }
        int accepted = 0;
        for (JsonElement e : r.json.getAsJsonArray("calls")) {
            JsonObject o = e.getAsJsonObject();
            Channel c = st.channels.get(o.get("channelId").getAsInt());
            if (c != null && c.has(r.me.uid)) {
                c.reportedDuration.put(r.me.uid, o.get("duration").getAsInt());
                accepted++;
            }
        }
        return one("accepted", gson.toJsonTree(accepted));
    }

    private JsonElement behaviour(Req r) throws Fail {
        r.me.behaviours.add(r.str("action"));
        return null;
    }

    // --------------------------------------------------------------------------------- money

    private Order newOrder(Account a, String kind, String item, int price) {
        Order o = new Order();
        o.oid = st.nextOrder++;
        o.uid = a.uid;
        o.kind = kind;
        o.item = item;
        o.price = price;
        o.createdAt = System.currentTimeMillis();
        st.orders.put(o.oid, o);
        return o;
    }

    private JsonObject orderJson(Order o) {
        JsonObject d = new JsonObject();
        d.addProperty("oid", o.oid);
        d.addProperty("uid", o.item);
        d.addProperty("kind", o.kind);
        d.addProperty("price", o.price);
        d.addProperty("payType", o.payType);
        d.addProperty("state", o.state);
        return d;
    }

    private JsonElement vipOrder(Req r) throws Fail {
        JsonObject plan = st.find("subscriptions", "cid", r.str("cid"));
        if (plan == null) {
            throw new Fail(1, "no such plan");
        }
        return orderJson(newOrder(r.me, "vip", r.str("cid"), plan.get("price").getAsInt()));
    }

    private JsonElement createOrder(Req r) throws Fail {
        JsonObject item = st.find("commodities", "uid", r.str("uid"));
        if (item == null) {
            throw new Fail(1, "no such commodity");
        }
        Order o = newOrder(r.me, "coins", r.str("uid"), item.get("price").getAsInt());
        o.payType = (int) r.num("payType");
        o.referee = r.opt("referee");
        return orderJson(o);
    }

    private Order ownOrder(Req r, String key) throws Fail {
        Order o;
        try {
            o = st.orders.get(Integer.parseInt(r.str(key).trim()));
        } catch (NumberFormatException e) {
            o = null;
        }
        if (o == null || o.uid != r.me.uid) {
            throw new Fail(1, "no such order");
        }
        return o;
    }

    /** Play's purchase notices: no Play key is held here, so no purchase signature verifies and none is credited. */
    private JsonElement googlePurchase(Req r) throws Fail {
        throw new Fail(1, "purchase signature not verified");
    }

    private JsonElement codapay(Req r) throws Fail {
        Order o = ownOrder(r, "TxnId");
        if (!o.state.equals("paid")) {
            throw new Fail(1, "transaction " + o.oid + " is not paid");
        }
        return one("deposit", gson.toJsonTree(r.me.deposit));
    }

    private JsonElement unipin(Req r) throws Fail {
        return orderJson(ownOrder(r, "orderId"));
    }

    /** One page of the invite log of the caller: the users they invited, newest first. */
    private JsonElement inviteLogs(Req r) throws Fail {
        int page = r.opt("page") == null ? 0 : (int) r.num("page");
        int count = r.opt("count") == null ? 20 : (int) r.num("count");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : st.array("invites")) {
            JsonObject i = e.getAsJsonObject();
            Account invitee = st.accounts.get(i.get("invitee").getAsLong());
            if (i.get("inviter").getAsLong() == r.me.uid && invitee != null) {
                JsonObject o = new JsonObject();
                o.addProperty("nickname", invitee.nickname);
                o.addProperty("portrait", invitee.portrait);
                o.addProperty("categoryId", i.get("categoryId").getAsInt());
                o.addProperty("value", i.get("value").getAsInt());
                o.addProperty("score", i.get("score").getAsInt());
                o.addProperty("createdAt", invitee.registerTime + i.get("afterDays").getAsLong() * 24 * 60 * MINUTE);
                mine.add(o);
            }
        }
        mine.sort(Comparator.comparingLong((JsonObject o) -> o.get("createdAt").getAsLong()).reversed());
        JsonArray logs = new JsonArray();
        mine.stream().skip((long) page * count).limit(count).forEach(logs::add);
        JsonObject paging = new JsonObject();
        paging.addProperty("hasNext", (long) (page + 1) * count < mine.size());
        paging.addProperty("remain", Math.max(0, mine.size() - (page + 1) * count));
        JsonObject d = new JsonObject();
        d.add("logs", logs);
        d.add("page", paging);
        return d;
    }

    private JsonElement storageKey(Req r) {
        JsonObject storage = st.settings.getAsJsonObject("storage");
        boolean priv = "true".equals(r.opt("private")) && !"true".equals(r.opt("public"));
        long expire = System.currentTimeMillis() + storage.get("minutes").getAsLong() * MINUTE;
        JsonObject d = new JsonObject();
        d.addProperty("key", "sts-" + r.me.uid);
        d.addProperty("secret", UUID.randomUUID().toString().replace("-", ""));
        d.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        d.addProperty("endpoint", "http://" + OSS_HOST + ":" + PORT + "/oss");
        r.me.storageBucket = storage.get(priv ? "privateBucket" : "publicBucket").getAsString();
        d.addProperty("bucket", r.me.storageBucket);
        d.addProperty("path", "u" + r.me.uid);
        d.addProperty("expire", String.valueOf(expire / 1000));
        return d;
    }

    // ------------------------------------------------------------------------------ misc data

    private JsonElement version(Req r) {
        JsonObject v = st.seed.getAsJsonObject("version");
        JsonObject summaries = v.getAsJsonObject("summary");
        String lang = r.opt("lang");
        JsonObject d = new JsonObject();
        d.addProperty("version", v.get("version").getAsInt());
        d.addProperty("summary", (lang != null && summaries.has(lang) ? summaries.get(lang) : summaries.get("en")).getAsString());
        d.addProperty("url", v.get("url").getAsString());
        return d;
    }

    private JsonElement robotMessages(Req r) throws Fail {
        long since = r.opt("since") == null ? 0 : r.num("since");
        long now = System.currentTimeMillis();
        JsonArray out = new JsonArray();
        for (JsonElement e : st.array("robotMessages")) {
            JsonObject m = e.getAsJsonObject();
            long at = r.me.registerTime + m.get("afterMinutes").getAsLong() * MINUTE;
            Account sender = st.accounts.get(m.get("senderId").getAsLong());
            if (at > since && at <= now && sender != null && visible(sender, r.me)) {
                JsonObject o = new JsonObject();
                o.addProperty("senderId", String.valueOf(sender.uid));
                o.addProperty("text", m.get("text").getAsString());
                o.addProperty("createdAt", String.valueOf(at));
                out.add(o);
            }
        }
        return out;
    }

    private JsonElement rongToken(Req r) {
        // the app reads a Rong user id as a five-character locale prefix and the uid (RongMessageHub)
        return one("token", gson.toJsonTree("rong-id-id" + r.me.uid));
    }

    // --------------------------------------------------------------------------------- pages

    private String webPage(String name, Req r) {
        switch (name) {
            case "privacy":
                return html("Privacy policy", "<p>We keep your profile, messages and call records only to run the service."
                        + " Language: " + esc(r.opt("lang")) + "</p>");
            case "about":
                return html("About us", "<p>Video chat, messages and gifts.</p><p>Version " + esc(r.opt("version")) + "</p>");
            case "version":
                JsonObject v = st.seed.getAsJsonObject("version");
                return html("What's new", "<p>Version " + v.get("version").getAsInt() + "</p><p>"
                        + esc(v.getAsJsonObject("summary").get("en").getAsString()) + "</p>");
            case "share":
                return html("Join me", "<p>Your friend invites you. Invitation code: <b>" + esc(r.opt("code")) + "</b></p>");
            case "paypal":
                StringBuilder list = new StringBuilder("<ul>");
                for (JsonElement e : st.array("commodities")) {
                    JsonObject c = e.getAsJsonObject();
                    list.append("<li>").append(c.get("coins").getAsInt()).append(" coins: $")
                            .append(c.get("price").getAsInt() / 100.0).append("</li>");
                }
                return html("PayPal top-up", list + "</ul><p>Send the order number to customer service after paying.</p>");
            case "feedback":
            case "talkee":
                String sent = "";
                if (r.method.equals("POST") && r.opt("text") != null) {
                    st.feedback.add(name + ": " + r.opt("text"));
                    sent = "<p id=\"sent\">Thank you, we received your message.</p>";
                }
                return html(name.equals("feedback") ? "Feedback" : "Contact us", sent
                        + "<form method=\"post\"><textarea name=\"text\"></textarea><button type=\"submit\">Send</button></form>");
            case "codapay":
                Order paying;
                try {
                    paying = st.orders.get(Integer.parseInt(String.valueOf(r.opt("orderId")).trim()));
                } catch (NumberFormatException e) {
                    paying = null;
                }
                if (paying == null) {
                    return html("Codapay", "<p>No such order.</p>");
                }
                String done = BASE + "codapayments.com/airtime/complete?TxnId=" + paying.oid;
                return html("Codapay", "<p>Order " + paying.oid + ", price " + esc(r.opt("price")) + "</p>"
                        + (paying.state.equals("paid") ? "<p><a id=\"done\" href=\"" + done + "\">Payment complete, continue</a></p>"
                        : "<p id=\"status\">Waiting for the airtime payment.</p><p><a href=\"" + done + "\">Check payment</a></p>"));
            case "unipin":
                return html("UniPin", "<p>Order " + esc(r.opt("orderId")) + ", price " + esc(r.opt("price")) + "</p><p id=\"status\">Checking...</p>"
                        + "<script>function onOrder(res){var o=JSON.parse(res);document.getElementById('status').innerText="
                        + "o.result==0?('Order state: '+o.data.state):o.message;}"
                        + "app.Ajax('post','api/pay/unipin','{\"orderId\":\"" + esc(r.opt("orderId")) + "\"}','onOrder');</script>");
            default:
                return null;
        }
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    // ------------------------------------------------------------------------- images, objects

    private void storeObject(HttpExchange ex, String path, byte[] body) throws IOException {
        String key = path.substring("oss/".length());
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
        if (host.contains("." + OSS_HOST)) {
            key = host.substring(0, host.indexOf("." + OSS_HOST)) + "/" + key;
        }
        byte[] stored;
        synchronized (this) {
            if (ex.getRequestMethod().equals("PUT") || ex.getRequestMethod().equals("POST")) {
                st.objects.put(key, body);
                stored = new byte[0];
            } else {
                stored = st.objects.get(key);
            }
        }
        if (stored == null) {
            send(ex, 404, "text/plain; charset=utf-8", "no such object");
        } else {
            sendBytes(ex, 200, "application/octet-stream", stored);
        }
    }

    /** A plain square in a colour taken from the file name, so each seeded picture looks different. */
    private static byte[] placeholder(String path) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xffff) / 65535f, 0.45f, 0.9f));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
