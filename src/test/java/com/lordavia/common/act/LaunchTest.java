/*
 * Drives the start-up path with Robolectric. The launcher intent built from the manifest must name
 * SplashActivity, and either its skip counter or its countdown must start MainActivity with the
 * drum kit page showing. A splash started with the resume action must only count down and finish,
 * and a destroyed MainActivity must become collectable. DrumSoundManager is a process-wide
 * singleton that start-up loads, so each test releases it afterwards.
 */
package com.lordavia.common.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lordavia.drum.DrumFragment;
import com.lordavia.drum.MainActivity;
import com.lordavia.drum.recording.DrumSoundManager;
import com.lordavia.realdrumsolo.cn.R;
import com.lordavia.testing.AppTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.WeakReference;

/**
 * Starts the app as its launcher does: SplashActivity, then MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @After
    public void tearDown() {
        DrumSoundManager.getInstance().release();
    }

    @Test
    public void launcherOpensMainActivityWithTheKitPageAndSoundsLoaded() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The sound pool is already loaded during splash setup, before MainActivity exists.
        assertTrue(DrumSoundManager.getInstance().isSoundPoolReady());
        splash.findViewById(R.id.skip_counter).performClick();
        assertTrue(splash.isFinishing());

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Runs pending main-thread work, such as fragment transactions, so that page visibility
        // below is final.
        shadowOf(Looper.getMainLooper()).idle();
        // A page must be visible exactly when it is the DrumFragment, so the kit page shows and no
        // other page does.
        for (android.app.Fragment page : main.get().getFragmentManager().getFragments()) {
            assertEquals(page instanceof DrumFragment, page.isVisible());
        }
        assertTrue(main.get().findViewById(R.id.drum1).isShown());
    }

    @Test
    public void theCountdownAloneOpensMainActivity() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppTestSupport.waitFor(splash::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resumeSplashOnlyCountsDownAndFinishes() {
        // A splash started with this action must finish without starting MainActivity.
        Intent resume = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .setAction("MVT_ACTION_RESUME_SPLASH_SHOW");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, resume).setup().get();
        splash.findViewById(R.id.skip_counter).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aMainScreenOnceDestroyedIsNotHeldOn() {
        ActivityController<MainActivity> main = AppTestSupport.startMain();
        WeakReference<MainActivity> screen = new WeakReference<>(main.get());
        main.pause().stop().destroy();
        // Drops the controller's strong reference, so only the weak one is left.
        main = null;
        // System.gc is only a request, so it is repeated up to 10 times until the activity is
        // collected.
        for (int i = 0; i < 10 && screen.get() != null; i++) {
            System.gc();
        }
        assertNull(screen.get());
    }
}
