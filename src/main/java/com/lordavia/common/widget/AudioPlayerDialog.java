/*
 * Shows a dialog that plays one audio item, given by a Uri, and offers actions on it: set it as
 * the default ringtone, share it through a chooser, delete it, open it, or jump to the audio list
 * screen. The constructors store their arguments and then call initViews, which inflates the
 * layout, wires the buttons, creates a MediaPlayerAudio and hands it the Uri. The player's state
 * and progress listeners keep the play icon, the 0–1000 seek bar and the elapsed and remaining
 * time labels in step. The dialog registers itself as the activity's permission callback, and
 * onStop releases the player.
 */
package com.lordavia.common.widget;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.common.TimeFormatter;
import com.lordavia.common.act.BaseActivity;
import com.lordavia.drum.AudioListActivity;
import com.lordavia.minionscore.audio.AudioPlayer;
import com.lordavia.minionscore.audio.player.MediaPlayerAudio;
import com.lordavia.minionscore.audio.status.PlaybackStatus;
import com.lordavia.realdrumsolo.cn.R;

public class AudioPlayerDialog extends Dialog implements View.OnClickListener, BaseActivity.PermissionCallback {
    private View playLayout;
    private TextView saveSucceedText;
    private TextView fileNameText;
    private TextView durationText;
    private TextView positionText;
    private ImageButton playButton;
    private Button setRingingButton;
    private Button shareButton;
    private Button deleteButton;
    private Button openButton;
    private SeekBar progressBar;
    /**
     * A value of 2 hides the "save succeeded" text; any other value shows it and makes the play
     * layout visible.
     */
    private int mode = 1;
    private Uri uri;
    private final String fileName;
    private BaseActivity activity;
    private AudioPlayerCallback callback;
    private AudioPlayer player;
    /**
     * Stays -1 until the first progress callback caches the player's duration in it.
     */
    private int duration = -1;

