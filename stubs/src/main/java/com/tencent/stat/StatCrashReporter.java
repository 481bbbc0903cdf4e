package com.tencent.stat;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the MTA analytics SDK, which is not linked here: no crash is reported.
 */
public class StatCrashReporter {
    private static final StatCrashReporter INSTANCE = new StatCrashReporter();

    public static StatCrashReporter getStatCrashReporter(Context context) {
        return INSTANCE;
    }

    public void setJniNativeCrashStatus(boolean enabled) {
        Log.d("StatCrashReporter", "native crash reports " + enabled);
    }
}
