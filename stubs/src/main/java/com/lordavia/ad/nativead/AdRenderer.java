package com.lordavia.ad.nativead;

import android.view.ViewGroup;

/**
 * Stand-in for the ad layer, which is not rebuilt here: draws one loaded ad into a row.
 */
public interface AdRenderer {
    void render(ViewGroup root, int index);
}
