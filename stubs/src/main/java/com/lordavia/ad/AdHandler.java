package com.lordavia.ad;

import android.view.View;
import android.view.ViewGroup;

import com.lordavia.ad.nativead.NativeAd;

/**
 * Stand-in for the ad layer, which is not rebuilt here: a handler with no ad, which hides the
 * container it is given.
 */
public class AdHandler {

    public void show(ViewGroup container) {
        container.setVisibility(View.GONE);
    }

    public void bindTo(ViewGroup container) {
        show(container);
    }

    public void showIn(ViewGroup container) {
        show(container);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }

    public void setChannel(String channel) {
    }

    /**
     * Returns null: there is no native ad to load.
     */
    public NativeAd createNativeAd(ViewGroup container) {
        return null;
    }
}
