// Stands in for the repair-service backend, which cannot be had: a small working replacement,
// written from the app's callers (see ../shared/SERVER.md), with its state in memory, seeded from
// stubs/server/seed.json. Only loopback is bound. The pay paths are a billing stand-in: nothing is
// ever paid.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

/**
 * The repair-service backend replacement. {@link #start()} serves it on the loopback port of the
 * System property product_url; {@link #reset()} puts the state back to the seed.
 */
public final class BackendServer {
    private static final int PAGE_SIZE = 10;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Object LOCK = new Object();
    private static final Random RANDOM = new Random();

    private static HttpServer server;
    private static String baseUrl;
    private static JsonObject state;
    private static final Map<String, byte[]> files = new HashMap<>();
    private static final Map<String, Map<String, String>> positions = new HashMap<>();
    private static final Map<String, String> captchas = new HashMap<>();
    private static long uploads;

    private BackendServer() {
    }

    /** Starts the server once per JVM; later calls (from any class loader) return quietly. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        baseUrl = System.getProperty("product_url", "http://127.0.0.1:8089").replaceAll("/+$", "");
        int port = URI.create(baseUrl).getPort();
        String marker = "backend.server.running." + port;
        if (System.getProperty(marker) != null) {
            return; // another class loader of this JVM serves it
        }
        reload();
        final HttpServer[] made = new HttpServer[1];
        final IOException[] failed = new IOException[1];
        // Threads inherit daemon status from their creator: starting from a daemon thread keeps the
        // server's dispatcher from holding the JVM open after the tests.
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port < 0 ? 80 : port), 50);
                    s.createContext("/", BackendServer::handle);
                    s.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "backend-stub");
                        t.setDaemon(true);
                        return t;
                    }));
                    s.start();
                    made[0] = s;
                } catch (IOException e) {
                    failed[0] = e;
                }
            }
        }, "backend-stub-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failed[0] instanceof BindException) {
            System.err.println("backend stub: port " + port + " is already bound; using the server there");
            return;
        }
        if (failed[0] != null) {
            throw new IllegalStateException("backend stub could not start on " + baseUrl, failed[0]);
        }
        server = made[0];
        System.setProperty(marker, "1");
    }

    /** Puts the state back to the seed (on the running server, whichever class loader runs it). */
    public static synchronized void reset() {
        start();
        if (server != null) {
            reload();
        } else {
            remote("/_stub/reset", "");
        }
    }

