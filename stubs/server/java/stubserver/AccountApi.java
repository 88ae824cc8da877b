// Stand-in for the account part of the app's backend (mods Oauth, User, Paper and
// BNNewSat/_reset_login) and for WeChat's web sign-in API (api.weixin.qq.com/sns/oauth2/access_token
// and /sns/userinfo): every "WeChat account" of this stand-in is the one in data.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static stubserver.StubServers.*;

final class AccountApi {

    /** The key (and IV) with which WXEntryActivity encrypts login and password. */
    private static final byte[] LOGIN_KEY = "KEY_HERE".getBytes(StandardCharsets.UTF_8);

    private AccountApi() {
    }

    /** Oauth/sat_authorize: login and password come DES-encrypted; the session moves to this device. */
    static JsonObject authorize(StubServers.Req r) {
        JsonObject user = userBy("login", decrypt(r.p("login")));
        String password = decrypt(r.p("password"));
        if (user == null || password.isEmpty() || !password.equals(s(user, "password"))) {
            return obj("oauth_token", "", "oauth_token_secret", "", "msg", "用户名或密码错误");
        }
        user.addProperty("device", r.imei);
        return issueTokens(user);
    }

    private static String decrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(LOGIN_KEY, "DES"), new IvParameterSpec(LOGIN_KEY));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static JsonObject issueTokens(JsonObject user) {
        String token = newToken();
        String secret = newToken();
        child(STATE, "tokens").add(token, obj("uid", s(user, "uid"), "secret", secret));
        return obj("oauth_token", token, "oauth_token_secret", secret);
    }

    /** The user whose field has this value, or null (also when the value is empty). */
    private static JsonObject userBy(String field, String value) {
        for (Map.Entry<String, JsonElement> user : child(STATE, "users").entrySet()) {
            if (!value.isEmpty() && value.equals(s(user.getValue(), field))) {
                return user.getValue().getAsJsonObject();
            }
        }
        return null;
    }

    /** A new user record, kept in the state's users. */
    static JsonObject newUser(String uid, String login, String password, String uname, String sex, String avatar,
                              String examTime, String regTime, String wechat) {
        JsonObject user = obj("uid", uid, "login", login, "password", password, "uname", uname, "sex", sex,
                "avatar", avatar, "exam_time", examTime, "reg_time", regTime, "device", "", "wechat", wechat);
        child(STATE, "users").add(uid, user);
        return user;
    }

    /** BNNewSat/_reset_login: the session moves to the caller's device. */
    static JsonObject resetLogin(StubServers.Req r) {
        if (r.user == null) {
            return obj("code", "1", "msg", LOGIN_FIRST);
        }
        r.user.addProperty("device", r.imei);
        return obj("code", "0", "msg", "已在本设备重新登录");
    }

    static JsonObject show(StubServers.Req r) {
        if (r.user == null) {
            return result(false, LOGIN_FIRST);
        }
        JsonObject u = r.user;
        String avatar = s(u, "avatar");
        return obj("uid", s(u, "uid"), "login", s(u, "login"), "uname", s(u, "uname"), "sex", s(u, "sex"),
                "avatar_small", avatar, "avatar_middle", avatar, "avatar_big", avatar, "avatar_original", avatar);
    }

    static JsonObject saveUserInfo(StubServers.Req r) {
        if (r.user == null) {
            return result(false, LOGIN_FIRST);
        }
        for (String key : new String[]{"uname", "sex"}) {
            if (!r.p(key).isEmpty()) {
                r.user.addProperty(key, r.p(key));
            }
        }
        return result(true, "保存成功");
    }

    /** The SMS gateway is a stand-in: the code is kept for the phone and printed. */
    static JsonObject sendRegisterCode(StubServers.Req r) {
        String phone = r.p("phone");
        if (phone.isEmpty()) {
            return result(false, "请输入手机号");
        }
        if (userBy("login", phone) != null) {
            return result(false, "该手机号已注册");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        child(STATE, "sms").addProperty(phone, code);
        System.out.println("[stand-in SMS] register code for " + phone + ": " + code);
        return result(true, "验证码已发送");
    }

    /** Oauth/register; the avatar is the one that register_upload_avatar received last, if any. */
    static JsonObject register(StubServers.Req r) {
        String phone = r.p("login");
        if (phone.isEmpty() || userBy("login", phone) != null) {
            return result(false, "该手机号已注册");
        }
        String code = s(child(STATE, "sms"), phone);
        if (code.isEmpty() || !code.equals(r.p("regCode"))) {
            return result(false, "验证码错误");
        }
        if (r.p("password").isEmpty() || r.p("uname").isEmpty()) {
            return result(false, "请填写昵称和密码");
        }
        child(STATE, "sms").remove(phone);
        String avatar = r.p("avatar_url").isEmpty() ? s(STATE, "registerAvatar") : r.p("avatar_url");
        STATE.addProperty("registerAvatar", "");
        newUser(nextId(), phone, r.p("password"), r.p("uname"), r.p("sex"), avatar, r.p("exam_time"), now(), "");
        return result(true, "注册成功");
    }

    /**
     * The image is kept and served at the URL answered. Oauth/register_upload_avatar keeps it for
     * the next registration; User/upload_avatar gives it to the signed-in user or, without a token
     * (the WeChat sign-in sends none), to the user of the latest WeChat sign-in.
     */
    static JsonObject uploadAvatar(StubServers.Req r, boolean forRegister) {
        JsonObject user = r.user != null ? r.user : child(STATE, "users").getAsJsonObject(s(STATE, "otherLoginUid"));
        if (r.file == null || r.file.length == 0) {
            return result(false, "没有收到图片");
        }
        if (!forRegister && user == null) {
            return result(false, LOGIN_FIRST);
        }
        String name = "upload" + nextId();
        IMAGES.put(name, r.file);
        String url = img(name);
        if (forRegister) {
            STATE.addProperty("registerAvatar", url);
        } else {
            user.addProperty("avatar", url);
        }
        JsonObject answer = result(true, "上传成功");
        answer.add("data", obj("middle", url));
        return answer;
    }

    /** Paper/exam_time: the exam dates, each with its time (Unix seconds, Beijing midnight). */
    static JsonArray examTimes() {
        JsonArray out = new JsonArray();
        for (JsonElement date : data.getAsJsonArray("exam_dates")) {
            long time = LocalDate.parse(date.getAsString()).atStartOfDay(ZoneOffset.ofHours(8)).toEpochSecond();
            out.add(obj("time", String.valueOf(time), "dengmao_time", date.getAsString()));
        }
        return out;
    }

    /** Oauth/get_other_login_info (status 2: no account for the openid) and Oauth/bind_new_user. */
    static JsonObject otherLogin(StubServers.Req r, boolean bind) {
        String openid = r.p("type_uid");
        if (!wechatTokenValid(r.p("access_token"), openid)) {
            return obj("status", 1, "msg", "微信授权已失效，请重新登录");
        }
        JsonObject user = userBy("wechat", openid);
        if (user == null) {
            if (!bind) {
                return obj("status", 2, "msg", "该微信还没有绑定账号");
            }
            JsonObject wechat = data.getAsJsonObject("wechat");
            user = newUser(nextId(), openid, "", s(wechat, "nickname"), s(wechat, "sex"), "", "", now(), openid);
        }
        STATE.addProperty("otherLoginUid", s(user, "uid"));
        return obj("status", 0, "msg", "登录成功", "data", issueTokens(user));
    }

    /** sns/oauth2/access_token: each code gives a fresh access token of the stand-in WeChat user. */
    static JsonObject wechatToken(StubServers.Req r) {
        // Any non-empty code works, any number of times, and appid and secret are ignored; WeChat
        // takes a code once and checks both.
        if (r.p("code").isEmpty()) {
            return obj("errcode", 40029, "errmsg", "invalid code");
        }
        String token = newToken();
        String openid = s(data.getAsJsonObject("wechat"), "openid");
        child(STATE, "wechatTokens").addProperty(token, openid);
        // No expires_in, refresh_token or scope, which WeChat also returns, and the token never
        // expires here.
        return obj("access_token", token, "openid", openid);
    }

    static JsonObject wechatUser(StubServers.Req r) {
        if (!wechatTokenValid(r.p("access_token"), r.p("openid"))) {
            return obj("errcode", 40001, "errmsg", "invalid credential");
        }
        JsonObject wechat = data.getAsJsonObject("wechat");
        // Without province, city, country and privilege, which WeChat's answer also has.
        return obj("openid", s(wechat, "openid"), "nickname", s(wechat, "nickname"), "sex", s(wechat, "sex"),
                "headimgurl", img(s(wechat, "headimg")));
    }

    private static boolean wechatTokenValid(String token, String openid) {
        return !openid.isEmpty() && openid.equals(s(child(STATE, "wechatTokens"), token));
    }
}
