/*
 * A plain stand-in for the app's API server, which cannot be reached here.
 *
 * It answers the form POSTs of NetWorkManager (see ../shared/DESIGN.md section 3): every body is signed
 * with md5(values in key order + app key), the catalogue comes from catalogue.tsv beside this class,
 * episodes are derived from each series' counts, and users, devices, play counts and bookmarks are kept
 * in memory. GET on uploads/ serves small placeholder covers, videos and the two document pages.
 */
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class ApiServer {
    private static final int PAGE_SIZE = 10;
    private static final String JSON = "application/json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";
    private static final Pattern VIDEO = Pattern.compile("uploads/video/(\\d{1,9})(?:_(\\d{1,9}))?\\.mp4");
    private static final Pattern COVER = Pattern.compile("uploads/cover/(\\d{1,9})\\.png");
    /** A placeholder video: a bare MP4 "ftyp" box. */
    private static final byte[] VIDEO_BYTES = {0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm'};

    /** 一行 "cat"：分类 */
    static class Category {
        final int id;
        final String name;

        Category(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** 一行 "mc"：剧集；plbk 随播放上报增长 */
    static class Series {
        final int mcId, cId, total, update, free, like;
        final String name, intro;
        int plbk;

        Series(String[] f) {
            mcId = Integer.parseInt(f[1]);
            cId = Integer.parseInt(f[2]);
            name = f[3];
            intro = f[4];
            total = Integer.parseInt(f[5]);
            update = Integer.parseInt(f[6]);
            free = Integer.parseInt(f[7]);
            plbk = Integer.parseInt(f[8]);
            like = Integer.parseInt(f[9]);
        }
    }

    static class User {
        final int userId;
        final String account, password, sessionId;

        User(int userId, String account, String password) {
            this.userId = userId;
            this.account = account;
            this.password = password;
            this.sessionId = UUID.randomUUID().toString().replace("-", "");
        }
    }

    /** JSON already written (an array or object), put into obj() as it is. */
    static class Raw {
        final String json;

        Raw(String json) {
            this.json = json;
        }
    }

    private final String mAppKey;
    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final List<Category> mCategories = new ArrayList<>();
    private final List<Series> mSeries = new ArrayList<>();
    private final Map<Integer, Series> mSeriesById = new HashMap<>();
    // The maps below change with requests and are only touched inside the synchronized answer().
    private final Map<Integer, Integer> mEpPlays = new HashMap<>();     // ep_id → plays reported here
    private final Map<Integer, Set<String>> mBkm = new HashMap<>();     // mc_id → owners ("u"+user_id or "d"+device_id)
    private final Map<String, String> mDevices = new HashMap<>();       // oaid → device_id
    private final Map<String, User> mUsers = new HashMap<>();           // account → user
    private final Map<String, Integer> mRequests = new HashMap<>();     // path → signed requests
    private int mDeviceCount;

    public static ApiServer start(int port, String appKey) throws IOException {
        return new ApiServer(port, appKey);
    }

    private ApiServer(int port, String appKey) throws IOException {
        mAppKey = appKey;
        loadCatalogue();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mExecutor = Executors.newFixedThreadPool(4);
        mServer.setExecutor(mExecutor);
        mServer.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public synchronized int requests(String path) {
        return mRequests.getOrDefault(path, 0);
    }

    /** The value of the YsAppKey meta-data in an AndroidManifest.xml. */
    public static String appKeyFromManifest(File manifest) {
        String xml;
        try {
            xml = new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Matcher tag = Pattern.compile("<meta-data[^>]*android:name=\"YsAppKey\"[^>]*>").matcher(xml);
        if (tag.find()) {
            Matcher value = Pattern.compile("android:value=\"([^\"]*)\"").matcher(tag.group());
            if (value.find()) {
                return value.group(1);
            }
        }
        throw new IllegalArgumentException("no YsAppKey meta-data in " + manifest);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        ApiServer server = start(port, appKeyFromManifest(new File("src/main/AndroidManifest.xml")));
        System.out.println(server.baseUrl());
    }

    private void loadCatalogue() throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream("catalogue.tsv");
        if (in == null) {
            throw new FileNotFoundException("catalogue.tsv beside ApiServer");
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] f = line.split("\t");
                if (f[0].equals("cat")) {
                    mCategories.add(new Category(Integer.parseInt(f[1]), f[3]));
                } else if (f[0].equals("mc")) {
                    Series s = new Series(f);
                    mSeries.add(s);
                    mSeriesById.put(s.mcId, s);
                }
                // the comment line and the header line are skipped
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            if (path.startsWith("uploads/")) {
                serveFile(ex, path);
            } else {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                String json;
                try {
                    json = answer(path, parseForm(new String(body.toByteArray(), StandardCharsets.UTF_8)));
                } catch (IllegalArgumentException e) {
                    json = fail("参数错误");
                }
                send(ex, 200, JSON, json.getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    /** The form is URL-decoded, then each value once more (NetWorkManager encodes it before FormBody does). */
    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new TreeMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            form.put(key, eq < 0 ? "" : decode(decode(pair.substring(eq + 1))));
        }
        return form;
    }

    private synchronized String answer(String path, Map<String, String> form) {
        String sign = form.remove("sign");
        StringBuilder signed = new StringBuilder();
        for (String value : form.values()) {     // TreeMap: sorted key order, as createBody
            signed.append(value);
        }
        if (sign == null || !sign.equals(md5(signed + mAppKey))) {
            return fail("签名错误");
        }
        mRequests.merge(path, 1, Integer::sum);
        String userId = form.getOrDefault("user_id", "");
        String owner = userId.isEmpty() ? "d" + form.getOrDefault("device_id", "") : "u" + userId;
        switch (path) {
            case "api/video/user/get_device": {
                String oaid = form.getOrDefault("oaid", "");
                String deviceId = mDevices.get(oaid);
                if (deviceId == null || oaid.isEmpty()) {
                    deviceId = String.valueOf(100001 + mDeviceCount++);
                    mDevices.put(oaid, deviceId);
                }
                return ok(obj("device_id", deviceId));
            }
            case "api/video/index/int":
            case "api/video/log/active":
                return ok("{}");
            case "api/video/data/video_stream":
                return ok(page(mSeries, number(form, "page"), owner));
            case "api/video/data/category_data": {
                List<String> items = new ArrayList<>();
                for (Category c : mCategories) {
                    items.add(obj("c_id", c.id, "c_name", c.name));
                }
                return ok(obj("list", arr(items)));
            }
            case "api/video/data/category_list_data": {
                List<Series> inCategory = new ArrayList<>();
                for (Series s : mSeries) {
                    if (s.cId == number(form, "c_id")) {
                        inCategory.add(s);
                    }
                }
                return ok(page(inCategory, number(form, "page"), owner));
            }
            case "api/video/data/ep_data": {
                Series s = mSeriesById.get(number(form, "mc_id"));
                return s == null ? fail("剧集不存在") : ok(episodes(s));
            }
            case "api/video/user/register": {
                String account = form.getOrDefault("account", ""), password = form.getOrDefault("password", "");
                if (account.isEmpty() || password.isEmpty()) {
                    return fail("账号和密码不能为空");
                }
                if (mUsers.containsKey(account)) {
                    return fail("账号已存在");
                }
                User user = new User(10001 + mUsers.size(), account, password);
                mUsers.put(account, user);
                return ok(userJson(user));
            }
            case "api/video/user/login": {
                User user = mUsers.get(form.getOrDefault("account", ""));
                if (user == null) {
                    return fail("账号不存在");
                }
                return user.password.equals(form.get("password")) ? ok(userJson(user)) : fail("密码错误");
            }
            case "api/video/log/plbk":
            case "api/video/log/view": {
                int type = number(form, "type"), id = number(form, "id");
                Series s = type == 1 ? mSeriesById.get(id) : type == 2 ? mSeriesById.get(id / 1000) : null;
                if (s == null || (type == 2 && (id % 1000 < 1 || id % 1000 > s.update))) {
                    return fail("参数错误");
                }
                if (type == 1) {
                    s.plbk++;
                } else {
                    mEpPlays.merge(id, 1, Integer::sum);
                }
                return ok("{}");
            }
            case "api/video/log/bkm": {
                Series s = mSeriesById.get(number(form, "mc_id"));
                int isBkm = number(form, "is_bkm");
                if (s == null || isBkm < 1 || isBkm > 2) {
                    return fail("参数错误");
                }
                Set<String> owners = mBkm.computeIfAbsent(s.mcId, k -> new HashSet<>());
                if (isBkm == 1) {
                    owners.add(owner);
                } else {
                    owners.remove(owner);
                }
                return ok("{}");
            }
            default:
                return fail("接口不存在");
        }
    }

    /** Page n (from 1) of 10; past the end the list is empty. */
    private String page(List<Series> all, int page, String owner) {
        List<String> items = new ArrayList<>();
        for (int i = (Math.max(page, 1) - 1) * PAGE_SIZE; i < Math.min(all.size(), Math.max(page, 1) * PAGE_SIZE); i++) {
            Series s = all.get(i);
            Set<String> owners = mBkm.getOrDefault(s.mcId, Collections.<String>emptySet());
            items.add(obj("mc_id", s.mcId, "mc_name", s.name, "mc_intro", s.intro,
                    "mc_intro_video", baseUrl() + "uploads/video/" + s.mcId + ".mp4",
                    "mc_intro_cover", baseUrl() + "uploads/cover/" + s.mcId + ".png",
                    "plbk_num", s.plbk, "like_num", s.like, "bkm_num", owners.size(),
                    "is_bkm", owners.contains(owner) ? 1 : 2, "total_num", s.total, "update_num", s.update));
        }
        return obj("list", arr(items), "total_page", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    /** update_num episodes; ep_id = mc_id*1000 + index; the first `free` are view_type 1, the rest 2 (ad-locked). */
    private String episodes(Series s) {
        List<String> items = new ArrayList<>();
        for (int i = 1; i <= s.update; i++) {
            int epId = s.mcId * 1000 + i;
            int base = (s.update - i + 1) * 10;     // later episodes have been watched less
            items.add(obj("mc_id", s.mcId, "ep_id", epId, "ep_index", i, "ep_name", "第" + i + "集",
                    "ep_video_url", baseUrl() + "uploads/video/" + s.mcId + "_" + i + ".mp4",
                    "plbk_num", base + mEpPlays.getOrDefault(epId, 0), "like_num", base / 5,
                    "view_type", i <= s.free ? 1 : 2));
        }
        return obj("total_num", s.total, "update_num", s.update, "list", arr(items));
    }

    private static String userJson(User user) {
        return obj("user_id", user.userId, "account", user.account, "session_id", user.sessionId);
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        Matcher video = VIDEO.matcher(path), cover = COVER.matcher(path);
        Series videoOf = video.matches() ? mSeriesById.get(Integer.parseInt(video.group(1))) : null;
        if (path.equals("uploads/doc/agreement.html")) {
            send(ex, 200, HTML, docPage("用户协议"));
        } else if (path.equals("uploads/doc/privacy.html")) {
            send(ex, 200, HTML, docPage("隐私政策"));
        } else if (videoOf != null && (video.group(2) == null || Integer.parseInt(video.group(2)) <= videoOf.update)) {
            send(ex, 200, "video/mp4", VIDEO_BYTES);
        } else if (cover.matches() && mSeriesById.containsKey(Integer.parseInt(cover.group(1)))) {
            send(ex, 200, "image/png", coverPng(Integer.parseInt(cover.group(1))));
        } else {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] docPage(String title) {
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n"
                + "<body><h1>" + title + "</h1><p>这是测试环境中的" + title + "页面。</p></body></html>\n";
        return html.getBytes(StandardCharsets.UTF_8);
    }

    /** A 90x120 PNG in one colour that depends on mc_id. */
    private static byte[] coverPng(int mcId) throws IOException {
        BufferedImage image = new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.getHSBColor((mcId * 47 % 360) / 360f, 0.45f, 0.85f).getRGB();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);    // sets Content-Length
        ex.getResponseBody().write(body);
    }

    private static String ok(String data) {
        return "{\"code\":1,\"msg\":\"成功\",\"data\":" + data + "}";
    }

    private static String fail(String msg) {
        return "{\"code\":0,\"msg\":" + quote(msg) + "}";
    }

    /** obj("a", 1, "b", "x", "c", arr(...)) → {"a":1,"b":"x","c":[...]} */
    private static String obj(Object... keysAndValues) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            sb.append(i > 0 ? "," : "").append(quote((String) keysAndValues[i])).append(':')
                    .append(v instanceof Number ? v.toString() : v instanceof Raw ? ((Raw) v).json : quote((String) v));
        }
        return sb.append('}').toString();
    }

    private static Raw arr(List<String> items) {
        return new Raw("[" + String.join(",", items) + "]");
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    /** 0 when missing or not a number. */
    private static int number(Map<String, String> form, String key) {
        try {
            return Integer.parseInt(form.getOrDefault(key, ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
