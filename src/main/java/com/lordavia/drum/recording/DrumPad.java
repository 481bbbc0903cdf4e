package com.lordavia.drum.recording;

/**
 * One pad: the SoundPool sample loaded for it, its raw resource and the view id it belongs to.
 */
public class DrumPad {
    public enum PadType {TYPE_BLACK}

    private final PadType type;
    private final int soundId;
    private final int resId;
    private final int padId;
    private int streamId = -1;
    private String filePath;
    private String title;

    public DrumPad(PadType type, int soundId, int resId, int padId) {
        this.type = type;
        this.soundId = soundId;
        this.resId = resId;
        this.padId = padId;
    }

    public int getSoundId() {
        return soundId;
    }

    public int getResId() {
        return resId;
    }

    public int getPadId() {
        return padId;
    }

    /**
     * Pads play their sample once (SoundPool loop 0); -1 would mean looping.
     */
    public int getLoopCount() {
        return 0;
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The pad's type, carried along with each hit.
     */
    public Object getTag() {
        return type;
    }
}
