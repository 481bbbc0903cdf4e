package com.lordavia.ad.core;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

/**
 * Stand-in for the ad layer, which is not rebuilt here: the base of one platform's ad. Showing,
 * rewards and clicks are only logged.
 */
public abstract class BaseAd {
    private static final String TAG = "BaseAd";
    protected Context context;
    protected String placementId;
    private final String appId;

    public BaseAd(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public abstract void loadAd(ViewGroup container);

    public void showAd() {
        Log.d(TAG, "showAd");
    }

    public void onRewardEarned() {
        Log.d(TAG, "onRewardEarned");
    }

    public void reportClick() {
        Log.d(TAG, "reportClick");
    }

    public void onLoadFailed(String message) {
        Log.d(TAG, "onLoadFailed: " + message);
    }

    public void destroy() {
    }
}
