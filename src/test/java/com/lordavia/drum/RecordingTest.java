/*
 * Robolectric tests that record a take on MainActivity: countdown, hits, stop, save dialog, then
 * the result dialog. They check the saved WAV or MP3 bytes read back through a fake media store,
 * and the notes JSON written to the external Player folder. The recorder works on real threads, so
 * helpers alternate Thread.sleep with main-looper idles (await), and note times are ticks that the
 * checks turn into milliseconds at 25 ms each. setUp grants write access, mounts
 * FakeMediaStoreProvider under the "media" authority and makes every media player source 60000 ms
 * long. tearDown releases the sound manager and clears MainActivity's static musicPath so a chosen
 * song does not leak into the next test.
 */
package com.lordavia.drum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lordavia.common.MyApp;
import com.lordavia.common.widget.AudioPlayerDialog;
import com.lordavia.common.widget.FileSaveDialog;
import com.lordavia.common.widget.PermissionTipDialog;
import com.lordavia.common.widget.TimeDialog;
import com.lordavia.drum.adapter.LoandMusicAdapter;
import com.lordavia.drum.recording.DrumSoundManager;
import com.lordavia.drum.utils.AudioPathUtils;
import com.lordavia.drum.wav.WavHeader;
import com.lordavia.minionscore.util.MediaStoreUtil;
import com.lordavia.minionscore.util.model.AudioItem;
import com.lordavia.realdrumsolo.cn.R;
import com.lordavia.testing.AppTestSupport;
import com.lordavia.testing.FakeMediaStoreProvider;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * A take recorded from MainActivity's buttons and pads, saved as WAV or MP3 into the media store.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers the fake provider under the "media" authority, so MediaStore URIs resolve to
        // it.
        Robolectric.setupContentProvider(FakeMediaStoreProvider.class, "media");
        // Every source reports a 60000 ms duration with no preparation delay; the result dialog's
        // "-01:00" comes from this.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        main = AppTestSupport.startMain().get();
    }

    @After
    public void tearDown() {
        DrumSoundManager.getInstance().release();
        // musicPath is static, so a song picked in one test would otherwise still be set in the
        // next.
        ReflectionHelpers.setStaticField(MainActivity.class, "musicPath", null);
    }

    @Test
    public void kitPageTakeSavedAsWavIsLoudAtItsHitsInTheStoreAndItsNotesAreKept() throws Exception {
        // Three button hits about 250 ms apart, saved as "take" in format 0 (WAV).
        startTake();
        main.findViewById(R.id.drum13).performClick();
        Thread.sleep(250);
        main.findViewById(R.id.drum14).performClick();
        Thread.sleep(250);
        main.findViewById(R.id.drum15).performClick();
        Thread.sleep(200);
        AudioPlayerDialog result = save("take", 0);
        assertEquals("take.wav", text(result, R.id.tvFileName));

        JSONArray notes = notes("take");
        // Three hits plus the empty end entry.
        assertEquals(4, notes.length());
        byte[] wav = storedFile("take.wav");
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        assertEquals("WAVEfmt ", new String(wav, 8, 8, "US-ASCII"));
        assertEquals("data", new String(wav, 36, 4, "US-ASCII"));
        ByteBuffer pcm = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        // PCM, stereo, 44.1 kHz, 16 bits
        assertEquals(1, pcm.getShort(20));
        assertEquals(2, pcm.getShort(22));
        assertEquals(44100, pcm.getInt(24));
        assertEquals(16, pcm.getShort(34));
        // a 44-byte header: the sizes it gives end where the file does
        assertEquals(wav.length - 8, pcm.getInt(4));
        assertEquals(wav.length - 44, pcm.getInt(40));
        for (int i = 0; i < 3; i++) {
            // drum13, drum14 and drum15 are stored as tunes 13, 14 and 15.
            assertEquals(13 + i, notes.getJSONObject(i).getJSONArray("tunes").getInt(0));
            // For example, time 10 gives 250 ms, so the hit must peak above 10000 between 225 and
            // 300 ms and fall below 100 between 430 and 460 ms.
            long ms = notes.getJSONObject(i).getLong("time") * 25;
            assertTrue(peak(pcm, ms - 25, ms + 50) > 10000);
            assertTrue(peak(pcm, ms + 180, ms + 210) < 100);
        }
        assertEquals(0, notes.getJSONObject(3).getJSONArray("tunes").length());

        // the result dialog plays the notes again, on the same pads
        ShadowSoundPool pool = AppTestSupport.soundPool();
        // Clears earlier playbacks so only the replay is counted.
        pool.clearPlayed();
        result.findViewById(R.id.btnPlay).performClick();
        // The count text is hidden again when the replay is over.
        await(() -> main.findViewById(R.id.countText).getVisibility() == View.GONE);
        assertTrue(pool.wasResourcePlayed(R.raw.dance_cabasa) && pool.wasResourcePlayed(R.raw.dance_cowbell));
    }

    @Test
    public void padPageTakeSavedAsMp3StartsWithMpegFramesAndIsListed() throws Exception {
        // Switches to the pad page before the take, so touches land on the stn pads.
        main.findViewById(R.id.play_block).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        startTake();
        touch(R.id.stn1);
        Thread.sleep(250);
        touch(R.id.stn5);
        Thread.sleep(100);
        // Format 1 is MP3.
        AudioPlayerDialog result = save("beat.1", 1);

        // the notes keep the whole name, dot and all
        JSONArray notes = notes("beat.1");
        assertEquals(1, notes.getJSONObject(0).getJSONArray("tunes").getInt(0));
        assertEquals(5, notes.getJSONObject(1).getJSONArray("tunes").getInt(0));
        byte[] mp3 = storedFile("beat.1.mp3");
        // MPEG-1 layer III at 128 kbps, 44.1 kHz: frames of 417 or 418 bytes, each opening on a sync word
        assertEquals(0xFFFB, ((mp3[0] & 0xFF) << 8) | (mp3[1] & 0xFF));
        // A frame's length is 144 × bitrate / sample rate plus the padding bit: 144 × 128000 /
        // 44100 = 417 in integer division, plus bit 1 of byte 2, so the second sync word sits at
        // 417 or 418.
        int next = 144 * 128000 / 44100 + ((mp3[2] >> 1) & 1);
        assertEquals(0xFFFB, ((mp3[next] & 0xFF) << 8) | (mp3[next + 1] & 0xFF));

        // Deleting toasts the full file name and leaves the store empty.
        result.findViewById(R.id.btnDelete).performClick();
        assertEquals(app.getString(R.string.delete_succeed, "beat.1.mp3"), ShadowToast.getTextOfLatestToast());
        assertTrue(MediaStoreUtil.queryAudio(null, null).isEmpty());
    }

    @Test
    public void theResultDialogPlaysSeeksSharesAndSetsTheRingtone() throws Exception {
        startTake();
        main.findViewById(R.id.drum13).performClick();
        AudioPlayerDialog result = save("take", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-01:00", text(result, R.id.tvAudioTime));
        ImageButton play = result.findViewById(R.id.ibPlay);
        // Playing swaps the button to the pause icon.
        play.performClick();
        assertEquals(android.R.drawable.ic_media_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        // 1.5 s of looper time moves the clock to one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("00:01", text(result, R.id.tvCurrentTime));
        View bar = result.findViewById(R.id.sbProgress);
        // A tap at the bar's middle seeks to about half of the 60 s track, which is why the clock
        // reads 00:31 a second later.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:31", text(result, R.id.tvCurrentTime));
        assertEquals("-00:28", text(result, R.id.tvAudioTime));
        play.performClick();
        assertEquals(android.R.drawable.ic_media_play, shadowOf(play.getDrawable()).getCreatedFromResId());

        Uri uri = MediaStoreUtil.queryAudio(null, null).get(0).getUri();
        result.findViewById(R.id.btnShare).performClick();
        // Share starts a chooser whose wrapped intent carries the stored file's URI as its stream.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));
        result.findViewById(R.id.btnSetPhoneRinging).performClick();
        // Setting the ringtone stores the same URI as the default and closes the dialog.
        assertEquals(uri, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertFalse(result.isShowing());
    }

    @Test
    public void aSongPlayingWhileRecordingIsMixedInAndItsPauseIsNoted() throws Exception {
        MainActivity.setSoundOn(false); // as an earlier take with a song leaves it
        Uri song = addSong();
        // Opens the song dialog and turns to page 3, which lists media store audio; the row
        // appears once its query has run.
        main.findViewById(R.id.bendi).performClick();
        View songDialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((ViewPager) songDialog.findViewById(R.id.pager)).setCurrentItem(3);
        ArrayList<View> rows = new ArrayList<>();
        await(() -> {
            songDialog.findViewsWithText(rows, "song.wav", View.FIND_VIEWS_WITH_TEXT);
            return !rows.isEmpty();
        });
        ((View) rows.get(0).getParent()).performClick();
        startTake();
        main.findViewById(R.id.drum13).performClick();
        Thread.sleep(250);
        // Stopping the song mid-take is written as the second entry, tune -1 with type false.
        main.findViewById(R.id.stopmusic).performClick();
        Thread.sleep(250);
        main.findViewById(R.id.drum15).performClick();
        Thread.sleep(100);
        AudioPlayerDialog result = save("jam", 0);

        JSONArray notes = notes("jam");
        assertEquals(-1, notes.getJSONObject(1).getJSONArray("tunes").getInt(0));
        assertFalse(notes.getJSONObject(1).getBoolean("type"));
        long ms = notes.getJSONObject(0).getLong("time") * 25;
        // 180 to 210 ms after the first hit the drum alone is under 100 (see the first test); the
        // song's ±8000 square wave keeps the mix above 4000 there.
        assertTrue(peak(ByteBuffer.wrap(storedFile("jam.wav")).order(ByteOrder.LITTLE_ENDIAN), ms + 180, ms + 210) > 4000);

        // gotovideo opens AudioListActivity.
        result.findViewById(R.id.gotovideo).performClick();
        assertEquals(AudioListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTakeAfterTheSongHasEndedHoldsOnlyItsHits() throws Exception {
        addSong();
        AppTestSupport.openMusic(main);
        RecyclerView songs = AppTestSupport.musicTab(3, LoandMusicAdapter.class);
        // Waits for the one song row, picks it, then ends the song before the take starts.
        AppTestSupport.waitFor(() -> songs.getChildCount() == 1);
        AppTestSupport.pick(songs, 0);
        main.findViewById(R.id.endmusic).performClick();
        startTake();
        main.findViewById(R.id.drum13).performClick();
        Thread.sleep(250);
        main.findViewById(R.id.drum15).performClick();
        Thread.sleep(250);
        save("solo", 0);

        JSONArray notes = notes("solo");
        // Two hits and the end entry, with no song pause entry; the peak checks below match those
        // of the first test, so no song audio is in the mix.
        assertEquals(3, notes.length());
        ByteBuffer pcm = ByteBuffer.wrap(storedFile("solo.wav")).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 2; i++) {
            long ms = notes.getJSONObject(i).getLong("time") * 25;
            assertTrue(peak(pcm, ms - 25, ms + 50) > 10000);
            assertTrue(peak(pcm, ms + 180, ms + 210) < 100);
        }
    }

    @Test
    public void aTakeWhoseWriterWaitsForBusyThreadsAsksForItsNameOnce() throws Exception {
        // Four tasks blocked on the latch are queued on the app's executor before the take starts.
        CountDownLatch busy = new CountDownLatch(1);
        for (int i = 0; i < 4; i++) {
            MyApp.getExecutor().execute(() -> {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            });
        }
        startTake();
        main.findViewById(R.id.drum13).performClick();
        // two ticks wake the writer before a thread is free to run it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Freeing the threads only now lets the held-back writer work run after the stop.
        busy.countDown();
        stopTake();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // However many times the writer was woken, exactly one save dialog has been shown, and no
        // toast.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof FileSaveDialog).count());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyNameIsRefusedAndAFailedSaveKeepsNoNotes() throws Exception {
        startTake();
        main.findViewById(R.id.drum13).performClick();
        Dialog dialog = stopTake();
        ((EditText) dialog.findViewById(R.id.filename)).setText("");
        dialog.findViewById(R.id.save).performClick();
        assertEquals(app.getString(R.string.file_not_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // no metadata for the file: the media store refuses it
        ((EditText) dialog.findViewById(R.id.filename)).setText("lost");
        dialog.findViewById(R.id.save).performClick();
        await(() -> app.getString(R.string.save_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(MediaStoreUtil.queryAudio(null, null).isEmpty());
        // After the failure no notes file named "lost" is left in the Player folder.
        assertFalse(new File(app.getExternalFilesDir("Player"), "lost").exists());
    }

    @Test
    public void cancelDiscardsTheTake() throws Exception {
        startTake();
        main.findViewById(R.id.drum13).performClick();
        Dialog dialog = stopTake();
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel empties the temp recording folder and adds nothing to the store.
        assertEquals(0, AudioPathUtils.getRecordTempDir(app).list().length);
        assertTrue(MediaStoreUtil.queryAudio(null, null).isEmpty());
    }

    @Test
    public void aSecondPressWithNoHitJustReturnsToIdle() throws Exception {
        startTake();
        // A second press before any hit ends the take without a save dialog and restores the
        // record icon.
        main.findViewById(R.id.record).performClick();
        assertFalse(MainActivity.isRecording());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ImageButton record = main.findViewById(R.id.record);
        assertEquals(R.drawable.record, shadowOf(record.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void afterTheTripToTheSplashTheRecordButtonStartsATake() throws Exception {
        // With the sound manager released, the first MainActivity finishes itself on create; the
        // second, started normally, must still begin a take.
        DrumSoundManager.getInstance().release();
        ActivityController<MainActivity> early = Robolectric.buildActivity(MainActivity.class).create();
        assertTrue(early.get().isFinishing());
        early.destroy();
        main = AppTestSupport.startMain().get();
        main.findViewById(R.id.record).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof TimeDialog);
    }

    @Test
    public void aDeniedStoragePermissionShowsTheTipDialog() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.record).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Delivers a denied result by hand; the activity answers with the permission tip dialog.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowDialog.getLatestDialog() instanceof PermissionTipDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Presses record, counts down 3-2-1, and leaves the activity recording.
     */
    private void startTake() throws InterruptedException {
        main.findViewById(R.id.record).performClick();
        // The countdown dialog shows 3, 2 and 1, one per second of looper time; after three
        // seconds the activity is recording.
        await(() -> ShadowDialog.getLatestDialog() instanceof TimeDialog);
        for (String count : new String[]{"3", "2", "1"}) {
            assertEquals(count, text(ShadowDialog.getLatestDialog(), R.id.tv_dialog_message));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(MainActivity.isRecording());
        // the first hit comes a moment after the count: playback starts at tick 1
        Thread.sleep(50);
    }

    /**
     * Stops the take and saves it under name in the spinner's format, then returns the result dialog.
     */
    private AudioPlayerDialog save(String name, int format) throws InterruptedException {
        String path = AudioPathUtils.getRecordTempDir(app) + "/" + name + (format == 0 ? ".wav" : ".mp3");
        // Registers a 700 ms duration for the temp file's path before saving; anEmptyName...
        // relies on its absence to make the save fail.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "700");
        // The format index selects the spinner entry and the extension used above: 0 WAV, 1 MP3.
        Dialog dialog = stopTake();
        ((EditText) dialog.findViewById(R.id.filename)).setText(name);
        ((Spinner) dialog.findViewById(R.id.ringtone_type)).setSelection(format);
        dialog.findViewById(R.id.save).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AudioPlayerDialog);
        return (AudioPlayerDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Presses record again and returns the save dialog that follows the progress dialog.
     */
    private Dialog stopTake() throws InterruptedException {
        main.findViewById(R.id.record).performClick();
        // Waits through the progress dialog until the save dialog is the latest shown.
        await(() -> ShadowDialog.getLatestDialog() instanceof FileSaveDialog);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The bytes of the file that the app's own media store query lists under the name.
     */
    private byte[] storedFile(String name) throws Exception {
        Uri uri = null;
        // Queries the store under the app's media path; if two items share the name, the last one
        // wins.
        for (AudioItem item : MediaStoreUtil.queryAudio(AudioPathUtils.getMediaStorePath(), null)) {
            if (name.equals(item.getName())) {
                uri = item.getUri();
            }
        }
        assertNotNull(uri);
        InputStream in = app.getContentResolver().openInputStream(uri);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        // Reads 8 KB at a time until read returns zero or -1.
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * A song in the media store: two seconds of a square wave at 8000.
     */
    private Uri addSong() throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, "song.wav");
        values.put(MediaStore.Audio.Media.TITLE, "song");
        Uri song = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // The buffer holds the header plus 176400 bytes, which is 88200 16-bit samples: two
        // seconds at 44100 Hz mono.
        byte[] header = WavHeader.createHeader(44100, 1, 88200);
        ByteBuffer wav = ByteBuffer.allocate(header.length + 176400).order(ByteOrder.LITTLE_ENDIAN);
        wav.put(header);
        for (int i = 0; i < 88200; i++) {
            // 50 samples high, then 50 low: a period of 100 samples, or 441 Hz at 44100 Hz.
            wav.putShort((short) (i % 100 < 50 ? 8000 : -8000));
        }
        OutputStream out = app.getContentResolver().openOutputStream(song);
        out.write(wav.array());
        out.close();
        return song;
    }

    /**
     * The loudest left sample of the WAV data between the two times.
     */
    private static int peak(ByteBuffer wav, long fromMs, long toMs) {
        int peak = 0;
        // Time maps to frame f = ms × 44.1, and each stereo 16-bit frame is 4 bytes after the
        // 44-byte header, so 250 ms is frame 11025 at byte 44144. The bounds stop at the buffer's
        // end and clamp negative starts to 0.
        for (long f = Math.max(0, fromMs * 441 / 10); f < toMs * 441 / 10 && 44 + f * 4 + 2 <= wav.limit(); f++) {
            peak = Math.max(peak, Math.abs(wav.getShort((int) (44 + f * 4))));
        }
        return peak;
    }

    /**
     * A finger down and up on the middle of a pad, sent to the activity as the screen does.
     */
    private void touch(int padId) {
        View pad = main.findViewById(padId);
        int[] at = new int[2];
        pad.getLocationInWindow(at);
        float x = at[0] + pad.getWidth() / 2f;
        float y = at[1] + pad.getHeight() / 2f;
        // Down at time 0 and up at time 10, both at the pad's centre in window coordinates, as the
        // screen would send them.
        main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * The notes file that the save wrote next to the audio.
     */
    private JSONArray notes(String name) throws Exception {
        // The notes file is named exactly as typed, with no extension.
        return new JSONArray(new String(Files.readAllBytes(new File(app.getExternalFilesDir("Player"), name).toPath())));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Runs the main looper until done holds, letting the recorder's threads work in between.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, and then fails if done still does
        // not hold.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
