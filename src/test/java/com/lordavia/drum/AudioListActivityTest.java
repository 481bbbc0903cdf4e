/*
 * Tests the recordings list end to end with Robolectric. setUp records two WAV files into
 * FakeMediaStoreProvider and makes first.wav the older one. open reaches the list the way a user
 * does, through the Settings row and a granted read permission. The tests then check row order,
 * the denied-permission tip, and the detail dialog's playback, seek, failure, delete, ringtone and
 * share actions. They also check bulk delete from the selection bar. The player and metadata
 * shadows give each recording a 1500 ms duration, and the test timings are measured against that
 * length.
 */
package com.lordavia.drum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordavia.common.act.SettingActivity;
import com.lordavia.common.widget.PermissionTipDialog;
import com.lordavia.drum.utils.AudioPathUtils;
import com.lordavia.minionscore.util.MediaStoreUtil;
import com.lordavia.minionscore.util.model.AudioItem;
import com.lordavia.realdrumsolo.cn.R;
import com.lordavia.testing.FakeMediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/**
 * The recordings list, opened from Settings over two recordings in the media store stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioListActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * URI of second.wav, the newer recording, which sorts to row 0.
     */
    private Uri second;

    @Before
    public void setUp() throws Exception {
        // Registers the fake provider under the "media" authority so that media store calls reach
        // it.
        Robolectric.setupContentProvider(FakeMediaStoreProvider.class, "media");
        // AsyncTasks run at once on the calling thread, so list loading is finished by the time
        // the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A call in a state the player does not allow throws, as on a device.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        ContentValues older = new ContentValues();
        // Pushes first.wav's date_added back so that second.wav, recorded after it, is the newer
        // one. The list row shows the date taken from this value.
        older.put("date_added", 1600000000);
        app.getContentResolver().update(record("first.wav"), older, null, null);
        second = record("second.wav");
    }

    /**
     * Saves a small WAV recording to the media store as the app does.
     */
    private Uri record(String name) throws Exception {
        File wav = new File(app.getCacheDir(), name);
        try (InputStream in = app.getResources().openRawResource(R.raw.drum_kick)) {
            Files.copy(in, wav.toPath());
        }
        // Gives the file a 1500 ms duration through the metadata shadow.
        ShadowMediaMetadataRetriever.addMetadata(wav.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1500");
        Uri uri = AudioPathUtils.addToMediaStore(wav);
        // Registers the same 1500 ms with the player shadow for this URI, so a player can prepare
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(1500, 0));
        return uri;
    }

    private AudioListActivity open() {
        // Starting from Settings uses the intent that its row really builds.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.tv_audios).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        AudioListActivity list = Robolectric.buildActivity(AudioListActivity.class, intent).setup().get();
        // Plays the user's answer to the request: code 20 with the permission granted.
        list.onRequestPermissionsResult(20, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void listsTheRecordingsNewestFirst() {
        AudioListActivity list = open();
        EmptyRecyclerView view = list.findViewById(R.id.audioListView);
        // Row 0 is second.wav because rows are ordered by date added, newest first.
        assertEquals(2, view.getChildCount());
        assertEquals("second.wav", ((TextView) view.getChildAt(0).findViewById(R.id.fileName)).getText().toString());
        assertEquals("first.wav", ((TextView) view.getChildAt(1).findViewById(R.id.fileName)).getText().toString());
        assertTrue(((TextView) view.getChildAt(1).findViewById(R.id.fileCreateTime)).getText().toString().contains("2020-09-13"));
        assertEquals(View.GONE, list.findViewById(R.id.audio_null).getVisibility());
    }

    @Test
    public void deniedReadPermissionShowsTheTipAndCancelClosesTheList() {
        AudioListActivity list = Robolectric.buildActivity(AudioListActivity.class).setup().get();
        // Opened without the permission, the list first asks for READ_EXTERNAL_STORAGE.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(list).getLastRequestedPermission().requestedPermissions[0]);
        list.onRequestPermissionsResult(20, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, list.findViewById(R.id.audio_null).getVisibility());
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof PermissionTipDialog && tip.isShowing());
        tip.findViewById(R.id.butCancel).performClick();
        assertTrue(list.isFinishing());
    }

    private Dialog openDetail(AudioListActivity list, int row) {
        EmptyRecyclerView view = list.findViewById(R.id.audioListView);
        // Idling lets the dialog's setup work run before the dialog is returned.
        view.getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void detailDialogPlaysARecordingToItsEndAndAgain() {
        Dialog dialog = openDetail(open(), 0);
        TextView remaining = dialog.findViewById(R.id.tvAudioTime);
        SeekBar bar = dialog.findViewById(R.id.sbProgress);
        // 1500 ms remaining shows as -00:01, so seconds are truncated.
        assertEquals("-00:01", remaining.getText().toString());
        for (int i = 0; i < 2; i++) {
            dialog.findViewById(R.id.ibPlay).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
            // The bar runs from 0 to 1000 over the track: 1200 of 1500 ms is about 800, checked
            // loosely between 600 and 1000.
            assertTrue(bar.getProgress() > 600 && bar.getProgress() < 1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            // After 2200 ms playback has ended, the bar sits at its end and 0 s remain. The loop
            // repeats to show that play starts again from this end state.
            assertEquals(1000, bar.getProgress());
            assertEquals("-00:00", remaining.getText().toString());
        }
        dialog.findViewById(R.id.ibPlay).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // A second tap 500 ms into play leaves the bar at 0 two seconds later.
        dialog.findViewById(R.id.ibPlay).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(0, bar.getProgress());
    }

    @Test
    public void aSeekAfterPlayingToTheEndIsWherePlayStarts() {
        Dialog dialog = openDetail(open(), 0);
        SeekBar bar = dialog.findViewById(R.id.sbProgress);
        dialog.findViewById(R.id.ibPlay).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(1000, bar.getProgress());
        // A touch down and up at the bar's middle seeks to about 500. Play then starts from there
        // rather than from the end or the start.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        dialog.findViewById(R.id.ibPlay).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(bar.getProgress() >= 500 && bar.getProgress() < 1000);
    }

    @Test
    public void aRecordingThatCannotBeOpenedDoesNotStartOnPlay() {
        // Opening second.wav's source throws, so play in row 0's dialog must not start and the bar
        // stays at 0.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, second), new IOException("unreadable"));
        Dialog dialog = openDetail(open(), 0);
        dialog.findViewById(R.id.ibPlay).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(0, ((SeekBar) dialog.findViewById(R.id.sbProgress)).getProgress());
    }

    @Test
    public void deletingTheCheckedRecordingLeavesTheOther() {
        AudioListActivity list = open();
        EmptyRecyclerView view = list.findViewById(R.id.audioListView);
        // selection checks every row, and selection_no clears them all.
        list.findViewById(R.id.selection).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(box(view, 0).isChecked() && box(view, 1).isChecked());
        list.findViewById(R.id.selection_no).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(box(view, 0).isChecked() || box(view, 1).isChecked());
        // Checks row 1, first.wav, then deletes it with ly_btn_yes and confirms in the alert.
        box(view, 1).performClick();
        list.findViewById(R.id.ly_btn_yes).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertOnlySecondLeft(list);
    }

    private static void assertOnlySecondLeft(AudioListActivity list) {
        assertEquals(1, ((EmptyRecyclerView) list.findViewById(R.id.audioListView)).getChildCount());
        // Checks the store itself as well, not just the rows on screen.
        List<AudioItem> left = MediaStoreUtil.queryAudio(AudioPathUtils.getMediaStorePath(), null);
        assertEquals(1, left.size());
        assertEquals("second.wav", left.get(0).getName());
    }

    @Test
    public void detailDialogDeletesItsRecording() {
        AudioListActivity list = open();
        // Row 1 is first.wav, so its dialog's delete must leave only second.wav.
        openDetail(list, 1).findViewById(R.id.btnDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertOnlySecondLeft(list);
    }

    @Test
    public void detailDialogSetsTheRingtoneOnceWritingSettingsIsAllowed() {
        AudioListActivity list = open();
        Dialog dialog = openDetail(list, 0);
        ShadowAppOpsManager ops = shadowOf(app.getSystemService(AppOpsManager.class));
        // With the write_settings app op refused, the ringtone button sends the user to the write
        // settings screen and keeps the dialog open. Once the op is allowed, the same tap sets
        // second.wav as the default ringtone and closes the dialog.
        ops.setMode("android:write_settings", Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        dialog.findViewById(R.id.btnSetPhoneRinging).performClick();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(list).getNextStartedActivity().getAction());
        assertTrue(dialog.isShowing());
        ops.setMode("android:write_settings", Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        dialog.findViewById(R.id.btnSetPhoneRinging).performClick();
        assertEquals(second, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void detailDialogSharesItsRecordingThroughAChooser() {
        AudioListActivity list = open();
        openDetail(list, 0).findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose EXTRA_STREAM must be row 0's URI.
        assertEquals(second, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private static CheckBox box(EmptyRecyclerView view, int row) {
        // The row's check box, id delete, used to pick rows for bulk delete.
        return view.getChildAt(row).findViewById(R.id.delete);
    }
}
