package com.lordavia.ad;

import com.lordavia.ad.strategy.AdsConfig;

/**
 * Stand-in for the ad layer, which is not rebuilt here: no configuration is fetched, the
 * listener gets an empty local one.
 */
public class AdsConfigHelper {

    public interface ConfigLoadListener {
        void onConfigurationLoaded(AdsConfig config, boolean fromRemote);

        void initAds();
    }

    public static void load(ConfigLoadListener listener) {
        listener.onConfigurationLoaded(new AdsConfig(), false);
    }
}
