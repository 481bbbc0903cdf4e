/*
 * Plays beats through the main screen and checks what was heard by mapping the sound pool shadow's
 * recorded playbacks back to drum numbers through the sound manager's pads. Expected sequences
 * come from the beat assets, flattened to their tunes in order. Playback runs on java.util.Timer
 * threads, which keep real time, so tests wait with waitFor or Thread.sleep and idle the main
 * looper before reading views. The timers helper finds those threads by name to check that a run's
 * timer has ended.
 */
package com.lordavia.drum;

import static com.lordavia.testing.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lordavia.drum.adapter.SuijiMusicAdapter;
import com.lordavia.drum.recording.DrumPad;
import com.lordavia.drum.recording.DrumSoundManager;
import com.lordavia.realdrumsolo.cn.R;
import com.lordavia.testing.AppTestSupport;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

/**
 * Beats, speed, loop and replays, played by the main screen's timer on the drums.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Candidate beats for the random button; the random test passes if the first four drums heard
     * match any one of them.
     */
    private static final String[] BEATS = {"demo_country.json", "demo_electronic.json", "demo_rb.json",
            "demo_punk.json", "psy_gentleman.json", "rhythm1.json", "rhythm2.json", "rhythm3.json", "rhythm4.json"};
    private ActivityController<MainActivity> controller = AppTestSupport.startMain();
    private MainActivity main = controller.get();

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void randomPlaysOneOfTheBeatsUntilStopped() throws Exception {
        main.findViewById(R.id.tv_random).performClick();
        // Only the first four drums are compared, since the beat keeps playing while the list is
        // read.
        waitFor(() -> played().size() >= 4);
        boolean known = false;
        for (String beat : BEATS) {
            known |= pads(json(beat)).subList(0, 4).equals(played().subList(0, 4));
        }
        assertTrue(known);
        assertTrue(main.findViewById(R.id.countText).isShown());
        assertFalse(main.findViewById(R.id.record).isShown());

        // The count text stops playback; 50 ms of real time later the heard count is taken, and
        // 500 ms more must add nothing to it.
        main.findViewById(R.id.countText).performClick();
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        int heard = played().size();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(heard, played().size());
        assertEquals(main.getString(R.string.playover), ShadowToast.getTextOfLatestToast());
        assertTrue(main.findViewById(R.id.record).isShown());
        assertTrue(main.findViewById(R.id.tv_random).isShown());
        assertFalse(main.findViewById(R.id.countText).isShown());
    }

    @Test
    public void beatButtonPlaysAgainAfterTheAppIsExitedDuringABeat() {
        main.findViewById(R.id.tv_random).performClick();
        waitFor(() -> played().size() >= 1);
        // Back opens the exit dialog fragment, and its cancel button finishes the activity while a
        // beat is still playing.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("BottomExitDialogFragment"))
                .getDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(main.isFinishing());
        controller.pause().stop().destroy();

        // A new main activity must start a beat again, with the count text shown.
        controller = AppTestSupport.startMain();
        main = controller.get();
        main.findViewById(R.id.tv_random).performClick();
        waitFor(() -> played().size() >= 4);
        assertTrue(main.findViewById(R.id.countText).isShown());
    }

    @Test
    public void pickedBeatPlaysInOrderFasterAfterASpeedStepAndAgainWithLoop() throws Exception {
        // Timer threads alive before the pick, so the ones this run starts can be told apart.
        Set<Thread> before = timers();
        AppTestSupport.openMusic(main);
        // Row 2 of the beats tab, expected below to be demo_rb.json.
        AppTestSupport.pick(AppTestSupport.musicTab(1, SuijiMusicAdapter.class), 2);
        main.findViewById(R.id.bpm_add).performClick();
        main.findViewById(R.id.circulation_btn).performClick();
        Set<Thread> first = timers();
        first.removeAll(before);
        assertEquals("1.5x", ((TextView) main.findViewById(R.id.bpm_text)).getText());

        List<Integer> beat = pads(json("demo_rb.json"));
        List<Integer> twice = new ArrayList<>(beat);
        // With loop on, the whole beat is heard and then its first two drums again.
        twice.addAll(beat.subList(0, 2));
        waitFor(() -> played().size() >= twice.size());
        assertEquals(twice, played().subList(0, twice.size()));
        // The end at tick 225 now comes at tick 168.
        assertTrue(MainActivity.getRecordedNotes().get(168L).isEmpty());
        // The loop went on with a new timer and ended the first.
        for (Thread thread : first) {
            // Waits up to 2 s of real time for each earlier timer to end.
            thread.join(2000);
            assertFalse(thread.isAlive());
        }
    }

    @Test
    public void replayFromTheNotesListPlaysEveryNoteOfItsChords() throws Exception {
        // Four entries at ticks 2, 40, 44 and 60; the last has no tunes, so seven drums are
        // expected in all.
        String take = "[{\"time\":2,\"tunes\":[1,2,3],\"type\":true,\"speed\":0.5},"
                + "{\"time\":40,\"tunes\":[7],\"type\":true,\"speed\":0.5},"
                + "{\"time\":44,\"tunes\":[9,6,5],\"type\":false,\"speed\":1.0},"
                + "{\"time\":60,\"tunes\":[],\"type\":false,\"speed\":1.0}]";
        // Delivered as a new intent, the take is read from the player extra.
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("player", take));
        waitFor(() -> played().size() >= 3);
        // A speed step re-reads the take at the new rate.
        main.findViewById(R.id.bpm_reduce).performClick();

        waitFor(() -> main.findViewById(R.id.record).isShown());
        // Every tune of every chord is heard once, in entry order, across the speed step.
        assertEquals(Arrays.asList(1, 2, 3, 7, 9, 6, 5), played());
        assertEquals(main.getString(R.string.playover), ShadowToast.getTextOfLatestToast());
        assertFalse(main.findViewById(R.id.countText).isShown());
    }

    /**
     * The drums played so far, in order, by number (drum1 is 1).
     */
    private List<Integer> played() {
        // Both are private fields read by reflection: pads maps a drum view id to its pad, and
        // playedSounds holds each play made on the shadow pool.
        Map<Integer, DrumPad> pads = ReflectionHelpers.getField(DrumSoundManager.getInstance(), "pads");
        List<ShadowSoundPool.Playback> sounds = ReflectionHelpers.getField(AppTestSupport.soundPool(), "playedSounds");
        List<Integer> drums = new ArrayList<>();
        for (ShadowSoundPool.Playback sound : sounds) {
            // Each playback is matched by sound id against the pads of drum1 to drum9 in turn.
            for (int n = 1; n <= 9; n++) {
                if (pads.get(main.getResources().getIdentifier("drum" + n, "id", main.getPackageName())).getSoundId() == sound.soundId) {
                    drums.add(n);
                }
            }
        }
        return drums;
    }

    private static List<Integer> pads(JSONArray beat) throws Exception {
        List<Integer> drums = new ArrayList<>();
        // Entries with empty tunes add nothing, so an end marker leaves the list unchanged.
        for (int i = 0; i < beat.length(); i++) {
            JSONArray tunes = beat.getJSONObject(i).getJSONArray("tunes");
            for (int j = 0; j < tunes.length(); j++) {
                drums.add(tunes.getInt(j));
            }
        }
        return drums;
    }

    private JSONArray json(String asset) throws Exception {
        try (InputStream in = main.getAssets().open(asset)) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // asset as one token.
            return new JSONArray(new Scanner(in).useDelimiter("\\A").next());
        }
    }

    private static Set<Thread> timers() {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Timer-N is the name java.util.Timer gives its threads.
            if (thread.getName().startsWith("Timer-")) timers.add(thread);
        }
        return timers;
    }
}
