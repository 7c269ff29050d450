/*
 * Static logging helpers that tag each message with "Dps." plus the category name and pass it to
 * android.util.Log at the chosen level. Messages are format patterns filled by String.format only
 * when arguments are given. toast also shows the message to the user, posting the Toast to the
 * main thread.
 */
package com.jalrevex.elviajero2016android.debug.log;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.jalrevex.elviajero2016android.MainApplication;

/**
 * Static logger over android.util.Log: the category is the tag, the message is a String.format pattern.
 */
public class DpsLog {

    /**
     * With OVERLAYS the tag becomes "Dps.OVERLAYS".
     */
    private static final String TAG_PREFIX = "Dps.";

    public static void v(DpsLogCategory category, String format, Object... args) {
        Log.v(tag(category), format(format, args));
    }

    public static void d(DpsLogCategory category, String format, Object... args) {
        Log.d(tag(category), format(format, args));
    }

    public static void i(DpsLogCategory category, String format, Object... args) {
        Log.i(tag(category), format(format, args));
    }

    public static void w(DpsLogCategory category, String format, Object... args) {
        Log.w(tag(category), format(format, args));
    }

    public static void w(DpsLogCategory category, Throwable t, String format, Object... args) {
        Log.w(tag(category), format(format, args), t);
    }

    public static void e(DpsLogCategory category, String format, Object... args) {
        Log.e(tag(category), format(format, args));
    }

    public static void e(DpsLogCategory category, Throwable t) {
        // String.valueOf turns a null message into the text "null", so Log still gets a string.
        Log.e(tag(category), String.valueOf(t.getMessage()), t);
    }

    public static void e(DpsLogCategory category, Throwable t, String format, Object... args) {
        Log.e(tag(category), format(format, args), t);
    }

    /** Logs the message and shows it to the user as a Toast, on the UI thread. */
    public static void toast(DpsLogCategory category, final String message) {
        Log.i(tag(category), message);
        // A new main-looper Handler on each call lets toast be called from any thread, since a
        // Toast must be made on a thread with a Looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainApplication.getAppContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private static String tag(DpsLogCategory category) {
        return TAG_PREFIX + category.name();
    }

    private static String format(String format, Object... args) {
        // Without arguments the pattern is logged as it is, so a literal % in a plain message is
        // not parsed and cannot throw.
        return args == null || args.length == 0 ? format : String.format(format, args);
    }
}
