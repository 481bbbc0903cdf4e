package com.tencent.stat;

import android.util.Log;

/**
 * Stand-in for the MTA analytics SDK, which is not linked here: settings are only logged.
 */
public class StatConfig {

    public static void setInstallChannel(String channel) {
        Log.d("StatConfig", "install channel " + channel);
    }
}
