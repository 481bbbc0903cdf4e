/*
 * Loads a rewarded video with RewardVideoAD and shows it as soon as it loads, passing reward and
 * click callbacks on to the BaseAd hooks onRewardEarned and reportClick. loadAd only wraps
 * requestAd with a request that carries a 3000 ms timeout. The loading, adLoaded and loadTime
 * fields are shared by requestAd and the listener: loading blocks overlapping requests, and a load
 * under an hour old is shown again instead of fetched.
 */
package com.lordavia.ad.gdt;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.lordavia.ad.core.AdRequest;
import com.lordavia.ad.core.BaseAd;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

public class GdtRewardVideoAd extends BaseAd {
    private boolean adLoaded = false;
    private boolean loading = false;
    private RewardVideoAD rewardVideoAd;
    /**
     * Wall-clock time in ms of the last successful load; -1 means nothing has loaded yet, and the
     * reuse check rejects it through loadTime > 0.
     */
    private long loadTime = -1;

    public GdtRewardVideoAd(Context context, String appId) {
        super(context, appId);
    }

    @Override
    public void loadAd(ViewGroup viewGroup) {
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.setTimeout(3000L);
        AdRequest request = builder.build();
        requestAd(request);
    }

    public void requestAd(AdRequest request) {
        // Drops the call while an earlier load is still in flight; the flag is cleared in
        // onADLoad, in onError, or right below on the reuse path.
        if (loading) return;
        loading = true;

        // A loaded video is reused for up to one hour
        if (adLoaded && loadTime > 0
                && System.currentTimeMillis() - loadTime < 60 * 60 * 1000L) {
            // Loaded at t, a request at t + 3,599,999 ms shows the earlier ad again; at t +
            // 3,600,000 ms the check fails and a new RewardVideoAD is created.
            showAd();
            loading = false;
            return;
        }
        rewardVideoAd = new RewardVideoAD(context, getAppId(), placementId, new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                Log.d("GDT VideoRewardAd", "gdt onAdLoaded ");
                loading = false;
                adLoaded = true;
                loadTime = System.currentTimeMillis();
                showAd();
            }

            @Override
            public void onVideoCached() {
                Log.d("GDT VideoRewardAd", "gdt onVideoCached ");
            }

            @Override
            public void onADShow() {
                Log.d("GDT VideoRewardAd", "onADShow");
            }

            @Override
            public void onADExpose() {
                Log.d("GDT VideoRewardAd", "gdt onADExpose ");
            }

            @Override
            public void onReward() {
                Log.d("GDT VideoRewardAd", "gdt onReward ");

                onRewardEarned();
            }

            @Override
            public void onADClick() {
                Log.d("GDT VideoRewardAd", "gdt onADClick ");

                reportClick();
            }

            @Override
            public void onVideoComplete() {
                Log.d("GDT VideoRewardAd", "gdt onVideoComplete ");
            }

            @Override
            public void onADClose() {
                Log.d("GDT VideoRewardAd", "onADClose");
            }

            @Override
            public void onError(AdError error) {
                Log.e("GDT VideoRewardAd", "gdt onAdFailed msg: " + error.getErrorMsg() + ",code:" + error.getErrorCode());

                // Resetting loading here lets a later requestAd try again; only the error message
                // is passed on to onLoadFailed.
                loading = false;
                rewardVideoAd = null;
                onLoadFailed(error.getErrorMsg());
            }
        }, false);

        rewardVideoAd.loadAD();
    }

    @Override
    public void destroy() {
        super.destroy();

        rewardVideoAd = null;
    }
}
