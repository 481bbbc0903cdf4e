/*
 * Tests what a screen does when it is brought back from the background, using SettingActivity as
 * the screen. The away helper stops the screen, advances the main looper clock by the length of
 * the absence and restarts the screen. It then idles 1.5 s more so the delayed rate dialog
 * appears. The instrumentedPackages setting puts this package's classes under Robolectric, which
 * is how idled time counts as time away.
 */
package com.lordavia.core.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.lordavia.common.act.SettingActivity;
import com.lordavia.common.act.SplashActivity;
import com.lordavia.core.rate.ExitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Back from the background: after more than 20 s away a screen opens the resume splash, and
 * 1.5 s after coming back the rate dialog shows until the app is rated. The clock of this
 * package is Robolectric's, so the time away is simulated.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lordavia.core.component")
public class AdBaseActivityTest {

    private static void away(ActivityController<?> screen, long seconds) {
        screen.pause().stop();
        // This is the absence in simulated time: callers pass 21 s, which is over the 20 s limit,
        // and 19 s or 1 s, which are under it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        screen.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    @Test
    public void longAbsenceOpensResumeSplashAndRateDialogRates() {
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();
        away(screen, 21);
        Intent splash = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("MVT_ACTION_RESUME_SPLASH_SHOW", splash.getAction());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive tap on the rate dialog opened this app's store page and marked the app
        // rated.
        assertTrue(shadowOf(screen.get()).getNextStartedActivity().getData().toString().endsWith("id=" + screen.get().getPackageName()));
        assertTrue(ExitHelper.isRateSkipped(screen.get()));

        // Clears the recorded dialogs, so a null below proves that a rated app shows no dialog
        // after another return.
        ShadowDialog.reset();
        away(screen, 1);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void shortAbsenceOpensNoSplashAndNoThanksCloses() {
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();
        away(screen, 19);
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        // Negative dismisses the dialog without marking the app rated.
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(rate.isShowing());
        assertFalse(ExitHelper.isRateSkipped(screen.get()));
    }
}
