package com.lordavia.drum.metronome;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays a click on every beat, a higher click on the first beat of each bar. Beats are timed on
 * the main looper.
 */
public class MetronomeController {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int bpm = 120;
    private int beatsPerMeasure = 4;
    private long interval = 500;
    private int beat;
    private boolean playing;
    private ToneGenerator toneGenerator;
    private MetronomeCallback callback;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            toneGenerator.startTone(beat == 0 ? ToneGenerator.TONE_DTMF_D : ToneGenerator.TONE_DTMF_1, 50);
            if (callback != null) {
                callback.onBeat();
            }
            beat++;
            if (beat >= beatsPerMeasure) {
                beat = 0;
                if (callback != null) {
                    callback.onBarComplete();
                }
            }
            handler.postDelayed(this, interval);
        }
    };

    public void setBpm(int bpm) {
        this.bpm = bpm;
    }

    public void setBeatsPerMeasure(int beatsPerMeasure) {
        this.beatsPerMeasure = beatsPerMeasure;
    }

    /**
     * Recomputes the beat interval from the bpm; a running metronome uses it from the next beat. A
     * bpm below 1 (a stored 0) leaves the interval as it was.
     */
    public void updateTempo() {
        if (bpm < 1) {
            return;
        }
        interval = 60000L / bpm;
    }

    /**
     * Starts at the first beat of a bar, clicking at once.
     */
    public void start() {
        if (playing) {
            return;
        }
        updateTempo();
        toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        beat = 0;
        playing = true;
        handler.post(tick);
    }

    public void stop() {
        if (!playing) {
            return;
        }
        handler.removeCallbacks(tick);
        toneGenerator.release();
        toneGenerator = null;
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Milliseconds per beat.
     */
    public long getInterval() {
        return interval;
    }

    public void setCallback(MetronomeCallback callback) {
        this.callback = callback;
    }

    public interface MetronomeCallback {
        void onBeat();

        void onBarComplete();
    }
}
