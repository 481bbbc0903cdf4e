/*
 * Robolectric tests of MainActivity's playing features on a 960x540 dp screen: drum touches and
 * slides, round buttons, the stick and cymbal settings, the pad page, the kit, volume and drum
 * count dialogs, and the metronome. Each test starts the activity through AppTestSupport and
 * checks the shadow SoundPool for which raw sounds played and at what volume. touch() dispatches
 * events at a view's centre in window coordinates to the activity itself, so the activity's own
 * hit-testing picks the drum, which is what lets a move slide from one drum to another. tearDown
 * releases the DrumSoundManager singleton between tests.
 */
package com.lordavia.drum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.drum.recording.DrumSoundManager;
import com.lordavia.realdrumsolo.cn.R;
import com.lordavia.testing.AppTestSupport;
import com.zhouwei.mzbanner.MZBannerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The main screen's playing jobs, from MainActivity as the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp")
public class PlayingTest {

    @After
    public void tearDown() {
        DrumSoundManager.getInstance().release();
    }

    /** Sends a touch to the activity at the centre of the view. */
    private static void touch(MainActivity main, int action, int viewId) {
        // Window coordinates are used because the event goes to the activity, not to the view.
        View view = main.findViewById(viewId);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
    }

    /**
     * Robolectric records the resource id a drawable was inflated from; the tests use it to tell
     * which image a view shows.
     */
    private static int resOf(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void touchingADrumPlaysItPressedAndSlidingOnPlaysTheNext() {
        MainActivity main = AppTestSupport.startMain().get();
        ShadowSoundPool pool = AppTestSupport.soundPool();
        // A down on drum1 plays dance_openhh at full left volume 1.
        touch(main, MotionEvent.ACTION_DOWN, R.id.drum1);
        assertEquals(1f, pool.getResourcePlaybacks(R.raw.dance_openhh).get(0).leftVolume, 0f);
        assertNotNull(main.findViewById(R.id.drum1).getAnimation());
        // Sliding onto drum6 plays dance_closehh, while dance_openhh stays at one playback, so the
        // move plays only the new drum.
        touch(main, MotionEvent.ACTION_MOVE, R.id.drum6);
        touch(main, MotionEvent.ACTION_UP, R.id.drum6);
        assertTrue(pool.wasResourcePlayed(R.raw.dance_closehh));
        assertEquals(1, pool.getResourcePlaybacks(R.raw.dance_openhh).size());
        // With default settings the sticks stay invisible and the cymbal animation view is gone.
        // Compare the settings test.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.drumstick2).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.diaoca1).getVisibility());
    }

    @Test
    public void aDrumButtonReportsATapInsideItsCircleToItsListener() {
        MainActivity main = AppTestSupport.startMain().get();
        CircleImageBtn drum = main.findViewById(R.id.drum1);
        List<View> tapped = new ArrayList<>();
        drum.setClickListener(tapped::add);
        // The button is drawn once into a bitmap of its own size before it is touched.
        drum.draw(new Canvas(Bitmap.createBitmap(drum.getWidth(), drum.getHeight(), Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        // Both coordinates are half the width, which is the centre of a circle as wide as the
        // view.
        drum.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                drum.getWidth() / 2f, drum.getWidth() / 2f, 0));
        // The listener got exactly one tap, with the drum as its view.
        assertEquals(Collections.singletonList(drum), tapped);
    }

    @Test
    public void roundButtonsPlaySandClapAndCowbell() {
        MainActivity main = AppTestSupport.startMain().get();
        ShadowSoundPool pool = AppTestSupport.soundPool();
        // drum13, drum14 and drum15 are expected to play cabasa, clap and cowbell.
        main.findViewById(R.id.drum13).performClick();
        main.findViewById(R.id.drum14).performClick();
        main.findViewById(R.id.drum15).performClick();
        assertTrue(pool.wasResourcePlayed(R.raw.dance_cabasa));
        assertTrue(pool.wasResourcePlayed(R.raw.dance_clap));
        assertTrue(pool.wasResourcePlayed(R.raw.dance_cowbell));
    }

    @Test
    public void settingsSwitchesShowTheSticksAndAnimateTheCymbals() {
        // Setting both PRE_DEFAULT values to "0" before start is what makes the stick and cymbal
        // views visible below.
        RuntimeEnvironment.getApplication().getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE).edit()
                .putString("bang_ready_state", "0").putString("dc_ready_state", "0").commit();
        MainActivity main = AppTestSupport.startMain().get();
        View stick = main.findViewById(R.id.drumstick2);
        assertEquals(View.VISIBLE, stick.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.diaoca6).getVisibility());
        touch(main, MotionEvent.ACTION_DOWN, R.id.drum6);
        // After a hit on drum6 the stick has been moved sideways from 0.
        assertNotEquals(0f, stick.getTranslationX(), 0f);
        assertNotNull(main.findViewById(R.id.diaoca6).getAnimation());
    }

