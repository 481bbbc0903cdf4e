package com.zhouwei.mzbanner.a;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the MZBanner library (names as its callers use them): one page, made by a(Context)
 * and given its item by a(Context, int, T).
 */
public interface b_2<T> {
    View a(Context context);

    void a(Context context, int position, T item);
}
