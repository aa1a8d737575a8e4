// Stand-in for the app's server (the api.example, auth.example and pay.vendor.example hosts): core, tickets, accounts, codes.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * An in-memory server on 127.0.0.1 that answers by request path. State comes from a seed file
 * (default {@code stubs/server/seed.json}, relative to the working directory) and changes with the
 * requests. Routes are added per area by {@link PassportRoutes}, {@link MemberRoutes},
 * {@link WalletRoutes} and {@link GuildRoutes}.
 *
 * <p>Tickets: a login gives a TGT; {@code POST /m1/tickets/{tgt}} with {@code service=<url>}
 * gives a fresh plain-text ST for a live TGT and HTTP 404 for any other. A route that needs the
 * login reads the ST from header {@code cas-client-st}; a missing or dead one answers
 * {@code {"success":false,"code":"023",...}}.
 */
public class GuildServer {

    private static final String SEED = "stubs/server/seed.json";
    static final Charset UTF8 = Charset.forName("UTF-8");
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** One request as a handler sees it. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final Map<String, byte[]> files = new HashMap<>();
        public final Map<String, String> fileNames = new HashMap<>();
        public final byte[] body;
        /** The logged-in account, for routes that need the login. */
        public JsonObject account;

        Request(String method, String path, Map<String, String> query, Map<String, String> form, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.form = form;
            this.body = body;
        }

        /** A form field, else a query parameter, else null. */
        public String param(String name) {
            String v = form.get(name);
            return v != null ? v : query.get(name);
        }

