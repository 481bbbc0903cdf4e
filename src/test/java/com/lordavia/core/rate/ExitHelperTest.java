/*
 * Tests the exit sheet that back opens on MainActivity. Until the app is rated, the sheet shows a
 * rate prompt: sure opens the store page and records KEY_IS_COMMENTED, while cancel exits. Once
 * the app is rated, the prompt is hidden, sure reads as exit and closes the activity, and cancel
 * leaves it open. DrumSoundManager is a process-wide singleton, so it is released after each test.
 */
package com.lordavia.core.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.lordavia.drum.MainActivity;
import com.lordavia.drum.recording.DrumSoundManager;
import com.lordavia.realdrumsolo.cn.R;
import com.lordavia.testing.AppTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Back on the main screen opens the exit sheet: rate or exit until rated, then exit or cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitHelperTest {

    @After
    public void tearDown() {
        DrumSoundManager.getInstance().release();
    }

    /**
     * Sends back, runs the queued fragment commit, then finds the sheet by its tag.
     */
    private static Dialog back(MainActivity main) {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("BottomExitDialogFragment")).getDialog();
    }

    @Test
    public void notRatedSheetExits() {
        MainActivity main = AppTestSupport.startMain().get();
        back(main).findViewById(R.id.btn_cancel).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aMainScreenMadeWhileExitingClosesAtOnce() {
        // A MainActivity created while the static exiting flag is set must finish during creation
        // and clear the flag.
        MainActivity.exiting = true;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        assertTrue(controller.get().isFinishing());
        assertFalse(MainActivity.exiting);
        controller.destroy();
    }

    @Test
    public void sheetRatesThenOffersExitOrCancel() {
        MainActivity main = AppTestSupport.startMain().get();
        Dialog sheet = back(main);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.rate_prompt_layout).getVisibility());
        sheet.findViewById(R.id.btn_sure).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getData().toString().endsWith("id=" + main.getPackageName()));
        assertTrue(main.getSharedPreferences("PRE_DEFAULT", 0).getBoolean("KEY_IS_COMMENTED", false));
        // Rating does not exit; the next back opens the sheet again.
        assertFalse(main.isFinishing());

        sheet = back(main);
        assertEquals(View.GONE, sheet.findViewById(R.id.rate_prompt_layout).getVisibility());
        assertEquals(main.getString(R.string.sure_exit_app), ((Button) sheet.findViewById(R.id.btn_sure)).getText().toString());
        // In the rated sheet, cancel only closes the sheet, unlike the unrated sheet where cancel
        // exits.
        sheet.findViewById(R.id.btn_cancel).performClick();
        assertFalse(main.isFinishing());
        back(main).findViewById(R.id.btn_sure).performClick();
        assertTrue(main.isFinishing());
    }
}