    /**
     * Delegates to the themed constructor with the default dialog style.
     */
    public AudioPlayerDialog(BaseActivity context, int mode, Uri uri, String fileName, AudioPlayerCallback callback) {
        this(context, R.style.default_dialog, mode, uri, fileName, callback);
        activity = context;
        activity.setPermissionCallback(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibPlay) {
            if (player.isPlaying()) {
                player.pause();
                playButton.setImageResource(android.R.drawable.ic_media_play);
            } else {
                player.start();
                playButton.setImageResource(android.R.drawable.ic_media_pause);
            }
        } else if (v.getId() == R.id.btnSetPhoneRinging) {
            // On API 23 and above, changing the default ringtone needs the write-settings grant
            // from the system screen. When it is missing, this opens that screen and returns
            // without dismissing, so the user can tap again after granting it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // The "package:" data limits the settings screen to this app.
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                return;
            }
            // Dismissing stops the dialog, and onStop then releases the player before the ringtone
            // is written.
            dismiss();
            setAsRingtone(uri);
            if (null != callback) callback.onSetRingtone();
        } else if (v.getId() == R.id.btnPlay) {
            dismiss();
            if (null != callback) callback.onPlay();
        } else if (v.getId() == R.id.btnShare) {
            // The dialog stays open after sharing; the chooser title is the file name.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("audio/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            activity.startActivity(Intent.createChooser(shareIntent, fileName));
        } else if (v.getId() == R.id.btnDelete) {
            dismiss();
            if (null != callback) callback.onDelete(uri, fileName);
        } else if (v.getId() == R.id.gotovideo) {
            dismiss();
            activity.startActivity(new Intent(activity, AudioListActivity.class));
        }
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 30 is handled here. It returns true for that code whether or not the
        // grant succeeded, and false for every other code.
        if (requestCode == 30) {
            if (permissions.length > 0 && grantResults.length > 0 &&
                    permissions[0].equals(Manifest.permission.WRITE_SETTINGS) &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsRingtone(uri);
                if (null != callback) callback.onSetRingtone();
                dismiss();
            }
            return true;
        }
        return false;

    }

    /**
     * Detaches the progress listener before release, so the dialog stops receiving updates once it
     * is stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        player.setProgressListener(null);
        player.release();
    }

    private void initViews() {
        setContentView(R.layout.dialog_player_layout);
        playLayout = findViewById(R.id.playLL);
        saveSucceedText = findViewById(R.id.tvSaveSucceed);
        fileNameText = findViewById(R.id.tvFileName);
        durationText = findViewById(R.id.tvAudioTime);
        positionText = findViewById(R.id.tvCurrentTime);
        playButton = findViewById(R.id.ibPlay);
        setRingingButton = findViewById(R.id.btnSetPhoneRinging);
        shareButton = findViewById(R.id.btnShare);
        deleteButton = findViewById(R.id.btnDelete);
        openButton = findViewById(R.id.btnPlay);
        progressBar = findViewById(R.id.sbProgress);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Treats the seek bar as parts per thousand, the same scale the progress listener
                // writes. The long cast keeps the product from overflowing int. For example, a
                // 180000 ms track at progress 250 seeks to 45000 ms.
                int seekPosition = (int) ((long) player.getDuration() * seekBar.getProgress() / 1000L);
                player.seekTo(seekPosition);
            }
        });

        playButton.setOnClickListener(this);
        setRingingButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        openButton.setOnClickListener(this);
        findViewById(R.id.gotovideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                activity.startActivity(new Intent(activity, AudioListActivity.class));
            }
        });
        // A new player is made for each dialog, and both listeners are attached before
        // setDataSource, so the prepared state is not missed.
        player = new MediaPlayerAudio();
        player.setStateListener(new AudioPlayer.StateListener() {
            @Override
            public void onStateChanged(PlaybackStatus status) {
                if (status.getState() == PlaybackStatus.STATE_PLAYING) {
                    playButton.setImageResource(android.R.drawable.ic_media_pause);
                } else {
                    playButton.setImageResource(android.R.drawable.ic_media_play);
                }
                // When prepared, the whole duration is shown as time remaining, with a leading
                // minus, and the elapsed label resets.
                if (status.getState() == PlaybackStatus.STATE_PREPARED) {
                    durationText.setText("-" + TimeFormatter.formatDuration(player.getDuration()));
                    positionText.setText("00:00");
                }
                // When stopped, the bar is filled and the cached duration is shown as elapsed
                // time.
                if (status.getState() == PlaybackStatus.STATE_STOPPED) {
                    progressBar.setProgress(1000);
                    positionText.setText(TimeFormatter.formatDuration(duration));
                    durationText.setText("-00:00");

                }
            }
        });
        player.setProgressListener(new AudioPlayer.ProgressListener() {
            @Override
            public void onProgress(int progress) {
                if (duration == -1) duration = player.getDuration();
                // Example: at progress 30000 of a 120000 ms duration, the bar gets 0.25 × 1000 =
                // 250.
                progressBar.setProgress((int) (progress / (float) duration * 1000));
                positionText.setText(TimeFormatter.formatDuration(progress));
                // Remaining time is the cached duration minus the current position, prefixed with
                // a minus sign.
                durationText.setText("-" + TimeFormatter.formatDuration(duration - progress));
            }
        });
        player.setDataSource(uri);
        if (mode == 2) {
            saveSucceedText.setVisibility(View.GONE);
            fileNameText.setText(fileName);
        } else {
            saveSucceedText.setVisibility(View.VISIBLE);
            playLayout.setVisibility(View.VISIBLE);
            fileNameText.setText(fileName);
        }
    }


    /**
     * Fields must be assigned before initViews, because it reads uri, mode and fileName.
     */
    public AudioPlayerDialog(BaseActivity context, int themeResId,
                             int mode, Uri uri, String filename, AudioPlayerCallback callback) {
        super(context, themeResId);
        activity = context;
        activity.setPermissionCallback(this);
        this.mode = mode;
        this.uri = uri;
        this.fileName = filename;
        this.callback = callback;
        initViews();
    }

    /**
     * 设置为手机铃声
     *
     * @param uri file地址
     */
    public void setAsRingtone(Uri uri) {
        RingtoneManager.setActualDefaultRingtoneUri(getContext(),
                RingtoneManager.TYPE_RINGTONE, uri);
        Toast.makeText(getContext(), R.string.set_phone_ringing_succeed, Toast.LENGTH_SHORT).show();
    }


    /**
     * Each method is invoked only after the dialog has acted or dismissed. onDelete passes back
     * the Uri and name, and the dialog deletes nothing itself.
     */
    public interface AudioPlayerCallback {
        void onSetRingtone();

        void onPlay();

        void onDelete(Uri uri, String fileName);
    }
}
