/*
 * Lists saved files in a RecyclerView through a base adapter that also counts ad rows, and tracks
 * checkbox selection in a map from row position to checked state that the caller supplies and
 * keeps. File rows get view type 2; other rows are left to the base class. Tapping a file row
 * opens its action menu through FileItemClickListener, which reads menuItems, activity and
 * playerActivity from here. selectAll, deselectAll and setSelectMode change the map or the mode
 * and then rebind every row.
 */
package com.lordavia.drum.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.common.MyApp;
import com.lordavia.core.component.BaseAdRecyclerViewAdapter;
import com.lordavia.drum.PlayerListActivity;
import com.lordavia.realdrumsolo.cn.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PlayerListAdapter extends BaseAdRecyclerViewAdapter<File> {
    Activity activity;
    PlayerListActivity playerActivity;
    /**
     * Rebuilt on every bind and read when a row is tapped; index 0 must stay play and index 1
     * delete to match the indexes FileActionListener checks.
     */
    String[] menuItems;
    public int selectMode;

    /**
     * The caller's own map object is kept, so checks made here are visible to whoever passed it
     * in.
     */
    private HashMap<Integer, Boolean> checkedStates;
    public PlayerListAdapter(Activity activity, ViewGroup recyclerView, HashMap checkedStates, PlayerListActivity playerActivity) {
        super(activity, recyclerView);
        pageSize = 8;
        this.activity = activity;
        this.checkedStates = checkedStates;
        this.playerActivity = playerActivity;
    }

    //全部选中
    public void selectAll()
    {
        // Only entries with a non-null value are flipped. Entry.setValue changes the map in place,
        // which is allowed during iteration because no keys are added.
        for (Map.Entry<Integer, Boolean> entry : checkedStates.entrySet())
        {
            if(entry.getValue() != null){
                entry.setValue(true);
            }
        }
        int i = 0;
        int size= checkedStates.size();
        // Ten more keys, from the old size upward, are marked true even where no row exists yet,
        // so those rows show as checked once bound.
        while (i<10)
        {
            checkedStates.put(size+i, true);
            i = i+1;
        }

        // While the map is still no larger than the item count, num = items + ads - map size more
        // true entries are written, starting after the ten above.
        if(checkedStates.size() <= getItemCount())
        {
            int j = 0;
            // Example: 20 files, 2 ads and keys 0 to 4. The loop above adds keys 5 to 14, giving
            // size 15; 15 is no more than 20, so num = 20 + 2 - 15 = 7 and keys 15 to 21 are
            // added.
            int num = getItemCount()+getAdCount()-checkedStates.size();
            while (j<num)
            {

                checkedStates.put(size+10+j, true);
                j= j+1;
            }
        }
        notifyDataSetChanged();
    }

    //全部取消选中
    public void deselectAll(){

        for (Map.Entry<Integer, Boolean> entry : checkedStates.entrySet())
        {
            if(entry.getValue() != null){
                entry.setValue(false);

            }
        }

        int size= checkedStates.size();
        if(checkedStates.size() <= getItemCount())
        {
            int j = 0;
            // Unlike selectAll, this count leaves out ad rows and adds no fixed ten. Example: with
            // keys 0 to 2 and 10 items, keys 3 to 9 become false.
            int num = getItemCount()-checkedStates.size();
            while (j<num)
            {
                checkedStates.put(size+j, false);
                j= j+1;
            }
        }
       notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        File media = getItem(position);
        // A row counts as a file whenever getItem returns one; any other row keeps the view type
        // the base class gives it.
        if(media != null)
        {
            return 2;
        }
        else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        int viewType = holder.getItemViewType();

        menuItems = new String[2];
        menuItems[0] = activity.getString(R.string.playmusic);
        menuItems[1] = activity.getString(R.string.delete);
        if(viewType == 2)
        {
            AudioViewHolder audioViewHolder = (AudioViewHolder)holder;
            File media = getItem(position);
            audioViewHolder.fileName.setText(media.getName());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            audioViewHolder.createTime.setText(activity.getResources().getString(R.string.create_time, sdf.format(new Date(media.lastModified()))));

            // New listeners are made on each bind and replace those left from the row this holder
            // showed before.
            audioViewHolder.itemView.setOnClickListener(new FileItemClickListener(this, (AudioViewHolder)holder));
            ((AudioViewHolder) holder).selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked)
                    {
                        // The key is the position from this bind: a checked box writes true under
                        // it, an unchecked box false.
                        checkedStates.put(position, true);
                    }
                    else {

                        checkedStates.put(position, false);
                    }
                }
            });
                if(selectMode == 0)
                {
                    audioViewHolder.selectBox.setVisibility(View.GONE);
                } else {
                    audioViewHolder.selectBox.setVisibility(View.VISIBLE);
                }
                // The listener is attached before this, so restoring the box writes the same value
                // back. A position with no entry clears the box the recycled view had.
                if(checkedStates.get(position) != null){
                    if(checkedStates.get(position)){
                        audioViewHolder.selectBox.setChecked(true);
                    } else {
                        audioViewHolder.selectBox.setChecked(false);
                    }
                } else {
                    audioViewHolder.selectBox.setChecked(false);
                }
        }

        // Every row, file or not, is then passed on to the base adapter's binding.
        super.onBindViewHolder(holder, position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 2)
        {
            // Type 2 gets the file row layout, built with the base class's inflater; other types
            // are created by the base class.
            return new PlayerListAdapter.AudioViewHolder(inflater.inflate(R.layout.audio_item, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }


    static class AudioViewHolder extends RecyclerView.ViewHolder {

        TextView fileName;
        TextView createTime;
        ImageView icon;
        View itemView;
        CheckBox selectBox;

        AudioViewHolder(View itemView) {
            super(itemView);
            fileName = itemView.findViewById(R.id.fileName);
            createTime = itemView.findViewById(R.id.fileCreateTime);
            // The icon is looked up by an id from the androidx.loader R class and gets the play
            // drawable as its background.
            icon = itemView.findViewById(androidx.loader.R.id.icon);
            icon.setBackgroundResource(R.drawable.ic_play);
            this.itemView = itemView;
            RelativeLayout ly_rl = itemView.findViewById(R.id.ly_rl);
            selectBox = itemView.findViewById(R.id.delete);

        }
    }

    //0 隐藏选择框，其他值显示选择框
    public void setSelectMode(int select) {
        // Any nonzero value is stored as 1. The full rebind then applies the mode to every file
        // row's box.
        if(select == 0){
            selectMode = 0;
        } else {
            selectMode = 1;
        }
        notifyDataSetChanged();
    }

    @Override
    protected int getAdLayoutRes() {
        // Build flags from MyApp choose which ad row layout the base adapter inflates.
        if (MyApp.isBetaBuild() || MyApp.isLiteBuild()) {
            return R.layout.express_xiaomi_ad_view_item;
        } else {
            return R.layout.express_ad_view_item;
        }
    }

}
