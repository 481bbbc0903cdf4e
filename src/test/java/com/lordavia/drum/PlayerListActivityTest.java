/*
 * Robolectric tests of the notes list, reached from the Settings screen. setUp makes paused
 * AsyncTasks run inline, grants read access and writes one notes file into each of the two Player
 * folders with different modification times. open() clicks Settings' player row, keeps the
 * started-for-result request and builds the list activity from its intent. pick() then drives a
 * row's menu. The play test hands the list's result back to Settings and forwards what Settings
 * starts to the running MainActivity. tearDown releases the shared DrumSoundManager between tests.
 */
package com.lordavia.drum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lordavia.common.act.SettingActivity;
import com.lordavia.drum.recording.DrumSoundManager;
import com.lordavia.drum.utils.AudioPathUtils;
import com.lordavia.realdrumsolo.cn.R;
import com.lordavia.testing.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The notes list, opened from Settings over a notes file in each Player folder.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerListActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File older;
    private File newer;
    /**
     * Kept by open() so the play test can return the list's result to Settings under the same
     * request.
     */
    private ShadowActivity.IntentForResult request;

    @Before
    public void setUp() throws Exception {
        // Runs AsyncTask work on the calling thread, so the folder scan has finished by the time
        // open() idles the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // older sits in the internal folder with time 1000 and pad 2; newer sits in the external
        // folder with time 2000 and pad 3. The list is expected to put newer first.
        older = notes(AudioPathUtils.getPlayerDir(app), "older", 2, 1000);
        newer = notes(AudioPathUtils.getExternalPlayerDir(app), "newer", 3, 2000);
    }

    @After
    public void tearDown() {
        // Releases the sound manager singleton so sounds loaded by one test do not carry into the
        // next.
        DrumSoundManager.getInstance().release();
    }

    /**
     * A notes file as the app exports it: one hit of the given pad, then the end entry.
     */
    private static File notes(File dir, String name, int pad, long modified) throws Exception {
        File file = new File(dir, name);
        // Entry times are in ticks: a hit at tick 1 and an empty entry at tick 3 that marks the
        // end.
        Files.write(file.toPath(), ("[{\"time\":1,\"tunes\":[" + pad + "]},{\"time\":3,\"tunes\":[]}]").getBytes());
        // The modification time is what orders the rows, 2000 above 1000.
        file.setLastModified(modified);
        return file;
    }

    private PlayerListActivity open(SettingActivity settings) {
        settings.findViewById(R.id.tv_player).performClick();
        request = shadowOf(settings).getNextStartedActivityForResult();
        // Settings starts the list with request code 4, and the result is sent back under that
        // code.
        assertEquals(4, request.requestCode);
        PlayerListActivity list = Robolectric.buildActivity(PlayerListActivity.class, request.intent).setup().get();
        // Runs posted work so the RecyclerView has bound and laid out its rows before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /**
     * Taps a row and picks an entry (0 play, 1 delete) of its menu.
     */
    private static void pick(PlayerListActivity list, int row, int which) {
        EmptyRecyclerView view = list.findViewById(R.id.playerListView);
        view.getChildAt(row).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playSendsTheNotesThroughSettingsToMainActivityWhichPlaysThem() throws Exception {
        ActivityController<MainActivity> main = AppTestSupport.startMain();
        main.get().findViewById(R.id.setting).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        PlayerListActivity list = open(settings);
        EmptyRecyclerView view = list.findViewById(R.id.playerListView);
        assertEquals("newer", ((TextView) view.getChildAt(0).findViewById(R.id.fileName)).getText().toString());

        // Row 1 is older, whose only hit is pad 2. The asserts below expect dance_ride played and
        // newer's dance_tom3 not.
        pick(list, 1, 0);
        assertTrue(list.isFinishing());
        // Delivers the list's result code and intent to Settings, which then starts MainActivity.
        // newIntent hands that intent to the already running activity.
        shadowOf(settings).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        main.newIntent(shadowOf(settings).getNextStartedActivity());
        // Playback runs off the main thread, so this polls up to 50 times at 20 ms, about one
        // second, until a toast appears; the playover toast marks the end.
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        ShadowSoundPool pool = AppTestSupport.soundPool();
        assertTrue(pool.wasResourcePlayed(R.raw.dance_ride));
        assertFalse(pool.wasResourcePlayed(R.raw.dance_tom3));
        assertEquals(app.getString(R.string.playover), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteRemovesAFileFromTheMenuAndTheCheckedOnes() {
        PlayerListActivity list = open(Robolectric.buildActivity(SettingActivity.class).setup().get());
        // Row 0 is newer, so only that file goes and older stays.
        pick(list, 0, 1);
        assertFalse(newer.exists());
        assertTrue(older.exists());

        // Selection mode, then yes, then the confirm dialog's positive button deletes the checked
        // file; the empty view becomes visible once no file is left.
        list.findViewById(R.id.selection).performClick();
        list.findViewById(R.id.ly_btn_yes).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(older.exists());
        assertEquals(View.VISIBLE, list.findViewById(R.id.player_null).getVisibility());
    }

    @Test
    public void withNoExternalStorageTheOtherFolderIsStillListed() {
        // With external storage reported unknown, only the internal folder is scanned, leaving one
        // row.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        PlayerListActivity list = open(Robolectric.buildActivity(SettingActivity.class).setup().get());
        EmptyRecyclerView view = list.findViewById(R.id.playerListView);
        assertEquals(1, view.getChildCount());
        assertEquals("older", ((TextView) view.getChildAt(0).findViewById(R.id.fileName)).getText().toString());
    }
}
