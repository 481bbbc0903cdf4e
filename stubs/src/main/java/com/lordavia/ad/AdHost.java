package com.lordavia.ad;

/**
 * Stand-in for the ad layer, which is not rebuilt here: a screen that may hold ads.
 */
public interface AdHost {
    void onAdStateChanged();
}
