// Stand-in for the app's back-end (api.example, server.example and msg.example), reached through
// the JVM HTTP proxy settings. State comes from /seed.json and is changed by the requests.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    private static ApiServer instance;

    static final Object NO_DATA = new Object();
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final HttpServer http;
    private final UserApi userApi = new UserApi(this);
    private final OrderApi orderApi = new OrderApi(this);
    private final MsgApi msgApi = new MsgApi(this);

    JSONObject state;
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, String> sent = new HashMap<>();
    final Set<String> verified = new HashSet<>();
    final Map<String, Part> uploads = new LinkedHashMap<>();
    final Random random = new Random();
    int nextUpload;

    /** Starts the server once per JVM and points http.proxyHost/http.proxyPort at it. */
    public static synchronized ApiServer start() {
        if (instance == null) {
            System.setProperty("java.awt.headless", "true");
            try {
                instance = new ApiServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(instance.port()));
        return instance;
    }

    public static ApiServer get() {
        return instance;
    }

    private ApiServer() throws IOException {
        reset();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-api");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Reloads the seed and forgets tokens, codes and uploads. */
    public synchronized void reset() {
        try (InputStream in = ApiServer.class.getResourceAsStream("/seed.json")) {
            String text = new String(readAll(in), StandardCharsets.UTF_8);
            state = (JSONObject) resolveDates(JSON.parseObject(text, Feature.OrderedField));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        tokens.clear();
        codes.clear();
        sent.clear();
        verified.clear();
        uploads.clear();
        nextUpload = 1000;
    }

    // ---- accessors for tests

    /** The last verification code sent to mobile, even if already used (null if none). */
    public synchronized String lastCode(String mobile) {
        return sent.get(mobile);
    }

    /** Issues a token for the account with this mobile, as a login would. */
    public synchronized String issueToken(String mobile) {
        Map<String, Object> user = user(mobile);
        if (user == null) {
            return null;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, str(user, "id"));
        return token;
    }

    /** The live user map of the account with this mobile. */
    public synchronized Map<String, Object> user(String mobile) {
        for (JSONObject u : rows("users")) {
            if (mobile.equals(str(u, "mobile"))) {
                return u;
            }
        }
        return null;
    }

    /** The live order map (any kind) with this id. */
    public synchronized Map<String, Object> order(String id) {
        for (JSONObject o : rows("orders")) {
            if (id.equals(str(o, "id"))) {
                return o;
            }
        }
        return null;
    }

    /** The live rows of a state table: orders, users, income, charges, messages, feedbacks, payments, insurance_orders... */
    public synchronized List<Map<String, Object>> table(String name) {
        return new ArrayList<Map<String, Object>>(rows(name));
    }

    /** Adds a row to a state table, as the back office would (e.g. more messages or articles). */
    public synchronized void add(String table, Map<String, Object> row) {
        rows(table).add(new JSONObject(row));
    }

    /** The bytes of an uploaded file (null if unknown). */
    public synchronized byte[] uploadBytes(String id) {
        Part p = uploads.get(id);
        return p == null ? null : p.bytes;
    }

    // ---- dispatch

    private void exchange(HttpExchange ex) throws IOException {
        Object result;
        int code = 200;
        try {
            Req r = Req.parse(ex);
            synchronized (this) {
                result = route(r);
            }
            if (result == null) {
                code = 404;
                result = env(0, "接口不存在", null);
            }
        } catch (Fail f) {
            result = env(f.status, f.getMessage(), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            result = env(0, "服务器错误: " + e, null);
        }
        byte[] body;
        String type;
        if (result instanceof Raw) {
            body = ((Raw) result).bytes;
            type = ((Raw) result).type;
        } else {
            body = JSON.toJSONString(result, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Object route(Req r) {
        String host = r.host;
        boolean api = host.equals("api.example") || host.equals("server.example");
        boolean msg = host.equals("msg.example");
        String path = r.path.toLowerCase();
        if (!api && !msg) {
            api = path.equals("/index.php") || path.equals("/admin.php") || path.startsWith("/uploads/")
                    || path.startsWith("/img/") || path.startsWith("/qr/");
            msg = !api;
        }
        if (msg) {
            return msgApi.handle(trimSlash(path), r);
        }
        if (path.equals("/index.php") || path.equals("/admin.php")) {
            String s = r.route == null ? "" : trimSlash(r.route.toLowerCase());
            if (!s.startsWith("/")) {
                s = "/" + s;
            }
            Object result = userApi.handle(s, r);
            return result != null ? result : orderApi.handle(s, r);
        }
        return resource(r.path);
    }

    private Object resource(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String base = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        if (path.startsWith("/uploads/")) {
            Part p = uploads.get(base);
            return p == null ? null : new Raw(p.bytes, p.type);
        }
        if (path.startsWith("/img/") && name.endsWith(".png")) {
            return new Raw(Images.picture(base), "image/png");
        }
        if (path.startsWith("/qr/")) {
            String content = state.getJSONObject("qrcodes").getString(base);
            return content == null ? null : new Raw(Images.qr(content), "image/png");
        }
        return null;
    }

    // ---- helpers shared by the handler groups

    static Map<String, Object> env(int status, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("msg", msg);
        if (data != NO_DATA) {
            m.put("data", data);
        }
        return m;
    }

    static Map<String, Object> ok(String msg, Object data) {
        return env(1, msg, data);
    }

    /** The user of the request's token; an unknown token fails with status -1. */
    JSONObject auth(Req r) {
        String id = r.p("token") == null ? null : tokens.get(r.p("token"));
        JSONObject user = id == null ? null : find("users", "id", id);
        if (user == null) {
            throw new Fail(-1, "请先登录");
        }
        return user;
    }

    @SuppressWarnings("unchecked")
    List<JSONObject> rows(String table) {
        JSONArray a = state.getJSONArray(table);
        if (a == null) {
            a = new JSONArray();
            state.put(table, a);
        }
        return (List<JSONObject>) (List<?>) a;
    }

    JSONObject find(String table, String key, String value) {
        for (JSONObject o : rows(table)) {
            if (value != null && value.equals(str(o, key))) {
                return o;
            }
        }
        return null;
    }

    String newId(String table) {
        long max = 0;
        for (JSONObject o : rows(table)) {
            try {
                max = Math.max(max, Long.parseLong(str(o, "id")));
            } catch (NumberFormatException ignored) {
            }
        }
        return String.valueOf(max + 1);
    }

    /** Whether id names an uploaded file. */
    boolean uploaded(String id) {
        return id != null && uploads.containsKey(id);
    }

    /** Stores content for a QR image and returns its URL. */
    String qr(String key, String content) {
        state.getJSONObject("qrcodes").put(key, content);
        return "http://api.example/qr/" + key + ".png";
    }

    static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? null : v.toString();
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static BigDecimal money(Object v) {
        try {
            return v == null ? BigDecimal.ZERO : new BigDecimal(v.toString().trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    static String fmt(BigDecimal v) {
        return v.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) {
                b.append(String.format("%02x", x & 0xff));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A date from "yyyy-M-d..." (null when it does not parse). */
    static LocalDate day(String s) {
        if (empty(s)) {
            return null;
        }
        String[] p = s.trim().split("[ T]")[0].split("-");
        try {
            return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Whether time falls in the request's start_time..end_time (both optional, inclusive). */
    static boolean inRange(String time, Req r) {
        LocalDate d = day(time), from = day(r.p("start_time")), to = day(r.p("end_time"));
        if (d == null) {
            return from == null && to == null;
        }
        return (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to));
    }

    /** Sorts rows by key (descending unless sort is "asc") and cuts the requested page. */
    static <T extends Map<String, Object>> List<T> page(List<T> rows, String key, Req r, String sizeField, int defSize) {
        List<T> sorted = new ArrayList<>(rows);
        sorted.sort((a, b) -> String.valueOf(a.get(key)).compareTo(String.valueOf(b.get(key))));
        if (!"asc".equalsIgnoreCase(r.p("sort"))) {
            Collections.reverse(sorted);
        }
        int page = Math.max(1, r.i("page", 1));
        int size = Math.max(1, r.i(sizeField, defSize));
        int from = Math.min(sorted.size(), (page - 1) * size);
        return sorted.subList(from, Math.min(sorted.size(), from + size));
    }

    /** "yyyy-MM" of last month. */
    static String lastMonth() {
        return YearMonth.now().minusMonths(1).toString();
    }

    private static final Pattern REL = Pattern.compile("^@([MD])([+-]\\d+)(?:-(\\d{2}))?(.*)$");

    /** Seed strings "@D-2 10:00" (2 days ago), "@M-1-05 09:30" (5th of last month) and "@M-2" (yyyy-MM) become dates. */
    private static Object resolveDates(Object v) {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            for (Map.Entry<String, Object> e : o.entrySet()) {
                e.setValue(resolveDates(e.getValue()));
            }
        } else if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            for (int i = 0; i < a.size(); i++) {
                a.set(i, resolveDates(a.get(i)));
            }
        } else if (v instanceof String) {
            Matcher m = REL.matcher((String) v);
            if (m.matches()) {
                int off = Integer.parseInt(m.group(2).replace("+", ""));
                if (m.group(1).equals("D")) {
                    return LocalDate.now().plusDays(off) + m.group(4);
                }
                YearMonth ym = YearMonth.now().plusMonths(off);
                if (m.group(3) == null) {
                    return ym + m.group(4);
                }
                return ym.atDay(Math.min(Integer.parseInt(m.group(3)), ym.lengthOfMonth())) + m.group(4);
            }
        }
        return v;
    }

    private static String trimSlash(String p) {
        return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---- request model

    /** A failure answered as {"status":status,"msg":msg,"data":null}. */
    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    static class Raw {
        final byte[] bytes;
        final String type;

        Raw(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    static class Part {
        String name;
        String filename;
        String type;
        byte[] bytes;
    }

    static class Req {
        String host;
        String path;
        String route;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, Part> files = new LinkedHashMap<>();

        String p(String name) {
            return params.get(name);
        }

        /** The field, or a status-0 failure with msg when it is missing or blank. */
        String need(String name, String msg) {
            String v = params.get(name);
            if (empty(v)) {
                throw new Fail(0, msg);
            }
            return v;
        }

        int i(String name, int def) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        static Req parse(HttpExchange ex) throws IOException {
            Req r = new Req();
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = ex.getRequestURI().getHost();
            }
            r.host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
            r.path = ex.getRequestURI().getRawPath();
            r.path = r.path == null || r.path.isEmpty() ? "/" : decode(r.path);
            form(r, ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                multipart(r, body, type);
            } else if (body.length > 0) {
                form(r, new String(body, StandardCharsets.UTF_8));
            }
            r.route = r.params.remove("s");
            return r;
        }

        private static void form(Req r, String text) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                r.params.put(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        private static void multipart(Req r, byte[] body, String type) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (!m.find()) {
                return;
            }
            byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2;
                int next = indexOf(body, delim, start);
                if (next < 0) {
                    break;
                }
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd < 0 || headEnd > next) {
                    break;
                }
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int dataEnd = next - 2;
                byte[] data = new byte[Math.max(0, dataEnd - (headEnd + 4))];
                System.arraycopy(body, headEnd + 4, data, 0, data.length);
                Part p = new Part();
                p.type = "application/octet-stream";
                for (String line : head.split("\r\n")) {
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-disposition:")) {
                        p.name = attr(line, "name");
                        p.filename = attr(line, "filename");
                    } else if (lower.startsWith("content-type:")) {
                        p.type = line.substring(line.indexOf(':') + 1).trim();
                    }
                }
                p.bytes = data;
                if (p.name != null) {
                    if (p.filename != null) {
                        r.files.put(p.name, p);
                    } else {
                        r.params.put(p.name, new String(data, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        private static String attr(String line, String name) {
            Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(line);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] pat, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
                for (int j = 0; j < pat.length; j++) {
                    if (data[i + j] != pat[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
