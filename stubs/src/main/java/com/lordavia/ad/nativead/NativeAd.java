package com.lordavia.ad.nativead;

import android.view.ViewGroup;

/**
 * Stand-in for the ad layer, which is not rebuilt here: a list ad. AdHandler never creates one.
 */
public interface NativeAd extends AdRenderer {

    interface OnLoadListener {
        void onLoaded(NativeAd ad, int count);
    }

    void setOnLoadListener(OnLoadListener listener);

    void load(ViewGroup container, int count);

    boolean supportsMultiLoad();
}
