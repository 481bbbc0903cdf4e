/*
 * Dialog that plays one audio item and lets the user set it as the phone ringtone, share it or
 * delete it. The constructor inflates the views and builds a player. The player's state and
 * progress listeners keep the play icon, seek bar and time labels in sync, and the seek bar works
 * in thousandths of the duration. Ringtone and delete actions close the dialog and report through
 * AudioDetailListener, and the dialog registers itself as the activity's permission callback.
 * onStop detaches the progress listener and releases the player.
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
import com.lordavia.minionscore.audio.AudioPlayer;
import com.lordavia.minionscore.audio.player.MediaPlayerAudio;
import com.lordavia.minionscore.audio.status.PlaybackStatus;
import com.lordavia.minionscore.util.model.AudioItem;
import com.lordavia.realdrumsolo.cn.R;

/**
 * 显示音频详情的对话框。
 * 通过接口回调通知铃声设定和删除。
 */
public class AudioDetailDialog extends Dialog implements View.OnClickListener, BaseActivity.PermissionCallback {


    private BaseActivity activity;
    private TextView saveSucceedView;
    private TextView fileNameView;
    private TextView currentTimeView;
    private TextView audioTimeView;
    private ImageButton playButton;
    private Button setRingtoneButton;
    private Button shareButton;
    private Button deleteButton;
    private SeekBar progressBar;

    /**
     * Mode 2 hides the saved-successfully label; any other value shows it together with the play
     * layout.
     */
    private int displayMode = 1;

    private View playLayout;
    private AudioPlayer player;
    private AudioItem audioFile;

    /**
     * Duration in milliseconds, read from the player at the first progress tick; -1 means it has
     * not been read yet.
     */
    private int durationMs = -1;

    private AudioDetailListener listener;

    /**
     * 弹窗 回调
     */
    public interface AudioDetailListener {
        void onRingtoneSet();

        void onAudioDeleted(AudioItem audioFile);
    }

    public AudioDetailDialog(BaseActivity activity, int displayMode, AudioItem audioFile, AudioDetailListener listener) {
        this(activity, R.style.default_dialog, displayMode, audioFile, listener);
        this.activity = activity;
        this.activity.setPermissionCallback(this);
    }

