/*
 * Feeds AudioTrackTask raw PCM files written to the cache dir and checks what reaches the
 * Robolectric AudioTrack. The shadow's data listener captures each written chunk and its format,
 * so checks can cover the duration, seeking, encoding, stopping while paused, and a missing input
 * file.
 */
package com.lordavia.minionscore.audio.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.media.AudioFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * AudioTrackTask, which no screen creates yet, driven through its public methods as a player
 * would: a raw PCM file in, what its writer hands the AudioTrack out.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioTrackTaskTest {
    /**
     * Filled on the writer thread and polled on the test thread.
     */
    private final BlockingQueue<byte[]> written = new LinkedBlockingQueue<>();
    /**
     * Volatile so the format set on the writer thread is visible to the test thread.
     */
    private volatile AudioFormat format;

    @Before
    public void setUp() {
        ShadowAudioTrack.addAudioDataListener((track, data, f) -> {
            format = f;
            written.add(data);
        });
    }

    /**
     * A file of size bytes: silent in its first half, bytes of 0x11 in its second.
     */
    private static String pcm(int size) throws Exception {
        byte[] bytes = new byte[size];
        // With size 88200, bytes 44100 to 88199 become 0x11 and the first half stays zero.
        Arrays.fill(bytes, size / 2, size, (byte) 0x11);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "take.pcm");
        Files.write(file.toPath(), bytes);
        return file.getPath();
    }

    @Test
    public void sixteenBitAudioHasItsDurationAndPlaysFromTheSoughtPosition() throws Exception {
        // 88200 bytes at 2 bytes per sample, mono, 44100 Hz give 44100 samples, so 1000 ms.
        AudioTrackTask task = new AudioTrackTask(pcm(88200), 2, 1, 44100);
        assertEquals(1000, task.getDuration());
        // 500 ms is byte 44100, the first 0x11 byte, so the first chunk written starts with 0x11
        // rather than silence.
        task.seekTo(500);
        task.resume();
        // If nothing arrives within 5 s, poll returns null and indexing it fails the test.
        assertEquals(0x11, written.poll(5, TimeUnit.SECONDS)[0]);
        task.release();
    }

    @Test
    public void eightBitStereoAudioReachesTheTrackInItsOwnFormat() throws Exception {
        // 8820 bytes of 1-byte stereo samples.
        AudioTrackTask task = new AudioTrackTask(pcm(8820), 1, 2, 44100);
        task.resume();
        // Waits for the first write so the listener has set the format; the data itself is not
        // checked.
        written.poll(5, TimeUnit.SECONDS);
        assertEquals(AudioFormat.ENCODING_PCM_8BIT, format.getEncoding());
        assertEquals(2, format.getChannelCount());
        task.release();
    }

    @Test
    public void stopWhilePausedEndsPlayback() throws Exception {
        AudioTrackTask task = new AudioTrackTask(pcm(88200), 2, 1, 44100);
        // An array so the lambda can record the writer thread.
        Thread[] writer = new Thread[1];
        // Pauses as the first chunk is written, so the writer then waits in its pause.
        ShadowAudioTrack.addAudioDataListener((track, data, f) -> {
            if (writer[0] == null) {
                writer[0] = Thread.currentThread();
                // Pauses from inside the write, on the writer thread.
                task.pause();
            }
        });
        task.resume();
        // Waits at most 500 × 10 ms for the writer to block in its pause.
        for (int i = 0; i < 500 && (writer[0] == null || writer[0].getState() != Thread.State.WAITING); i++) {
            Thread.sleep(10);
        }
        // Stops from a daemon thread, so a hung stop cannot keep the JVM alive; join limits the
        // wait to 5 s.
        Thread stopper = new Thread(task::stop);
        stopper.setDaemon(true);
        stopper.start();
        stopper.join(5000);
        assertFalse(stopper.isAlive());
        assertFalse(writer[0].isAlive());
    }

    @Test
    public void aTaskOverAMissingFileCanBeResumedAndReleased() {
        // gone.pcm is never created.
        AudioTrackTask task = new AudioTrackTask(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.pcm").getPath(), 2, 1, 44100);
        task.resume();
        task.release();
        assertFalse(task.isPlayingState());
    }
}
