/*
 * Handles a pick from the two-entry menu shown for a saved file. Choice 0 reads the file as text,
 * returns it to the list activity's caller as the "player" extra with result code 4, and finishes
 * that activity. Choice 1 deletes the file; only if that succeeds does it show a toast, remove the
 * row and reset selection mode. The activity, adapter and row position all come through the
 * FileItemClickListener that built this listener.
 */
package com.lordavia.drum.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.lordavia.drum.MainActivity;
import com.lordavia.realdrumsolo.cn.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Holds the row's click listener, which gives access to the adapter and view holder, and the file
 * the dialog was opened for.
 */
class FileActionListener implements DialogInterface.OnClickListener {
    final FileItemClickListener itemClickListener;
    final File file;

    FileActionListener(final FileItemClickListener itemClickListener, final File file) {
        this.itemClickListener = itemClickListener;
        this.file = file;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped index in adapter.menuItems: 0 is the play entry and 1 the delete
        // entry.
        if( which == 0 ) {

            // Reads the whole file in 1024 byte chunks and decodes it once with the default charset,
            // so no character is split. On a read error, whatever was read so far is still sent
            // back, possibly an empty string.
            ByteArrayOutputStream bytes =new ByteArrayOutputStream();
            FileInputStream fis=null;
            try {
                fis = new FileInputStream(file.getPath());
                byte[] buff = new byte[1024];
                int len;
                while ((len = fis.read(buff)) > 0) {
                    bytes.write(buff, 0, len);
                }
                fis.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            String player = bytes.toString();


            Intent intent =new Intent (itemClickListener.adapter.activity,MainActivity.class);
            intent.putExtra("player",player);
            // setResult has to run before finish() for the caller to receive code 4 with the text
            // in the Intent.
            itemClickListener.adapter.activity.setResult(4,intent);
            itemClickListener.adapter.activity.finish();



        } else if(which == 1) {
            File deleteFile = new File(file.getPath());
            // delete() returns false when the file could not be removed; then no toast appears and
            // the list stays as it is.
            if ( deleteFile.delete() ) {
                Toast.makeText(itemClickListener.adapter.activity, itemClickListener.adapter.activity.getResources().getString(R.string.delete_succeed, deleteFile.getName()),Toast.LENGTH_SHORT).show();
                // The position is read now rather than at bind time, so it names the row this
                // holder shows at the moment of the tap.
                itemClickListener.adapter.removeItem(itemClickListener.viewHolder.getAdapterPosition());
                itemClickListener.adapter.playerActivity.resetSelectionMode();
            }
        }
    }


}
