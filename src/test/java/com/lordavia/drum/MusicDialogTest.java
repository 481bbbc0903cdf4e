/*
 * Exercises the music dialog reached from the main screen. A score picked on the first tab fills a
 * sliding panel, and a practice on the studio tab starts a note game scored in its own dialog.
 * Songs from a fake media store play in a bar with pause, volume and end controls. Each test
 * instance starts its own main activity, tears it down afterwards, and reads the PRE_DEFAULT
 * preferences where picks and best scores are stored. The studio tests pause the choreographer so
 * that notes advance only as step moves the looper clock a frame at a time.
 */
package com.lordavia.drum;

import static com.lordavia.testing.AppTestSupport.musicTab;
import static com.lordavia.testing.AppTestSupport.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lordavia.common.widget.ScoreDialog;
import com.lordavia.drum.adapter.LoandMusicAdapter;
import com.lordavia.drum.adapter.MusicScoreAdapter;
import com.lordavia.realdrumsolo.cn.R;
import com.lordavia.testing.AppTestSupport;
import com.lordavia.testing.FakeMediaStoreProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The music dialog's tabs: scores, the studio game and the device's songs.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicDialogTest {
    /**
     * JUnit builds a new instance per test, so each test gets a freshly started main activity
     * here.
     */
    private ActivityController<MainActivity> controller = AppTestSupport.startMain();
    private MainActivity main = controller.get();
    private SharedPreferences prefs = main.getSharedPreferences("PRE_DEFAULT", 0);

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void scorePickShowsItsPicturesInThePanelThatSlidesAndClears() {
        main.findViewById(R.id.bendi).performClick();
        // Storage permission is asked with request code 3; the grant is set on the shadow
        // application and the result handed back by hand, since Robolectric shows no permission
        // prompt.
        assertEquals(3, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(3, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The tab positions used below are 0 for scores, 2 for the studio and 3 for songs.
        assertEquals(4, ((TabLayout) dialog.findViewById(R.id.tab_layout)).getTabCount());

        // Score 1 closes the dialog, shows its three pictures in order and is stored as the string
        // "1" under Composition.
        pick(musicTab(0, MusicScoreAdapter.class), 1);
        assertFalse(dialog.isShowing());
        View panel = main.findViewById(R.id.zyll);
        assertTrue(panel.isShown());
        int[] pictures = {R.drawable.time_rain1, R.drawable.time_rain2, R.drawable.time_rain3};
        int[] views = {R.id.jpid1, R.id.jpid2, R.id.jpid3};
        for (int i = 0; i < 3; i++) {
            assertEquals(pictures[i], shadowOf(((ImageView) main.findViewById(views[i])).getDrawable()).getCreatedFromResId());
        }
        assertEquals("1", prefs.getString("Composition", null));

        // The first click moves the panel left by its full width and the second brings it back to
        // 0; the looper is idled after each so posted work has run before the check.
        main.findViewById(R.id.IVreturn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-panel.getWidth(), panel.getTranslationX(), 0f);
        main.findViewById(R.id.IVreturn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0f, panel.getTranslationX(), 0f);
        // A long click hides the panel and stores "-1" as the cleared pick.
        main.findViewById(R.id.IVreturn).performLongClick();
        assertFalse(panel.isShown());
        assertEquals("-1", prefs.getString("Composition", null));
    }

    @Test
    public void studioRunAfterABeatWithEveryNoteHitScoresFullAndKeepsTheBest() throws Exception {
        // the beat's notes are no part of the run's score
        main.findViewById(R.id.tv_random).performClick();
        // The returned timer thread is kept to check below that it ends once the run is scored.
        Thread playTimer = startStudio(R.id.speediness);
        View check = main.findViewById(R.id.studio_check);
        ViewGroup[] lanes = {main.findViewById(R.id.studio_dao1), main.findViewById(R.id.studio_dao2),
                main.findViewById(R.id.studio_dao3)};
        // On each frame, every shown note whose x lies strictly inside the check view's span is
        // hit on its drum; the loop ends when a ScoreDialog is the latest dialog.
        step(() -> {
            for (ViewGroup lane : lanes) {
                for (int i = 0; i < lane.getChildCount(); i++) {
                    View note = lane.getChildAt(i);
                    if (note.isShown() && note.getX() > check.getX() && note.getX() < check.getX() + check.getWidth()) {
                        tap(note);
                    }
                }
            }
            return ShadowDialog.getLatestDialog() instanceof ScoreDialog;
        });
        Dialog score = ShadowDialog.getLatestDialog();
        assertEquals("100", ((TextView) score.findViewById(R.id.number)).getText());
        assertEquals(R.drawable.star1, shadowOf(score.findViewById(R.id.star_three).getBackground()).getCreatedFromResId());
        // The best score is stored as an int under the practice's file name.
        assertEquals(100, prefs.getInt("studio5.json", -1));
        // The run's timer thread must be gone within 2 s of the score showing.
        playTimer.join(2000);
        assertFalse(playTimer.isAlive());
        score.findViewById(R.id.cancel_btn).performClick();
        assertFalse(score.isShowing());

        // Frame callbacks are let run again before the dialog is reopened.
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AppTestSupport.openMusic(main);
        RecyclerView studio = musicTab(2, StudioAdapter.class);
        // Row 4, the practice just played, shows the kept best as a percentage.
        assertEquals("100%", ((TextView) studio.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.fileCreateMUsic)).getText());
    }

    @Test
    public void studioStopEndsTheRunAMissFlashesAndRetryRunsAgain() throws Exception {
        startStudio(R.id.normal);
        View miss = main.findViewById(R.id.check_failure);
        // A note that passes the check untapped makes the miss mark visible; stop then ends the
        // run with a score of 0 and hides the studio view.
        step(() -> miss.getAlpha() > 0f);
        main.findViewById(R.id.studio_stop).performClick();
        Dialog score = ShadowDialog.getLatestDialog();
        assertEquals("0", ((TextView) score.findViewById(R.id.number)).getText());
        assertFalse(main.findViewById(R.id.studio).isShown());

        // Retry closes the score and starts a new run, seen when lane 2 gets its first note.
        score.findViewById(R.id.regame_btn).performClick();
        assertFalse(score.isShowing());
        ViewGroup lane = main.findViewById(R.id.studio_dao2);
        step(() -> lane.getChildCount() > 0);
        assertTrue(lane.isShown());
        main.findViewById(R.id.studio_stop).performClick();
        score = ShadowDialog.getLatestDialog();
        score.findViewById(R.id.cancel_btn).performClick();
        assertFalse(score.isShowing());
    }

    @Test
    public void songsAreSortedByPinyinAndAPickPlaysWithPauseVolumeAndEnd() {
        // Registers the fake provider for the media authority, so inserts through the content
        // resolver land in it; each song gets a 60 s length for the media player shadow.
        Robolectric.setupContentProvider(FakeMediaStoreProvider.class, "media");
        for (String name : new String[]{"\u591c\u66f2.mp3", "Moonlight.mp3", "\u7535\u53f0.mp3"}) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
            Uri uri = main.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, uri), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on is recorded, so the one the pick starts can be
        // checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        AppTestSupport.openMusic(main);
        RecyclerView songs = musicTab(3, LoandMusicAdapter.class);
        // The list is polled with waitFor until all three rows are present.
        AppTestSupport.waitFor(() -> songs.getChildCount() == 3);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            names.add(((TextView) songs.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.fileName)).getText().toString());
        }
        // by pinyin initials (DT, YQ), with the Latin title among them
        assertEquals(Arrays.asList("\u7535\u53f0.mp3", "Moonlight.mp3", "\u591c\u66f2.mp3"), names);

        // Row 1 is Moonlight.mp3 in the sorted order checked above.
        pick(songs, 1);
        ShadowMediaPlayer player = players.get(0);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertTrue(main.findViewById(R.id.indexmusic).isShown());
        assertEquals("Moonlight.mp3", ((TextView) main.findViewById(R.id.music_name)).getText());
        // The same button pauses and then resumes the player.
        main.findViewById(R.id.stopmusic).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        main.findViewById(R.id.stopmusic).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        ((SeekBar) main.findViewById(R.id.music_seekbar)).setProgress(50);
        // The seek bar set to 50 must give a left volume of 0.5.
        assertEquals(0.5f, player.getLeftVolume(), 0f);
        // End leaves the player shadow in END and hides the playing bar.
        main.findViewById(R.id.endmusic).performClick();
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        assertFalse(main.findViewById(R.id.indexmusic).isShown());
    }

    /**
     * Moves the clock on a frame at a time until the condition holds; fails after 40 s.
     */
    private static void step(BooleanSupplier condition) {
        // Bounded by wall-clock time, since the looper clock is the one being moved; each pass
        // advances 16 ms, about one frame at 60 fps.
        long end = System.currentTimeMillis() + 40000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * Picks Practice 5 on the studio tab at the given speed, with the choreographer paused so that
     * the notes move only as the test moves the clock; returns the run's play timer thread.
     */
    private Thread startStudio(int speed) {
        AppTestSupport.openMusic(main);
        pick(musicTab(2, StudioAdapter.class), 4);
        // Paused before the speed click, so the run's notes never move on frames of their own.
        ShadowChoreographer.setPaused(true);
        // Threads are listed before and after the click; java.util.Timer names its threads
        // Timer-N, so the new thread of that name is the run's.
        List<Thread> before = new ArrayList<>(Thread.getAllStackTraces().keySet());
        ShadowDialog.getLatestDialog().findViewById(speed).performClick();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-") && !before.contains(thread)) return thread;
        }
        throw new AssertionError("no timer");
    }

    /**
     * Touches the drum of a note (check1_img is drum 1) in the middle.
     */
    private void tap(View note) {
        int res = shadowOf(((ImageView) note).getDrawable()).getCreatedFromResId();
        // The drawable's entry name holds the drum number at index 5, e.g. check1_img gives '1' -
        // '0' = 1.
        int n = main.getResources().getResourceEntryName(res).charAt(5) - '0';
        // Drum 9's view id is drum9; the others are drumN_rl.
        View drum = main.findViewById(main.getResources().getIdentifier(n == 9 ? "drum9" : "drum" + n + "_rl", "id", main.getPackageName()));
        // Centre of the drum from its left and top, sent to the Keys view as a down and then an
        // up.
        float x = drum.getLeft() + drum.getWidth() / 2f;
        float y = drum.getTop() + drum.getHeight() / 2f;
        View keys = main.findViewById(R.id.Keys);
        keys.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        keys.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }
}
