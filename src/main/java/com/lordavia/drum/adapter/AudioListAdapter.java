/*
 * Lists saved audio items in a RecyclerView whose base class also inserts ad rows; audio rows use
 * view type 2, and every other row is left to the base class. Selection for deletion lives in
 * checkedStates, a map from adapter position to a checked flag. That map belongs to the creating
 * activity and is written by each row's checkbox, by selectAll and by deselectAll. checkMode
 * decides whether the checkboxes show, and tapping a row opens a detail dialog through
 * DeleteClickListener.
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
import com.lordavia.drum.AudioListActivity;
import com.lordavia.minionscore.util.model.AudioItem;
import com.lordavia.realdrumsolo.cn.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * 音频列表适配器
 */
public class AudioListAdapter extends BaseAdRecyclerViewAdapter<AudioItem> {

    Activity activity;
    public int checkMode;
    /**
     * Keys are adapter positions; when rows are bound, a missing key reads as unchecked.
     */
    private HashMap<Integer, Boolean> checkedStates;
    AudioListActivity listActivity;

    /**
     * The map passed in is stored by reference, so the activity sees every change the adapter
     * makes. pageSize 8 is a value the base class uses.
     */
    public AudioListAdapter(Activity activity, ViewGroup adContainer, HashMap checkedStates, AudioListActivity listActivity) {
        super(activity, adContainer);
        pageSize = 8;
        this.activity = activity;
        this.checkedStates = checkedStates;
        this.listActivity = listActivity;
    }

    /**
     * 全部选中
     */
    public void selectAll() {
        // Existing non-null entries are set to true first; new keys are then appended, starting at
        // the current entry count.
        Iterator iter = checkedStates.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            if (entry.getValue() != null)
            {
                entry.setValue(true);
            }
        }
        // Example: with 3 entries, 20 items and 2 ads, keys 3 to 12 are added. The map then has 13
        // entries, and 13 <= 20, so 2 + 20 - 13 = 9 more keys, 13 to 21, are added.
        int size = checkedStates.size();
        for (int i = 0; i < 10; i++) {
            checkedStates.put(size+i, true);
        }
        if (checkedStates.size()<=getItemCount()) {
            int finalSize = (getAdCount()+getItemCount()-checkedStates.size());
            for(int j=0; j<finalSize; j++){
                checkedStates.put(size+10+j, true);
            }
        }

        notifyDataSetChanged();
    }

    public void deselectAll() {
        Iterator iter = checkedStates.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            if (entry.getValue() != null)
            {
                entry.setValue(false);
            }
        }
        // Same pattern without the extra ten keys: with 5 entries and 12 items, keys 5 to 11 are
        // added as false, so every item position has an entry.
        int size = checkedStates.size();
        if (checkedStates.size()<=getItemCount()) {
            int finalSize = (getItemCount()-checkedStates.size());
            for(int j=0; j<finalSize; j++){
                checkedStates.put(size+j, false);
            }
        }

        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        // Any position backed by an audio item is type 2; the others take the base class's type.
        if (getItem(position) != null) {
            return 2;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        pageSize = 8;
        int itemViewType = holder.getItemViewType();
        if (itemViewType == 2) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            final AudioItem audioItem = getItem(position);
            itemViewHolder.fileNameText.setText(audioItem.getName());
            // The creation time is read as epoch milliseconds, formatted in the device's default
            // locale and inserted into the create_time string.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            itemViewHolder.createTimeText.setText(activity.getResources().getString(R.string.create_time, format.format(new Date(audioItem.getCreateTime()))));
            itemViewHolder.itemRoot.setOnClickListener(new DeleteClickListener(AudioListAdapter.this, itemViewHolder));
            // The listener is replaced on every bind and before setChecked below. This keeps a
            // recycled holder's old listener from writing another position's state. setChecked
            // then writes this position's value into the map whenever it changes the box.
            itemViewHolder.deleteBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkedStates.put(position, true);
                    } else {
                        checkedStates.put(position, false);
                    }
                }
            });
            // Mode 0 hides the checkbox, and any other mode shows it.
            if (checkMode == 0)
            {
                itemViewHolder.deleteBox.setVisibility(View.GONE);
            } else {
                itemViewHolder.deleteBox.setVisibility(View.VISIBLE);
            }
            // With no entry for this position the box is cleared, since the map holds it unselected.
            if (checkedStates.get(position) != null) {
                if (checkedStates.get(position) == true) {
                    itemViewHolder.deleteBox.setChecked(true);
                } else {
                    itemViewHolder.deleteBox.setChecked(false);
                }
            } else {
                itemViewHolder.deleteBox.setChecked(false);
            }
        }

        // The base class still binds every holder, audio rows included.
        super.onBindViewHolder(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            // Uses the inflater inherited from the base class.
            return new ItemViewHolder(inflater.inflate(R.layout.audio_item, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }


    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView fileNameText;
        TextView createTimeText;
        ImageView iconView;
        View itemRoot;
        CheckBox deleteBox;

        /**
         * The type icon is set once here, since every audio row shows the same drawable.
         */
        ItemViewHolder(View itemView) {
            super(itemView);
            fileNameText = itemView.findViewById(R.id.fileName);
            createTimeText = itemView.findViewById(R.id.fileCreateTime);
            iconView = itemView.findViewById(androidx.loader.R.id.icon);
            iconView.setBackgroundResource(R.drawable.type_music);
            itemRoot = itemView;
            deleteBox = itemView.findViewById(R.id.delete);
            RelativeLayout ly_rl = itemView.findViewById(R.id.ly_rl);
        }

    }

    @Override
    protected int getAdLayoutRes() {
        // Beta and lite builds use a different ad row layout from the default one.
        if (MyApp.isBetaBuild() || MyApp.isLiteBuild()) {
            return R.layout.express_xiaomi_ad_view_item;
        }
        return R.layout.express_ad_view_item;
    }

    /**
     * 设置是否显示勾选框
     */
    public void setCheckMode(int mode){
        // Any nonzero mode is stored as 1, and all rows are rebound so that checkbox visibility
        // updates.
        if (mode == 0)
        {
            checkMode = 0;
        } else {
            checkMode = 1;
        }
        notifyDataSetChanged();
    }
}
