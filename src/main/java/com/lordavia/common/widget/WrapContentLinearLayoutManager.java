/*
 * Adds only a one-argument constructor; layout comes from LinearLayoutManager's defaults, vertical
 * and not reversed.
 */
package com.lordavia.common.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Vertical LinearLayoutManager for the audio lists.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }
}
