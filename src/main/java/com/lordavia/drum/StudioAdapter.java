/*
 * Binds an array of example names and a parallel list of percentages to rows inflated from
 * local_music_item, so row i shows names[i] and bestPercent.get(i) followed by a percent sign.
 * Each bind sets a fresh click listener that builds a StudioCheckDialog for that row's position.
 */
package com.lordavia.drum;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.realdrumsolo.cn.R;

import java.util.List;

/**
 * One row per studio example with its best score in percent. Tapping a row opens the speed choice
 * for that example.
 */
public class StudioAdapter extends RecyclerView.Adapter<StudioAdapter.ViewHolder> {
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView best;
        LinearLayout layout;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.fileName);
            best = view.findViewById(R.id.fileCreateMUsic);
            layout = view.findViewById(R.id.ll01);
        }
    }

    private Context context;
    private String[] names;
    private MainActivity activity;
    /**
     * Needs at least names.length entries, because the item count comes from names and each bind
     * reads the same index here; a shorter list throws IndexOutOfBoundsException.
     */
    private List<Integer> bestPercent;

    public StudioAdapter(Context context, String[] names, MainActivity activity, List<Integer> bestPercent) {
        this.context = context;
        this.names = names;
        this.activity = activity;
        this.bestPercent = bestPercent;
    }

    @Override
    public int getItemCount() {
        return names.length;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.title.setText(names[position]);
        holder.best.setText(bestPercent.get(position) + "%");
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the final parameter of this bind, and the activity is passed for
                // both dialog parameters.
                new StudioCheckDialog(activity, activity, position).show();
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView adds the row itself, while parent still
        // supplies the layout params.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.local_music_item, parent, false));
    }
}
