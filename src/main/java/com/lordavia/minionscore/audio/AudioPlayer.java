/*
 * Playback contract implemented by MediaPlayerAudio: set a source, then start, pause, seek and
 * release. Callers register listeners for state changes, which carry a PlaybackStatus, and for
 * positions in milliseconds.
 */
package com.lordavia.minionscore.audio;

import android.net.Uri;

import com.lordavia.minionscore.audio.status.PlaybackStatus;

public interface AudioPlayer {

    interface StateListener {
        void onStateChanged(PlaybackStatus status);
    }

    interface ProgressListener {
        void onProgress(int position);
    }
    int getDuration();

    boolean isPlaying();

    void pause();

    void start();

    void setDataSource(Uri uri);

    void release();

    void seekTo(int position);

    void setProgressListener(ProgressListener progressListener);

    void setStateListener(StateListener stateListener);
}
