package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the GDT reward video SDK, which is not linked here: every load ends without a
 * fill, reported to the listener's onError on the main thread.
 */
public class RewardVideoAD {
    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new AdError(-1, "no ad"));
            }
        });
    }

    /**
     * Nothing is ever loaded, so there is nothing to show.
     */
    public void showAD() {
    }
}
