package com.zenrito.satxbs;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrito.satxbs.db.UserCenter;
import com.zenrito.satxbs.net.bean.User;
import com.zenrito.satxbs.wxapi.WXEntryActivity;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.function.BooleanSupplier;

import stubserver.StubServers;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in servers, makes and signs in users, and waits on the main looper for answers. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Starts the stand-in servers (once per JVM) and begins the test signed out: UserCenter is a
     * static singleton, so a user signed in by an earlier test in this sandbox would stay. No call
     * is left failing from an earlier test.
     */
    public static void startServers() {
        StubServers.start();
        StubServers.down();
        UserCenter.getInstance().logout();
    }

    /** Registers a new account through the backend's register calls; returns its phone number. */
    public static String newUser(String password, String nickname) {
        // Numbers run from 13900000000 to 13999999999 and come from the clock's microseconds. A
        // nanoTime of 123456789000 gives 13923456789.
        String phone = String.valueOf(13900000000L + (System.nanoTime() / 1000) % 100000000L);
        call("Oauth", "send_register_code", "phone=" + phone);
        // The register call carries the code StubServers.smsCode reports for this phone, after
        // send_register_code has asked for one.
        call("Oauth", "register", "login=" + phone + "&password=" + password + "&uname=" + nickname
                + "&regCode=" + StubServers.smsCode(phone) + "&sex=1&exam_time=1");
        return phone;
    }

    /** Signs in through the login screen and waits until UserCenter holds the user. */
    public static User signIn(String phone, String password) {
        // The login callback reaches the main looper, so UserCenter fills only while waitUntil
        // idles the looper.
        WXEntryActivity login = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_number)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        waitUntil("sign-in of " + phone, () -> UserCenter.getInstance().getUser() != null);
        return UserCenter.getInstance().getUser();
    }

    private static void call(String mod, String act, String query) {
        // Same host as RetrofitWrapper's base URL. Only spaces are escaped, so query values must
        // not contain &, = or other reserved characters.
        try (InputStream in = new URL("http://api.vocab.example/index.php/?app=api&mod=" + mod + "&act=" + act
                + "&" + query.replace(" ", "%20")).openStream()) {
            // Reads the whole body so the call completes; the body itself is ignored.
            in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the main looper until cond holds, failing after ten seconds. */
    public static void waitUntil(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs posted work on this thread, including Retrofit's main-thread callbacks.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, which ends the loop.
                fail("timed out waiting for " + what);
            }
            try {
                // The sleep lets network threads progress before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Pulls a PullToRefreshLayout down past its header and lets go. */
    public static void pull(View layout) {
        // Each move adds half the finger's travel: (220 − 20) / 2 = 100, then another 100, for an
        // offset of 200. That passes the xhdpi threshold of 120 px.
        long down = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 20, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 100, 220, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, 100, 420, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_UP, 100, 420, 0));
    }

    /** The texts of the TextViews under root that are on the screen, one a line. */
    public static String screenText(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Skips hidden views and views outside the window, together with all their children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty texts add no line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
