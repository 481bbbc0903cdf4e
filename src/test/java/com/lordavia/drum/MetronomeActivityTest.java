/*
 * Drives the metronome screen under Robolectric's paused main looper and reads back what was heard
 * from the shadow tone generator as a list of tone types. Clicks, taps and back presses go to the
 * activity, and idle moves the looper clock on so that scheduled clicks run. The tap helper stamps
 * each touch with the shadow uptime, so the idle between two taps sets the gap the screen turns
 * into a tempo: 60000 divided by the gap in ms. Each test resets the played tones just before the
 * span it counts, and the sound manager is released after every test.
 */
package com.lordavia.drum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.media.ToneGenerator;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lordavia.drum.recording.DrumSoundManager;
import com.lordavia.realdrumsolo.cn.R;
import com.lordavia.testing.AppTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The metronome screen: tempo buttons and tap tempo, clicks with an accent each bar, and the
 * defaults it saves for the main screen's metronome.
 */
@RunWith(RobolectricTestRunner.class)
public class MetronomeActivityTest {

    @After
    public void tearDown() {
        // The manager comes from a static getInstance and outlives the activity, so it is released
        // after each test rather than handed on to the next one.
        DrumSoundManager.getInstance().release();
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every message that falls due in
        // that span, such as the metronome's scheduled clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String tap(MetronomeActivity screen, long msAfter) {
        // The event time is the shadow uptime, which idle moves on, so two taps with idle(250)
        // between them carry times 250 ms apart.
        screen.findViewById(R.id.actTempo).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle(msAfter);
        // Reads the tempo after the wait, so a caller reads the effect of the second tap of a pair
        // by passing 0.
        return ((TextView) screen.findViewById(R.id.bpmTextView)).getText().toString();
    }

    /** Opens the main screen and counts its metronome's clicks in 900 ms of playing. */
    private static int mainScreenClicksIn900Ms() {
        MainActivity main = AppTestSupport.startMain().get();
        // Reset once the main screen is up, so only tones between the following start and stop
        // clicks are counted.
        ShadowToneGenerator.reset();
        main.findViewById(R.id.metronome).performClick();
        idle(900);
        main.findViewById(R.id.metronome).performClick();
        return tones().size();
    }

    private static List<Integer> tones() {
        List<Integer> types = new ArrayList<>();
        // Keeps tone types in play order, so tests can check the accent pattern as well as the
        // count.
        for (ShadowToneGenerator.Tone tone : ShadowToneGenerator.getPlayedTones()) {
            types.add(tone.type());
        }
        return types;
    }

    @Test
    public void buttonsAndTapsSetTheTempoWithinLimits() throws InterruptedException {
        // A saved default of 31 is one above the lower limit: the first reduce gives 30 and the
        // second leaves it at 30.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("default_bpm", 31).commit();
        MetronomeActivity screen = Robolectric.setupActivity(MetronomeActivity.class);
        TextView bpm = screen.findViewById(R.id.bpmTextView);
        screen.findViewById(R.id.reduce).performClick();
        screen.findViewById(R.id.reduce).performClick();
        assertEquals("30", bpm.getText().toString());
        screen.findViewById(R.id.add).performClick();
        assertEquals("31", bpm.getText().toString());

        // Taps 50 ms apart would be 60000 / 50 = 1200 bpm; the screen shows 500, its upper limit,
        // and add cannot pass it.
        tap(screen, 50);
        assertEquals("500", tap(screen, 0));
        screen.findViewById(R.id.add).performClick();
        assertEquals("500", bpm.getText().toString());
        // Real time passes here before the next pair; taps 1000 ms apart then give 60000 / 1000 =
        // 60.
        Thread.sleep(2500);
        tap(screen, 1000);
        assertEquals("60", tap(screen, 0));
    }

