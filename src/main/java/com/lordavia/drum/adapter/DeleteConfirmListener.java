/*
 * Receives the detail dialog's result: setting a ringtone does nothing here, while a deletion is
 * carried out through MediaStoreUtil. Only when that call returns true does it show a toast,
 * remove the row at the holder's current position and reset the list activity's selection; a
 * failed delete changes nothing.
 */
package com.lordavia.drum.adapter;

import android.widget.Toast;

import com.lordavia.common.widget.AudioDetailDialog;
import com.lordavia.minionscore.util.MediaStoreUtil;
import com.lordavia.minionscore.util.model.AudioItem;
import com.lordavia.realdrumsolo.cn.R;

class DeleteConfirmListener implements AudioDetailDialog.AudioDetailListener {
    final DeleteClickListener clickListener;

    DeleteConfirmListener(DeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onRingtoneSet() {

    }

    @Override
    public void onAudioDeleted(AudioItem audioItem) {
        if (MediaStoreUtil.deleteMediaUri(audioItem.getUri(), clickListener.adapter.activity)) {
            Toast.makeText(clickListener.adapter.activity, clickListener.adapter.activity.getResources().getString(R.string.delete_succeed, audioItem.getName()), Toast.LENGTH_SHORT).show();
            clickListener.adapter.removeItem(clickListener.holder.getAdapterPosition());
            clickListener.adapter.listActivity.resetSelection();
        }
    }
}
