/*
 * Implements AudioPlayer over two back ends, a MediaPlayer for a Uri or file path and an
 * AudioTrackTask for raw PCM, and each public call branches on isTrackMode(). In MediaPlayer mode
 * the class keeps its own PlaybackStatus, updated from MediaPlayer callbacks, and hands a copy to
 * the StateListener. An UpdateHandler reports the position about once a second between start() and
 * a pause, stop or error. setDataSource must come first, because it creates the status and the
 * player that the other methods use without null checks.
 */
package com.lordavia.minionscore.audio.player;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.lordavia.minionscore.audio.AudioPlayer;
import com.lordavia.minionscore.audio.status.PlaybackStatus;
import com.lordavia.minionscore.util.AppContext;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class MediaPlayerAudio implements AudioPlayer {
    private Handler handler;

    private MediaPlayer mediaPlayer;
    private boolean usingTrack;//是否使用AudioTrack播放
    private AudioTrackTask trackPlayer;

    private Uri uri;
    private String filePath;
    private int bytesPerSample;
    private int channels;
    private int sampleRate;
    private PlaybackStatus status;
    private StateListener stateListener;
    private ProgressListener progressListener;
    private int seekPosition=0;


    public MediaPlayerAudio() {
        handler = new UpdateHandler(this);
    }

    /**
     * The player is held weakly, so pending delayed messages do not keep it alive. The chain of
     * messages ends when the player is gone, when no progress listener is set, or when the active
     * back end is null.
     */
    private static class UpdateHandler extends Handler {
        private final static int TAG_MSG_UPDATE_POSITION = 1;
        private WeakReference<MediaPlayerAudio>  playerRef;

        public UpdateHandler(MediaPlayerAudio player) {
            playerRef = new WeakReference<>(player);

        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TAG_MSG_UPDATE_POSITION) {
                if (playerRef.get() == null) {
                    return;
                }
                    MediaPlayerAudio player = playerRef.get();
                    if (player.progressListener != null) {
                        int position;
                        if (player.isTrackMode()) {
                            if (player.trackPlayer == null) {
                                return;
                            }
                            position = player.trackPlayer.getPosition();
                        } else {
                            if (player.mediaPlayer == null) {
                                return;
                            }
                            position = player.mediaPlayer.getCurrentPosition();
                        }
                        player.progressListener.onProgress(position);
                        // The delay is aimed at the next whole second. Example: position 2350
                        // gives a delay of 650, so the next tick falls near 3000.
                        sendEmptyMessageDelayed(TAG_MSG_UPDATE_POSITION, 1000 - (position % 1000));
                }
            }
        }
    }

    @Override
    public int getDuration() {
        if (isTrackMode()) {
            return trackPlayer.getDuration();
        }
        return mediaPlayer.getDuration();
    }

    @Override
    public boolean isPlaying() {
        if (isTrackMode()) {
            if (trackPlayer == null) {
                return false;
            }
            return trackPlayer.isPlayingState();
        } else {
            if (mediaPlayer == null) {
                return false;
            } else if (isMediaPlayerActive()) {
                return mediaPlayer.isPlaying();
            }
            return false;
        }
    }

    @Override
    public void pause() {
        if (isTrackMode()) {
            trackPlayer.pause();
        } else if (isMediaPlayerActive()) {
            mediaPlayer.pause();
            status.setState(PlaybackStatus.STATE_PAUSED);
            notifyStateChanged();
        }
    }

    @Override
    public void start() {
        if (isTrackMode()) {
            trackPlayer.resume();
        } else if (status.getState() != PlaybackStatus.STATE_ERROR) {
            // Any pending tick is removed before a new one is sent, so only one progress chain
            // runs at a time.
            if (handler.hasMessages(UpdateHandler.TAG_MSG_UPDATE_POSITION)) {
                handler.removeMessages(UpdateHandler.TAG_MSG_UPDATE_POSITION);
            }
            handler.sendEmptyMessage(UpdateHandler.TAG_MSG_UPDATE_POSITION);
            mediaPlayer.start();
            status.setState(PlaybackStatus.STATE_PLAYING);
            notifyStateChanged();
        }
    }

    /**
     * filePath takes priority over uri. With neither set, or a source that cannot be opened, the
     * IOException is caught below and reported as STATE_ERROR, in which start() does nothing.
     */
    private void createPlayer() {
        try {
            mediaPlayer = new MediaPlayer();
            if(filePath!=null){
                mediaPlayer.setDataSource(filePath);
            }else if (uri != null) {
                mediaPlayer.setDataSource(AppContext.getInstance().getContext(),uri);
            } else {
                throw new IOException("Unsupported playback format!");
            }
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    status.setState(PlaybackStatus.STATE_PREPARED);
                    mp.getDuration();
                    // seekPosition holds a position that seekTo stored before preparation
                    // finished, and it is 0 by default.
                    mp.seekTo(seekPosition);
                    if(isMediaPlayerActive()){
                        notifyStateChanged();
                    }

                }
            });
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    return false;
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    status.setState(PlaybackStatus.STATE_STOPPED);
                    notifyStateChanged();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    status.setState(PlaybackStatus.STATE_ERROR);
                    notifyStateChanged();
                    return true;
                }
            });
            mediaPlayer.prepareAsync();
            // The state is set after prepareAsync returns, and PREPARED arrives later through
            // onPrepared.
            status.setState(PlaybackStatus.STATE_PREPARING);
            notifyStateChanged();
        } catch (IOException e) {
            e.printStackTrace();
            status.setState(PlaybackStatus.STATE_ERROR);
            notifyStateChanged();
        }


    }

    private void prepareSource() {
        if (isTrackMode()) {
            trackPlayer = new AudioTrackTask(filePath, bytesPerSample, channels, sampleRate);
            trackPlayer.setStateListener(stateListener);
            trackPlayer.createTrack();//类似MediaPlayer.prepareAsync(	)
        } else {
            createPlayer();
        }
    }

    private boolean isMediaPlayerActive() {
        // This is true only for the numeric range 2 to 4, that is PREPARED, PLAYING and PAUSED. It
        // is false for NONE, PREPARING, STOPPED, ERROR and ACTION_PLAY_PAUSE.
        return status.getState() >= PlaybackStatus.STATE_PREPARED && status.getState() < PlaybackStatus.STATE_STOPPED;
    }

    private boolean isTrackMode() {
        return usingTrack;
    }

    private void notifyStateChanged() {
        // Ending states stop the progress ticks. The copy passed to the listener carries this
        // player as its player reference.
        if ((status.getState() == PlaybackStatus.STATE_STOPPED
                || status.getState() == PlaybackStatus.STATE_ERROR
                || status.getState() == PlaybackStatus.STATE_PAUSED)
                && handler.hasMessages(UpdateHandler.TAG_MSG_UPDATE_POSITION)
                ) {
            handler.removeMessages(UpdateHandler.TAG_MSG_UPDATE_POSITION);
        }
        if (stateListener != null){
            PlaybackStatus statusCopy = new PlaybackStatus(status);
            statusCopy.setPlayer(this);
            stateListener.onStateChanged(statusCopy);
        }
    }

    @Override
    public void setDataSource(Uri uri) {
        this.uri=uri;
        this.usingTrack = false;
        // A new status starts each source in STATE_NONE.
        status = new PlaybackStatus();
        prepareSource();
    }

    @Override
    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
        if (isTrackMode()) {
            trackPlayer.setStateListener(this.stateListener);
        }
    }

    @Override
    public void release() {
        if (isTrackMode()) {
            trackPlayer.release();
            trackPlayer = null;
        } else {
            mediaPlayer.reset();//当mediaPlayer调用此方法后，需要重新调用，setDataSource()方法
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    //跳转到指定位置，未准备好时先记录位置
    @Override
    public void seekTo(int position) {
        if (isTrackMode()) {
            trackPlayer.seekTo(position);
        } else if (isMediaPlayerActive() || status.getState() == PlaybackStatus.STATE_STOPPED) {
            mediaPlayer.seekTo(position);
        }else {
            seekPosition=position;
        }
    }

    @Override
    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
        // Clearing the listener stops pending ticks. Setting a new listener does not restart them;
        // the next start() does.
        if (this.progressListener == null && handler.hasMessages(UpdateHandler.TAG_MSG_UPDATE_POSITION)) {
            handler.removeMessages(UpdateHandler.TAG_MSG_UPDATE_POSITION);
        }
    }
}
