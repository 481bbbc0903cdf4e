/*
 * Opens the per-file action dialog when a file row is tapped, listing the adapter's menuItems and
 * sending the choice to a FileActionListener for the file shown in that row.
 */
package com.lordavia.drum.adapter;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

class FileItemClickListener implements View.OnClickListener {
    final PlayerListAdapter adapter;
    final PlayerListAdapter.AudioViewHolder viewHolder;

    FileItemClickListener(PlayerListAdapter adapter, PlayerListAdapter.AudioViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        // The position is read at tap time because a recycled holder may show a different file
        // than when it was bound.
        File media = adapter.getItem(viewHolder.getAdapterPosition());
            AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
            builder.setItems(adapter.menuItems, new FileActionListener(this, media));
            builder.show();

    }


}
