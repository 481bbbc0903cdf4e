package com.lordavia.minionscore.util;

import android.util.Log;

public class LogUtil {
    public static boolean enabled = true;

    public static void debug(String msg) {
        debug("lordavia_tag", msg);
    }

    /**
     * Only debug output honors the enabled flag; warn and error always log under lordavia_tag.
     */
    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void warn(String msg) {
        Log.w("lordavia_tag", msg);
    }

    public static void warn(String msg, Throwable tr) {
        Log.w("lordavia_tag", msg, tr);
    }

    public static void error(String msg, Throwable tr) {
        Log.e("lordavia_tag", msg, tr);
    }
}