    /** The fields of the user's last /api/user/positioning.html request (plus server_time), or null. */
    public static Map<String, String> lastPosition(String userId) {
        start();
        if (server == null) {
            JsonObject o = JsonParser.parseString(remote("/_stub/position", "user_id=" + enc(userId))).getAsJsonObject();
            if (o.get("result") == null || !o.get("result").isJsonObject()) {
                return null;
            }
            Map<String, String> m = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("result").entrySet()) {
                m.put(e.getKey(), e.getValue().getAsString());
            }
            return m;
        }
        synchronized (LOCK) {
            Map<String, String> p = positions.get(userId);
            return p == null ? null : new LinkedHashMap<>(p);
        }
    }

    /** The last code that /api/user/captcha.html gave for that number, or null. */
    public static String lastCaptcha(String telphone) {
        start();
        if (server == null) {
            JsonElement r = JsonParser.parseString(remote("/_stub/captcha", "telphone=" + enc(telphone)))
                    .getAsJsonObject().get("result");
            return r == null || r.isJsonNull() ? null : r.getAsString();
        }
        synchronized (LOCK) {
            return captchas.get(telphone);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("backend stub serving " + baseUrl + " (seed " + seedFile() + ")");
        while (true) {
            Thread.sleep(Long.MAX_VALUE);
        }
    }

    // ---------------------------------------------------------------- seed and state

    private static File seedFile() {
        String p = System.getProperty("backend.seed");
        if (p != null && !p.isEmpty()) {
            return new File(p);
        }
        List<File> roots = new ArrayList<>();
        roots.add(new File(System.getProperty("user.dir")).getAbsoluteFile());
        try {
            roots.add(new File(BackendServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception ignored) {
            // no code source: the working directory has to do
        }
        for (File root : roots) {
            for (File d = root; d != null; d = d.getParentFile()) {
                File f = new File(d, "stubs/server/seed.json");
                if (f.isFile()) {
                    return f;
                }
            }
        }
        return new File("stubs/server/seed.json");
    }

    private static void reload() {
        try {
            String text = new String(Files.readAllBytes(seedFile().toPath()), StandardCharsets.UTF_8);
            synchronized (LOCK) {
                state = JsonParser.parseString(text).getAsJsonObject();
                files.clear();
                for (Map.Entry<String, JsonElement> e : state.getAsJsonObject("files").entrySet()) {
                    files.put(e.getKey(), Base64.getDecoder().decode(e.getValue().getAsString()));
                }
                positions.clear();
                captchas.clear();
            }
        } catch (IOException e) {
            throw new IllegalStateException("backend stub: cannot read the seed " + seedFile().getAbsolutePath(), e);
        }
    }

    private static String remote(String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            try (InputStream in = c.getInputStream()) {
                return new String(Multipart.readAll(in), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException("backend stub at " + baseUrl + " did not answer " + path, e);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                byte[] data;
                synchronized (LOCK) {
                    data = files.get(path.substring("/files/".length()));
                }
                send(ex, data == null ? 404 : 200, contentType(path), data == null ? "no such file".getBytes() : data);
                return;
            }
            if (path.startsWith("/pay/")) {
                String text = "Billing stand-in of the backend replacement: this payment link is never paid.\n"
                        + ex.getRequestURI().getRawQuery() + "\n";
                send(ex, 200, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> p = new HashMap<>();
            Map<String, Multipart.Upload> f = new HashMap<>();
            Multipart.parseForm(ex.getRequestURI().getRawQuery(), p);
            Multipart.parse(ex.getRequestHeaders().getFirst("Content-Type"), Multipart.readAll(ex.getRequestBody()), p, f);
            JsonObject answer;
            synchronized (LOCK) {
                answer = route(path, p, f);
            }
            int status = answer == null ? 404 : 200;
            if (answer == null) {
                answer = fail("404", "no such path: " + path);
            }
            send(ex, status, "application/json;charset=UTF-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json;charset=UTF-8",
                    GSON.toJson(fail("500", "server error: " + e)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return n.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
    }

    private static JsonObject route(String path, Map<String, String> p, Map<String, Multipart.Upload> f) {
        switch (path) {
            case "/api/user/login.html": return login(p);
            case "/api/user/modifypassword.html": return modifyPassword(p);
            case "/api/user/captcha.html": return captcha(p);
            case "/api/user/modifybinding.html": return modifyBinding(p);
            case "/api/user/modify.html": return rename(p);
            case "/api/user/portrait.html": return portrait(p, f);
            case "/api/user/positioning.html": return positioning(p);
            case "/api/user/getqr.html": return qr(p);
            case "/api/user/version.html": return version(p);
            case "/api/list/lists.html": return lists(p);
            case "/api/list/details.html": return details(p);
            case "/api/list/status.html": return status(p);
            case "/api/list/remark.html": return remark(p);
            case "/api/list/message.html": return message(p);
            case "/api/list/deadline.html": return deadline(p);
            case "/api/list/billing.html": return billing(p);
            case "/api/list/upload.html": return upload(p, f);
            case "/api/offer/service.html": return offer("services", p);
            case "/api/offer/accessories.html": return offer("parts", p);
            case "/api/pay/wxpay_qr.html": return payQr("wxpay", p);
            case "/api/pay/alipay_qr.html": return payQr("alipay", p);
            case "/api/pay/wxpay_app.html": return wxApp(p);
            case "/api/pay/alipay_app.html": return aliApp(p);
            case "/_stub/reset": return resetHere();
            case "/_stub/position": return ok("", positions.containsKey(p.get("user_id"))
                    ? GSON.toJsonTree(positions.get(p.get("user_id"))) : null);
            case "/_stub/captcha": return ok("", captchas.get(p.get("telphone")));
            default: return null;
        }
    }

    private static JsonObject resetHere() {
        reload();
        return ok("reset to the seed", "");
    }

    // ---------------------------------------------------------------- answers and lookups

    private static JsonObject ok(String msg, Object result) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "200");
        o.addProperty("msg", msg);
        if (result instanceof JsonElement) {
            o.add("result", (JsonElement) result);
        } else if (result == null) {
            o.add("result", null);
        } else {
            o.addProperty("result", result.toString());
        }
        return o;
    }

    private static JsonObject fail(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean blank(String v) {
        return v == null || v.trim().isEmpty();
    }

    private static JsonObject find(String table, String key, String value) {
        if (value == null) {
            return null;
        }
        for (JsonElement e : state.getAsJsonArray(table)) {
            if (value.equals(s(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String url(String fileName) {
        return blank(fileName) ? "" : baseUrl + "/files/" + fileName;
    }

    private static String enc(String v) {
        try {
            return URLEncoder.encode(v == null ? "" : v, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String v) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(v.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user as LoginModel.result (UserInfoModel) reads it. */
    private static JsonObject userOut(JsonObject u) {
        JsonObject company = find("companies", "id", s(u, "company_id"));
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "telphone", "name", "company_id", "work_time", "positioning_time"}) {
            o.addProperty(k, s(u, k));
        }
        o.addProperty("company_name", company == null ? "" : s(company, "name"));
        o.addProperty("website_url", company == null ? "" : s(company, "website_url"));
        o.addProperty("portrait", url(s(u, "portrait")));
        o.add("positioning", u.get("positioning"));
        o.add("wxpay", u.get("wxpay"));
        o.add("alipay", u.get("alipay"));
        return o;
    }

    /** The task as TaskModel reads it. */
    private static JsonObject taskOut(JsonObject t) {
        JsonObject o = t.deepCopy();
        o.remove("creator_id");
        JsonObject creator = find("users", "id", s(t, "creator_id"));
        o.addProperty("creator", creator == null ? "" : s(creator, "name"));
        o.addProperty("charge", blank(s(t, "charge")) ? "0" : s(t, "charge"));
        JsonObject pics = new JsonObject();
        for (int i = 0; i < 10; i++) {
            pics.addProperty("pic" + i, url(s(t.getAsJsonObject("picture"), "pic" + i)));
        }
        o.add("picture", pics);
        o.getAsJsonObject("detail").addProperty("list_id", s(t, "id"));
        return o;
    }

    private static int page(Map<String, String> p) {
        try {
            return Math.max(1, Integer.parseInt(p.get("page").trim()));
        } catch (RuntimeException e) {
            return 1;
        }
    }

    /** Rows newest first (create_time, then id), cut to the requested page of 10. */
    private static List<JsonObject> pageOf(List<JsonObject> rows, int page) {
        Collections.sort(rows, (a, b) -> {
            int c = s(b, "create_time").compareTo(s(a, "create_time"));
            return c != 0 ? c : Long.compare(Long.parseLong(s(b, "id")), Long.parseLong(s(a, "id")));
        });
        int from = (page - 1) * PAGE_SIZE;
        return from >= rows.size() ? new ArrayList<JsonObject>()
                : new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)));
    }

    /** The task, when it exists and is the given user's; else null (see taskError). */
    private static JsonObject ownTask(Map<String, String> p) {
        JsonObject t = find("tasks", "id", p.get("list_id"));
        return t != null && s(t, "user_id").equals(p.get("user_id")) ? t : null;
    }

    private static JsonObject taskError(Map<String, String> p) {
        if (blank(p.get("list_id")) || find("tasks", "id", p.get("list_id")) == null) {
            return fail("201", "工单不存在");
        }
        return fail("202", "该工单已被重新指派给其他人");
    }

    // ---------------------------------------------------------------- /api/user

    private static JsonObject login(Map<String, String> p) {
        if (blank(p.get("telphone")) || blank(p.get("password"))) {
            return fail("400", "手机号和密码不能为空");
        }
        JsonObject u = find("users", "telphone", p.get("telphone").trim());
        if (u == null) {
            return fail("201", "该手机号未注册");
        }
        if (!s(u, "password").equalsIgnoreCase(p.get("password").trim())) {
            return fail("202", "密码错误");
        }
        return ok("登录成功", userOut(u));
    }

    private static JsonObject modifyPassword(Map<String, String> p) {
        JsonObject u = find("users", "telphone", p.get("telphone"));
        if (u == null) {
            return fail("201", "用户不存在");
        }
        if (blank(p.get("newpassword"))) {
            return fail("400", "新密码不能为空");
        }
        if (!s(u, "password").equalsIgnoreCase(trimmed(p.get("oldpassword")))) {
            return fail("202", "原密码错误");
        }
        u.addProperty("password", p.get("newpassword").trim().toLowerCase());
        return ok("密码修改成功", "");
    }

    private static String trimmed(String v) {
        return v == null ? "" : v.trim();
    }

    private static JsonObject captcha(Map<String, String> p) {
        String tel = trimmed(p.get("telphone"));
        if (!tel.matches("1\\d{10}")) {
            return fail("400", "请输入正确的手机号");
        }
        if (!"1".equals(p.get("type")) && !"2".equals(p.get("type"))) {
            return fail("400", "type 只能是 1(短信) 或 2(语音)");
        }
        String code;
        do {
            code = String.format("%06d", RANDOM.nextInt(1000000));
        } while (code.equals(captchas.get(tel)));
        captchas.put(tel, code);
        return ok("2".equals(p.get("type")) ? "语音验证码已发送" : "短信验证码已发送", code);
    }

    private static JsonObject modifyBinding(Map<String, String> p) {
        JsonObject u = find("users", "telphone", p.get("telphone"));
        String tel = trimmed(p.get("newtelphone"));
        if (u == null) {
            return fail("201", "用户不存在");
        }
        if (!s(u, "password").equalsIgnoreCase(trimmed(p.get("password")))) {
            return fail("202", "密码错误");
        }
        if (!tel.matches("1\\d{10}")) {
            return fail("400", "请输入正确的手机号");
        }
        if (find("users", "telphone", tel) != null) {
            return fail("203", "该手机号已被使用");
        }
        if (!captchas.containsKey(tel)) {
            return fail("204", "请先获取该手机号的验证码");
        }
        u.addProperty("telphone", tel);
        captchas.remove(tel);
        return ok("手机号修改成功", tel);
    }

    private static JsonObject rename(Map<String, String> p) {
        JsonObject u = find("users", "telphone", p.get("telphone"));
        if (u == null) {
            return fail("201", "用户不存在");
        }
        if (blank(p.get("name"))) {
            return fail("400", "姓名不能为空");
        }
        u.addProperty("name", p.get("name").trim());
        return ok("姓名修改成功", userOut(u));
    }

    private static String storeUpload(String prefix, Multipart.Upload up) {
        String ext = up.fileName.replaceAll("^.*\\.", "").toLowerCase();
        String name = prefix + "_" + System.currentTimeMillis() + "_" + (++uploads) + "."
                + (ext.matches("[a-z0-9]{1,5}") && up.fileName.contains(".") ? ext : "jpg");
        files.put(name, up.data);
        return name;
    }

    private static JsonObject portrait(Map<String, String> p, Map<String, Multipart.Upload> f) {
        JsonObject u = find("users", "telphone", p.get("telphone"));
        if (u == null) {
            return fail("201", "用户不存在");
        }
        Multipart.Upload up = f.get("image");
        if (up == null || up.data.length == 0) {
            return fail("400", "请选择头像图片");
        }
        files.remove(s(u, "portrait"));
        u.addProperty("portrait", storeUpload("portrait_" + s(u, "id"), up));
        return ok("头像上传成功", userOut(u));
    }

    private static JsonObject positioning(Map<String, String> p) {
        if (find("users", "id", p.get("user_id")) == null) {
            return fail("201", "用户不存在");
        }
        Map<String, String> pos = new LinkedHashMap<>(p);
        pos.remove("user_id");
        if (pos.isEmpty()) {
            return fail("400", "没有位置信息");
        }
        pos.put("server_time", now());
        positions.put(p.get("user_id"), pos);
        return ok("位置已上传", pos.get("server_time"));
    }

    private static JsonObject qr(Map<String, String> p) {
        JsonObject u = find("users", "id", p.get("user_id"));
        if (u == null) {
            return fail("201", "用户不存在");
        }
        String site = s(userOut(u), "website_url");
        JsonObject r = new JsonObject();
        r.addProperty("url", site + (site.contains("?") ? "&" : "?") + "uid=" + s(u, "id"));
        return ok("", r);
    }

    private static JsonObject version(Map<String, String> p) {
        int asked;
        try {
            asked = Integer.parseInt(trimmed(p.get("versionCode")));
        } catch (NumberFormatException e) {
            return fail("400", "versionCode 无效");
        }
        JsonObject v = state.getAsJsonObject("version");
        if (v.get("versionCode").getAsInt() <= asked) {
            return fail("201", "已是最新版本");
        }
        JsonObject r = new JsonObject();
        r.addProperty("version", s(v, "version"));
        r.addProperty("updateDescription", s(v, "updateDescription"));
        r.addProperty("downloadURL", url(s(v, "file")));
        return ok("有新版本", r);
    }

    // ---------------------------------------------------------------- /api/list

    private static JsonObject lists(Map<String, String> p) {
        if (find("users", "id", p.get("user_id")) == null) {
            return fail("201", "用户不存在");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray("tasks")) {
            JsonObject t = e.getAsJsonObject();
            if (s(t, "user_id").equals(p.get("user_id")) && s(t, "status").equals(trimmed(p.get("status")))
                    && (blank(p.get("company_id")) || s(t, "company_id").equals(p.get("company_id")))) {
                rows.add(t);
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject t : pageOf(rows, page(p))) {
            out.add(taskOut(t));
        }
        return ok("", out);
    }

    private static JsonObject details(Map<String, String> p) {
        JsonObject t = ownTask(p);
        return t == null ? taskError(p) : ok("", taskOut(t));
    }

    private static JsonObject status(Map<String, String> p) {
        JsonObject t = ownTask(p);
        if (t == null) {
            return taskError(p);
        }
        String from = s(t, "status");
        String to = trimmed(p.get("status"));
        boolean allowed;
        switch (to) {
            case "3": allowed = from.equals("1"); break;                        // accept
            case "2": allowed = from.equals("1") || from.equals("3"); break;    // reject / cancel service
            case "4": allowed = from.equals("3"); break;                        // service finished
            case "6": allowed = !from.equals("2") && !from.equals("6") && !from.equals("7"); break; // apply to close
            default: allowed = false;
        }
        if (!allowed) {
            return fail("203", "工单状态不能从 " + from + " 改为 " + to);
        }
        t.addProperty("status", to);
        return ok("工单状态修改成功", to);
    }

    private static JsonObject remark(Map<String, String> p) {
        JsonObject t = find("tasks", "id", p.get("list_id"));
        if (t == null) {
            return fail("201", "工单不存在");
        }
        if (!p.containsKey("remark")) {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : state.getAsJsonArray("remarks")) {
                if (s(e.getAsJsonObject(), "list_id").equals(s(t, "id"))) {
                    rows.add(e.getAsJsonObject());
                }
            }
            Collections.sort(rows, (a, b) -> s(a, "create_time").compareTo(s(b, "create_time")));
            JsonArray out = new JsonArray();
            for (JsonObject r : rows) {
                JsonObject u = find("users", "id", s(r, "user_id"));
                JsonObject o = new JsonObject();
                o.addProperty("username", u == null ? "" : s(u, "name"));
                o.addProperty("create_time", s(r, "create_time"));
                o.addProperty("remark", s(r, "remark"));
                out.add(o);
            }
            return ok("", out);
        }
        if (find("users", "id", p.get("user_id")) == null) {
            return fail("202", "用户不存在");
        }
        if (blank(p.get("remark"))) {
            return fail("400", "备注不能为空");
        }
        JsonObject r = new JsonObject();
        r.addProperty("list_id", s(t, "id"));
        r.addProperty("user_id", p.get("user_id"));
        r.addProperty("create_time", now());
        r.addProperty("remark", p.get("remark").trim());
        state.getAsJsonArray("remarks").add(r);
        return ok("备注添加成功", s(r, "create_time"));
    }

    private static JsonObject message(Map<String, String> p) {
        if (p.containsKey("message_id")) {
            JsonObject m = find("messages", "id", p.get("message_id"));
            if (m == null) {
                return fail("201", "消息不存在");
            }
            m.addProperty("status", "1");
            return ok("消息已读", "1");
        }
        if (find("users", "id", p.get("user_id")) == null) {
            return fail("201", "用户不存在");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray("messages")) {
            if (s(e.getAsJsonObject(), "user_id").equals(p.get("user_id"))) {
                rows.add(e.getAsJsonObject());
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject m : pageOf(rows, page(p))) {
            JsonObject from = find("users", "id", s(m, "from_user_id"));
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "list_id", "status", "create_time", "message"}) {
                o.addProperty(k, s(m, k));
            }
            o.addProperty("username", from == null ? "" : s(from, "name"));
            o.addProperty("portrait", from == null ? "" : url(s(from, "portrait")));
            out.add(o);
        }
        return ok("", out);
    }

    private static JsonObject deadline(Map<String, String> p) {
        JsonObject t = ownTask(p);
        if (t == null) {
            return taskError(p);
        }
        int minutes;
        try {
            minutes = Integer.parseInt(trimmed(p.get("time")));
        } catch (NumberFormatException e) {
            return fail("400", "预估时间无效");
        }
        if (minutes <= 0 || !"3".equals(s(t, "status"))) {
            return fail("400", minutes <= 0 ? "预估时间必须大于 0 分钟" : "只有未完成的工单可以设置预估时间");
        }
        String at = String.valueOf(System.currentTimeMillis() / 1000 + minutes * 60L);
        t.addProperty("deadline", at);
        return ok("预估时间已设置", at);
    }

    private static JsonObject billing(Map<String, String> p) {
        JsonObject t = find("tasks", "id", p.get("list_id"));
        if (t == null) {
            return fail("201", "工单不存在");
        }
        String from = s(t, "status");
        if (p.containsKey("pay")) {
            if (!"1".equals(p.get("pay")) || !"10".equals(from)) {
                return fail("203", "只有已结算的工单可以确认收款");
            }
            t.addProperty("status", "11");
            return ok("外勤已收款", "11");
        }
        float charge;
        try {
            charge = Float.parseFloat(trimmed(p.get("charge")));
        } catch (NumberFormatException e) {
            return fail("400", "金额无效");
        }
        if (charge < 0 || !("4".equals(from) || "10".equals(from))) {
            return fail(charge < 0 ? "400" : "203", charge < 0 ? "金额无效" : "只有已服务或已结算的工单可以结算");
        }
        JsonArray chargeList = new JsonArray();
        if (!blank(p.get("detail"))) {
            try {
                chargeList.add(JsonParser.parseString(p.get("detail")).getAsJsonObject());
            } catch (RuntimeException e) {
                return fail("400", "费用明细不是有效的 JSON");
            }
        }
        t.addProperty("charge", trimmed(p.get("charge")));
        t.addProperty("summary", p.containsKey("summary") ? p.get("summary") : "");
        t.add("charge_list", chargeList);
        t.addProperty("status", "10");
        return ok("结算信息保存成功", "10");
    }

    private static JsonObject upload(Map<String, String> p, Map<String, Multipart.Upload> f) {
        JsonObject t = find("tasks", "id", p.get("list_id"));
        if (t == null) {
            return fail("201", "工单不存在");
        }
        JsonObject pics = t.getAsJsonObject("picture");
        if (f.containsKey("image")) {
            if (f.get("image").data.length == 0) {
                return fail("400", "图片为空");
            }
            for (int i = 0; i < 10; i++) {
                if (blank(s(pics, "pic" + i))) {
                    String name = storeUpload("list" + s(t, "id"), f.get("image"));
                    pics.addProperty("pic" + i, name);
                    JsonObject r = new JsonObject();
                    r.addProperty("pic", url(name));
                    return ok("图片上传成功", r);
                }
            }
            return fail("203", "最多只能上传10张照片");
        }
        String name = trimmed(p.get("file_name"));
        for (int i = 0; i < 10 && !name.isEmpty(); i++) {
            String held = s(pics, "pic" + i);
            if (held.equals(name) || held.endsWith("/" + name)) {
                pics.addProperty("pic" + i, "");
                files.remove(held);
                return ok("图片已删除", name);
            }
        }
        return fail("202", "没有这张图片");
    }

    // ---------------------------------------------------------------- /api/offer

    private static JsonObject offer(String table, Map<String, String> p) {
        String type = trimmed(p.get("type"));
        String name = trimmed(p.get("name"));
        if (!type.equals("1") && !type.equals("2")) {
            return fail("400", "type 只能是 1 或 2");
        }
        if (type.equals("2") && name.isEmpty()) {
            return fail("400", "名称不能为空");
        }
        JsonArray out = new JsonArray();
        List<String> names = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray(table)) {
            JsonObject r = e.getAsJsonObject();
            if (!blank(p.get("company_id")) && !s(r, "company_id").equals(p.get("company_id"))) {
                continue;
            }
            if (type.equals("1") && !names.contains(s(r, "name"))) {
                names.add(s(r, "name"));
                JsonObject o = new JsonObject();
                o.addProperty("name", s(r, "name"));
                out.add(o);
            } else if (type.equals("2") && name.equals(s(r, "name"))) {
                JsonObject o = r.deepCopy();
                o.remove("company_id");
                out.add(o);
            }
        }
        if (type.equals("2") && out.size() == 0) {
            return fail("201", "没有该项目的报价: " + name);
        }
        return ok("", out);
    }

    // ---------------------------------------------------------------- /api/pay: billing stand-in

    /** The order behind a pay request (its list_no is out_trade_no), or null. */
    private static JsonObject payOrder(Map<String, String> p) {
        return blank(p.get("out_trade_no")) ? null : find("tasks", "list_no", p.get("out_trade_no").trim());
    }

    private static String payError(Map<String, String> p) {
        if (payOrder(p) == null) {
            return "订单不存在: " + trimmed(p.get("out_trade_no"));
        }
        try {
            return Float.parseFloat(trimmed(p.get("total_fee"))) > 0 ? null : "金额必须大于 0";
        } catch (NumberFormatException e) {
            return "金额无效";
        }
    }

    private static JsonObject payQr(String kind, Map<String, String> p) {
        String err = payError(p);
        if (err != null) {
            return fail("201", err);
        }
        JsonObject r = new JsonObject();
        r.addProperty("qr_code", baseUrl + "/pay/" + kind + "?out_trade_no=" + enc(p.get("out_trade_no"))
                + "&total_fee=" + enc(trimmed(p.get("total_fee"))) + "&body=" + enc(trimmed(p.get("body")))
                + (blank(p.get("product_id")) ? "" : "&product_id=" + enc(p.get("product_id"))));
        return ok("billing stand-in: never paid", r);
    }

    private static JsonObject wxApp(Map<String, String> p) {
        String err = payError(p);
        if (err != null) {
            return fail("201", err);
        }
        JsonObject r = new JsonObject();
        r.addProperty("prepay_id", "stub" + md5(p.get("out_trade_no") + "|" + trimmed(p.get("total_fee")) + "|" + trimmed(p.get("body"))).substring(0, 28));
        r.addProperty("nonce_str", md5(p.get("out_trade_no") + System.nanoTime()).substring(0, 16));
        return ok("billing stand-in: never paid", r);
    }

    private static JsonObject aliApp(Map<String, String> p) {
        String err = payError(p);
        if (err != null) {
            return fail("201", err);
        }
        JsonObject biz = new JsonObject();
        biz.addProperty("out_trade_no", p.get("out_trade_no"));
        biz.addProperty("total_amount", trimmed(p.get("total_fee")));
        biz.addProperty("subject", trimmed(p.get("body")));
        String order = "app_id=stub&method=alipay.trade.app.pay&charset=utf-8&timestamp=" + enc(now())
                + "&biz_content=" + enc(GSON.toJson(biz));
        // Real Alipay app-pay order strings carry a real app_id and an RSA or RSA2 signature named
        // by sign_type, but this one has app_id=stub and the MD5 hex of its own text as sign.
        return ok("billing stand-in: never paid", order + "&sign=" + md5(order));
    }
}
