/*
 * Plays a raw PCM file by streaming it from a background thread into an AudioTrack in MODE_STREAM.
 * The constructor works out the frame count and duration and builds the track. resume() starts the
 * writer thread, and pause() and stop() coordinate with that thread through the paused and
 * stopRequested flags and pauseLock. The end of playback is detected by a notification marker
 * whose callback calls stop(). playPosition holds the frame at which writing starts after a seek,
 * and getPosition() adds the track's head position to it.
 */
package com.lordavia.minionscore.audio.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.lordavia.minionscore.audio.AudioBufferUtils;
import com.lordavia.minionscore.audio.AudioPlayer;
import com.lordavia.minionscore.audio.status.PlaybackStatus;
import com.lordavia.minionscore.util.AppContext;
import com.lordavia.minionscore.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;

public class AudioTrackTask {
    /**
     * 每个采样的字节数
     */
    private int bytesPerSample = 2;
    /**
     * 单声道
     */
    private int channels = 1;
    /**
     * 采样率（CD音质采样频率）
     */
    private int sampleRate = 44100;
    private String filePath;
    private boolean stopRequested = false;//停止标识
    private boolean paused = false;
    private final Object pauseLock = new Object();
    private boolean released = false;//释放标识
    private boolean running = false;//写入线程是否在运行
    private AudioTrack track;
    private int playPosition = 0;
    private int totalFrames; //文件总长度
    /**
     * A read can return fewer bytes than this near the end of the file, and only the length
     * actually read is passed to write.
     */
    private byte[] buffer = new byte[1600]; //1600个字节 = 800帧 = 1000/44100*800 为18毫秒
    private Thread playThread;
    private long pendingMarker = -1;

    private PlaybackStatus status;//音频播放状态
    private AudioPlayer.StateListener listener;//播放监听回调
    private int durationMs;

    public AudioTrackTask(String filePath, int bytesPerSample, int channels, int sampleRate) {
        this.status=new PlaybackStatus();
        // listener is still null here, so this notifies nobody. track stays null, so resume() and
        // seekTo() then return at once.
        if(filePath==null||!new File(filePath).exists()){
            status.setState(PlaybackStatus.STATE_ERROR);
            notifyListener();
            return;
        }
        // Holds the file length in frames.
        this.totalFrames = (int) (new File(filePath).length() / (channels * bytesPerSample));
        this.filePath = filePath;
        this.bytesPerSample = bytesPerSample;
        this.channels = channels;
        this.sampleRate = sampleRate;
        // Example: a 16-bit mono file of 1,764,000 bytes has 882,000 frames, which at 44100 Hz is
        // 20,000 ms.
        this.durationMs = (int) (totalFrames * 1000.0 / sampleRate);
        createTrack();
    }

