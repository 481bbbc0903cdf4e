/*
 * Lists score names from a string array in the local song row layout, and reports a tapped row to
 * MainActivity.setComposition. The first entry is bound, but its container is hidden, so only
 * entries from index 1 on can be tapped.
 */
package com.lordavia.drum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.drum.MainActivity;
import com.lordavia.realdrumsolo.cn.R;

/**
 * 绑定乐谱列表的适配器
 */
public class MusicScoreAdapter extends RecyclerView.Adapter<MusicScoreAdapter.ViewHolder> {

    private String[] items = null;
    private Context context;
    private MainActivity mainActivity;

    public MusicScoreAdapter(Context context, String[] list,MainActivity mainActivity){

        this.context = context;
        this.items = list;
        this.mainActivity = mainActivity;
    }

    @Override
    public int getItemCount() {
        // A null array counts as empty.
        if (items == null) {
            return 0;
        }
        return items.length;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Visibility is set in both branches because holders are recycled; otherwise a holder that
        // once showed row 0 would stay hidden.
        if(position == 0) {
            holder.containerLayout.setVisibility(View.GONE);
        } else {
            holder.containerLayout.setVisibility(View.VISIBLE);
        }
        //设置乐谱名称
        holder.titleText.setText(items[position]);
        //选中某项音乐的监听
        holder.containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position both as a decimal string and as an int; for example, the row
                // at 3 sends "3" and 3.
                mainActivity.setComposition(position + "",position);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.local_music_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        TextView titleText;
        LinearLayout containerLayout;

        ViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.fileName);
            // The layout's second text view is looked up but never set by this adapter.
            TextView filesText = view.findViewById(R.id.fileCreateMUsic);
            containerLayout = view.findViewById(R.id.ll01);

        }
    }
}