    @Test
    public void clicksAccentEachBarAndBackSavesDefaultsForTheMainScreen() {
        MetronomeActivity screen = Robolectric.setupActivity(MetronomeActivity.class);
        ShadowToneGenerator.reset();
        screen.findViewById(R.id.btnPlayStop).performClick();
        // At the default 120 bpm a click falls every 500 ms, so 2000 ms hold clicks at 0, 500,
        // 1000, 1500 and 2000: an accent, three beats and the next bar's accent.
        idle(2000);
        screen.findViewById(R.id.btnPlayStop).performClick();
        // Idling on after stop checks that no click is left scheduled past it.
        idle(1000);
        int accent = ToneGenerator.TONE_DTMF_D, beat = ToneGenerator.TONE_DTMF_1;
        assertEquals(Arrays.asList(accent, beat, beat, beat, accent), tones());

        // Three beats per bar and taps 250 ms apart, 60000 / 250 = 240 bpm, are what back must
        // save.
        screen.findViewById(R.id.measure3).performClick();
        tap(screen, 250);
        tap(screen, 0);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
        assertEquals(3, prefs.getInt("default_measure", 0));
        assertEquals(240, prefs.getInt("default_bpm", 0));

        // The main screen reads the saved 240: a click every 250 ms gives clicks at 0, 250, 500
        // and 750 within 900 ms.
        assertEquals(4, mainScreenClicksIn900Ms());
    }

    @Test
    public void aSingleTapLeavesTheTempoAsItWasHereAndOnTheMainScreen() {
        MetronomeActivity screen = Robolectric.setupActivity(MetronomeActivity.class);
        ShadowToneGenerator.reset();
        // One tap has no gap to measure, so the default 120 stays; 900 ms then hold clicks at 0
        // and 500 only.
        assertEquals("120", tap(screen, 0));
        screen.findViewById(R.id.btnPlayStop).performClick();
        idle(900);
        screen.findViewById(R.id.btnPlayStop).performClick();
        assertEquals(2, tones().size());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(120, PreferenceManager.getDefaultSharedPreferences(screen).getInt("default_bpm", -1));

        // The unchanged 120 reaches the main screen too, again two clicks in 900 ms.
        assertEquals(2, mainScreenClicksIn900Ms());
    }

    @Test
    public void minusWhilePlayingSlowsTheClicksAtOnce() {
        MetronomeActivity screen = Robolectric.setupActivity(MetronomeActivity.class);
        ShadowToneGenerator.reset();
        screen.findViewById(R.id.btnPlayStop).performClick();
        // Sixty steps down from 120 give 60 bpm, above the lower limit of 30, all made right after
        // the first click.
        for (int i = 0; i < 60; i++) {
            screen.findViewById(R.id.reduce).performClick();
        }
        idle(2500);
        screen.findViewById(R.id.btnPlayStop).performClick();
        // At 60 bpm clicks fall at 0, 1000 and 2000 ms within 2500 ms, so three tones show the new
        // interval applied from the second click on.
        assertEquals(3, tones().size());
    }

    @Test
    public void zerosSavedByAnEarlierVersionGiveFourBeatsAtTheDefaultInterval() {
        // A saved tempo and bar length of 0 are treated as unset: the four-beat button is checked
        // and clicks keep the 500 ms interval of 120 bpm, giving the same five tones as the accent
        // test.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("default_bpm", 0).putInt("default_measure", 0).commit();
        MetronomeActivity screen = Robolectric.setupActivity(MetronomeActivity.class);
        assertTrue(((RadioButton) screen.findViewById(R.id.measure4)).isChecked());
        ShadowToneGenerator.reset();
        screen.findViewById(R.id.btnPlayStop).performClick();
        idle(2000);
        screen.findViewById(R.id.btnPlayStop).performClick();
        int accent = ToneGenerator.TONE_DTMF_D, beat = ToneGenerator.TONE_DTMF_1;
        assertEquals(Arrays.asList(accent, beat, beat, beat, accent), tones());
    }
}
