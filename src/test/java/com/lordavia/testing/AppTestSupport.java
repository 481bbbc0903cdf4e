package com.lordavia.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.lordavia.drum.MainActivity;
import com.lordavia.drum.recording.DrumPad;
import com.lordavia.drum.recording.DrumSoundManager;
import com.lordavia.realdrumsolo.cn.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.function.BooleanSupplier;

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

    /**
     * Runs the main looper until the condition holds, giving real threads (the playback timers)
     * time in between; fails after 20 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Grants storage and opens the music dialog from the main screen's button.
     */
    public static void openMusic(MainActivity activity) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.bendi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Selects a tab of the open music dialog and returns the list on it, the one whose adapter is
     * of the given class.
     */
    public static RecyclerView musicTab(int tab, Class<?> adapter) {
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((TabLayout) dialog.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = dialog.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = pager.getChildAt(i).findViewById(R.id.audioListView);
            if (adapter.isInstance(list.getAdapter())) return list;
        }
        throw new AssertionError("no tab " + tab);
    }

    /**
     * Clicks row n of a list in the music dialog.
     */
    public static void pick(RecyclerView list, int n) {
        list.findViewHolderForAdapterPosition(n).itemView.findViewById(R.id.ll01).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
