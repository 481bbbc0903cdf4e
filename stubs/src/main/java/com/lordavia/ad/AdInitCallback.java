package com.lordavia.ad;

/**
 * Stand-in for the ad layer, which is not rebuilt here: the start-up callback, which has
 * nothing to report.
 */
public class AdInitCallback {
}
