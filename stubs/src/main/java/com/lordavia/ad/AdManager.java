package com.lordavia.ad;

import android.app.Activity;
import android.content.Context;

import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.ad.strategy.AdsConfig;

/**
 * Stand-in for the ad layer, which is not rebuilt here: it serves no ad. No placement has a
 * strategy, so every ad box stays hidden and the lists show all their rows.
 */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    /**
     * Listener for ad events; none are sent.
     */
    public interface AdsListener {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /**
     * Nothing to set up: no ad platform is linked, and the placements file (configAsset) lists
     * none.
     */
    public static void init(Context context, String configAsset, String splashUrl, AdInitCallback callback) {
    }

    /**
     * Returns null: no placement shows an ad.
     */
    public AdStrategy getStrategy(String placement) {
        return null;
    }

    /**
     * Returns null: no placement has an ad unit.
     */
    public AdStrategy getAdUnit(String placement) {
        return null;
    }

    public boolean hasPlatform(String platform) {
        return false;
    }

    public void showInterstitialAd(Activity activity, AdsListener listener) {
    }

    public void addAdsListener(AdsListener listener) {
    }

    public void setConfig(AdsConfig config) {
    }
}
