/*
 * Shows an array of names as a tappable list, one row per name; tapping a row asks MainActivity to
 * play the demo at that row's index.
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

public class SuijiMusicAdapter extends RecyclerView.Adapter<SuijiMusicAdapter.ViewHolder>{
    public static class ViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        TextView subtitle;
        LinearLayout layout;
        ViewHolder(View view){
            super(view);
            title = view.findViewById(R.id.fileName);
            subtitle = view.findViewById(R.id.fileCreateMUsic);
            layout = view.findViewById(R.id.ll01);
        }
    }

    private Context context;
    private String[] names=null;
    private MainActivity activity;

    /**
     * Keeps the array reference it is given; names is assigned nowhere else, so the row count is
     * fixed by what the constructor receives.
     */
    public SuijiMusicAdapter(Context context, String[] list,MainActivity activity) {
        this.context = context;
        this.names =list;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // A null array yields an empty list rather than an error.
        return names == null?0:names.length;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.title.setText(names[position]);
        // The subtitle is cleared on every bind so a recycled row shows no leftover text.
        holder.subtitle.setText("");
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index from bind time is passed on, so names and demos are matched purely by
                // position in the array.
                activity.playDemoIndex(position);

            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.local_music_item, parent,false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }
}
