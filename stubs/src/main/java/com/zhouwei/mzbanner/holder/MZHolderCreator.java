package com.zhouwei.mzbanner.holder;

/**
 * Stand-in for the MZBanner library: makes one page holder.
 */
public interface MZHolderCreator<VH extends MZViewHolder<?>> {
    VH createViewHolder();
}
