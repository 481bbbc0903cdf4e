package com.tencent.stat;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.Properties;

/**
 * Stand-in for the MTA analytics SDK, which is not linked here: reports are only logged, nothing
 * is sent.
 */
public class StatService {
    private static final String TAG = "StatService";

    public static void registerActivityLifecycleCallbacks(Application application) {
        Log.d(TAG, "page timing not tracked");
    }

    public static void reportCustomProperty(Context context, JSONObject properties) {
        Log.d(TAG, "property " + properties);
    }

    public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
        Log.d(TAG, "event " + eventId + " " + properties);
    }
}