    private void notifyListener() {
        if (listener != null) {
            // The status is copied because the writer thread keeps changing status. The listener
            // then sees the state as it was when it was posted, delivered through AppContext.post
            // rather than called directly.
            final PlaybackStatus copy = new PlaybackStatus(status);
            AppContext.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    listener.onStateChanged(copy);
                }
            });
        }
    }

    private void playTrack() {
        Log.d("AudioTrackPlayTask", "play");
        track.play();
        startWriting();
    }

    public void createTrack() {//类似MediaPlayer.prepareAsync(	)
        // Two channels select stereo and any other count selects mono. A bytesPerSample of 1
        // selects 8-bit, and any other value selects 16-bit.
        track= new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO,
                bytesPerSample == 1 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT,
                AudioBufferUtils.getBufferSize(sampleRate, AudioBufferUtils.PcmEncoding.PCM_16BIT), AudioTrack.MODE_STREAM);
        // The marker counts frames from the track's head position, so it fires once the last frame
        // of the file has been played from the start.
        track.setNotificationMarkerPosition(totalFrames - 1);
        track.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
            @Override
            public void onMarkerReached(AudioTrack track) {
                // stop() leaves ACTION_PLAY_PAUSE, which is then overwritten with STATE_STOPPED. A
                // listener receives both states in that order.
                stop();
                if(listener!=null){
                    status.setState(PlaybackStatus.STATE_STOPPED);
                    notifyListener();
                }
            }

            @Override
            public void onPeriodicNotification(AudioTrack track) {

            }
        });
        track.setStereoVolume(1, 1);
        status.setState(PlaybackStatus.STATE_PREPARING);
        notifyListener();
    }

    public boolean isPlayingState() {
        return (status.getState() == PlaybackStatus.STATE_PLAYING);
    }

    /**
     * Only acts while playing. The track is paused first; the writer thread notices paused on its
     * next pass and waits on pauseLock while the track stays paused, until resume() or stop()
     * calls notifyAll().
     */
    public void pause() {
        Log.d("AudioTrackPlayTask", "pause");
        if (status.getState() == PlaybackStatus.STATE_PLAYING) {
            track.pause();
            paused = true;
            status.setState(PlaybackStatus.STATE_PAUSED);
            notifyListener();
        }
    }

    public void release() {
        Log.d("AudioTrackPlayTask", "release");
        stop();
        if (track != null) {
            track.release();
        }
    }

    public void startWriting() {
        // Keeps at most one writer thread. running is set here, before the new thread starts, and
        // cleared in its finally block.
        if (running) {
            return;
        }
        running = true;
        playThread = new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(filePath);
                System.out.println(file.length());
                try {
                    FileInputStream fileInputStream = new FileInputStream(file);
                    // The skip converts frames to bytes. Example: playPosition 44100 in 16-bit
                    // mono skips 88,200 bytes, which is 1 s.
                    fileInputStream.skip(playPosition * channels * bytesPerSample);//需要跳过已经播放的帧
                    status.setState(PlaybackStatus.STATE_PLAYING);
                    notifyListener();
                    int  length;

                    // The read runs before the flags are checked, so after a stop or release, one
                    // freshly read buffer is dropped unplayed.
                    while ((length = fileInputStream.read(buffer)) >= 0&&!stopRequested
                            &&!released) {
                        // While paused, the thread blocks here holding the buffer it already read,
                        // until resume() plays the track or stop() stops it and wakes it. That
                        // buffer is then written.
                        if (paused) {
                            LogUtil.debug(" syncPaused.wait()");
                            synchronized (pauseLock) {
                                // The loop re-checks the play state, so a wakeup while the track
                                // is still paused waits again. resume() calls play() and stop()
                                // calls stop() before notifyAll, so a woken thread finds the track
                                // no longer paused.
                                while (track.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
                                    pauseLock.wait();
                                }
                            }
                            LogUtil.debug(" syncPaused.notify()");
                        }
                        if(paused){
                            paused=false;
                            status.setState(PlaybackStatus.STATE_PLAYING);
                            notifyListener();
                        }
                        if(pendingMarker>0){
                            pendingMarker = -1;
                        }
                        LogUtil.debug("write pcm data");
                        // In MODE_STREAM this write blocks until the data is queued, which paces
                        // the loop to the playback rate.
                        track.write(buffer, 0, length);//播放, 数字信号转为模拟信号
                    }
                    LogUtil.debug("write data end lenght:" + length+",isStop:"+stopRequested+",isRelease:"+released);
                    // A stop leaves ACTION_PLAY_PAUSE, which resume() treats as a restart of the
                    // writer. A release frees the track here. Reaching the end of the file stops
                    // the track and reports STATE_STOPPED.
                    if (stopRequested) {
                        fileInputStream.close();
                        status.setState(PlaybackStatus.ACTION_PLAY_PAUSE);
                    } else if (released) {
                        fileInputStream.close();
                        track.release();
                        track = null;
                        status.setState(PlaybackStatus.STATE_STOPPED);
                    } else {
                        fileInputStream.close();
                        track.stop();
                        status.setState(PlaybackStatus.STATE_STOPPED);
                    }
                    // This runs on every normal exit, so a resume() after stop() reads from the
                    // start of the file unless seekTo sets playPosition afterwards.
                    playPosition=0;
                    notifyListener();
                } catch (Exception e) {
                    Log.w("LordaViaMediaPlayer", e);
                    status.setState(PlaybackStatus.STATE_ERROR);
                    notifyListener();
                } finally {
                    running = false;
                }
            }
        });
        playThread.start();
    }

    public void resume() {
        if (track == null) {
            return;
        }
        // stopRequested is cleared first so that a new writer thread does not leave its loop at
        // once.
        stopRequested=false;
        if(status.getState()==PlaybackStatus.STATE_NONE){
            playTrack();
        }else if(status.getState()==PlaybackStatus.ACTION_PLAY_PAUSE){
            track.play();
            startWriting();
        }else if(status.getState()==PlaybackStatus.STATE_PAUSED){
            track.play();
            synchronized (pauseLock) {
                pauseLock.notifyAll();
            }
        }else{
            // playTrack calls startWriting, which does nothing while a writer thread is still
            // running.
            playTrack();
        }
    }

    /**
     * 停止播放，等待写入线程结束后清空track缓冲
     */
    public void stop() {
            // Only the playing and paused states are acted on. In any other state the call does
            // nothing, and nothing is notified.
            if (isPlayingState() || status.getState() == PlaybackStatus.STATE_PAUSED) {//STATE_PAUSED
            Log.d("AudioTrackPlayTask", "stop");
            stopRequested = true;
            track.pause();
            track.stop();
            // The wakeup lets a paused writer leave its wait. The join then guarantees that the
            // writer has set its final state and reset playPosition before the flush and the
            // ACTION_PLAY_PAUSE set below.
            synchronized (pauseLock) {
                pauseLock.notifyAll();
            }
            if (playThread != null) {
                try {
                    playThread.join();
                } catch (InterruptedException e) {

                }
                playThread = null;
            }
            track.flush();
            status.setState(PlaybackStatus.ACTION_PLAY_PAUSE);
            notifyListener();
        }
    }

    public int getDuration() {
        return durationMs;
    }

    public void setStateListener(AudioPlayer.StateListener listener) {
        this.listener = listener;
    }

    public int getPosition() {
        // Example: playPosition 44100 plus a head position of 22050 at 44100 Hz is 66150 frames,
        // which gives 1500 ms.
        int frames = playPosition + (track == null ? 0 : track.getPlaybackHeadPosition());
        return (int) (frames * (1000d / sampleRate));
    }

    public void seekTo(int position) {
        if (track == null) {
            return;
        }
        boolean wasPlaying = isPlayingState();
        stop();
        // Milliseconds are converted to frames: 2000 ms at 44100 Hz is 88,200 frames. The result
        // is clamped to the file length.
        playPosition = (int) (position * (sampleRate / 1000d));
        if (playPosition > totalFrames) {
            playPosition = totalFrames;
        }
        // The head counts from zero again after the flush in stop(), so the marker is placed at
        // the remaining frames minus one. Example: 882,000 total frames with playPosition 88,200
        // gives 793,799.
        track.setNotificationMarkerPosition(totalFrames - 1 - playPosition);
        // A paused track is left in ACTION_PLAY_PAUSE by stop() and stays stopped until resume()
        // is called.
        if (wasPlaying) {
            resume();
        }
    }
}