    @Test
    public void padPagePlaysAPadShownPressedAndComesBackAtTheNextStart() {
        ActivityController<MainActivity> first = AppTestSupport.startMain();
        MainActivity main = first.get();
        // play_block switches to the pad page; idle lets the page change finish.
        main.findViewById(R.id.play_block).performClick();
        idle();
        ShadowSoundPool pool = AppTestSupport.soundPool();
        ImageView pad = main.findViewById(R.id.stn3);
        touch(main, MotionEvent.ACTION_DOWN, R.id.stn3);
        assertTrue(pool.wasResourcePlayed(R.raw.dance_tom3));
        // While held, the pad shows high_tom_down, and the up restores high_tom_up.
        assertEquals(R.drawable.high_tom_down, resOf(pad.getDrawable()));
        touch(main, MotionEvent.ACTION_UP, R.id.stn3);
        assertEquals(R.drawable.high_tom_up, resOf(pad.getDrawable()));
        // The page is saved as 2; the lookup default of 1 would mean nothing was written.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(main).getInt("currentPage", 1));

        // A fresh activity after the first is destroyed must reopen on the pad page, with the kit
        // drums hidden.
        first.pause().stop().destroy();
        MainActivity again = AppTestSupport.startMain().get();
        assertTrue(again.findViewById(R.id.stn3).isShown());
        assertFalse(again.findViewById(R.id.drum1).isShown());
    }

    @Test
    public void kitDialogMarksTheCurrentKitAndAPickLoadsTheNewOne() throws InterruptedException {
        MainActivity main = AppTestSupport.startMain().get();
        main.findViewById(R.id.changed).performClick();
        Dialog kits = ShadowDialog.getLatestDialog();
        // The current kit's tile (style2) carries the highlight background; the others have none.
        assertEquals(R.drawable.sound_light_bg, resOf(kits.findViewById(R.id.style2).getBackground()));
        assertNull(kits.findViewById(R.id.style1).getBackground());

        kits.findViewById(R.id.style5).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Loading the new kit runs behind a progress dialog, so this polls up to 500 times at 10
        // ms until it closes.
        for (int i = 0; i < 500 && progress.isShowing(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertFalse(progress.isShowing());
        // Picking style5 is expected to store type 4, toast the rock name, swap drum1's image to
        // cymbal5 and make drum7 play rock_snare.
        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(main).getInt("type", 1));
        assertEquals(main.getString(R.string.choise) + main.getString(R.string.rock), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.cymbal5, resOf(main.findViewById(R.id.drum1).getBackground()));
        ShadowSoundPool pool = AppTestSupport.soundPool();
        touch(main, MotionEvent.ACTION_DOWN, R.id.drum7);
        assertTrue(pool.wasResourcePlayed(R.raw.rock_snare));
    }

    @Test
    public void volumeBarSetsTheVolumeTheNextHitPlaysAt() {
        MainActivity main = AppTestSupport.startMain().get();
        main.findViewById(R.id.volume).performClick();
        idle();
        RecyclerView bars = ShadowDialog.getLatestDialog().findViewById(R.id.pitch_rl);
        // One bar per sound, 12 in all; bar 6 is the one the drum7 hit below plays through
        // dance_sanre.
        assertEquals(12, bars.getChildCount());
        View bar = bars.getChildAt(6).findViewById(R.id.volABSeekBar);
        long now = SystemClock.uptimeMillis();
        // A down and up at a quarter of the bar's height is expected to set a volume of about
        // 0.25, within 0.02.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, bar.getHeight() / 4f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, bar.getHeight() / 4f, 0));

        ShadowSoundPool pool = AppTestSupport.soundPool();
        touch(main, MotionEvent.ACTION_DOWN, R.id.drum7);
        assertEquals(0.25f, pool.getResourcePlaybacks(R.raw.dance_sanre).get(0).leftVolume, 0.02f);
    }

    @Test
    public void drumCountPickSavesItAndSetsUpOnePairOfPages() {
        MainActivity main = AppTestSupport.startMain().get();
        main.findViewById(R.id.drum_num).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        MZBannerView banner = dialog.findViewById(R.id.MZBannerView);
        // The drum count dialog's banner has two choices; clicking child 1 saves 54 under
        // "fragment" and closes the dialog.
        assertEquals(2, banner.getChildCount());
        banner.getChildAt(1).findViewById(R.id.banners).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(54, main.getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE).getInt("fragment", 0));
        // Two pages are set up, yet one touch on drum1 still plays its sound only once.
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.fragment_content)).getChildCount());
        ShadowSoundPool pool = AppTestSupport.soundPool();
        touch(main, MotionEvent.ACTION_DOWN, R.id.drum1);
        assertEquals(1, pool.getResourcePlaybacks(R.raw.dance_openhh).size());
    }

    @Test
    public void metronomeTapClicksAtTheDefaultBpmAndLongPressOpensItsScreen() {
        MainActivity main = AppTestSupport.startMain().get();
        ImageView button = main.findViewById(R.id.metronome);
        button.performClick();
        idle();
        // Frame 1 of the running animation lasts 500 ms, which is 60000 / 500 = 120 beats a
        // minute.
        assertEquals(500, ((AnimationDrawable) button.getDrawable()).getDuration(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Half a second later two tones have played: one at the start and one after a beat.
        assertEquals(2, ShadowToneGenerator.getPlayedTones().size());

        // A second tap stops it: no tone is added over the next second, and the icon returns to
        // the still image.
        button.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(2, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(R.drawable.metronome, resOf(button.getDrawable()));

        // A long press starts MetronomeActivity instead.
        button.performLongClick();
        assertEquals(MetronomeActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
