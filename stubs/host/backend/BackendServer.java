package backend;

/*
 * BackendServer stands in for the app's backend: the news JSON-over-HTTP API that the Android app
 * calls at MyApplication.getBaseUrl() + "v1/...". It keeps its data in memory, loaded from seed.json
 * (a string starting with "@/" in the seed is a URL on this server). It is used by the tests and by
 * the start command. JDK only: com.sun.net.httpserver plus a tiny JSON reader/writer (Json, below).
 *
 *   java stubs/host/backend/BackendServer.java [port] [seedPath]     (port 0 = any free port)
 *   BackendServer s = BackendServer.start(0, Path.of("stubs/host/backend/seed.json")); s.baseUrl(); s.stop();
 *
 * Binds 127.0.0.1 only. GET params come in the query string, POST params as an
 * application/x-www-form-urlencoded UTF-8 body (query params are merged in, so every path accepts
 * both methods). Every reply is {"status":200,"msg":"...","result":...}; a failure has another
 * status and a Vietnamese msg, with HTTP 200 (the app reads the JSON status), except an unknown
 * path (HTTP 404). Lists are newest first, 10 a page; "update_at" (the update_at of the last item
 * of the previous page) returns older items, otherwise "page" (from 1) pages.
 *
 * Paths (result shapes are the fields JsonParser reads):
 *   v1/home/main            [update_at]  {dataSlide[], data[{title,type,card_type,update_at,items[]}], update_at, tabhome[]}
 *                           6 sections a page; update_at = that of the last section (an int).
 *   v1/category             type | id    {data[category]}; with id: the category's children, else itself. type=live gives the
 *                           tivi channels and the live events (TabTvRadioFragment's TV page asks type=live, keeps live + tivi).
 *                           type=tivi (the app's channel list) also gives the live events that are on air (is_live);
 *                           type=news also gives the "home" pages (CategoryTabFragment shows them as HomeFragment tabs).
 *   v1/article/index        category_id | type, [update_at|page]     {data[news], update_at}
 *   v1/article/search       keyword, [category_id, content_type, update_at|page]  (accent/case-insensitive title match)
 *   v1/article/listsave     news_id=1,2,3                            {data[news]} in the order sent
 *   v1/article/pending      access_token, [update_at]                the user's articles awaiting review
 *   v1/article/view         id, [style=2, update_at]                 {data: news, relate[]}; style=2: {data[videos from id]}
 *   v1/article/like         article_id                               {like}
 *   v1/article/share        article_id | type=share_app&article_id=-1 {share}
 *   v1/article/schedule     channel_id (or group_id), [dateplay yyyy-MM-dd]  {live{src,livestream_type,image,youtube_url,items[{src,title}]}, schedule[]}
 *   v1/replay               id (from a schedule row's api_url)       {errCode:1, errMsg, url} (no status envelope)
 *   v1/comment              article_id                               {total_comment, data[comment with subdata (latest 3 replies, oldest first), is_more]}
 *   v1/comment/add          access_token, article_id, message, [parent_id]   the new comment
 *   v1/comment/getsub       id, [last_time]                          the root comment, subdata = 10 replies newer than last_time, oldest first
 *   v1/user/comment         access_token, [update_at]                [{comment_id, comment_message, ..., news_id, title, image, content_type}]
 *   v1/user/login           email (= phone or e-mail), password      200 user | 100 {expire, phone} | 204 unknown | 401 wrong password
 *   v1/oauth/social         social_id, access_token, [email, fullname] 200 user | 100 | 203 (unknown, has a name/e-mail: enter phone) | 204 (unknown, nothing)
 *   v1/oauth/register       phone, password, confirm_password, [type, social_id, email, fullname]
 *                           100 + OTP seconds; social (type facebook/google) with empty password: 200 + seconds
 *   v1/oauth/sendotp        phone         200 + seconds          v1/oauth/forget   phone   200 + seconds (reset)
 *   v1/oauth/verifyotp      phone, otp    200 user (is_password = a new password is required)
 *   v1/user/changePassword  access_token, password + confirm_password | fullname    200 user
 *   v1/oauth/auto           access_token  200 user | 401
 *   Extra paths (SplashActivity and the utility screens):
 *   v1/app/start            [version, location_id]   {info{parseAppInfo fields}, config{version,title,message,url,is_update}, weather{city,high,low,current,text,icon}}
 *   v1/utility/cars                  [{id, brand, name, logo, details[{code, type, name, version, price, price_text, seats, fuel, origin, image}]}]
 *   v1/utility/covid        [type=vn] {time, general{isToday,total1..4,today1..4,yesterday1..4,title1..4}, provinces[], chart{labels[], data[{name, values[]}]}}
 *   v1/utility/locations    [keyword] [{id, name, temperature, high, low, description, icon, icon_code}]
 *   img/...WxH...           a generated PNG of that size;  web/news/<id>, web/live/<id>, web/category/<id> and the seed's
 *                           web/... links: small HTML pages (any other web/... path: 404).
 * OTPs are printed to stdout ("OTP for <phone>: <code>") and readable with lastOtp(phone).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class BackendServer {
    public static final Path DEFAULT_SEED = Path.of("stubs/host/backend/seed.json");
    static final int PAGE = 10, HOME_PAGE = 6, REPLY_PAGE = 10, REPLY_PREVIEW = 3, RELATE = 6, OTP_SECONDS = 120;
    static final ZoneId ZONE = ZoneId.systemDefault();
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy"), STAMP = DateTimeFormatter.ofPattern("HH:mm dd/MM/yyyy"),
            ID_DAY = DateTimeFormatter.ofPattern("yyyyMMdd"), HHMM = DateTimeFormatter.ofPattern("HH:mm");

    static { System.setProperty("java.awt.headless", "true"); }

    /** A failure reply: status (not 200) and msg, sent as the envelope. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final transient Object result;
        Fail(int status, String msg) { this(status, msg, null); }
        Fail(int status, String msg, Object result) { super(msg); this.status = status; this.result = result; }
    }

    static final class Article {
        int id, cat, author, views, like, share;
        String type, title, sapo, body, image, stream;
        long time;
        boolean pending;
        List<Object> gallery, voice;
    }

    static final class Comment {
        int id, article, user, parent;
        String message;
        long time;
    }

    static final class User {
        int id, role;
        String phone, password, fullname, email, avatar, gender, address, birthday, socialId, deviceToken;
        boolean active, needPassword;
    }

    static final class Otp {
        String code, purpose, socialId, email, fullname;
        long expires;
    }

    /** One request: method, path without the leading slash, and the merged params. */
    static final class Req {
        final String method, path;
        final Map<String, String> p;
        Req(String method, String path, Map<String, String> p) { this.method = method; this.path = path; this.p = p; }
        String get(String k) { String v = p.get(k); return v == null ? null : v.trim(); }
        boolean has(String k) { return !blank(get(k)); }
        String need(String k, String msg) { if (!has(k)) throw new Fail(400, msg); return get(k); }
        long num(String k, long def) {
            if (!has(k)) return def;
            try { return Long.parseLong(get(k)); } catch (NumberFormatException e) { throw new Fail(400, "Tham số " + k + " không hợp lệ"); }
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private final long startSec = System.currentTimeMillis() / 1000;
    private final Map<String, Function<Req, Object>> routes = new HashMap<>();
    private final SecureRandom rnd = new SecureRandom();
    private Map<String, Object> seed;
    private final Map<Integer, Map<String, Object>> categories = new LinkedHashMap<>();
    private final Map<Integer, Article> articles = new LinkedHashMap<>();
    private final Map<Integer, Comment> comments = new LinkedHashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, Otp> otps = new HashMap<>();
    private int nextCommentId = 1, nextUserId = 1, appShares;
    private long lastCommentTime;
    private final Set<String> seedPages = new HashSet<>();

    // ------------------------------------------------------------------ life cycle

    public static BackendServer start(int port) { return start(port, DEFAULT_SEED); }

    public static BackendServer start(int port, Path seed) {
        try {
            return new BackendServer(port, seed);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private BackendServer(int port, Path seedPath) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        load(seedPath);
        registerRoutes();
        AtomicInteger n = new AtomicInteger();
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "backend-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public String baseUrl() { return base; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try { pool.awaitTermination(2, TimeUnit.SECONDS); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    /** The current (unused, unexpired) OTP of a phone, or null. */
    public synchronized String lastOtp(String phone) {
        Otp o = otps.get(normPhone(phone));
        return o == null || o.expires < System.currentTimeMillis() ? null : o.code;
    }

    /** The device_token the phone's user last logged in with, or null. */
    public synchronized String deviceToken(String phone) {
        for (User u : users.values()) if (normPhone(phone).equals(u.phone)) return u.deviceToken;
        return null;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer s = start(port, args.length > 1 ? Path.of(args[1]) : DEFAULT_SEED);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Backend listening at " + s.baseUrl());
    }

    // ------------------------------------------------------------------ seed

    @SuppressWarnings("unchecked")
    private void load(Path seedPath) throws IOException {
        seed = (Map<String, Object>) rebase(Json.parse(Files.readString(seedPath, StandardCharsets.UTF_8)));
        for (Object o : list(seed.get("categories"))) {
            Map<String, Object> c = (Map<String, Object>) o;
            categories.put(num(c, "id", 0), c);
        }
        Set<Long> used = new HashSet<>();
        for (Object o : list(seed.get("articles"))) {
            Map<String, Object> m = (Map<String, Object>) o;
            Article a = new Article();
            a.id = num(m, "id", 0);
            a.cat = num(m, "cat", 0);
            a.type = str(m, "type", "news");
            a.title = str(m, "title", "");
            a.sapo = str(m, "sapo", "");
            a.body = str(m, "body", null);
            a.image = str(m, "image", base + "img/a/" + a.id + "_320x320.jpg");
            a.stream = str(m, "stream", null);
            a.views = num(m, "views", 0);
            a.like = num(m, "like", 0);
            a.pending = Boolean.TRUE.equals(m.get("pending"));
            a.author = num(m, "author", 0);
            a.gallery = list(m.get("gallery"));
            a.voice = list(m.get("voice"));
            long t = startSec - 60L * num(m, "age", 0);
            while (!used.add(t)) t--;
            a.time = t;
            if (!categories.containsKey(a.cat)) throw new IllegalStateException("article " + a.id + ": unknown category " + a.cat);
            articles.put(a.id, a);
        }
        for (Object o : list(seed.get("users"))) {
            Map<String, Object> m = (Map<String, Object>) o;
            User u = new User();
            u.id = num(m, "id", 0);
            u.phone = str(m, "phone", null);
            u.password = str(m, "password", null);
            u.fullname = str(m, "fullname", "");
            u.email = str(m, "email", "");
            u.avatar = str(m, "avatar", base + "img/avatar/" + u.id + "_100x100.png");
            u.gender = str(m, "gender", "");
            u.address = str(m, "address", "");
            u.birthday = str(m, "birthday", "");
            u.socialId = str(m, "social_id", null);
            u.role = num(m, "role", 1);
            u.active = Boolean.TRUE.equals(m.get("active"));
            users.put(u.id, u);
            nextUserId = Math.max(nextUserId, u.id + 1);
        }
        Set<Long> usedC = new HashSet<>();
        for (Object o : list(seed.get("comments"))) {
            Map<String, Object> m = (Map<String, Object>) o;
            Comment c = new Comment();
            c.id = num(m, "id", 0);
            c.article = num(m, "article", 0);
            c.user = num(m, "user", 0);
            c.parent = num(m, "parent", 0);
            c.message = str(m, "message", "");
            long t = startSec - 60L * num(m, "age", 0);
            while (!usedC.add(t)) t--;
            c.time = t;
            comments.put(c.id, c);
            nextCommentId = Math.max(nextCommentId, c.id + 1);
            lastCommentTime = Math.max(lastCommentTime, t);
        }
    }

    /** Replaces the "@/" prefix of every string in the seed with the base URL, noting the seed's web/... pages. */
    @SuppressWarnings("unchecked")
    private Object rebase(Object v) {
        if (v instanceof String && ((String) v).startsWith("@/web/")) seedPages.add(((String) v).substring(2));
        if (v instanceof String && ((String) v).startsWith("@/")) return base + ((String) v).substring(2);
        if (v instanceof Map) ((Map<String, Object>) v).replaceAll((k, x) -> rebase(x));
        if (v instanceof List) ((List<Object>) v).replaceAll(this::rebase);
        return v;
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        int code = 200;
        Object status = "-";
        try {
            if (path.startsWith("img/")) {
                send(ex, 200, "image/png", image(path));
            } else if (path.startsWith("web/")) {
                String html;
                synchronized (this) { html = page(path); }
                code = html == null ? 404 : 200;
                send(ex, code, "text/html; charset=utf-8", (html == null ? "<h1>404</h1>" : html).getBytes(StandardCharsets.UTF_8));
            } else {
                Map<String, Object> reply;
                Function<Req, Object> route = routes.get(path);
                if (route == null) {
                    code = 404;
                    reply = env(404, "Không tìm thấy đường dẫn " + path, null);
                } else {
                    reply = call(route, method, path, ex);
                }
                status = reply.containsKey("status") ? reply.get("status") : reply.get("errCode");
                send(ex, code, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            try { send(ex, 500, "text/plain; charset=utf-8", ("error: " + e).getBytes(StandardCharsets.UTF_8)); } catch (IOException | RuntimeException ignored) { }
        } finally {
            ex.close();
            System.out.println("[backend] " + method + " " + ex.getRequestURI() + " -> " + code + " " + status);
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> call(Function<Req, Object> route, String method, String path, HttpExchange ex) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        try {
            parseForm(ex.getRequestURI().getRawQuery(), params);
            if ("POST".equals(method)) {
                try (InputStream in = ex.getRequestBody()) { parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), params); }
            }
            synchronized (this) { return (Map<String, Object>) route.apply(new Req(method, path, params)); }
        } catch (Fail f) {
            return env(f.status, f.getMessage(), f.result);
        } catch (IllegalArgumentException e) {
            return env(400, "Tham số không hợp lệ", null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return env(500, "Lỗi máy chủ: " + e, null);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static Map<String, Object> env(int status, String msg, Object result) { return obj("status", status, "msg", msg, "result", result); }

    static Map<String, Object> ok(String msg, Object result) { return env(200, msg, result); }

    static Map<String, Object> ok(Object result) { return env(200, "Thành công", result); }

    private void registerRoutes() {
        routes.put("v1/home/main", this::home);
        routes.put("v1/category", this::category);
        routes.put("v1/article/index", this::articleIndex);
        routes.put("v1/article/search", this::search);
        routes.put("v1/article/listsave", this::listSave);
        routes.put("v1/article/pending", this::pending);
        routes.put("v1/article/view", this::view);
        routes.put("v1/article/like", this::like);
        routes.put("v1/article/share", this::share);
        routes.put("v1/article/schedule", this::schedule);
        routes.put("v1/replay", this::replay);
        routes.put("v1/comment", this::commentList);
        routes.put("v1/comment/add", this::commentAdd);
        routes.put("v1/comment/getsub", this::commentSub);
        routes.put("v1/user/comment", this::userComments);
        routes.put("v1/user/login", this::login);
        routes.put("v1/oauth/social", this::social);
        routes.put("v1/oauth/register", this::register);
        routes.put("v1/oauth/forget", this::forget);
        routes.put("v1/oauth/sendotp", this::sendOtp);
        routes.put("v1/oauth/verifyotp", this::verifyOtp);
        routes.put("v1/user/changePassword", this::changePassword);
        routes.put("v1/oauth/auto", this::autoLogin);
        routes.put("v1/app/start", this::appStart);
        routes.put("v1/utility/cars", r -> ok(cars()));
        routes.put("v1/utility/covid", this::covid);
        routes.put("v1/utility/locations", this::locations);
    }

    // ------------------------------------------------------------------ news

    private long now() { return System.currentTimeMillis() / 1000; }

    private static final Comparator<Article> NEWEST = Comparator.comparingLong((Article a) -> a.time).reversed().thenComparing(a -> -a.id);

    private List<Article> visible(Predicate<Article> filter) {
        return articles.values().stream().filter(a -> !a.pending).filter(filter).sorted(NEWEST).collect(Collectors.toList());
    }

    /** One page of a newest-first list: older than update_at when given, else by page (from 1). */
    private static List<Article> page(List<Article> sorted, Req r) {
        long cursor = r.num("update_at", 0);
        if (cursor > 0) return sorted.stream().filter(a -> a.time < cursor).limit(PAGE).collect(Collectors.toList());
        long page = Math.max(1, r.num("page", 1));
        return sorted.stream().skip((page - 1) * PAGE).limit(PAGE).collect(Collectors.toList());
    }

    private Map<String, Object> newsPage(List<Article> items, Req r) {
        long last = items.isEmpty() ? r.num("update_at", 0) : items.get(items.size() - 1).time;
        return obj("data", items.stream().map(a -> news(a, false)).collect(Collectors.toList()), "update_at", last);
    }

    private Article article(Req r, String key) {
        String id = r.need(key, "Thiếu mã bài viết (" + key + ")");
        Article a = null;
        try { a = articles.get(Integer.parseInt(id)); } catch (NumberFormatException ignored) { }
        if (a == null) throw new Fail(404, "Bài viết không tồn tại");
        return a;
    }

    private String catType(int id) { Map<String, Object> c = categories.get(id); return c == null ? "" : str(c, "type", ""); }

    private boolean isMedia(Article a) { return a.type.equals("video") || a.type.equals("audio"); }

    private Map<String, Object> news(Article a, boolean full) {
        Map<String, Object> c = categories.get(a.cat);
        String web = base + "web/news/" + a.id, media = a.stream == null ? "" : a.stream;
        Map<String, Object> m = obj("id", a.id, "title", a.title, "sapo", a.sapo, "image", a.image,
                "type", a.type, "content_type", a.type, "card_type", a.type, "type_view", isMedia(a) ? a.type : "default",
                "icon_type", a.type.equals("news") ? "" : a.type,
                "category", obj("id", a.cat, "name", str(c, "name", ""), "parent_id", num(c, "parent_id", 0), "type", str(c, "type", "")),
                "category_id", a.cat, "category_type", str(c, "type", ""),
                "views", a.views, "like", a.like, "share", a.share, "comment", commentCount(a.id),
                "publishDate", STAMP.format(local(a.time)), "timeago", ago(a.time), "update_at", a.time,
                "url", isMedia(a) ? media : web, "link", isMedia(a) ? media : web, "share_url", web,
                "file", media, "youtube_url", "", "webview", "0");
        if (full) m.put("fulltext", fulltext(a));
        if (a.gallery != null) {
            List<Object> g = new ArrayList<>();
            int i = 0;
            for (Object o : a.gallery) {
                List<Object> e = list(o);
                String img = String.valueOf(e.get(1));
                g.add(obj("id", a.id + "_" + (++i), "name", e.get(0), "image", img, "image_thumb", img.replace("1280x720", "320x180")));
            }
            m.put("gallery", g);
        }
        if (a.voice != null) {
            List<Object> v = new ArrayList<>();
            for (Object o : a.voice) {
                List<Object> e = list(o);
                v.add(obj("voice", e.get(0), "location", e.get(1), "file_fullpath", e.get(2)));
            }
            m.put("voice", v);
        }
        return m;
    }

    private String fulltext(Article a) {
        StringBuilder b = new StringBuilder("<p><strong>").append(esc(a.sapo)).append("</strong></p>");
        b.append("<p><img src=\"").append(a.image.replace("320x320", "1280x720")).append("\"/></p>");
        b.append("<p>").append(esc(a.body != null ? a.body : "Theo phóng viên Báo Long An, " + a.title.toLowerCase(Locale.ROOT)
                + ". Thông tin chi tiết đang được tiếp tục cập nhật.")).append("</p>");
        if (a.gallery != null) for (Object o : a.gallery) {
            List<Object> e = list(o);
            b.append("<figure><img src=\"").append(e.get(1)).append("\"/><figcaption>").append(esc(String.valueOf(e.get(0)))).append("</figcaption></figure>");
        }
        return b.toString();
    }

    private Object home(Req r) {
        List<Object> sections = list(map(seed.get("home")).get("sections"));
        long cursor = r.num("update_at", 0);
        List<Object> data = new ArrayList<>();
        long last = cursor;
        for (int i = 0; i < sections.size() && data.size() < HOME_PAGE; i++) {
            long t = startSec - i;
            if (cursor > 0 && t >= cursor) continue;
            data.add(section(map(sections.get(i)), t));
            last = t;
        }
        List<Object> slide = new ArrayList<>();
        for (Object id : list(map(seed.get("home")).get("slide"))) {
            Article a = articles.get(((Number) id).intValue());
            if (a != null && !a.pending) slide.add(news(a, false));
        }
        List<Object> tabs = categories.values().stream().filter(c -> "news".equals(c.get("type"))).map(this::categoryJson).collect(Collectors.toList());
        return ok(obj("dataSlide", slide, "data", data, "update_at", last, "tabhome", tabs));
    }

    private Map<String, Object> section(Map<String, Object> s, long time) {
        String type = str(s, "type", "listview");
        int limit = num(s, "limit", 5);
        List<Object> items = new ArrayList<>();
        if (s.get("channels") != null) {
            for (Object id : list(s.get("channels"))) {
                Map<String, Object> c = categories.get(((Number) id).intValue());
                if (c != null) items.add(obj("group_id", num(c, "id", 0), "channel_id", num(c, "id", 0), "name", str(c, "name", ""), "image", categoryImage(c)));
            }
        } else if (s.get("items") != null) {
            for (Object o : list(s.get("items"))) {
                if (o instanceof Map) {
                    Map<String, Object> ad = new LinkedHashMap<>(map(o));
                    ad.putIfAbsent("type", "ads");
                    ad.putIfAbsent("content_type", "ads");
                    ad.putIfAbsent("card_type", "ads");
                    ad.putIfAbsent("link", ad.get("url"));
                    ad.putIfAbsent("sapo", "");
                    items.add(ad);
                } else {
                    Article a = articles.get(((Number) o).intValue());
                    if (a != null && !a.pending) items.add(news(a, false));
                }
            }
        } else {
            int cat = num(s, "category", 0);
            String content = str(s, "content", null);
            visible(a -> (cat == 0 || a.cat == cat) && (content == null || a.type.equals(content))).stream().limit(limit).forEach(a -> items.add(news(a, false)));
        }
        return obj("title", str(s, "title", ""), "type", type, "card_type", str(s, "card_type", "news"), "update_at", time, "items", items);
    }

    private String categoryImage(Map<String, Object> c) { return str(c, "image", base + "img/c/" + num(c, "id", 0) + "_200x200.png"); }

    private Map<String, Object> categoryJson(Map<String, Object> c) {
        int id = num(c, "id", 0);
        String type = str(c, "type", "news"), stream = str(c, "stream", "");
        boolean channel = type.equals("tivi") || type.equals("radio") || type.equals("live");
        List<Object> childs = categories.values().stream().filter(x -> num(x, "parent_id", 0) == id).map(this::categoryJson).collect(Collectors.toList());
        return obj("id", id, "style", num(c, "style", 1), "info", str(c, "info", ""), "type", type, "name", str(c, "name", ""),
                "image", categoryImage(c), "image2", base + "img/c/" + id + "_b_640x360.png",
                "url", channel ? str(c, "webpage", stream) : base + "web/category/" + id, "alias", str(c, "alias", ""),
                "channel", str(c, "channel", ""), "webview", type.equals("live") ? "1" : "0", "link", channel ? stream : "",
                "banner", base + "img/c/" + id + "_banner_720x200.png", "is_live", channel || Boolean.TRUE.equals(c.get("is_live")),
                "parent_id", num(c, "parent_id", 0), "childs", childs);
    }

    private Object category(Req r) {
        if (r.has("id")) {
            Map<String, Object> c = categories.get((int) r.num("id", 0));
            if (c == null) throw new Fail(404, "Chuyên mục không tồn tại");
            int id = num(c, "id", 0);
            List<Object> kids = categories.values().stream().filter(x -> num(x, "parent_id", 0) == id).map(this::categoryJson).collect(Collectors.toList());
            return ok(obj("data", kids.isEmpty() ? List.of(categoryJson(c)) : kids));
        }
        String type = r.get("type");
        List<Object> data = categories.values().stream().filter(c -> num(c, "parent_id", 0) == 0)
                .filter(c -> blank(type) || type.equals(c.get("type")) || type.equals("live") && "tivi".equals(c.get("type"))
                        || type.equals("tivi") && "live".equals(c.get("type")) && Boolean.TRUE.equals(c.get("is_live"))
                        || type.equals("news") && "home".equals(c.get("type")))
                .map(this::categoryJson).collect(Collectors.toList());
        return ok(obj("data", data));
    }

    private Object articleIndex(Req r) {
        int cat = (int) r.num("category_id", 0);
        String type = r.get("type");
        if (cat > 0 && !categories.containsKey(cat)) throw new Fail(404, "Chuyên mục không tồn tại");
        if (cat <= 0 && blank(type)) throw new Fail(400, "Thiếu chuyên mục (category_id)");
        return ok(newsPage(page(visible(a -> cat > 0 ? a.cat == cat : type.equals(catType(a.cat)) || type.equals(a.type)), r), r));
    }

    private Object search(Req r) {
        String kw = fold(r.need("keyword", "Vui lòng nhập từ khóa tìm kiếm"));
        int cat = (int) r.num("category_id", 0);
        String ct = r.get("content_type");
        boolean anyType = blank(ct) || ct.equals("all");
        return ok(newsPage(page(visible(a -> fold(a.title).contains(kw) && (cat < 1 || a.cat == cat)
                && (anyType || ct.equals(a.type) || ct.equals(catType(a.cat)))), r), r));
    }

    private Object listSave(Req r) {
        List<Object> data = new ArrayList<>();
        for (String s : r.need("news_id", "Thiếu danh sách bài viết (news_id)").split(",")) {
            try {
                Article a = articles.get(Integer.parseInt(s.trim()));
                if (a != null && !a.pending) data.add(news(a, false));
            } catch (NumberFormatException ignored) { }
        }
        return ok(obj("data", data));
    }

    private Object pending(Req r) {
        User u = auth(r);
        List<Article> mine = articles.values().stream().filter(a -> a.pending && a.author == u.id).sorted(NEWEST).collect(Collectors.toList());
        return ok(newsPage(page(mine, r), r));
    }

    private Object view(Req r) {
        Article a = article(r, "id");
        if ("2".equals(r.get("style"))) {
            long cursor = r.num("update_at", 0);
            List<Article> seq = visible(x -> x.type.equals(a.type) && (x == a || x.time < a.time));
            if (!seq.contains(a)) seq.add(0, a);
            List<Article> items = seq.stream().filter(x -> cursor <= 0 || x.time < cursor).limit(PAGE).collect(Collectors.toList());
            return ok(newsPage(items, r));
        }
        a.views++;
        List<Object> relate = visible(x -> x.cat == a.cat && x != a).stream().limit(RELATE).map(x -> news(x, false)).collect(Collectors.toList());
        return ok(obj("data", news(a, true), "relate", relate));
    }

    private Object like(Req r) {
        Article a = article(r, "article_id");
        a.like++;
        return ok("Đã thích bài viết", obj("id", a.id, "like", a.like));
    }

    private Object share(Req r) {
        if ("share_app".equals(r.get("type")) || "-1".equals(r.get("article_id"))) return ok("Đã chia sẻ ứng dụng", obj("share", ++appShares));
        Article a = article(r, "article_id");
        a.share++;
        return ok("Đã chia sẻ bài viết", obj("id", a.id, "share", a.share));
    }

    // ------------------------------------------------------------------ channels and schedules

    private record Slot(String id, LocalDateTime start, LocalDateTime end, String program, String description) { }

    private Map<String, Object> channel(int id) {
        Map<String, Object> c = categories.get(id);
        String t = c == null ? "" : str(c, "type", "");
        return t.equals("tivi") || t.equals("radio") || t.equals("live") ? c : null;
    }

    /** The day's programmes of a channel, from its daily template ("weekend" on Saturday and Sunday when present). */
    private List<Slot> slots(Map<String, Object> c, LocalDate day) {
        boolean weekend = day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY;
        List<Object> tpl = list(weekend && c.get("weekend") != null ? c.get("weekend") : c.get("schedule"));
        List<Slot> out = new ArrayList<>();
        if (tpl == null || tpl.isEmpty()) return out;
        if (!"00:00".equals(list(tpl.get(0)).get(0))) {
            // The night before the first programme is filled with replays, so some row is always on air.
            tpl = new ArrayList<>(tpl);
            tpl.add(0, List.of("00:00", "Phát lại chương trình", "Các chương trình đặc sắc trong ngày"));
        }
        for (int i = 0; i < tpl.size(); i++) {
            List<Object> row = list(tpl.get(i));
            LocalTime t = LocalTime.parse(String.valueOf(row.get(0)));
            LocalDateTime end = i + 1 < tpl.size() ? day.atTime(LocalTime.parse(String.valueOf(list(tpl.get(i + 1)).get(0)))) : day.plusDays(1).atStartOfDay();
            String id = num(c, "id", 0) + "-" + ID_DAY.format(day) + "-" + t.format(DateTimeFormatter.ofPattern("HHmm"));
            out.add(new Slot(id, day.atTime(t), end, String.valueOf(row.get(1)), String.valueOf(row.get(2))));
        }
        return out;
    }

    private Object schedule(Req r) {
        long id = r.num("channel_id", 0);
        if (id <= 0) id = r.num("group_id", 0);
        if (id <= 0) throw new Fail(400, "Thiếu kênh (channel_id)");
        Map<String, Object> c = channel((int) id);
        if (c == null) throw new Fail(404, "Kênh không tồn tại");
        LocalDate day;
        try {
            day = r.has("dateplay") ? LocalDate.parse(r.get("dateplay")) : LocalDate.now(ZONE);
        } catch (DateTimeParseException e) {
            throw new Fail(400, "Ngày phát không hợp lệ (yyyy-MM-dd)");
        }
        String stream = str(c, "stream", ""), now = "";
        LocalDateTime t = LocalDateTime.now(ZONE);
        List<Object> rows = new ArrayList<>();
        for (Slot s : slots(c, day)) {
            boolean past = !s.end.isAfter(t), live = !s.start.isAfter(t) && s.end.isAfter(t);
            if (live) now = s.program;
            rows.add(obj("item_id", s.id, "sync", past ? 1 : 0, "code", str(c, "channel", "") + "-" + s.start.format(DateTimeFormatter.ofPattern("HHmm")),
                    "frame", s.start.format(HHMM), "program", s.program, "description", s.description, "live", live, "playback", past,
                    "api_url", past ? base + "v1/replay?id=" + s.id : "", "live_url", live ? stream : ""));
        }
        Map<String, Object> live = obj("id", num(c, "id", 0), "name", str(c, "name", ""), "title", now, "src", stream,
                "livestream_type", Boolean.TRUE.equals(c.get("audio")) || "radio".equals(c.get("type")) ? "audio" : "video",
                "image", categoryImage(c), "youtube_url", "",
                "items", List.of(obj("src", stream, "title", "Tự động"), obj("src", stream.replace("index.m3u8", "sd.m3u8"), "title", "SD")));
        return ok(obj("live", live, "schedule", rows, "dateplay", day.toString()));
    }

    /** Replay link of a past programme; this reply uses the errCode envelope ApiHelper.requestUrl reads. */
    private Object replay(Req r) {
        String id = r.get("id");
        Matcher m = Pattern.compile("(\\d+)-(\\d{8})-(\\d{4})").matcher(id == null ? "" : id);
        if (!m.matches()) return obj("errCode", 0, "errMsg", "Thiếu hoặc sai mã chương trình", "url", "");
        Map<String, Object> c = channel(Integer.parseInt(m.group(1)));
        if (c == null) return obj("errCode", 0, "errMsg", "Kênh không tồn tại", "url", "");
        LocalDate day = LocalDate.parse(m.group(2), ID_DAY);
        for (Slot s : slots(c, day)) {
            if (!s.id.equals(id)) continue;
            if (s.end.isAfter(LocalDateTime.now(ZONE))) return obj("errCode", 0, "errMsg", "Chương trình chưa có bản ghi", "url", "");
            return obj("errCode", 1, "errMsg", "", "url", base + "media/replay/" + id + ".m3u8", "program", s.program);
        }
        return obj("errCode", 0, "errMsg", "Không tìm thấy chương trình", "url", "");
    }

    // ------------------------------------------------------------------ comments

    private int commentCount(int article) { return (int) comments.values().stream().filter(c -> c.article == article).count(); }

    private List<Comment> replies(int parent) {
        return comments.values().stream().filter(c -> c.parent == parent).sorted(Comparator.comparingLong((Comment c) -> c.time).reversed())
                .collect(Collectors.toList());
    }

    private Map<String, Object> commentJson(Comment c) {
        User u = users.get(c.user);
        return obj("id", c.id, "message", c.message, "created_at", String.valueOf(c.time), "timeago", ago(c.time),
                "user", obj("id", c.user, "fullname", u == null ? "Ẩn danh" : u.fullname, "avatar", u == null ? "" : u.avatar),
                "article_id", c.article, "parent_id", c.parent);
    }

    /** A top-level comment with its latest replies (oldest first) in subdata and is_more. */
    private Map<String, Object> threadJson(Comment c) {
        List<Comment> all = replies(c.id);
        List<Object> shown = new ArrayList<>();
        for (int i = Math.min(REPLY_PREVIEW, all.size()) - 1; i >= 0; i--) shown.add(commentJson(all.get(i)));
        Map<String, Object> m = commentJson(c);
        m.put("subdata", shown);
        m.put("is_more", all.size() > REPLY_PREVIEW);
        m.put("total_reply", all.size());
        return m;
    }

    private Object commentList(Req r) {
        Article a = article(r, "article_id");
        List<Object> data = comments.values().stream().filter(c -> c.article == a.id && c.parent == 0)
                .sorted(Comparator.comparingLong((Comment c) -> c.time).reversed()).map(this::threadJson).collect(Collectors.toList());
        return ok(obj("total_comment", commentCount(a.id), "data", data));
    }

    private Object commentAdd(Req r) {
        User u = auth(r);
        Article a = article(r, "article_id");
        String msg = r.need("message", "Vui lòng nhập nội dung bình luận");
        if (msg.length() > 2000) throw new Fail(400, "Bình luận quá dài");
        int parent = 0;
        if (r.has("parent_id") && !"0".equals(r.get("parent_id"))) {
            Comment p = comments.get((int) r.num("parent_id", 0));
            if (p == null || p.article != a.id) throw new Fail(404, "Bình luận gốc không tồn tại");
            parent = p.parent != 0 ? p.parent : p.id;
        }
        Comment c = new Comment();
        c.id = nextCommentId++;
        c.article = a.id;
        c.user = u.id;
        c.parent = parent;
        c.message = msg;
        c.time = lastCommentTime = Math.max(now(), lastCommentTime + 1);
        comments.put(c.id, c);
        return ok("Gửi bình luận thành công", parent == 0 ? threadJson(c) : commentJson(c));
    }

    private Object commentSub(Req r) {
        if (!r.has("id")) throw new Fail(400, "Thiếu mã bình luận (id)");
        Comment c = comments.get((int) r.num("id", 0));
        if (c == null) throw new Fail(404, "Bình luận không tồn tại");
        Comment root = c.parent != 0 ? comments.get(c.parent) : c;
        long after = r.num("last_time", 0);
        List<Comment> newer = replies(root.id).stream().filter(x -> x.time > after).sorted(Comparator.comparingLong((Comment x) -> x.time))
                .collect(Collectors.toList());
        Map<String, Object> m = commentJson(root);
        m.put("subdata", newer.stream().limit(REPLY_PAGE).map(this::commentJson).collect(Collectors.toList()));
        m.put("is_more", newer.size() > REPLY_PAGE);
        m.put("total_reply", replies(root.id).size());
        return ok(m);
    }

    private Object userComments(Req r) {
        User u = auth(r);
        long cursor = r.num("update_at", 0);
        List<Object> out = new ArrayList<>();
        comments.values().stream().filter(c -> c.user == u.id && (cursor <= 0 || c.time < cursor))
                .sorted(Comparator.comparingLong((Comment c) -> c.time).reversed()).limit(PAGE).forEach(c -> {
                    Article a = articles.get(c.article);
                    out.add(obj("comment_id", c.id, "comment_message", c.message, "comment_timeago", ago(c.time), "avatar", u.avatar,
                            "fullname", u.fullname, "comment_update_at", String.valueOf(c.time), "news_id", String.valueOf(a.id), "title", a.title,
                            "timeago", ago(a.time), "image", a.image, "content_type", a.type, "card_type", a.type, "parent_id", c.parent));
                });
        return ok(out);
    }

    // ------------------------------------------------------------------ accounts

    private static String normPhone(String s) {
        if (s == null) return "";
        String p = s.replaceAll("[\\s.\\-]", "");
        return p.startsWith("+84") ? "0" + p.substring(3) : p.startsWith("84") && p.length() == 11 ? "0" + p.substring(2) : p;
    }

    private String phone(Req r) {
        String p = normPhone(r.need("phone", "Vui lòng nhập số điện thoại"));
        if (!p.matches("0\\d{9,10}")) throw new Fail(400, "Số điện thoại không hợp lệ");
        return p;
    }

    private User byPhone(String phone) { return users.values().stream().filter(u -> phone.equals(u.phone)).findFirst().orElse(null); }

    private User auth(Req r) {
        String token = r.get("access_token");
        if (blank(token)) throw new Fail(401, "Vui lòng đăng nhập");
        User u = users.get(tokens.getOrDefault(token, -1));
        if (u == null || !u.active) throw new Fail(401, "Phiên đăng nhập không hợp lệ hoặc đã hết hạn");
        return u;
    }

    private Map<String, Object> userJson(User u, String token) {
        return obj("id", u.id, "email", u.email, "avatar", u.avatar, "phone", u.phone, "fullname", u.fullname, "username", u.phone,
                "gender", u.gender, "address", u.address, "birthday", u.birthday, "social_id", u.socialId == null ? "" : u.socialId,
                "access_token", token, "fb_token", "", "affiliate_id", "", "is_password", u.needPassword, "role", u.role);
    }

    private Map<String, Object> loggedIn(User u, String msg, Req r) {
        byte[] b = new byte[20];
        rnd.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) token.append(String.format("%02x", x));
        tokens.put(token.toString(), u.id);
        if (r.has("device_token")) u.deviceToken = r.get("device_token");
        return ok(msg, userJson(u, token.toString()));
    }

    /** Issues a new OTP for the phone, prints it, and returns its lifetime in seconds. */
    private int issueOtp(String phone, String purpose, Otp carry) {
        Otp o = carry != null ? carry : new Otp();
        o.code = String.format("%06d", rnd.nextInt(1_000_000));
        o.purpose = purpose;
        o.expires = System.currentTimeMillis() + OTP_SECONDS * 1000L;
        otps.put(phone, o);
        System.out.println("OTP for " + phone + ": " + o.code);
        return OTP_SECONDS;
    }

    private int otpSecondsLeft(String phone) {
        Otp o = otps.get(phone);
        long left = o == null ? 0 : (o.expires - System.currentTimeMillis()) / 1000;
        return left > 5 ? (int) left : issueOtp(phone, o == null ? "register" : o.purpose, o);
    }

    private Object login(Req r) {
        String id = r.need("email", "Vui lòng nhập số điện thoại"), pw = r.need("password", "Vui lòng nhập mật khẩu");
        User u = byPhone(normPhone(id));
        if (u == null) u = users.values().stream().filter(x -> !blank(x.email) && x.email.equalsIgnoreCase(id)).findFirst().orElse(null);
        if (u == null) throw new Fail(204, "Tài khoản chưa được đăng ký");
        if (u.password == null || !u.password.equals(pw)) throw new Fail(401, "Sai mật khẩu");
        if (!u.active) return env(100, "Tài khoản chưa được kích hoạt, vui lòng nhập mã OTP", obj("expire", otpSecondsLeft(u.phone), "phone", u.phone));
        return loggedIn(u, "Đăng nhập thành công", r);
    }

    private Object social(Req r) {
        String sid = r.need("social_id", "Thiếu mã tài khoản mạng xã hội (social_id)");
        r.need("access_token", "Thiếu mã truy cập mạng xã hội (access_token)");
        User u = users.values().stream().filter(x -> sid.equals(x.socialId)).findFirst().orElse(null);
        if (u == null && (r.has("fullname") || r.has("email"))) throw new Fail(203, "Vui lòng nhập số điện thoại để liên kết tài khoản");
        if (u == null) throw new Fail(204, "Tài khoản chưa được đăng ký");
        if (!u.active) return env(100, "Tài khoản chưa được kích hoạt, vui lòng nhập mã OTP", obj("expire", otpSecondsLeft(u.phone), "phone", u.phone));
        return loggedIn(u, "Đăng nhập thành công", r);
    }

    private Object register(Req r) {
        String phone = phone(r), type = r.has("type") ? r.get("type") : "form", pw = r.get("password");
        boolean socialOnly = (type.equals("facebook") || type.equals("google")) && blank(pw);
        User u = byPhone(phone);
        if (socialOnly) {
            String sid = r.need("social_id", "Thiếu mã tài khoản mạng xã hội (social_id)");
            User other = users.values().stream().filter(x -> sid.equals(x.socialId) && x != byPhone(phone)).findFirst().orElse(null);
            if (other != null && other.active) throw new Fail(409, "Tài khoản mạng xã hội đã được liên kết với số điện thoại khác");
            if (u == null) {
                u = newUser(phone, null, r);
                u.needPassword = true;
            }
            Otp carry = new Otp();
            carry.socialId = sid;
            carry.email = r.get("email");
            carry.fullname = r.get("fullname");
            return ok("Mã OTP đã được gửi tới " + phone, issueOtp(phone, "social", carry));
        }
        if (blank(pw) || pw.length() < 6) throw new Fail(400, "Mật khẩu phải có ít nhất 6 ký tự");
        if (!pw.equals(r.get("confirm_password"))) throw new Fail(400, "Mật khẩu xác nhận không khớp");
        if (u != null && u.active) throw new Fail(409, "Số điện thoại đã được đăng ký");
        if (u == null) u = newUser(phone, pw, r);
        u.password = pw;
        u.needPassword = false;
        if (r.has("fullname")) u.fullname = r.get("fullname");
        Otp carry = new Otp();
        carry.socialId = r.get("social_id");
        return env(100, "Mã OTP đã được gửi tới " + phone, issueOtp(phone, "register", carry));
    }

    private User newUser(String phone, String pw, Req r) {
        User u = new User();
        u.id = nextUserId++;
        u.phone = phone;
        u.password = pw;
        u.fullname = r.has("fullname") ? r.get("fullname") : "Bạn đọc " + phone.substring(phone.length() - 4);
        u.email = r.has("email") ? r.get("email") : "";
        u.avatar = base + "img/avatar/" + u.id + "_100x100.png";
        u.gender = u.address = u.birthday = "";
        u.role = 1;
        users.put(u.id, u);
        return u;
    }

    private Object forget(Req r) {
        String phone = phone(r);
        if (byPhone(phone) == null) throw new Fail(204, "Số điện thoại chưa được đăng ký");
        return ok("Mã OTP đã được gửi tới " + phone, issueOtp(phone, "reset", null));
    }

    private Object sendOtp(Req r) {
        String phone = phone(r);
        User u = byPhone(phone);
        if (u == null) throw new Fail(204, "Số điện thoại chưa được đăng ký");
        Otp old = otps.get(phone);
        return ok("Mã OTP mới đã được gửi tới " + phone, issueOtp(phone, old != null ? old.purpose : u.active ? "login" : "register", old));
    }

    private Object verifyOtp(Req r) {
        String phone = phone(r), code = r.need("otp", "Vui lòng nhập mã OTP");
        User u = byPhone(phone);
        if (u == null) throw new Fail(204, "Số điện thoại chưa được đăng ký");
        Otp o = otps.get(phone);
        if (o == null) throw new Fail(400, "Chưa có mã OTP, vui lòng gửi lại mã");
        if (o.expires < System.currentTimeMillis()) throw new Fail(410, "Mã OTP đã hết hạn, vui lòng gửi lại mã");
        if (!o.code.equals(code)) throw new Fail(400, "Mã OTP không đúng");
        otps.remove(phone);
        u.active = true;
        if (!blank(o.socialId)) {
            u.socialId = o.socialId;
            if (blank(u.email) && !blank(o.email)) u.email = o.email;
            if (!blank(o.fullname) && (blank(u.fullname) || u.fullname.startsWith("Bạn đọc "))) u.fullname = o.fullname;
        }
        if ("reset".equals(o.purpose) || u.password == null) u.needPassword = true;
        return loggedIn(u, "Xác thực thành công", r);
    }

    private Object changePassword(Req r) {
        User u = auth(r);
        String pw = r.get("password");
        if (!blank(pw)) {
            if (pw.length() < 6) throw new Fail(400, "Mật khẩu phải có ít nhất 6 ký tự");
            if (!pw.equals(r.get("confirm_password"))) throw new Fail(400, "Mật khẩu xác nhận không khớp");
            u.password = pw;
            u.needPassword = false;
            return ok("Đổi mật khẩu thành công", userJson(u, r.get("access_token")));
        }
        if (r.has("fullname")) {
            u.fullname = r.get("fullname");
            return ok("Cập nhật thông tin thành công", userJson(u, r.get("access_token")));
        }
        throw new Fail(400, "Vui lòng nhập mật khẩu mới hoặc họ tên");
    }

    private Object autoLogin(Req r) {
        User u = auth(r);
        return ok("Đăng nhập thành công", userJson(u, r.get("access_token")));
    }

    // ------------------------------------------------------------------ app start and utilities

    private Object appStart(Req r) {
        Map<String, Object> app = map(seed.get("app"));
        Map<String, Object> config = new LinkedHashMap<>(map(app.get("config")));
        int latest = num(config, "version", 1);
        config.put("is_update", r.has("version") && r.num("version", 0) < latest);
        int loc = (int) r.num("location_id", num(app, "weather_location", 1));
        Map<String, Object> l = locationList(null).stream().filter(x -> num(x, "id", 0) == loc).findFirst()
                .orElseThrow(() -> new Fail(404, "Địa điểm không tồn tại"));
        Map<String, Object> weather = obj("city", l.get("name"), "high", l.get("high") + "°C", "low", l.get("low") + "°C",
                "current", l.get("temperature") + "°C", "text", l.get("description"), "icon", l.get("icon"));
        return ok(obj("info", app.get("info"), "config", config, "weather", weather));
    }

    private List<Map<String, Object>> locationList(String keyword) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : list(seed.get("locations"))) {
            List<Object> e = list(o);
            String name = String.valueOf(e.get(1));
            if (!blank(keyword) && !fold(name).contains(fold(keyword))) continue;
            out.add(obj("id", e.get(0), "name", name, "temperature", e.get(2), "high", e.get(3), "low", e.get(4), "description", e.get(5),
                    "icon", base + "img/weather/" + e.get(6) + "_64x64.png", "icon_code", e.get(6)));
        }
        return out;
    }

    private Object locations(Req r) { return ok(locationList(r.get("keyword"))); }

    private List<Object> cars() {
        List<Object> out = new ArrayList<>();
        for (Object o : list(seed.get("cars"))) {
            Map<String, Object> b = map(o);
            List<Object> details = new ArrayList<>();
            for (Object d : list(b.get("models"))) {
                List<Object> e = list(d);
                details.add(obj("code", e.get(0), "type", e.get(1), "name", e.get(2), "version", e.get(3), "price", e.get(4),
                        "price_text", money(Long.parseLong(String.valueOf(e.get(4)))) + " đ", "seats", e.get(5), "fuel", e.get(6), "origin", e.get(7),
                        "image", base + "img/car/" + e.get(0) + "_640x360.png"));
            }
            out.add(obj("id", b.get("id"), "brand", b.get("brand"), "name", b.get("brand"),
                    "logo", base + "img/car/logo_" + String.valueOf(b.get("brand")).toLowerCase(Locale.ROOT) + "_128x128.png", "details", details));
        }
        return out;
    }

    private Object covid(Req r) {
        if (r.has("type") && !"vn".equals(r.get("type"))) throw new Fail(404, "Chỉ có số liệu Việt Nam (type=vn)");
        Map<String, Object> cv = map(seed.get("covid"));
        long cases = 0, recovered = 0, deaths = 0;
        List<Object> provinces = new ArrayList<>();
        for (Object o : list(cv.get("provinces"))) {
            List<Object> e = list(o);
            long c = ((Number) e.get(1)).longValue(), rec = ((Number) e.get(2)).longValue(), d = ((Number) e.get(3)).longValue();
            cases += c;
            recovered += rec;
            deaths += d;
            provinces.add(obj("name", e.get(0), "cases", c, "treating", c - rec - d, "recovered", rec, "deaths", d));
        }
        provinces.sort(Comparator.comparingLong(p -> -((Number) map(p).get("cases")).longValue()));
        List<Object> dc = list(cv.get("daily_cases")), dr = list(cv.get("daily_recovered")), dd = list(cv.get("daily_deaths"));
        LocalDateTime now = LocalDateTime.now(ZONE);
        boolean isToday = now.getHour() >= 18;
        LocalDate last = isToday ? now.toLocalDate() : now.toLocalDate().minusDays(1);
        List<Object> labels = new ArrayList<>();
        for (int i = dc.size() - 1; i >= 0; i--) labels.add(DATE.format(last.minusDays(i)));
        int n = dc.size();
        long tc = lng(dc.get(n - 1)), tr = lng(dr.get(n - 1)), td = lng(dd.get(n - 1));
        Map<String, Object> general = obj("isToday", isToday,
                "title1", "Số ca nhiễm", "total1", money(cases), "today1", money(tc), "yesterday1", money(lng(dc.get(n - 2))),
                "title2", "Đang điều trị", "total2", money(cases - recovered - deaths), "today2", money(tc - tr - td), "yesterday2", money(lng(dc.get(n - 2)) - lng(dr.get(n - 2)) - lng(dd.get(n - 2))),
                "title3", "Khỏi bệnh", "total3", money(recovered), "today3", money(tr), "yesterday3", money(lng(dr.get(n - 2))),
                "title4", "Tử vong", "total4", money(deaths), "today4", money(td), "yesterday4", money(lng(dd.get(n - 2))));
        Map<String, Object> chart = obj("labels", labels, "data", List.of(obj("name", "Ca nhiễm", "values", dc),
                obj("name", "Khỏi bệnh", "values", dr), obj("name", "Tử vong", "values", dd)));
        return ok(obj("time", "18:00 " + DATE.format(last), "general", general, "provinces", provinces, "chart", chart));
    }

    // ------------------------------------------------------------------ images and pages

    /** A PNG placeholder whose size is the last "WxH" in the path (default 320x180), its colour derived from the path. */
    private static byte[] image(String path) throws IOException {
        int w = 320, h = 180;
        Matcher m = Pattern.compile("(\\d{2,4})x(\\d{2,4})").matcher(path);
        while (m.find()) { w = Integer.parseInt(m.group(1)); h = Integer.parseInt(m.group(2)); }
        w = Math.max(8, Math.min(w, 1280));
        h = Math.max(8, Math.min(h, 1280));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        float hue = (path.hashCode() & 0xffff) / 65535f;
        g.setColor(Color.getHSBColor(hue, 0.45f, 0.75f));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.getHSBColor(hue, 0.35f, 0.92f));
        g.fillRect(0, h * 2 / 3, w, h / 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private String page(String path) {
        String[] p = path.split("/");
        String title, body;
        if (p.length == 3 && p[1].equals("news") && p[2].matches("\\d+") && articles.containsKey(Integer.parseInt(p[2]))) {
            Article a = articles.get(Integer.parseInt(p[2]));
            title = a.title;
            body = fulltext(a);
        } else if (p.length == 3 && p[1].equals("live") && p[2].matches("\\d+") && channel(Integer.parseInt(p[2])) != null) {
            Map<String, Object> c = channel(Integer.parseInt(p[2]));
            title = "Trực tiếp: " + str(c, "name", "");
            body = "<p>" + esc(str(c, "info", "")) + "</p><p>Luồng phát: " + esc(str(c, "stream", "")) + "</p>";
        } else if (seedPages.contains(path) || p.length == 3 && p[1].equals("category") && p[2].matches("\\d+") && categories.containsKey(Integer.parseInt(p[2]))) {
            title = "Long An Online";
            body = "<p>Trang " + esc(String.join("/", p)) + " (máy chủ thử nghiệm).</p>";
        } else {
            return null;
        }
        return "<!doctype html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    // ------------------------------------------------------------------ small helpers

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) { return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>(); }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) { return o instanceof List ? (List<Object>) o : null; }

    static String str(Map<String, Object> m, String k, String def) { Object v = m == null ? null : m.get(k); return v == null ? def : String.valueOf(v); }

    static int num(Map<String, Object> m, String k, int def) { Object v = m == null ? null : m.get(k); return v instanceof Number ? ((Number) v).intValue() : def; }

    static long lng(Object o) { return ((Number) o).longValue(); }

    static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    /** Lower case without Vietnamese accents, for searching. */
    static String fold(String s) {
        String n = Normalizer.normalize(s.toLowerCase(Locale.ROOT).replace('đ', 'd'), Normalizer.Form.NFD);
        return n.replaceAll("\\p{M}+", "");
    }

    static String money(long v) { return String.format(Locale.GERMANY, "%,d", v); }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    private static LocalDateTime local(long sec) { return LocalDateTime.ofInstant(Instant.ofEpochSecond(sec), ZONE); }

    private String ago(long t) {
        long d = now() - t;
        if (d < 60) return "Vừa xong";
        if (d < 3600) return d / 60 + " phút trước";
        if (d < 86400) return d / 3600 + " giờ trước";
        if (d < 7 * 86400) return d / 86400 + " ngày trước";
        return DATE.format(local(t));
    }

    // ------------------------------------------------------------------ JSON

    /** A minimal JSON reader (objects → LinkedHashMap, arrays → ArrayList, numbers → Long or Double) and writer. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) { this.s = s; }

        static Object parse(String text) {
            Json p = new Json(text);
            Object v = p.value();
            p.ws();
            if (p.i != text.length()) throw p.error("unexpected text");
            return v;
        }

        private IllegalArgumentException error(String what) { return new IllegalArgumentException("JSON: " + what + " at " + i); }

        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        private Object value() {
            ws();
            if (i >= s.length()) throw error("unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') { i++; return m; }
                while (true) {
                    ws();
                    if (s.charAt(i) != '"') throw error("expected a key");
                    String k = string();
                    ws();
                    if (s.charAt(i++) != ':') throw error("expected ':'");
                    m.put(k, value());
                    ws();
                    char d = s.charAt(i++);
                    if (d == '}') return m;
                    if (d != ',') throw error("expected ',' or '}'");
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') { i++; return l; }
                while (true) {
                    l.add(value());
                    ws();
                    char d = s.charAt(i++);
                    if (d == ']') return l;
                    if (d != ',') throw error("expected ',' or ']'");
                }
            }
            if (c == '"') return string();
            for (String lit : new String[]{"true", "false", "null"}) {
                if (s.startsWith(lit, i)) {
                    i += lit.length();
                    return lit.equals("null") ? null : Boolean.valueOf(lit);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw error("unexpected '" + c + "'");
            return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
        }

        private String string() {
            StringBuilder b = new StringBuilder();
            i++;
            while (true) {
                if (i >= s.length()) throw error("unterminated string");
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(e);
                }
            }
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(b, v);
            return b.toString();
        }

        private static void write(StringBuilder b, Object v) {
            if (v == null) {
                b.append("null");
            } else if (v instanceof String) {
                quote(b, (String) v);
            } else if (v instanceof Double || v instanceof Float) {
                double d = ((Number) v).doubleValue();
                if (Double.isNaN(d) || Double.isInfinite(d)) b.append("null");
                else if (d == Math.rint(d) && Math.abs(d) < 1e15) b.append((long) d);
                else b.append(d);
            } else if (v instanceof Number || v instanceof Boolean) {
                b.append(v);
            } else if (v instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) b.append(',');
                    first = false;
                    quote(b, String.valueOf(e.getKey()));
                    b.append(':');
                    write(b, e.getValue());
                }
                b.append('}');
            } else if (v instanceof Collection) {
                b.append('[');
                boolean first = true;
                for (Object o : (Collection<?>) v) {
                    if (!first) b.append(',');
                    first = false;
                    write(b, o);
                }
                b.append(']');
            } else {
                quote(b, String.valueOf(v));
            }
        }

        private static void quote(StringBuilder b, String s) {
            b.append('"');
            for (int k = 0; k < s.length(); k++) {
                char c = s.charAt(k);
                switch (c) {
                    case '"': b.append("\\\""); break;
                    case '\\': b.append("\\\\"); break;
                    case '\n': b.append("\\n"); break;
                    case '\r': b.append("\\r"); break;
                    case '\t': b.append("\\t"); break;
                    default:
                        if (c < 0x20 || c == '\u2028' || c == '\u2029') b.append(String.format("\\u%04x", (int) c));
                        else b.append(c);
                }
            }
            b.append('"');
        }
    }
}
