/*
 * Handles a tap on an audio row. It fetches the item at the holder's current adapter position,
 * which stays correct after earlier rows are removed. It then opens AudioDetailDialog with a
 * DeleteConfirmListener that keeps this listener for later lookups.
 */
package com.lordavia.drum.adapter;

import android.view.View;

import com.lordavia.common.act.BaseActivity;
import com.lordavia.common.widget.AudioDetailDialog;
import com.lordavia.minionscore.util.model.AudioItem;

/**
 * 音频列表删除项点击监听器
 */
class DeleteClickListener implements View.OnClickListener {
    final AudioListAdapter adapter;
    final AudioListAdapter.ItemViewHolder holder;

    DeleteClickListener(AudioListAdapter adapter, AudioListAdapter.ItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        AudioItem audioItem = adapter.getItem(holder.getAdapterPosition());
        new AudioDetailDialog((BaseActivity) adapter.activity, 2, audioItem, new DeleteConfirmListener(this)).show();
    }
}
