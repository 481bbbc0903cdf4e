package com.lordavia.ad.strategy;

/**
 * Stand-in for the ad layer, which is not rebuilt here: a placement's rule. None is ever given
 * out.
 */
public class AdStrategy {

    public boolean isShow() {
        return false;
    }
}
