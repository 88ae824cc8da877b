// Stand-in servers for the four hosts that ApiService calls and that can't be had here: the app's
// backend (api.vocab.example/index.php/), Youdao's translation service (fanyi.youdao.com/openapi.do,
// dict.youdao.com/dictvoice) and WeChat's web sign-in API (api.weixin.qq.com/sns/..., over HTTPS).
// This file holds the servers, the routing, the in-memory state and the helpers that the handlers
// share; AccountApi, ContentApi and WordsApi answer the calls by area, from data.json and the state.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServers {

    static final String HOST = "http://api.vocab.example";
    static final String LOGIN_FIRST = "请先登录";
    /**
     * Set once the servers run. Robolectric loads test code once per sandbox, so a static field
     * alone would not make the start once per JVM; for the same reason the test hooks ask the
     * running server over HTTP (/stub/state) rather than reading this class's fields.
     */
    private static final String STARTED = "stubserver.started";

    static JsonObject data;
    static final JsonObject STATE = new JsonObject();
    static final Map<String, byte[]> IMAGES = new ConcurrentHashMap<>();
    static final Random RANDOM = new Random();

    /** The answers by path, and the backend's by "mod/act". */
    private static final Map<String, Function<Req, JsonElement>> API = new HashMap<>();
    /** Backend calls ("mod/act") whose connection is dropped unanswered, as when the network fails. */
    private static final Set<String> DOWN = ConcurrentHashMap.newKeySet();

    static {
        API.put("/openapi.do", ContentApi::translate);
        API.put("/sns/oauth2/access_token", AccountApi::wechatToken);
        API.put("/sns/userinfo", AccountApi::wechatUser);
        API.put("/stub/state", r -> STATE);
        API.put("Oauth/sat_authorize", AccountApi::authorize);
        API.put("Oauth/send_register_code", AccountApi::sendRegisterCode);
        API.put("Oauth/register", AccountApi::register);
        API.put("Oauth/register_upload_avatar", r -> AccountApi.uploadAvatar(r, true));
        API.put("Oauth/get_other_login_info", r -> AccountApi.otherLogin(r, false));
        API.put("Oauth/bind_new_user", r -> AccountApi.otherLogin(r, true));
        API.put("User/show", AccountApi::show);
        API.put("User/save_user_info", AccountApi::saveUserInfo);
        API.put("User/upload_avatar", r -> AccountApi.uploadAvatar(r, false));
        API.put("Paper/exam_time", r -> AccountApi.examTimes());
        API.put("BNNewSat/_reset_login", AccountApi::resetLogin);
        API.put("BNNewSat/sat_bn_section", r -> ContentApi.sections());
        API.put("BNNewSat/sat_bn_passage", ContentApi::passages);
        API.put("BNNewSat/sat_bn_test", ContentApi::questions);
        API.put("Public/ad_list", r -> ContentApi.ads());
        API.put("Public/shared_message_list", r -> ContentApi.articles());
        API.put("Public/shared_message_detail", ContentApi::article);
        API.put("YouKuVideo/youku_bodan_list", r -> ContentApi.videoLists());
        API.put("YouKuVideo/youku_bodan_sublist", ContentApi::videoSublist);
        API.put("YouKuVideo/youku_video_detail", ContentApi::videoDetail);
        API.put("YouKuVideo/youku_video_password", ContentApi::videoPassword);
        API.put("BNHighFrequencyTest/high_words_list", r -> ok(data.get("categories")));
        API.put("BNHighFrequencyTest/get_menus", WordsApi::menus);
        API.put("BNHighFrequencyTest/high_frequency_words", r -> WordsApi.words(r, "high", true));
        API.put("BNHighFrequencyTest/check_high_frequency_result", r -> WordsApi.check(r, "high"));
        API.put("BNHighFrequencyTest/high_frequency_words_test", r -> WordsApi.wordsTest(r, "high"));
        API.put("BNHighFrequencyTest/high_frequency_words_test_feedback", r -> WordsApi.feedback(r, "high"));
        API.put("BNHighFrequencyTest/high_frequency_test_result", r -> WordsApi.testResult(r, "high"));
        API.put("BNHighFrequencyTest/all_words_rank", WordsApi::rank);
        API.put("BNHighFrequencyTest/advanced_list", r -> WordsApi.advancedList());
        API.put("BNHighFrequencyTest/advanced_section_list", r -> ok(obj("list", WordsApi.menu(r.user, advanced(r)))));
        API.put("BNHighFrequencyTest/get_advanced_words", r -> WordsApi.advancedWords(r, advanced(r)));
        API.put("BNHighFrequencyTest/check_advanced_result", r -> WordsApi.check(r, advanced(r)));
        API.put("BNHighFrequencyTest/advanced_words_test", r -> WordsApi.advancedTest(r, advanced(r)));
        API.put("BNHighFrequencyTest/advanced_test_feedback", r -> WordsApi.advancedFeedback(r, advanced(r)));
        API.put("BNHighFrequencyTest/advanced_test_result", r -> WordsApi.advancedResult(r, advanced(r)));
        API.put("BNReadingWords/reading_lessions_list", r -> ok(data.getAsJsonObject("reading").get("lessons")));
        API.put("BNReadingWords/reading_lession_words", WordsApi::readingLists);
        API.put("BNReadingWords/reading_test_sublist", WordsApi::readingSublists);
        API.put("BNReadingWords/reading_words_list", r -> WordsApi.words(r, "reading", false));
        API.put("BNReadingWords/test_success", r -> WordsApi.check(r, "reading"));
        API.put("BNReadingWords/reading_words_test", r -> WordsApi.wordsTest(r, "reading"));
        API.put("BNReadingWords/reading_words_test_feedback", r -> WordsApi.feedback(r, "reading"));
        API.put("BNReadingWords/user_reading_test_list", r -> WordsApi.testResult(r, "reading"));
        API.put("BNReadingWords/reading_test_status", WordsApi::readingStatus);
        API.put("BNReadingWords/user_lessions", WordsApi::userLessons);
        API.put("UserWords/add_user_word", WordsApi::addBookWord);
        API.put("UserWords/del_user_word", WordsApi::deleteBookWord);
        API.put("UserWords/exsit_user_word", WordsApi::bookHas);
        API.put("UserWords/user_word_list", WordsApi::bookList);
        API.put("UserWords/user_word_test", WordsApi::bookTest);
        API.put("UserWords/add_user_reading_word", r -> WordsApi.addMyWord(r, "reading"));
        API.put("UserWords/add_user_high_frequency_word", r -> WordsApi.addMyWord(r, "high"));
    }

    private StubServers() {
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stand-in servers on port 80 (HTTP) and 443 (HTTPS) of the hosts file's address");
        Thread.currentThread().join();
    }

    /** Starts the servers once per JVM; later calls return at once. */
    public static synchronized void start() {
        if (System.getProperty(STARTED) != null) {
            return;
        }
        try {
            data = new JsonParser().parse(new InputStreamReader(
                    StubServers.class.getResourceAsStream("/stubserver/data.json"), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            initState();
            final List<HttpServer> servers = new ArrayList<>();
            // The address that the hosts file gives the app's backend (127.0.0.1 in stubs/hosts).
            InetAddress address = InetAddress.getByName("api.vocab.example");
            servers.add(HttpServer.create(new InetSocketAddress(address, 80), 0));
            String keyStore = System.getProperty("stub.keystore");
            if (keyStore != null) {
                char[] password = "changeit".toCharArray();
                KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keys.init(KeyStore.getInstance(new File(keyStore), password), password);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(keys.getKeyManagers(), null, null);
                HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                servers.add(https);
            } else {
                System.out.println("stub.keystore is not set: no HTTPS stand-in for api.weixin.qq.com");
            }
            final ExecutorService pool = Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "stub-server");
                thread.setDaemon(true);
                return thread;
            });
            // Started from a daemon thread, whose daemon status the servers' dispatcher threads
            // inherit: the servers never keep a finished test JVM alive.
            Thread starter = new Thread(() -> {
                for (HttpServer server : servers) {
                    server.createContext("/", StubServers::handle);
                    server.setExecutor(pool);
                    server.start();
                }
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (Exception e) {
            throw new IllegalStateException("the stand-in servers did not start", e);
        }
        System.setProperty(STARTED, "true");
    }

    /** Test hook: the register code last "sent" to that phone, or "" when none was. */
    public static String smsCode(String phone) {
        return s(state().getAsJsonObject("sms"), phone);
    }

    /** Test hook: from now on these backend calls ("mod/act") fail as a lost connection; none clears it. */
    public static void down(String... calls) {
        DOWN.clear();
        DOWN.addAll(Arrays.asList(calls));
    }

    /** Test hook: a copy of what the server now holds (users, tokens, words, tests, ...). */
    public static JsonObject state() {
        start();
        try (InputStream in = new URL(HOST + "/stub/state").openStream()) {
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void initState() {
        for (String key : new String[]{"users", "tokens", "sms", "book", "myWords", "tests", "advancedTests",
                "views", "wechatTokens"}) {
            STATE.add(key, new JsonObject());
        }
        STATE.addProperty("nextId", 100);
        STATE.addProperty("registerAvatar", "");
        STATE.addProperty("otherLoginUid", "");
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject seed = element.getAsJsonObject();
            JsonObject user = AccountApi.newUser(s(seed, "uid"), s(seed, "login"), s(seed, "password"), s(seed, "uname"),
                    s(seed, "sex"), img(s(seed, "avatar")), "", s(seed, "reg_time"), "");
            for (JsonElement unit : seed.getAsJsonArray("passed")) {
                JsonArray ids = unit.getAsJsonArray();
                WordsApi.record(user, WordsApi.key("high", ids.get(0).getAsString(), ids.get(1).getAsString()),
                        obj("time", s(seed, "reg_time"), "wrong", new JsonArray()));
            }
        }
    }

    /** An 8x8 PNG of one colour. */
    static byte[] png(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64; i++) {
            image.setRGB(i % 8, i / 8, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            Map<String, String> params = new HashMap<>();
            parseQuery(uri.getRawQuery(), params);
            byte[] body = exchange.getRequestBody().readAllBytes();
            String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (contentType.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8), params);
            }
            if (DOWN.contains(params.get("mod") + "/" + params.get("act"))) {
                exchange.close();
                return;
            }
            Req req = new Req(params, exchange.getRequestHeaders().getFirst("SAT_IMEI"),
                    contentType.startsWith("multipart/") ? filePart(body, contentType) : null);
            if (path.startsWith("/img/")) {
                // Any image name serves: one colour per name, made on first use (uploads are put in IMAGES).
                out = IMAGES.computeIfAbsent(path.substring(5).replace(".png", ""), name -> {
                    try {
                        return png(name.hashCode() & 0xffffff);
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                });
                type = "image/png";
            } else if (path.startsWith("/article/")) {
                out = ContentApi.articlePage(path.substring(9).replace(".html", ""));
                type = "text/html; charset=utf-8";
            } else if (path.equals("/dictvoice")) {
                out = ContentApi.voice(req);
                type = "audio/wav";
            } else {
                synchronized (STATE) {
                    JsonElement answer = answer(path, req);
                    out = answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
            if (out == null) {
                status = 404;
                out = "not found".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    /** The answer by path, and on the backend's path (index.php/?app=api&mod=M&act=A) by "mod/act". */
    private static JsonElement answer(String path, Req r) {
        String call = path.startsWith("/index.php") ? r.p("mod") + "/" + r.p("act") : path;
        JsonObject token = child(STATE, "tokens").getAsJsonObject(r.p("oauth_token", "token"));
        if (token != null && s(token, "secret").equals(r.p("oauth_token_secret", "secret"))) {
            r.user = child(STATE, "users").getAsJsonObject(s(token, "uid"));
        }
        // The account's session belongs to the device of its latest login.
        String device = s(r.user, "device");
        if (!r.imei.isEmpty() && !device.isEmpty() && !r.imei.equals(device) && !call.equals("BNNewSat/_reset_login")) {
            return fail(12, "您的账号已在其他设备登录");
        }
        Function<Req, JsonElement> api = API.get(call);
        return api == null ? null : api.apply(r);
    }

    /** The kind of words of an advanced book (WordsApi). */
    private static String advanced(Req r) {
        return "advanced:" + r.p("advanced_id");
    }

    // ---- requests

    /** One request: its query (and form) parameters, its SAT_IMEI, an uploaded file, the signed-in user. */
    static final class Req {
        final Map<String, String> params;
        final String imei;
        final byte[] file;
        JsonObject user;

        Req(Map<String, String> params, String imei, byte[] file) {
            this.params = params;
            this.imei = imei == null ? "" : imei;
            this.file = file;
        }

        /** The first of these parameters that is set, or "". */
        String p(String... names) {
            for (String name : names) {
                String value = params.get(name);
                if (value != null && !value.isEmpty()) {
                    return value;
                }
            }
            return "";
        }

        String uid() {
            return s(user, "uid");
        }
    }

    private static void parseQuery(String query, Map<String, String> into) throws UnsupportedEncodingException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** The content of the first part of a multipart body. */
    private static byte[] filePart(byte[] body, String contentType) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n", Math.max(0, text.indexOf(boundary))) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        return start < 4 || end < 0 ? null : Arrays.copyOfRange(body, start, end);
    }

    // ---- JSON helpers

    /** A JsonObject of key, value pairs; values are JsonElements, numbers or text. */
    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            Object value = keysAndValues[i + 1];
            if (value instanceof JsonElement) {
                o.add(key, (JsonElement) value);
            } else if (value instanceof Number) {
                o.addProperty(key, (Number) value);
            } else {
                o.addProperty(key, value == null ? "" : value.toString());
            }
        }
        return o;
    }

    /** The text of o's key, or "" when o or the key is missing. */
    static String s(JsonElement o, String key) {
        JsonElement e = o != null && o.isJsonObject() ? o.getAsJsonObject().get(key) : null;
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static JsonObject child(JsonObject parent, String key) {
        if (!parent.has(key)) {
            parent.add(key, new JsonObject());
        }
        return parent.getAsJsonObject(key);
    }

    static JsonArray array(JsonObject parent, String key) {
        if (!parent.has(key)) {
            parent.add(key, new JsonArray());
        }
        return parent.getAsJsonArray(key);
    }

    /** The first object of the array whose key has this value, or null. */
    static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            if (s(e, key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static String img(String name) {
        return name.isEmpty() ? "" : HOST + "/img/" + name + ".png";
    }

    static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    static String nextId() {
        int id = STATE.get("nextId").getAsInt() + 1;
        STATE.addProperty("nextId", id);
        return String.valueOf(id);
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Data for the screens that test code 3. */
    static JsonObject ok(JsonElement data) {
        return obj("code", 3, "status", "ok", "msg", "ok", "data", data);
    }

    static JsonObject fail(int code, String message) {
        return obj("code", code, "status", message, "msg", message);
    }

    /** The RegistCodeInfo style: status "0" when done, "1" when refused. */
    static JsonObject result(boolean done, String message) {
        return obj("status", done ? "0" : "1", "msg", message);
    }
}