    /**
     * Fields are assigned before initViews because it needs audioFile, displayMode and listener to
     * be set.
     */
    public AudioDetailDialog(BaseActivity activity, int style, int displayMode, AudioItem audioFile, AudioDetailListener listener) {
        super(activity, style);
        this.activity = activity;
        this.activity.setPermissionCallback(this);
        this.displayMode = displayMode;
        this.audioFile = audioFile;
        this.listener = listener;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_audio_detail_layout);
        playLayout = findViewById(R.id.playLL);
        saveSucceedView = findViewById(R.id.tvSaveSucceed);
        fileNameView = findViewById(R.id.tvFileName);
        audioTimeView = findViewById(R.id.tvAudioTime);
        currentTimeView = findViewById(R.id.tvCurrentTime);
        playButton = findViewById(R.id.ibPlay);
        setRingtoneButton = findViewById(R.id.btnSetPhoneRinging);
        shareButton = findViewById(R.id.btnShare);
        deleteButton = findViewById(R.id.btnDelete);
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
                // Maps per-mille progress to milliseconds. With a 180000 ms track and progress
                // 250, pos is 180000 * 250 / 1000 = 45000. The long cast keeps the product from
                // overflowing int: a 3000000 ms track at 1000 gives 3000000000.
                int progress = seekBar.getProgress();
                int pos = (int) ((long) player.getDuration() * progress / 1000L);
                player.seekTo(pos);
            }
        });

        playButton.setOnClickListener(this);
        setRingtoneButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        player = new MediaPlayerAudio();
        player.setStateListener(new AudioPlayer.StateListener() {
            @Override
            public void onStateChanged(PlaybackStatus status) {
                // Any state other than playing shows the play icon.
                if (status.getState() == PlaybackStatus.STATE_PLAYING) {
                    playButton.setImageResource(android.R.drawable.ic_media_pause);
                } else {
                    playButton.setImageResource(android.R.drawable.ic_media_play);
                }
                if (status.getState() == PlaybackStatus.STATE_PREPARED) {
                    audioTimeView.setText("-" + TimeFormatter.formatDuration(player.getDuration()));
                }
                // On stop, the bar is pinned to the end, elapsed time shows the cached duration
                // and remaining time shows zero.
                if (status.getState() == PlaybackStatus.STATE_STOPPED) {
                    progressBar.setProgress(1000);
                    currentTimeView.setText(TimeFormatter.formatDuration(durationMs));
                    audioTimeView.setText("-00:00");
                }
            }
        });

        player.setProgressListener(new AudioPlayer.ProgressListener() {
            @Override
            public void onProgress(int progressMs) {
                if (durationMs == -1) {
                    durationMs = player.getDuration();
                }
                // Float division gives the played fraction: 45000 of 180000 ms is 0.25, so the bar
                // is set to 250.
                progressBar.setProgress((int) ((float) progressMs / durationMs * 1000));
                currentTimeView.setText(TimeFormatter.formatDuration(progressMs));
                audioTimeView.setText("-" + TimeFormatter.formatDuration(durationMs - progressMs));
            }
        });

        player.setDataSource(audioFile.getUri());

        if (displayMode == 2) {
            saveSucceedView.setVisibility(View.GONE);
            fileNameView.setText(audioFile.getName());
        } else {
            saveSucceedView.setVisibility(View.VISIBLE);
            playLayout.setVisibility(View.VISIBLE);
            fileNameView.setText(audioFile.getName());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibPlay) {
            // Play toggles between pause and start and sets the icon at once, without waiting for
            // the state callback.
            if (player.isPlaying()) {
                player.pause();
                playButton.setImageResource(android.R.drawable.ic_media_play);
            } else {
                player.start();
                playButton.setImageResource(android.R.drawable.ic_media_pause);
            }
        } else if (v.getId() == R.id.btnSetPhoneRinging) {
            // On API 23 and later, changing the default ringtone needs the write-settings grant.
            // Without it, the system screen for this package is opened and the method returns. The
            // dialog stays open, so the user can tap again after granting.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //判断是否具有修改系统设置的权限
                boolean canWrite = Settings.System.canWrite(getContext());
                if (!canWrite) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    return;
                }
            }
            // The dialog closes before the ringtone is written and before the listener is told.
            dismiss();
            setAsPhoneRingtone(audioFile.getUri());
            if (listener != null) {
                listener.onRingtoneSet();
            }
        } else if (v.getId() == R.id.btnShare) {
            // Shares the item's URI as an audio stream through a chooser titled with the file
            // name.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("audio/*");
            intent.putExtra(Intent.EXTRA_STREAM, audioFile.getUri());
            getContext().startActivity(Intent.createChooser(intent, audioFile.getName()));
        } else if (v.getId() == R.id.btnDelete) {
            // Deleting is left to the listener; the dialog only dismisses and hands it the item.
            dismiss();
            if (listener != null) {
                listener.onAudioDeleted(audioFile);
            }
        }
    }


    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles only request code 30 and returns true for it even when the grant fails. The
        // ringtone is set and the dialog closed only when the first permission is write-settings
        // and it was granted. Other codes return false.
        if (requestCode == 30) {
            if (permissions.length > 0 && grantResults.length > 0 && permissions[0].equals(Manifest.permission.WRITE_SETTINGS) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsPhoneRingtone(audioFile.getUri());
                if (listener != null)
                    listener.onRingtoneSet();
                dismiss();
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs when the dialog stops, so playback ends and the player's resources are freed on
        // dismiss.
        player.setProgressListener(null);
        player.release();
    }

    /**
     * 设置为来电铃声
     */
    public void setAsPhoneRingtone(Uri uri) {
        // Writes the URI as the device's default ringtone, then shows a confirmation toast.
        RingtoneManager.setActualDefaultRingtoneUri(getContext(), RingtoneManager.TYPE_RINGTONE, uri);
        Toast.makeText(getContext(), R.string.set_phone_ringing_succeed, Toast.LENGTH_SHORT).show();
    }
}
