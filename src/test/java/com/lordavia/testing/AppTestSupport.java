package com.lordavia.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.lordavia.drum.MainActivity;
import com.lordavia.drum.recording.DrumPad;
import com.lordavia.drum.recording.DrumSoundManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * Starts the app's parts as the program joins them, for the tests.
 */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /**
     * Loads the kit saved under "type" as SplashActivity does, and reports every sample loaded.
     */
    public static ShadowSoundPool loadKit() {
        int type = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("type", 1);
        DrumSoundManager.getInstance().loadSounds(RuntimeEnvironment.getApplication(), type + 1);
        return soundPool();
    }

    /**
     * The current pool of the sound manager, with every pad's sample reported loaded.
     */
    public static ShadowSoundPool soundPool() {
        DrumSoundManager manager = DrumSoundManager.getInstance();
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(manager, "soundPool"));
        Map<Integer, DrumPad> pads = ReflectionHelpers.getField(manager, "pads");
        for (DrumPad pad : pads.values()) {
            pool.notifyResourceLoaded(pad.getResId(), true);
        }
        return pool;
    }

    /**
     * Loads the kit, then starts MainActivity as the splash screen does.
     */
    public static ActivityController<MainActivity> startMain() {
        return startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    public static ActivityController<MainActivity> startMain(Intent intent) {
        loadKit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }
}