        /** A non-empty parameter, or a failure naming it. */
        public String require(String name) {
            String v = param(name);
            if (v == null || v.trim().isEmpty()) {
                throw failure("缺少参数: " + name);
            }
            return v.trim();
        }
    }

    /** One reply: HTTP status, content type and bytes. */
    public static class Reply {
        final int status;
        final String contentType;
        final byte[] bytes;

        Reply(int status, String contentType, byte[] bytes) {
            this.status = status;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** Thrown by a handler to answer {"success":false,"code":code,"msg":message}. */
    public static class Fail extends RuntimeException {
        final String code;

        public Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private static class Route {
        final boolean login;
        final Handler handler;

        Route(boolean login, Handler handler) {
            this.login = login;
            this.handler = handler;
        }
    }

    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, String> tgts = new HashMap<>();          // TGT -> userNo
    private final Map<String, String> sts = new HashMap<>();           // ST -> TGT
    private final Map<String, String> smsCodes = new HashMap<>();      // mobile -> last SMS code
    private final Map<String, String> imageCodes = new HashMap<>();    // key -> image code
    private final Random random = new Random();
    private long counter = 1000;
    private HttpServer http;
    private ExecutorService executor;

    /** The whole state: the seed file's object, changed in place. */
    final JsonObject state;

    /** Seeded from {@link #SEED}. */
    public GuildServer() {
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(SEED)), UTF8)) {
            state = new JsonParser().parse(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed " + SEED, e);
        }
        new PassportRoutes(this).register();
        new MemberRoutes(this).register();
        new WalletRoutes(this).register();
        new GuildRoutes(this).register();
    }

    // ---------------------------------------------------------------- lifecycle (Java API)

    /** Listens on an ephemeral port. */
    public synchronized GuildServer start() {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen", e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "guild-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::exchange);
        http.start();
        return this;
    }

    public synchronized void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** {@code http://127.0.0.1:<port>}, the value for system property {@code guild.server}. */
    public synchronized String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The last SMS code sent to this mobile (as the user reads it), or null. */
    public synchronized String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The code shown in the last image fetched with this key, or null. */
    public synchronized String imageCode(String key) {
        return imageCodes.get(key);
    }

    /** Ends a TGT and every ST issued with it. */
    public synchronized void invalidateTgt(String tgt) {
        tgts.remove(tgt);
        sts.values().removeIf(tgt::equals);
    }

    /** A fresh TGT for the account with this mobile, as a password login would give. */
    public synchronized String issueTgt(String mobile) {
        JsonObject account = findAccount("mobile", mobile);
        if (account == null) {
            throw new IllegalArgumentException("no account " + mobile);
        }
        return newTgt(account);
    }

    /** A copy of the account with this mobile, or null. */
    public synchronized JsonObject account(String mobile) {
        JsonObject account = findAccount("mobile", mobile);
        return account == null ? null : new JsonParser().parse(GSON.toJson(account)).getAsJsonObject();
    }

    /** Ends the review of the user's certification: passed (level 4). */
    public synchronized void approveCertification(String mobile) {
        JsonObject account = findAccount("mobile", mobile);
        account.addProperty("realAuthState", 1);
        account.addProperty("realAuthLevel", 4);
        account.remove("realAuthReject");
    }

    /** Ends the review of the user's certification: refused for the reason. */
    public synchronized void refuseCertification(String mobile, String reason) {
        JsonObject account = findAccount("mobile", mobile);
        account.addProperty("realAuthState", 3);
        account.addProperty("realAuthReject", reason);
    }

    // ---------------------------------------------------------------- routing

    /** Adds a route; paths are unique across all areas. */
    void route(String method, String path, boolean login, Handler handler) {
        if (routes.put(method + " " + path, new Route(login, handler)) != null) {
            throw new IllegalStateException("duplicate route " + method + " " + path);
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = readAll(ex.getRequestBody());
            String rawQuery = ex.getRequestURI().getRawQuery();
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            Request request = new Request(ex.getRequestMethod().toUpperCase(), ex.getRequestURI().getPath(),
                    parseForm(rawQuery), new HashMap<String, String>(), body);
            if (contentType != null && contentType.startsWith("multipart/")) {
                parseMultipart(request, contentType);
            } else {
                request.form.putAll(parseForm(new String(body, UTF8)));
            }
            reply = dispatch(request, ex.getRequestHeaders().getFirst("cas-client-st"));
        } catch (Exception e) {
            reply = json(500, fail("500", "服务器错误: " + e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.bytes);
        }
    }

    private synchronized Reply dispatch(Request request, String st) throws Exception {
        if ("POST".equals(request.method) && request.path.startsWith("/m1/tickets/")) {
            return serviceTicket(request.path.substring("/m1/tickets/".length()), request);
        }
        Route route = routes.get(request.method + " " + request.path);
        if (route == null) {
            return json(404, fail("404", "接口不存在: " + request.method + " " + request.path));
        }
        if (route.login) {
            // The account of a live ST: one whose TGT lives.
            request.account = findAccount("userNo", tgts.get(sts.get(st)));
            if (request.account == null) {
                return json(200, fail("023", "ST已失效"));
            }
        }
        try {
            return route.handler.handle(request);
        } catch (Fail f) {
            return json(200, fail(f.code, f.getMessage()));
        }
    }

    // ---------------------------------------------------------------- tickets

    String newTgt(JsonObject account) {
        String tgt = "TGT-" + nextId() + "-" + randomDigits(12);
        tgts.put(tgt, str(account, "userNo"));
        return tgt;
    }

    /** Ends every TGT of the account (after a password change). */
    void invalidateTgtsOf(JsonObject account) {
        String userNo = str(account, "userNo");
        sts.values().removeIf(tgt -> userNo.equals(tgts.get(tgt)));
        tgts.values().removeIf(userNo::equals);
    }

    private Reply serviceTicket(String tgt, Request request) {
        String service = request.param("service");
        if (service == null || service.isEmpty()) {
            return text(400, "service is required");
        }
        if (!tgts.containsKey(tgt)) {
            return text(404, "TGT " + tgt + " not found");
        }
        String st = "ST-" + nextId() + "-" + randomDigits(12);
        sts.put(st, tgt);
        return text(200, st);
    }

    // ---------------------------------------------------------------- accounts

    JsonArray accounts() {
        return state.getAsJsonArray("accounts");
    }

    JsonObject findAccount(String field, String value) {
        return value == null ? null : find(accounts(), field, value);
    }

    // ---------------------------------------------------------------- SMS and image codes

    /** Sends (remembers) a fresh 6-digit SMS code for the mobile. */
    void sendSms(String mobile) {
        smsCodes.put(mobile, randomDigits(6));
    }

    /** Checks the image code, then sends an SMS code to the logged-in user's mobile. */
    Reply sendSmsToAccount(Request request) {
        checkImageCode(request.param("vCodeKey"), request.param("vCode"));
        String mobile = str(request.account, "mobile");
        sendSms(mobile);
        return okMsg("验证码已发送至" + maskAccount(mobile));
    }

    /** Checks and uses up the mobile's SMS code. */
    void checkSms(String mobile, String code) {
        String sent = smsCodes.get(mobile);
        if (sent == null || code == null || !sent.equals(code.trim())) {
            throw new Fail("1", "短信验证码错误");
        }
        smsCodes.remove(mobile);
    }

    /** Checks and uses up the image code of the key. */
    void checkImageCode(String key, String code) {
        String shown = key == null ? null : imageCodes.get(key);
        if (shown == null || code == null || !shown.equalsIgnoreCase(code.trim())) {
            throw new Fail("1", "图片验证码错误");
        }
        imageCodes.remove(key);
    }

    /** GET ?key=...: a PNG of a fresh 4-digit code, remembered for the key. */
    final Handler captcha = request -> {
        String key = request.require("key");
        String code = randomDigits(4);
        imageCodes.put(key, code);
        return new Reply(200, "image/png", digitsPng(code));
    };

    // ---------------------------------------------------------------- replies and JSON helpers

    static JsonObject envelope(boolean success, String code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) {
            o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        }
        return o;
    }

    static JsonObject fail(String code, String msg) {
        return envelope(false, code, msg, null);
    }

    static Fail failure(String msg) {
        return new Fail("1", msg);
    }

    static Reply ok(Object data) {
        return json(200, envelope(true, "0", "操作成功", data));
    }

    static Reply okMsg(String msg) {
        return json(200, envelope(true, "0", msg, null));
    }

    static Reply json(int status, JsonObject o) {
        return new Reply(status, "application/json; charset=UTF-8", GSON.toJson(o).getBytes(UTF8));
    }

    static Reply text(int status, String s) {
        return new Reply(status, "text/plain; charset=UTF-8", s.getBytes(UTF8));
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String strOr(JsonObject o, String key, String fallback) {
        String v = str(o, key);
        return v == null ? fallback : v;
    }

    /** A form field, trimmed, or the fallback. */
    static String formOr(Map<String, String> form, String key, String fallback) {
        String v = form.get(key);
        return v == null ? fallback : v.trim();
    }

    static int intOf(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static JsonArray array(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    /** The first object of the list whose key has the value, or null. */
    static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (value.equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            o.add((String) keyValues[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    /** Money with two decimals, e.g. "12.50". */
    static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** A positive amount with at most two decimals, or a failure. */
    static BigDecimal amount(String text) {
        try {
            BigDecimal v = new BigDecimal(text.trim());
            if (v.signum() <= 0 || v.scale() > 2) {
                throw failure("金额不正确");
            }
            return v;
        } catch (NumberFormatException | NullPointerException e) {
            throw failure("金额不正确");
        }
    }

    /** Record times: "time" (ms) or "daysAgo" in the seed. */
    static long timeOf(JsonObject record) {
        if (record.has("time")) {
            return record.get("time").getAsLong();
        }
        long time = System.currentTimeMillis() - intOf(record, "daysAgo") * 86400000L;
        record.addProperty("time", time);
        return time;
    }

    static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    /** Decodes a Base64 field (line breaks allowed), or fails. */
    static byte[] base64(String text) {
        try {
            return Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw failure("数据格式不正确");
        }
    }

    static boolean isMobile(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }

    static boolean isLoginPassword(String password) {
        return password != null && password.length() >= 6 && password.length() <= 18;
    }

    /** The first three and last four characters, the rest as "****". */
    static String maskAccount(String account) {
        if (account == null || account.length() < 7) {
            return account;
        }
        return account.substring(0, 3) + "****" + account.substring(account.length() - 4);
    }

    long nextId() {
        return ++counter;
    }

    String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- request parsing

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Parses a=1&b=2 (URL-encoded); anything else gives no fields. */
    static Map<String, String> parseForm(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            try {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception ignored) {
            }
        }
        return map;
    }

    /** Splits a multipart body into text fields and files. */
    private static void parseMultipart(Request request, String contentType) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = "--" + contentType.substring(b + 9).replace("\"", "").trim();
        Charset latin = Charset.forName("ISO-8859-1");
        String body = new String(request.body, latin);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = headerValue(head, "name");
            if (name == null) {
                continue;
            }
            String fileName = headerValue(head, "filename");
            if (fileName != null) {
                request.files.put(name, content.getBytes(latin));
                request.fileNames.put(name, fileName);
            } else {
                request.form.put(name, new String(content.getBytes(latin), UTF8));
            }
        }
    }

    private static String headerValue(String head, String attr) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + attr + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    // ---------------------------------------------------------------- image code PNG

    private static final String[] DIGITS = {
            "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
            "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    /** A grey-scale PNG showing the digits (3x5 cells, scaled by 4). */
    static byte[] digitsPng(String digits) {
        int scale = 4;
        int width = 8 + digits.length() * 16;
        int height = 28;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                int gray = 255;
                int col = (x - 8) / 16;
                int cx = ((x - 8) % 16) / scale;
                int cy = (y - 4) / scale;
                if (x >= 8 && col < digits.length() && cx < 3 && y >= 4 && cy < 5) {
                    String glyph = DIGITS[digits.charAt(col) - '0'];
                    if (glyph.charAt(cy * 3 + cx) == '1') {
                        gray = 40;
                    }
                }
                raw.write(gray);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            compressed.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A}, 0, 8);
        byte[] ihdr = {(byte) (width >>> 24), (byte) (width >>> 16), (byte) (width >>> 8), (byte) width,
                (byte) (height >>> 24), (byte) (height >>> 16), (byte) (height >>> 8), (byte) height, 8, 0, 0, 0, 0};
        chunk(png, "IHDR", ihdr);
        chunk(png, "IDAT", compressed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        int len = data.length;
        out.write(len >>> 24);
        out.write(len >>> 16);
        out.write(len >>> 8);
        out.write(len);
        byte[] typeBytes = type.getBytes(UTF8);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, len);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        long c = crc.getValue();
        out.write((int) (c >>> 24));
        out.write((int) (c >>> 16));
        out.write((int) (c >>> 8));
        out.write((int) c);
    }
}
