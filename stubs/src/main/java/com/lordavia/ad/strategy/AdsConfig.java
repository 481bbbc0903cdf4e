package com.lordavia.ad.strategy;

/**
 * Stand-in for the ad layer, which is not rebuilt here: an ad configuration with no
 * placements.
 */
public class AdsConfig {
}
