package com.lordavia.drum.recording;

/**
 * One logged hit: which pad and sample, when it was played, and the song playing at that moment.
 */
public class RecordElement {
    private final int padId;
    private final int resId;
    private final long time;
    private final boolean repeat;
    private final String audioPath;
    private final String name;
    private final Object tag;

    public RecordElement(int padId, int resId, long time, boolean repeat, String audioPath, String name, Object tag) {
        this.padId = padId;
        this.resId = resId;
        this.time = time;
        this.repeat = repeat;
        this.audioPath = audioPath;
        this.name = name;
        this.tag = tag;
    }

    /**
     * Hits are never kept as saved, so unsaved ones expire after 8 seconds.
     */
    public boolean isSaved() {
        return false;
    }

    public long getTime() {
        return time;
    }

    /**
     * The moment the hit was played, in ms, on the recorder's clock.
     */
    public long getStartTime() {
        return time;
    }

    public int getResId() {
        return resId;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public String getName() {
        return name;
    }

    public boolean isRepeat() {
        return repeat;
    }

    /**
     * Volume in percent at the given time; a hit keeps its volume, so this is always 100.
     */
    public int getVolumeAt(long timeMs) {
        return 100;
    }

    @Override
    public String toString() {
        return "RecordElement{padId=" + padId + ", resId=" + resId + ", time=" + time + ", repeat=" + repeat
                + ", audioPath=" + audioPath + ", name=" + name + ", tag=" + tag + '}';
    }
}
