/*
 * Static logging helpers over android.util.Log at the debug, info, warn and error levels. Every
 * message is logged under the fixed tag, with the given label in brackets before the text; the
 * one-argument info and error forms use the tag itself as the label. The Format variants build the
 * text with String.format and print the stack trace of any formatting exception instead of
 * throwing it. The enabled flag gates each write, and nothing in the shown code changes it.
 */
package app.util;

import android.util.Log;

public class AppLog {
    public static final String TAG = "IPVideoTalk";
    private static boolean enabled = true;

    public static void debug(String label, String msg) {
        if (enabled) {
            Log.d(TAG, "[" + label + "]: " + msg);
        }
    }

    public static void error(String msg) {
        errorWithTag(TAG, msg);
    }

    public static void errorWithTag(String label, String msg) {
        if (enabled) {
            Log.e(TAG, "[" + label + "]: " + msg);
        }
    }

    /**
     * For example, errorFormat("Net", "code %d", 5) logs "[Net]: code 5" at error level.
     */
    public static void errorFormat(String label, String format, Object... args) {
        try {
            errorWithTag(label, String.format(format, args));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void info(String msg) {
        infoWithTag(TAG, msg);
    }

    public static void infoWithTag(String label, String msg) {
        if (enabled) {
            Log.i(TAG, "[" + label + "]: " + msg);
        }
    }

    public static void infoFormat(String label, String format, Object... args) {
        try {
            infoWithTag(label, String.format(format, args));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void warn(String label, String msg) {
        if (enabled) {
            Log.w(TAG, "[" + label + "]: " + msg);
        }
    }

    public static void debugFormat(String label, String format, Object... args) {
        try {
            debug(label, String.format(format, args));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void warnFormat(String label, String format, Object... args) {
        try {
            warn(label, String.format(format, args));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
