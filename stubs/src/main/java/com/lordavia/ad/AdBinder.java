package com.lordavia.ad;

import com.lordavia.ad.strategy.AdStrategy;

/**
 * Stand-in for the ad layer, which is not rebuilt here: every binder gives a handler that shows
 * no ad.
 */
public class AdBinder {

    public static AdHandler of(AdStrategy strategy) {
        return new AdHandler();
    }

    public static AdHandler create(AdStrategy strategy) {
        return new AdHandler();
    }

    public static AdHandler createHandler(AdStrategy strategy) {
        return new AdHandler();
    }

    public static AdHandler bind(AdStrategy strategy) {
        return new AdHandler();
    }

    public static AdHandler getHandler(AdStrategy adUnit) {
        return new AdHandler();
    }
}
