/*
 * Shows local songs as rows with a name and a formatted duration; tapping a row passes its index,
 * URI and name to MainActivity.playSong. The list is held by reference, so changes to it appear
 * once the caller notifies the adapter.
 */
package com.lordavia.drum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.common.TimeFormatter;
import com.lordavia.drum.MainActivity;
import com.lordavia.minionscore.util.model.AudioItem;
import com.lordavia.realdrumsolo.cn.R;

import java.util.List;

/**
 * 加载本地音乐时绑定本地歌曲列表的适配器
 */
public class LoandMusicAdapter extends RecyclerView.Adapter<LoandMusicAdapter.ViewHolder> {

    private List<AudioItem> items = null;
    private Context context;
    private MainActivity mainActivity;

    public LoandMusicAdapter(Context context, List<AudioItem> list,MainActivity mainActivity){

        this.context = context;
        this.items = list;
        this.mainActivity = mainActivity;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before any songs are loaded.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        holder.titleText.setText(items.get(position).getName());
        holder.timeText.setText(TimeFormatter.formatDuration(items.get(position).getDuration()));
        //选中某首歌时交给 MainActivity 处理
        holder.containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click uses the position captured at this bind, so the list must not change
                // without a matching notify call, or a tap reads a different entry.
                mainActivity.playSong(position,items.get(position).getUri(),items.get(position).getName());

            }
        });
    }

    @Override
    public LoandMusicAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows use the local_music_item layout, which MusicScoreAdapter inflates as well.
        View view = LayoutInflater.from(context).inflate(R.layout.local_music_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        TextView titleText;
        TextView timeText;
        LinearLayout containerLayout;

        /**
         * fileCreateMUsic is the text view that shows the song duration.
         */
        ViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.fileName);
            timeText = view.findViewById(R.id.fileCreateMUsic);
            containerLayout = view.findViewById(R.id.ll01);
        }
    }
}
