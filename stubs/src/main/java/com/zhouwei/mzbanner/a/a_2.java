package com.zhouwei.mzbanner.a;

/**
 * Stand-in for the MZBanner library (names as its callers use them): makes one page holder.
 */
public interface a_2<VH extends b_2<?>> {
    VH a();
}
