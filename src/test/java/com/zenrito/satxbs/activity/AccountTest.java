/*
 * Drives the account screens end to end against the stub servers: login by phone and password,
 * phone registration, WeChat sign-in, profile editing, and a session taken over by another device.
 * Each test starts the servers, acts on real activities through Robolectric, then checks the
 * toasts, the screens and the server's JSON state. A screen launched by another is built from the
 * launcher's next started intent, and results go back through receiveResult or
 * callOnActivityResult. Camera, gallery and crop apps are played by writing real JPEG files where
 * the intents ask. Raw API calls carrying a chosen SAT_IMEI header act as a second device.
 */
package com.zenrito.satxbs.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.google.gson.*;
import com.zenrito.satxbs.R;
import com.zenrito.satxbs.TestSupport;
import com.zenrito.satxbs.db.UserCenter;
import com.zenrito.satxbs.net.bean.ExamTime;
import com.zenrito.satxbs.util.DESUtils;
import com.zenrito.satxbs.util.Utillity;
import com.zenrito.satxbs.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

import javax.imageio.ImageIO;

import stubserver.StubServers;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Log in, register, WeChat sign-in, profile, and a session taken elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The openid under which the tests expect WeChat sign-in to store exactly one account in the
     * server's "wechat" field.
     */
    private static final String OPENID = "oStandInWeChatUser01";
    /**
     * Sent as the SAT_IMEI header by call(), so the server sees these requests as coming from a
     * device other than the app's.
     */
    private static final String OTHER_DEVICE = "another-phone-0001";
    /**
     * Text that appears on the main screen once the sections have loaded; its presence marks a
     * finished load.
     */
    private static final String SECTION = "2016 官方真题";

    @Test
    public void logInFromTheUserTabShowsTheName() {
        TestSupport.startServers();
        String phone = TestSupport.newUser("pass01", "Ada");
        MainActivity main = userTab();
        main.findViewById(R.id.ll_avatar).performClick();
        // Peek leaves the intent in place so follow() can still consume it, and the same intent is
        // handed back to receiveResult later.
        Intent request = shadowOf(main).peekNextStartedActivity();
        WXEntryActivity login = follow(main, WXEntryActivity.class);
        type(login, R.id.et_number, phone);
        type(login, R.id.et_password, "pass01");
        login.findViewById(R.id.tv_login).performClick();
        // The login screen finishes only after the server answers, so the test waits for it before
        // reading the result code.
        TestSupport.waitUntil("login screen closing", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("Ada", UserCenter.getInstance().getUser().getUname());
        // Delivers the login result back to the main screen, which then refreshes the user tab
        // with the signed-in name.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        TestSupport.waitUntil("name on the user tab", () -> tabText(main).contains("Ada"));
    }

    /** A wrong password, or an unknown phone, signs nobody in and ends in the code's toast. */
    @Test
    public void wrongPasswordShowsTheToastAndStays() {
        TestSupport.startServers();
        WXEntryActivity login = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        for (String[] attempt : new String[][]{{"13800000001", "123456"}, {"13012345678", "654321"}}) {
            type(login, R.id.et_number, attempt[0]);
            type(login, R.id.et_password, attempt[1]);
            assertEquals("用户名或密码错误", toastAfter(login.findViewById(R.id.tv_login)::performClick));
            assertFalse(login.isFinishing());
            assertNull(UserCenter.getInstance().getUser());
        }
    }

    @Test
    public void registerWithExamTimeAndCameraAvatarThenLogIn() throws IOException {
        TestSupport.startServers();
        String phone = freshPhone();
        RegisterActivity register = registerScreen();
        assertEquals("验证码已发送", askCode(register, phone));
        ImproveInfoActivity improve = improveInfo(register, StubServers.smsCode(phone), "Bea", "beapass");

        improve.findViewById(R.id.tv_examination_date).performClick();
        // Kept so the exam-time result can be matched to this request when it is fed back.
        Intent pickTime = shadowOf(improve).peekNextStartedActivity();
        ExamTimeActivity examTime = follow(improve, ExamTimeActivity.class);
        ViewGroup times = (ViewGroup) examTime.findViewById(R.id.rv_info);
        // Waits for at least two rows because the second row (index 1) is the one tapped next.
        TestSupport.waitUntil("exam times", () -> times.getChildCount() > 1);
        times.getChildAt(1).findViewById(R.id.tv_item).performClick();
        Intent chosen = shadowOf(examTime).getResultIntent();
        // Hands the exam-time screen's own result code and intent back to the register form, as
        // the system would on return.
        shadowOf(improve).receiveResult(pickTime, shadowOf(examTime).getResultCode(), chosen);
        assertEquals("2027-03-13", ((TextView) improve.findViewById(R.id.tv_examination_date)).getText().toString());

        // The avatar: the camera app writes a photo where EXTRA_OUTPUT says, then the crop app; both answer with no intent.
        improve.findViewById(R.id.iv_avatar).performClick();
        // Item 0 of the avatar pop list starts the camera capture.
        tapPopItem(0);
        // Consumes the capture intent so the next started intent seen by crop() is the CROP
        // request.
        Intent capture = shadowOf(improve).getNextStartedActivity();
        // Writes a JPEG at the capture's EXTRA_OUTPUT path before answering, since the screen
        // reads the photo from there.
        photo(output(capture));
        shadowOf(improve).receiveResult(capture, Activity.RESULT_OK, null);
        byte[] cropped = crop(improve);
        // The avatar is uploaded before registration; the server's registerAvatar state stays
        // empty until that upload arrives.
        TestSupport.waitUntil("avatar upload", () -> !StubServers.state().get("registerAvatar").getAsString().isEmpty());

        assertEquals("注册成功", toastAfter(improve.findViewById(R.id.tv_regist)::performClick));
        JsonObject user = user(phone);
        assertEquals("Bea", user.get("uname").getAsString());
        // The server must store the time carried by the chosen ExamTime parcel, not the shown date
        // text.
        assertEquals(((ExamTime) chosen.getParcelableExtra(ExamTimeActivity.KEY_CONTENT)).getTime(),
                user.get("exam_time").getAsString());
        // Downloads the stored avatar URL and compares it byte for byte with the JPEG the crop
        // step wrote.
        assertArrayEquals(cropped, bytes(user.get("avatar").getAsString()));
        // Signing in with the new password confirms the account was stored with it.
        assertEquals("Bea", TestSupport.signIn(phone, "beapass").getUname());
    }

    /** A taken phone gets no code and can't register again; a wrong code, or a confirmation that differs
     * from the password, makes no account. A sent code starts the countdown, and the button comes back when it ends. */
    @Test
    public void wrongCodeAndTakenPhoneAreRefused() {
        TestSupport.startServers();
        String taken = TestSupport.newUser("takenpw", "Taken");
        String phone = freshPhone();
        RegisterActivity register = registerScreen();
        View button = register.findViewById(R.id.btn_get_msgpin);
        // A registered phone is refused before any code is sent.
        assertEquals("该手机号已注册", askCode(register, taken));
        assertEquals(View.VISIBLE, button.getVisibility()); // no countdown for a refused phone
        assertEquals("验证码已发送", askCode(register, phone));
        // Runs posted main-looper work so the countdown has started before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The countdown begins at 90 seconds and replaces the code button, which is hidden below.
        assertEquals("90秒后重新获取", ((TextView) register.findViewById(R.id.tv_regist_timer)).getText().toString());
        assertEquals(View.GONE, button.getVisibility());
        // Advancing the main looper by the full 90 seconds ends the countdown and brings the
        // button back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertEquals(View.VISIBLE, button.getVisibility());
        String code = StubServers.smsCode(phone);
        // Picks a six-digit code guaranteed to differ from the real one: 000000 unless the real
        // code is 000000, then 111111.
        String wrong = code.equals("000000") ? "111111" : "000000";
        // Each row is phone, code, expected toast: the fresh phone with a wrong code, then the
        // taken phone with the fresh phone's valid code.
        for (String[] attempt : new String[][]{{phone, wrong, "验证码错误"}, {taken, code, "该手机号已注册"}}) {
            type(register, R.id.et_number, attempt[0]);
            // Re-types the pin on the same register screen and follows to a new improve-info
            // screen for this attempt.
            ImproveInfoActivity improve = improveInfo(register, attempt[1], "Intruder", "intruderpw");
            assertEquals(attempt[2], toastAfter(improve.findViewById(R.id.tv_regist)::performClick));
        }
        type(register, R.id.et_number, phone);
        ImproveInfoActivity typo = improveInfo(register, code, "Typo", "typopass1");
        // Overrides the confirmation that improveInfo filled with the matching password.
        type(typo, R.id.et_confirm_password, "typopass2");
        assertEquals("两次输入的密码不一致", toastAfter(typo.findViewById(R.id.tv_regist)::performClick));
        // None of the refused attempts may leave an account for the fresh phone.
        assertNull(user(phone));
        // The taken phone's account keeps its original name.
        assertEquals("Taken", user(taken).get("uname").getAsString());
    }

    /** tv_wx: the stand-in WeChat answers; a new openid gets an account and its head image; the next sign-in finds it.
     * A cancelled sign-in that WeChat answers in a fresh login screen shows WeChat's message. */
    @Test
    public void weChatSignInBindsThenFindsTheAccount() {
        TestSupport.startServers();
        SendAuth.Resp cancelled = new SendAuth.Resp();
        // Builds a cancelled WeChat auth answer (errCode -2) and packs it into a Bundle as WeChat
        // would deliver it.
        cancelled.errCode = -2;
        cancelled.errStr = "用户取消";
        Bundle answer = new Bundle();
        cancelled.toBundle(answer);
        // A fresh login screen started with that answer shows errStr as its toast.
        assertEquals("用户取消", toastAfter(() -> Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(answer)).setup()));
        assertNull(UserCenter.getInstance().getUser());
        MainActivity main = userTab();
        main.findViewById(R.id.ll_avatar).performClick();
        // Takes both the intent and the request code, since the result is later delivered by
        // request code.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The login screen is built from main's own request intent, so its finish result belongs
        // to that request.
        WXEntryActivity login = weChatSignIn(Robolectric.buildActivity(WXEntryActivity.class, request.intent));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("微信同学", UserCenter.getInstance().getUser().getUname());
        // By request code: WeChat's start of the same screen hides the request from receiveResult.
        shadowOf(main).callOnActivityResult(request.requestCode, Activity.RESULT_OK, null);
        TestSupport.waitUntil("name on the user tab", () -> tabText(main).contains("微信同学"));
        // Exactly one account must carry the openid after the first sign-in.
        List<JsonObject> bound = users("wechat", OPENID);
        assertEquals(1, bound.size());
        assertEquals(UserCenter.getInstance().getUser().getUid(), bound.get(0).get("uid").getAsString());
        // The head image is uploaded after sign-in, so the test waits for the avatar to point at
        // the upload path.
        TestSupport.waitUntil("head image upload", () -> users("wechat", OPENID).get(0).get("avatar").getAsString()
                .startsWith("http://api.vocab.example/img/upload"));
        // The next sign-in of the same openid finds the bound account.
        UserCenter.getInstance().logout();
        // A second sign-in through a fresh login screen with no request intent.
        weChatSignIn(Robolectric.buildActivity(WXEntryActivity.class));
        assertEquals(bound.get(0).get("uid").getAsString(), UserCenter.getInstance().getUser().getUid());
        // Still one account: the sign-in reused the bound account rather than creating another.
        assertEquals(1, users("wechat", OPENID).size());
    }

    /** Nickname, sex and an album avatar reach the server; logging out shows the guest state. */
    @Test
    public void reviseProfileThenLogOut() throws IOException {
        TestSupport.startServers();
        String phone = TestSupport.newUser("revpass", "Cleo");
        // Signing in first makes the avatar tap open the profile screen instead of the login
        // screen.
        TestSupport.signIn(phone, "revpass");
        MainActivity main = userTab();
        main.findViewById(R.id.ll_avatar).performClick();
        Intent request = shadowOf(main).peekNextStartedActivity();
        ReviseUserInfoActivity revise = follow(main, ReviseUserInfoActivity.class);
        revise.findViewById(R.id.tv_nick_name).performClick();
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(nameDialog).getView()).setText("Cleo2");
        // Confirming the nickname dialog sends the name and shows the save toast.
        assertEquals("保存成功", toastAfter(nameDialog.getButton(DialogInterface.BUTTON_POSITIVE)::performClick));
        assertEquals("Cleo2", ((TextView) revise.findViewById(R.id.tv_nick_name)).getText().toString());
        assertEquals("Cleo2", UserCenter.getInstance().getUser().getUname());
        revise.findViewById(R.id.tv_sex).performClick();
        // Item 1 of the sex pop list; the server later stores sex as "2".
        assertEquals("保存成功", toastAfter(() -> tapPopItem(1)));

        // The avatar: the gallery answers with a media-store Uri, then the crop app.
        revise.findViewById(R.id.iv_avatar).performClick();
        // Item 1 of the avatar pop list starts the gallery pick.
        tapPopItem(1);
        Intent pick = shadowOf(revise).getNextStartedActivity();
        // The picked photo lives under external storage, where the media-store lookup below will
        // point.
        final File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/IMG_0042.jpg");
        photo(picked);
        // Stands in for the media store: a query on the images Uri with selection argument "42"
        // returns one row holding the file's path, so the screen can turn the picked Uri into a
        // file path; any other query gets an empty cursor with the asked columns.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(projection);
                if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) && "42".equals(args[0])) {
                    cursor.addRow(new Object[]{picked.getPath()});
                }
                return cursor;
            }
            @Override public boolean onCreate() { return true; }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        // The gallery answers with the media-store Uri ending in 42, matching the provider's row.
        shadowOf(revise).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "42")));
        // The current server avatar, kept to detect when the upload replaces it.
        String before = user(phone).get("avatar").getAsString();
        byte[] cropped = crop(revise);
        TestSupport.waitUntil("avatar upload", () -> !user(phone).get("avatar").getAsString().equals(before));
        JsonObject user = user(phone);
        assertEquals("Cleo2", user.get("uname").getAsString());
        assertEquals("2", user.get("sex").getAsString());
        assertArrayEquals(cropped, bytes(user.get("avatar").getAsString()));
        // The locally stored user must end up with the same avatar URL as the server.
        TestSupport.waitUntil("stored avatar", () -> user.get("avatar").getAsString().equals(UserCenter.getInstance().getUser().getAvatar_middle()));
        // A new main screen loads the user afresh, so its tab shows the server's new name.
        MainActivity again = userTab();
        TestSupport.waitUntil("User/show's new name", () -> tabText(again).contains("Cleo2"));

        revise.findViewById(R.id.tv_logout).performClick();
        // Logging out finishes the profile screen and clears the signed-in user at once.
        assertTrue(revise.isFinishing());
        assertNull(UserCenter.getInstance().getUser());
        // Passing the profile screen's result back makes the main screen redraw in the guest
        // state.
        shadowOf(main).receiveResult(request, shadowOf(revise).getResultCode(), null);
        assertTrue(tabText(main).contains("请先登录"));
        assertEquals(View.GONE, main.findViewById(R.id.tv_reading_test).getVisibility());
    }

    /** "是" moves the session back here and reloads; only the older device then gets code 12. */
    @Test
    public void sessionElsewhereYesTakesItBack() throws Exception {
        TestSupport.startServers();
        // The account is now signed in here and, more recently, on OTHER_DEVICE.
        String phone = takenElsewhere("Finn");
        // Reuses this device's tokens so OTHER_DEVICE's calls differ only in their SAT_IMEI.
        String auth = "&token=" + UserCenter.getInstance().getUser().getOauth_token()
                + "&secret=" + UserCenter.getInstance().getUser().getOauth_token_secret();
        // OTHER_DEVICE, which signed in last, gets code 3 for the section request.
        assertEquals("3", call(OTHER_DEVICE, "mod=BNNewSat&act=sat_bn_section" + auth).get("code").getAsString());
        // Opening the main screen makes this device meet the taken session and show the dialog.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = sessionDialog();
        // Sections stay hidden until the dialog is answered.
        assertFalse(TestSupport.screenText(main.getWindow().getDecorView()).contains(SECTION));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil("sections", () -> TestSupport.screenText(main.getWindow().getDecorView()).contains(SECTION));
        // The server's device for the account is now this app's unique id.
        assertEquals(Utillity.getUniqueId(main), user(phone).get("device").getAsString());
        // After the move, the same request from OTHER_DEVICE gets code 12.
        assertEquals("12", call(OTHER_DEVICE, "mod=BNNewSat&act=sat_bn_section" + auth).get("code").getAsString());
    }

    @Test
    public void sessionElsewhereNoLogsOut() throws Exception {
        TestSupport.startServers();
        String phone = takenElsewhere("Gus");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The negative button signs out instead of taking the session back.
        sessionDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitUntil("sign-out", () -> UserCenter.getInstance().getUser() == null);
        // The sections still load, now as a guest.
        TestSupport.waitUntil("guest sections", () -> TestSupport.screenText(main.getWindow().getDecorView()).contains(SECTION));
        // The session stays with the other device.
        assertEquals(OTHER_DEVICE, user(phone).get("device").getAsString());
    }

    // ---- screens

    static MainActivity userTab() {
        // The fifth bottom tab (index 4) is the user tab; the wait lets its content appear.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.ll_bottom_tabs)).getChildAt(4).performClick();
        TestSupport.waitUntil("user tab", () -> main.findViewById(R.id.ll_avatar) != null);
        return main;
    }

    /** The screen that from started last. */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Consumes the launcher's next started intent and builds the target screen from it.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static String tabText(MainActivity main) {
        // All text under the avatar area, where the name or the guest prompt appears.
        return TestSupport.screenText(main.findViewById(R.id.ll_avatar));
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps and returns the toast that the answer brings. */
    private static String toastAfter(Runnable tap) {
        // Clears earlier toasts so only a toast caused by this tap can end the wait.
        ShadowToast.reset();
        tap.run();
        TestSupport.waitUntil("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void tapPopItem(int position) {
        // The pop list is the latest dialog; its list view lvItem holds the choices, and the click
        // passes the position as both position and id.
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvItem);
        items.performItemClick(items.getChildAt(position), position, position);
    }

    /** The login screen's register link. */
    private static RegisterActivity registerScreen() {
        // A fresh login screen; its register link starts the register screen, which follow()
        // builds.
        WXEntryActivity login = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        login.findViewById(R.id.tv_regist).performClick();
        return follow(login, RegisterActivity.class);
    }

    private static String askCode(RegisterActivity register, String phone) {
        type(register, R.id.et_number, phone);
        // Tapping the code button returns the server's answer toast for the typed phone.
        return toastAfter(register.findViewById(R.id.btn_get_msgpin)::performClick);
    }

    /**
     * Types the code, goes to the improve-info screen, and fills nickname and both password fields
     * with the same password.
     */
    private static ImproveInfoActivity improveInfo(RegisterActivity register, String code, String nickname, String password) {
        type(register, R.id.et_pin, code);
        register.findViewById(R.id.tv_regist).performClick();
        ImproveInfoActivity improve = follow(register, ImproveInfoActivity.class);
        type(improve, R.id.et_nickname, nickname);
        type(improve, R.id.et_password, password);
        type(improve, R.id.et_confirm_password, password);
        return improve;
    }

    /** Taps tv_wx; the stand-in WeChat answers by starting the login screen again (singleTop). */
    private static WXEntryActivity weChatSignIn(ActivityController<WXEntryActivity> controller) {
        // Tapping tv_wx makes WeChat answer by starting the login screen again; that intent is
        // taken from the application and delivered as a new intent to the same screen, which then
        // finishes.
        WXEntryActivity login = controller.setup().get();
        login.findViewById(R.id.tv_wx).performClick();
        controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        TestSupport.waitUntil("WeChat sign-in", login::isFinishing);
        return login;
    }

    private static AlertDialog sessionDialog() {
        // The dialog appears after the server answers, so the test waits for it.
        TestSupport.waitUntil("session dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("异地登录，是否重新登录？", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    // ---- camera, gallery and crop apps (real JPEG files)

    private static File output(Intent intent) {
        // The file path of the Uri the intent carries in EXTRA_OUTPUT.
        return new File(((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
    }

    private static void photo(File file) throws IOException {
        // A 640x480 image with a filled oval, so the JPEG has real content.
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        image.createGraphics().fillOval(120, 40, 400, 400);
        file.getParentFile().mkdirs();
        // ImageIO.write returns false when no JPEG writer is found, which fails the test here.
        assertTrue(ImageIO.write(image, "jpg", file));
    }

    /** Answers the screen's CROP intent: its input scaled to outputX x outputY, written to EXTRA_OUTPUT; no result intent. */
    private static byte[] crop(Activity screen) throws IOException {
        Intent crop = shadowOf(screen).getNextStartedActivity();
        // The next started intent must be the crop request.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        BufferedImage in = ImageIO.read(new File(crop.getData().getPath()));
        // Scales the input to the crop's outputX by outputY; if either extra is missing, the
        // default 0 makes BufferedImage throw.
        BufferedImage out = new BufferedImage(crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0),
                BufferedImage.TYPE_INT_RGB);
        out.createGraphics().drawImage(in, 0, 0, out.getWidth(), out.getHeight(), null);
        assertTrue(ImageIO.write(out, "jpg", output(crop)));
        // Answers with no intent, as the crop app does; the screen reads the output file itself.
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
        // Returns the bytes written so the test can compare them with what the server stores.
        return Files.readAllBytes(output(crop).toPath());
    }

    // ---- the server

    private static String freshPhone() {
        // Builds an 11-digit phone from 13700000000 plus the microsecond clock mod 10^8; for
        // example ...12345678 gives 13712345678.
        return String.valueOf(13700000000L + (System.nanoTime() / 1000) % 100000000L);
    }

    private static JsonObject user(String login) {
        // The first account whose login equals the phone, or null when there is none.
        List<JsonObject> found = users("login", login);
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<JsonObject> users(String key, String value) {
        List<JsonObject> found = new ArrayList<>();
        // Scans every account in the server state and keeps those whose given field equals the
        // value.
        for (Map.Entry<String, JsonElement> user : StubServers.state().getAsJsonObject("users").entrySet()) {
            if (value.equals(user.getValue().getAsJsonObject().get(key).getAsString())) {
                found.add(user.getValue().getAsJsonObject());
            }
        }
        return found;
    }

    private static byte[] bytes(String url) throws IOException {
        // Downloads the whole body at the URL.
        return new URL(url).openStream().readAllBytes();
    }

    /** A fresh account signed in here, then on another device (another SAT_IMEI); returns its phone. */
    private static String takenElsewhere(String name) throws Exception {
        String phone = TestSupport.newUser("elsepw", name);
        TestSupport.signIn(phone, "elsepw");
        // Authorizes from OTHER_DEVICE with DES-encoded credentials; a non-empty token means the
        // server moved the session there.
        assertFalse(call(OTHER_DEVICE, "mod=Oauth&act=sat_authorize&login=" + des(phone) + "&password=" + des("elsepw"))
                .get("oauth_token").getAsString().isEmpty());
        return phone;
    }

    /** Encrypted with the login code's key, as WXEntryActivity sends them. */
    private static String des(String text) throws Exception {
        // DES-encrypts the text with the same key the login screen uses, then URL-encodes it for
        // the query string.
        return URLEncoder.encode(DESUtils.encryptDES(text, "KEY_HERE"), "UTF-8");
    }

    private static JsonObject call(String imei, String query) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://api.vocab.example/index.php/?app=api&" + query).openConnection();
        // The server takes the device from this header, which lets a test call act as another
        // phone.
        connection.setRequestProperty("SAT_IMEI", imei);
        return new JsonParser().parse(new InputStreamReader(connection.getInputStream(), UTF_8)).getAsJsonObject();
    }
}
