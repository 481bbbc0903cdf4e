/*
 * Checks that the kit chosen at load time decides which raw sample a pad plays, and that the pad's
 * set volume reaches the pool. The manager is a shared instance, so each test releases it
 * afterwards.
 */
package com.lordavia.drum.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;

import com.lordavia.realdrumsolo.cn.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DrumSoundManagerTest {

    @After
    public void tearDown() {
        DrumSoundManager.getInstance().release();
    }

    @Test
    public void playSoundPlaysThePadsRawSoundOfTheLoadedKit() {
        Context context = RuntimeEnvironment.getApplication();
        DrumSoundManager manager = DrumSoundManager.getInstance();
        // Loads kit 5; pad index 6 of this kit must map to rock_snare and not to drum_snare, the
        // other snare sample.
        manager.loadSounds(context, 5);
        assertTrue(manager.isSoundPoolReady());
        // Reads the private soundPool field by reflection to reach its Robolectric shadow.
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(manager, "soundPool"));
        // Reports the snare sample loaded to the pool's load-complete listener, as the platform
        // would once decoding ends.
        pool.notifyResourceLoaded(R.raw.rock_snare, true);

        manager.setVolume(6, 0.5f);
        // The same index 6 given to setVolume is passed here, so the 0.5 volume applies to this
        // play.
        manager.playSound(R.id.drum7, 6, null, null);

        assertTrue(pool.wasResourcePlayed(R.raw.rock_snare));
        assertFalse(pool.wasResourcePlayed(R.raw.drum_snare));
        // A delta of 0 requires the recorded left volume to be exactly 0.5.
        assertEquals(0.5f, pool.getResourcePlaybacks(R.raw.rock_snare).get(0).leftVolume, 0f);
    }
}
