package com.tencent.mid.api;

import android.content.Context;

/**
 * Stand-in for the MTA device id SDK, which is not linked here: with no id server the request
 * fails at once.
 */
public class MidService {

    public static void requestMid(Context context, MidCallback callback) {
        callback.onFail(-1, "no mid server");
    }
}
