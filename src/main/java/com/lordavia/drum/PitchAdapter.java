/*
 * Binds twelve fixed instrument rows, each with a name and a vertical seek bar, to a
 * caller-supplied map of seek positions keyed by row index. Moving a bar stores its position in
 * the map and sets the matching DrumSoundManager volume. While a bar is dragged, the hosting
 * dialog is made half transparent and undimmed, and the VolumeListener is told when a drag starts
 * and ends.
 */
package com.lordavia.drum;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.drum.recording.DrumSoundManager;
import com.lordavia.realdrumsolo.cn.R;

import java.util.HashMap;

public class PitchAdapter extends RecyclerView.Adapter<PitchAdapter.PitchViewHolder> {
    private Context context;
    /**
     * Indexed by adapter position; its twelve entries match getItemCount.
     */
    private String[] instrumentNames = {"Clap","Ride", "Tom 1", "Tom 2", "Cabas", "Hi-Hat", "Snare", "Tom 3", "Kick", "Cabas", "Cowbell", "Clap"};
    /**
     * Seek position per row, shared with the caller, so values outlive rebinding.
     */
    private HashMap<Integer, Integer> volumes;
    private Dialog dialog;
    private VolumeListener listener;
    
    public PitchAdapter(Context context, HashMap<Integer, Integer> volumes, Dialog dialog, VolumeListener listener) {
        this.context = context;
        this.volumes = volumes;
        this.dialog = dialog;
        this.listener = listener;
    }
    
    @Override
    public void onBindViewHolder(final PitchViewHolder holder, final int position) {
        // Holders are kept out of reuse, so each seek bar keeps the listener and position bound
        // for its own row.
        holder.setIsRecyclable(false);
        // A row with no stored position starts at 0.
        if (volumes.get(position) == null) {
            volumes.put(position, 0);
            holder.volumeSeekBar.setProgress(0);
        }
        
        holder.nameText.setText(instrumentNames[position]);
        holder.volumeSeekBar.setProgress(volumes.get(position));
        holder.volumeSeekBar.setMax(100);
        holder.volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                volumes.put(position, i);
                
                // Progress maps inversely to volume: 0 gives 1.0, 50 gives 0.5, 100 gives 0.0.
                DrumSoundManager.getInstance().setVolume(position, 1 - i / 100F);
            }
    
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // During a drag the dialog loses its dim and drops to 0.5 alpha;
                // onStopTrackingTouch restores dim 0.5 and alpha 1.
                dialog.getWindow().setDimAmount(0f);
                Window window = dialog.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                float light = 0.5f;
                
                attributes.alpha = light;
                window.setAttributes(attributes);
                listener.onSeekStart();
            }
    
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                dialog.getWindow().setDimAmount(0.5f);
                Window window = dialog.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                float light = 1f;
                
                attributes.alpha = light;
                window.setAttributes(attributes);
                
                listener.onSeekEnd();
            }
        });
        
        // Rows 0 to 8 get the drawable named pitch_style plus the position, looked up by name at
        // run time; rows 9 to 11 keep the layout's drawable.
        if (position < 9){
            holder.volumeSeekBar.setProgressDrawable(ContextCompat.getDrawable(context, context.getResources().getIdentifier("pitch_style"+ position, "drawable", context.getPackageName())));
        }
    }
    
    @Override
    public PitchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PitchViewHolder(LayoutInflater.from(context).inflate(R.layout.item_pitch, parent, false));
    }
    
    @Override
    public int getItemCount() {
        return 12;
    }
    
    class PitchViewHolder extends RecyclerView.ViewHolder {
        private VerticalSeekBar volumeSeekBar;
        private TextView nameText;
    
        public PitchViewHolder(View itemView) {
            super(itemView);
            volumeSeekBar = itemView.findViewById(R.id.volABSeekBar);
            nameText = itemView.findViewById(R.id.instrument_name);
        }
    }
    
    interface VolumeListener {
        void onSeekStart();
        void onSeekEnd();
    }
}
