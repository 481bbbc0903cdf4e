package com.zhouwei.mzbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the MZBanner library: one page, made by createView(Context) and given its item by
 * onBind(Context, int, T).
 */
public interface MZViewHolder<T> {
    View createView(Context context);

    void onBind(Context context, int position, T item);
}
