/*
 * A mutable snapshot of playback: a state code, plus position, flags and a player reference. The
 * copy constructor is used to hand a separate copy to listeners, so that later changes to the
 * original do not alter what they received.
 */
package com.lordavia.minionscore.audio.status;

import com.lordavia.minionscore.audio.AudioPlayer;

public class PlaybackStatus {
    private int state;
    private long position;
    private int flags;
    private AudioPlayer player;

    public PlaybackStatus() {
        this.state =STATE_NONE;
        this.position=0;
    }

    public PlaybackStatus(PlaybackStatus other) {
        this.state = other.state;
        this.position = other.position;
        this.flags = other.flags;
        this.player = other.player;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setPlayer(AudioPlayer player) {
        this.player = player;
    }

    /**
     * The numeric order matters: MediaPlayerAudio treats 2 to 4 as the active range.
     * ACTION_PLAY_PAUSE is 7, above STATE_ERROR, so it falls outside that range.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_STOPPED = 5;//播放完毕
    public static final int STATE_ERROR = 6;
    public static final int ACTION_PLAY_PAUSE = 7;//被stop()停止
}
