package com.lordavia.drum;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Tap tempo: the bpm is taken from the mean interval between the taps since the last reset.
 * reset() may come from a timer thread, so the methods are synchronized.
 */
public class TapTempoCalculator {
    /**
     * Tap times in ms of uptime, oldest first.
     */
    final List<Long> taps = new ArrayList<>();

    public synchronized void tap() {
        taps.add(SystemClock.uptimeMillis());
    }

    public synchronized void reset() {
        taps.clear();
    }

    /**
     * Returns 0 with fewer than two taps.
     */
    public synchronized int calculateBpm() {
        if (taps.size() < 2) {
            return 0;
        }
        long span = taps.get(taps.size() - 1) - taps.get(0);
        if (span <= 0) {
            return 0;
        }
        return (int) Math.round(60000.0 * (taps.size() - 1) / span);
    }
}
