package com.zenrito.satxbs.util;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.zenrito.satxbs.SATApplication;

import java.security.MessageDigest;
import java.util.UUID;

public class Utillity {
    private static final String PREFS_NAME = "device";
    private static final String KEY_DEVICE_ID = "device_id";

    /** The current Unix time in seconds, as text. */
    public static String getSystemTime(Context context) {
        // The context is unused. Integer division drops the milliseconds: 1234567 ms gives "1234".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** ANDROID_ID, or a random id kept in preferences when the device has none. */
    public static String getUniqueId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty ANDROID_ID counts as missing.
        if (id != null && id.length() > 0) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        id = prefs.getString(KEY_DEVICE_ID, null);
        // The random id is generated once and kept, so it stays the same until the app's data is
        // cleared.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    public static String stringNotNull(String text) {
        return text == null ? "" : text;
    }

    /** Parses text as an int; 0 when it is null or not a number. */
    public static int convertStringToInt(String text) {
        try {
            // trim lets " 42 " parse. Null, non-numbers and values beyond int range all throw and
            // land in the catch as 0.
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String convertIntToString(int value) {
        return String.valueOf(value);
    }

    /** Lower-case hex MD5 of the text's UTF-8 bytes. */
    public static String getMD5String(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The & 0xff keeps every byte to two hex digits: byte -1 gives "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are required of every Java platform, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /** Shows the dialog, not cancelled by a tap outside it. */
    public static void showDialogWithBreadTripStyle(Dialog dialog) {
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static boolean isWXAppInstalledAndSupported(Context context) {
        // A null mIwapi counts as not installed.
        return SATApplication.mIwapi != null && SATApplication.mIwapi.isWXAppInstalled()
                && SATApplication.mIwapi.isWXAppSupportAPI();
    }
}
