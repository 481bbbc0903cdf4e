/*
 * Runs the main drum screen: it hosts a kit view and a pad view that the play_block button swaps,
 * plays a chosen song through MediaPlayer, and records, replays and scores drum hits. Hits are
 * stored in the static recordedNotes map under a tick number, the milliseconds since recording
 * began divided by 25, and a 25 ms Timer later walks ticks 1, 2, 3 and so on, posting each note to
 * MainHandler so it is played on the main thread. A recording begins only after the countdown
 * posts message 4 and then message 5, and it ends on a second record tap, which writes an empty
 * list as the end marker before the audio is saved. Studio mode loads a song from an asset, sends
 * each note scrolling across a lane, judges taps by where the note lies against the check view,
 * and ends in a score dialog. Static flags and lists such as recordMode, playingRecord and the
 * entry lists outlive one instance, and other classes read them through the static getters.
 */
package com.lordavia.drum;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.lordavia.ad.AdBinder;
import com.lordavia.ad.AdHandler;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.ad.xunfei.XunFeiWebActivity;
import com.lordavia.common.MyApp;
import com.lordavia.common.act.BaseActivity;
import com.lordavia.common.act.SettingActivity;
import com.lordavia.common.act.SplashActivity;
import com.lordavia.common.share.StoreLauncher;
import com.lordavia.common.widget.AdProgressDialog;
import com.lordavia.common.widget.AudioPlayerDialog;
import com.lordavia.common.widget.FileSaveDialog;
import com.lordavia.common.widget.PermissionTipDialog;
import com.lordavia.common.widget.ScoreDialog;
import com.lordavia.common.widget.TimeDialog;
import com.lordavia.core.config.CoreSettings;
import com.lordavia.core.rate.ExitHelper;
import com.lordavia.drum.adapter.LoandMusicAdapter;
import com.lordavia.drum.adapter.MusicScoreAdapter;
import com.lordavia.drum.adapter.SuijiMusicAdapter;
import com.lordavia.drum.metronome.MetronomeController;
import com.lordavia.drum.recording.AudioRecorder;
import com.lordavia.drum.recording.DrumSoundManager;
import com.lordavia.ad.util.ScreenUtils;
import com.lordavia.drum.utils.MusicLocality;
import com.lordavia.drum.utils.PinYinStyle;
import com.lordavia.drum.utils.PinYinUtils;
import com.lordavia.drum.utils.RecordExporter;
import com.lordavia.drum.utils.TuneItem;
import com.lordavia.minionscore.util.MediaStoreUtil;
import com.lordavia.minionscore.util.model.AudioItem;
import com.lordavia.realdrumsolo.cn.R;
import com.zhouwei.mzbanner.MZBannerView;
import com.zhouwei.mzbanner.holder.MZHolderCreator;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callbacks from both fragments, the score dialog, the studio speed picker and the pitch adapter
 * arrive on the overridden methods below.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, DrumFragment.DrumListener, PlayBlockFragment.PadListener, ScoreDialog.ScoreDialogListener, StudioCheckDialog.SpeedSelectListener, PitchAdapter.VolumeListener {
    /**
     * Read by other classes through isSoundOn and set through setSoundOn; message 5 also sets it,
     * from whether a song player exists when recording begins.
     */
    private static boolean soundOn = true;
    /**
     * True while the song plays and false after the pause button; getCurrentRecorder copies it
     * into each new entry as the entry's type, which a replay later uses to start or pause the
     * song.
     */
    private static boolean musicResumed = true;
    /**
     * The song's Uri, set when startPlayer opens a song; getCurrentRecorder stamps it onto each
     * new entry.
     */
    private static Uri musicUri;
    /**
     * Written as 1 by startPlayer and copied into each new entry through setSpeed.
     */
    private static float musicVolume = 1f;
    /**
     * True from the end of the countdown (message 5) until the next record tap; playDrumHit and
     * playStudioNote add notes only while it is set.
     */
    private static boolean recordMode = false;
    /**
     * Wall-clock start of the recording in milliseconds. A hit's tick is the time since it divided
     * by 25, so a hit 1,030 ms in lands on tick 41.
     */
    private static long recordStartTime;
    /**
     * The song's Uri as a string and its title, passed to every DrumSoundManager play call;
     * saveRecordEntry does nothing while musicPath is null.
     */
    private static String musicPath;
    private static String musicTitle;
    /**
     * The last entry made by createNewRecord; getCurrentRecorder fills it with the song's current
     * state.
     */
    private static MusicLocality currentRecorder;
    /**
     * True while togglePlayRecording's timer replays notes; record taps are ignored meanwhile, and
     * message 2 clears it.
     */
    private static boolean playingRecord = false;
    /**
     * False when the saved dc_ready_state is "1"; read through isDcReady, it decides whether hits
     * on values 1, 2 and 5 also animate the diaoca views.
     */
    private static boolean dcReady = true;
    /**
     * Tick number to the notes played on that tick. Recording fills it, loadNotes refills it for
     * replays and studio runs, and the timers look each tick up by key. An empty list is the end
     * marker.
     */
    private static Map<Long, List<TuneItem>> recordedNotes = new LinkedHashMap<>();
    /**
     * One entry per tick that gets its first note, plus one per end marker or song marker, all
     * made by createNewRecord; exported with the notes once the audio is saved.
     */
    private static List<MusicLocality> recordedEntries = new ArrayList<>();
    /**
     * Entries added by loadNotes, one per loaded tick, used up in order by the replay timer to
     * start or pause the song.
     */
    private static List<MusicLocality> playbackEntries = new ArrayList<>();
    /**
     * The song chooser dialog; playSong, setComposition, onSpeedSelected and playDemoIndex close
     * it.
     */
    private static AlertDialog songDialog;
    /**
     * When set, the next onCreate clears it and closes that new instance before any layout is
     * made.
     */
    public static boolean exiting=false;
    /**
     * Reset to 4 before each countdown; startCountdown lowers it once a second and message 4 shows
     * it, so 3, 2 and 1 appear before recording begins at 0.
     */
    private static int countdownSeconds = 4;
    /**
     * drumFragment holds the pad view shown on page 2 and pianoFragment the kit view shown on page
     * 1; setupFragments creates both and hides one.
     */
    private PlayBlockFragment drumFragment;
    private DrumFragment pianoFragment;
    private RelativeLayout studioLayout, exampleLayout;
    private String[] songNames, exampleNames, beatNames;

    private ImageButton recordButton;
    private ImageView countTextView;
    private ImageButton settingButton;
    private ImageButton metronomeButton;

    private ImageView circulationView;
    private TextView bpmText;
    private ImageView bpmAddView;
    private ImageView bpmReduceView;

    private ImageButton playBlockButton;
    /**
     * The replay or studio timer, whichever runs; resetRecording cancels it and sets it to null.
     */
    private Timer timer = null;
    /**
     * One scale animation shared by every hit animation; initHitAnimation fills it.
     */
    AnimationSet hitAnimation = new AnimationSet(true);
    private RelativeLayout studioDao1Layout;
    private RelativeLayout studioDao2Layout;
    private RelativeLayout studioDao3Layout;
    /**
     * Per-lane lists for drum values 1 to 9: each views list holds that lane's scrolling note
     * images in the order message 6 sent them, and each hit list holds a parallel flag that
     * onDrumHit sets.
     */
    private List<View> lane1Views = new ArrayList<>(), lane2Views = new ArrayList<>(), lane3Views = new ArrayList<>(), lane4Views = new ArrayList<>(), lane5Views = new ArrayList<>(),
            lane6Views = new ArrayList<>(), lane7Views = new ArrayList<>(), lane8Views = new ArrayList<>(), lane9Views = new ArrayList<>();
    private List<Boolean> lane1Hit = new ArrayList<>(), lane2Hit = new ArrayList<>(), lane3Hit = new ArrayList<>(), lane4Hit = new ArrayList<>(), lane5Hit = new ArrayList<>(),
            lane6Hit = new ArrayList<>(), lane7Hit = new ArrayList<>(), lane8Hit = new ArrayList<>(), lane9Hit = new ArrayList<>();
    /**
     * The index of the note each lane judges next; message 7 raises it by one each time a note
     * passes the check view, and resetCounters sets all back to 0.
     */
    private int lane1Index = 0, lane2Index = 0, lane3Index = 0, lane4Index = 0, lane5Index = 0, lane6Index = 0, lane7Index = 0, lane8Index = 0, lane9Index = 0;
    /**
     * Measured on the first message 6 and cached; 0 means not yet measured.
     */
    private int screenWidth = 0;
    /**
     * totalNotes counts loaded entries, hitCount counts scored hits, and playDuration is the
     * studio scroll time in milliseconds: 15000, 10000 or 8000 from the speed pick, or -1 when no
     * studio speed is set.
     */
    private int totalNotes = 0, hitCount = 0, playDuration = -1;
    /**
     * Set in onDestroy so a late permission result shows no dialog.
     */
    private boolean destroyed = false;
    private List<AudioItem> songList = new ArrayList<>();
    private View studioCheckView;
    private ImageView checkSucceedView;
    private RecyclerView loadedList, scoreList, suijiList, studioList;
    private LinearLayout indexMusicLayout;
    private ImageView checkFailureView;
    private TextView emptyText;
    private ImageButton stopMusicButton;
    private ImageButton endMusicButton, adviceButton, randomButton;
    private SeekBar musicSeekBar;
    private ImageView musicVoiceView, volumeView;
    private StudioAdapter studioAdapter;
    private RecyclerView pitchList;
    private LoandMusicAdapter loadedAdapter;
    private MusicScoreAdapter scoreAdapter;
    private TextView musicNameView;
    private SuijiMusicAdapter suijiAdapter;
    /**
     * This activity, kept for dialogs and toasts made inside listeners and the handler.
     */
    private Context appContext;
    /**
     * Handed to each PitchAdapter; a kit style change replaces it with an empty map.
     */
    private HashMap<Integer, Integer> pitchMap = new HashMap<>();
    private MediaPlayer player;
    private ImageButton playLibraryButton;
    /**
     * Holds the activity weakly; timers and background threads post here so their view work runs
     * on the main thread.
     */
    private final MainHandler mainHandler = new MainHandler(this);
    /**
     * Set by the speed pick; when true, message 7 plays a missed note itself before flashing the
     * failure mark.
     */
    private boolean autoPlay;
    private TimeDialog countdownDialog;
    /**
     * True once the song is paused or stopped; the pause button uses it to choose between resume
     * and pause.
     */
    private boolean stopped = false;
    private AdProgressDialog processDialog;
    /**
     * Loop flag for replays: at the end marker the replay restarts instead of ending. Message 2
     * clears it.
     */
    private boolean circulation = false;
    /**
     * nextRate is set by the speed buttons; the replay timer sees it differ from playRate on its
     * next tick, copies it over, and reloads the notes scaled by it.
     */
    private float playRate = 1f, nextRate = 1f;
    Dialog drumNumDialog;
    private String[] styleNames;
    private PitchAdapter pitchAdapter;
    /**
     * True when no demo replay runs, at first and after message 2 ends one; the random button uses
     * it to choose between one and two demo calls.
     */
    private boolean skipFirstAnimation = true;
    SharedPreferences prefs;
    /**
     * Kit style 0 to 6, saved in the default preferences under "type" with 1 as the default.
     */
    int styleIndex;
    private View tipView;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private ImageView jpid1;
    private ImageView jpid2;
    private ImageView jpid3;
    private LinearLayout zyll;
    private FloatingActionButton IVreturn;
    private String composition;
    private ScoreDialog mScoreDialog;
    /**
     * Asset name of the current studio song, which is also the key its best score is saved under.
     */
    private String currentExample;
    /**
     * The raw strings read from PRE_DEFAULT on resume: "1" clears dcReady, and "1" for the second
     * hides the drumstick views.
     */
    private String dcReadyState;
    private String bangReadyState;
    private int lastIndex;

    /**
     * 1 shows the kit view and 2 the pad view; saved under "currentPage" so setupFragments reopens
     * the same page.
     */
    private int currentPage = 1;
    private boolean panelShown = false;
    /**
     * The PRE_DEFAULT preferences, loaded in onResume; the composition, best scores and kit layout
     * live here, apart from the default preferences that hold "type" and "currentPage".
     */
    private SharedPreferences defaultPrefs;
    private AdHandler adBanner;
    // Set on the main thread and polled by the play timer and the note watch threads.
    private volatile boolean recordingActive = false;
    /**
     * Progress dialog shared by saveRecording and the file save step; saveListener dismisses it
     * when the audio file has been written.
     */
    private AdProgressDialog saveDialog;

    private MetronomeController metronome;
    /**
     * Holds the one-shot studio task that posts the score (message 8); onStudioStop cancels it.
     */
    private Timer countdownTimer;
    private PermissionTipDialog permissionDialog;
    /**
     * Given to startRecording in message 5; a null uri means the audio could not be written.
     */
    private AudioRecorder.OnSavedListener saveListener = new AudioRecorder.OnSavedListener() {
        @Override
        public void onSaved(Uri uri, String path) {
            if (saveDialog != null) {
                saveDialog.dismiss();
            }
            if (uri == null) {
                Toast.makeText(MainActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
            } else {
                showSaveResult(uri, path);
                // The note timings are exported next to the saved audio.
                RecordExporter.exportToFile(recordedNotes, recordedEntries, path);
            }
        }
    };
    /**
     * The note text last handed to loadNotes, kept so a replay can reload it when the speed
     * changes; message 2 clears it.
     */
    private String pendingFile;
    /**
     * Lets onResume build the composition panel only once per instance.
     */
    private boolean firstResume = true;

    /**
     * Every touch goes to the registered listeners first; they cannot consume it, since normal
     * dispatch always follows.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        for (TouchListener listener : touchListeners) {
            if (listener != null) listener.onTouchEvent(event);
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * 乐谱
     */
    public void musicScore(View view) {
        scoreList = view.findViewById(R.id.audioListView);
        scoreList.setLayoutManager(new LinearLayoutManager(this));
        // Fills the first chooser tab with the score names; songNames starts with an empty entry.
        scoreAdapter = new MusicScoreAdapter(this, songNames, this);
        scoreList.setAdapter(scoreAdapter);
    }

    /**
     * Closes the score dialog without restarting the studio song.
     */
    @Override
    public void onCancel() {
        mScoreDialog.dismiss();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The label steps through 0.5x, 0.75x, 1x, 1.5x and 2.0x. The rate multiplies each
            // note's tick, so a faster label gets a smaller rate: 1.5x is 0.75 and 2.0x is 0.5,
            // while 0.75x is 1.25 and 0.5x is 2. At 2.0x this button changes nothing.
            case R.id.bpm_add:
                if (bpmText.getText().equals("1x")) {
                    bpmText.setText("1.5x");
                    nextRate = 0.75f;
                } else if (bpmText.getText().equals("1.5x")) {
                    bpmText.setText("2.0x");
                    nextRate = 0.5f;
                } else if (bpmText.getText().equals("0.75x")) {
                    bpmText.setText("1x");
                    nextRate = 1f;
                } else if (bpmText.getText().equals("0.5x")) {
                    bpmText.setText("0.75x");
                    nextRate = 1.25f;
                }
                break;
            // The reverse step; at 0.5x nothing changes. The new rate takes effect on the replay
            // timer's next tick.
            case R.id.bpm_reduce:
                if (bpmText.getText().equals("1x")) {
                    bpmText.setText("0.75x");
                    nextRate = 1.25f;
                } else if (bpmText.getText().equals("1.5x")) {
                    bpmText.setText("1x");
                    nextRate = 1f;
                } else if (bpmText.getText().equals("2.0x")) {
                    bpmText.setText("1.5x");
                    nextRate = 0.75f;
                } else if (bpmText.getText().equals("0.75x")) {
                    bpmText.setText("0.5x");
                    nextRate = 2f;
                }
                break;

            // Toggles looping; the replay timer reads circulation when it reaches the end marker.
            case R.id.circulation_btn:
                if (circulation) {
                    circulation = false;
                    circulationView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.no_circulation));
                } else {
                    circulation = true;
                    circulationView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.circulation));
                }
                break;
            // Tapping the replay counter cancels the running timer and posts message 2 to restore
            // the idle controls.
            case R.id.countText:
                if (timer != null) {
                    timer.cancel();
                    Message message = new Message();
                    message.what = 2;
                    mainHandler.sendMessage(message);
                }
                break;
            case R.id.drum_num:
                showDrumNumDialog();
                break;
            // Any recording in progress is dropped, notes and all, before a random demo starts.
            case R.id.tv_random:
                if (recordMode) {
                    recordMode = false;
                    recordedNotes.clear();
                }
                // Math.random times 9 lies in [0, 9) and truncates to 0 to 8, the nine cases of
                // playDemoIndex; 8.7 gives 8.
                double random = 0 + Math.random() * 9;//随机数
                int t = (int) random;
                // While a demo plays, playDemoIndex runs twice: the first call's
                // togglePlayRecording stops the running replay and the second starts the new one.
                // When none plays, skipFirstAnimation is true and the single call below starts it.
                if (skipFirstAnimation) {
                    skipFirstAnimation = false;
                } else {
                    playDemoIndex(t);
                }
                playDemoIndex(t);
                bpmText.setText("1x");
                randomButton.setVisibility(View.VISIBLE);
                break;
            case R.id.volume:
                showPitchDialog();
                break;
            // From page 1 the pad view shows and the tip hides; from page 2 the kit view returns
            // with the saved style, plus the composition panel when one is set.
            case R.id.play_block:
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                if (currentPage == 1) {
                    transaction.show(drumFragment);
                    transaction.hide(pianoFragment);
                    drumFragment.setReportEnabled2(true);

                    playBlockButton.setImageResource(R.drawable.drum);
                    currentPage = 2;
                    transaction.commit();
                    IVreturn.setVisibility(View.GONE);
                    hideTipView();
                } else if (currentPage == 2) {
                    transaction.hide(drumFragment);
                    transaction.show(pianoFragment);
                    drumFragment.setReportEnabled(false);
                    transaction.commit();
                    prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    styleIndex = prefs.getInt("type", 1);
                    pianoFragment.applyKit(prefs.getInt("type", 1));
                    playBlockButton.setImageResource(R.drawable.play_block);
                    currentPage = 1;
                    if (!composition.equals("-1")) {
                        zyll.setVisibility(View.VISIBLE);
                        IVreturn.setVisibility(View.VISIBLE);
                    }
                    showTipView();
                }
                // Saved so the next setupFragments opens the same page.
                SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                edit.putInt("currentPage", currentPage);
                edit.commit();
                break;

            // Without storage permission on Android 6 and later it asks with code 11 and returns;
            // recording needs another tap after the grant.
            case R.id.record:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
                    return;
                }
                endMusicButton.setVisibility(View.VISIBLE);
                stopMusicButton.setVisibility(View.VISIBLE);
                // Record taps do nothing while a replay runs.
                if (!playingRecord) {
                    if (recordMode) {
                        recordButton.setImageResource(R.drawable.record);
                        randomButton.setVisibility(View.VISIBLE);
                        recordMode = false;
                        // A take with no notes ends here, with no end marker and no save.
                        if (recordedNotes.isEmpty()) return;
                        // The end marker goes on the current tick: 12,340 ms after the start gives
                        // tick 493. It gets its own entry, then the song is stopped and the audio
                        // saved.
                        long key = (System.currentTimeMillis() - recordStartTime) / 25L;
                        recordedNotes.put(key, Arrays.asList());
                        createNewRecord();
                        saveRecording();
                    } else {
                        // Starts from a clean take: entries are cleared now and the notes when
                        // message 5 begins recording.
                        countdownSeconds = 4;
                        recordButton.setImageResource(R.drawable.recording_icon);
                        randomButton.setVisibility(View.GONE);
                        recordedEntries.clear();
                        playbackEntries.clear();
                        startCountdown();
                    }
                }
                break;
            case R.id.metronome:
                // Tempo comes from the default preferences, 120 when unset.
                int bpm = PreferenceManager.getDefaultSharedPreferences(this).getInt("default_bpm", 120);
                if (!metronome.isPlaying()) {
                    metronome.setBpm(bpm);
                    metronome.start();
                    AnimationDrawable animationDrawable = new AnimationDrawable();
                    Drawable drawables = getResources().getDrawable(R.drawable.metronome1);
                    Drawable drawables2 = getResources().getDrawable(R.drawable.metronome2);
                    // Two frames, each shown for one metronome interval and repeating, so the icon
                    // flips on every beat until another image replaces it.
                    animationDrawable.addFrame(drawables, (int) metronome.getInterval());
                    animationDrawable.addFrame(drawables2, (int) metronome.getInterval());
                    animationDrawable.setOneShot(false);
                    metronomeButton.setImageDrawable(animationDrawable);
                    animationDrawable.start();

                } else {
                    metronome.stop();
                    metronomeButton.setImageResource(R.drawable.metronome);
                }
                break;
            case R.id.tv_advice_problem:
                // Stops any timer and pauses the song before the rating page opens.
                resetRecording();
                pauseMusic();
                StoreLauncher.rateCurrentApp(this);
                break;
            case R.id.setting:
                // Clears the studio speed and stops any timer before settings opens; a running
                // metronome is stopped too.
                playDuration = -1;
                resetRecording();
                Intent intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                if (metronome.isPlaying()) {
                    metronomeButton.setImageResource(R.drawable.metronome);
                    metronome.stop();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The order matters: the exiting check and the sound check both return before the rest is
     * built, and setupFragments runs last because it reads prefs, set below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (exiting){
            exiting = false;
            finish();
            return;
        }
        setContentView(R.layout.activity_main);

        metronome = new MetronomeController();

        bindViews();

        final FrameLayout drumContent = findViewById(R.id.fragment_content);


        appContext = this;

        // Keeps the screen on while this activity's window shows.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The five studio songs; the position a studio pick reports indexes this array, and
        // getExampleFile turns the name into an asset.
        exampleNames = new String[]{getString(R.string.example1), getString(R.string.example2),
                getString(R.string.example3), getString(R.string.example4), getString(R.string.example5)
        };

        // Score names for the first chooser tab; the first entry is empty.
        songNames = new String[]{"", getString(R.string.time_rain), getString(R.string.forced_love), getString(R.string.red_sun),getString(R.string.shallot)};

        // setupFragments reads "currentPage" from these preferences, so they must be set first.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        styleIndex = prefs.getInt("type", 1);

        // Without loaded sounds this instance closes and the splash screen opens instead.
        if (!DrumSoundManager.getInstance().isSoundPoolReady()) {
            // onDestroy releases the sound manager only while recordMode is false. Setting it here
            // keeps the sound manager from being released on the way to the splash screen; onDestroy
            // clears it again.
            recordMode = true;
            finish();

            Intent intent = new Intent(this, SplashActivity.class);

            startActivity(intent);

            return;
        }


        // The local-songs button asks for storage permission with code 3;
        // onRequestPermissionsResult repeats the steps below once it is granted.
        playLibraryButton = findViewById(R.id.bendi);
        playLibraryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M&&checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(MainActivity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},3);

                    return;
                }
                // Clears the studio speed, the composition panel and any timer, opens the chooser,
                // then stops the current song.
                playDuration = -1;
                resetComposition();
                resetRecording();
                showPlayMusicDialog();
                stopMusic();
            }
        });

        setupAdsAndTips();
        initHitAnimation();
        setupFragments();
    }

    /**
     * The static flags are reset here because they outlive this instance.
     */
    @Override
    protected void onDestroy() {
        if (adBanner != null) {
            adBanner.destroy();
        }
        super.onDestroy();
        if (!recordMode) {
            DrumSoundManager.getInstance().release();
        }
        recordMode = false;
        playingRecord = false;
        destroyed = true;

        // metronome is null when onCreate closed an instance made while exiting.
        if (metronome != null && metronome.isPlaying()) {
            metronome.stop();
        }
    }

    /**
     * Only the first press of Back opens the exit dialog; key repeats go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exitApp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A "player" extra carries note text: the stored take is dropped, the text is loaded, and the
     * replay starts at once.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String path = intent.getStringExtra("player");
        if (path != null) {
            randomButton.setVisibility(View.GONE);
            recordedNotes.clear();
            recordedEntries.clear();
            playbackEntries.clear();
            pendingFile = path;
            loadNotes(path);
            togglePlayRecording();
        }
    }

    /**
     * The metronome stops when the screen pauses and its icon is reset.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (adBanner != null) {
            adBanner.pause();
        }

        if (metronome.isPlaying()) {
            metronomeButton.setImageResource(R.drawable.metronome);
            metronome.stop();
        }
    }

    /**
     * Code 3 is the local-songs request and code 11 the record request; each looks only at the
     * first permission in the result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions.length > 0 && grantResults.length > 0) {
            if (requestCode == 3 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                playDuration = -1;
                resetComposition();
                resetRecording();
                showPlayMusicDialog();
                stopMusic();
            }
            // When the record request is denied, a tip dialog lists as HTML a description for each
            // denied permission; none is shown if one already shows or the activity is destroyed.
            if (requestCode==11){
                if (!permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)||!(grantResults[0] == PackageManager.PERMISSION_GRANTED)){
                    if (permissionDialog!=null&&permissionDialog.isShowing()){
                        return;
                    }
                    StringBuilder sb = new StringBuilder();
                    // A " <br> " follows each denied entry except at the last index, so one denied
                    // permission gives one description and no break.
                    for (int i=0;i<permissions.length;i++){
                        if (grantResults[i]==PackageManager.PERMISSION_DENIED){
                            switch (permissions[i]){
                                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                                    sb.append(getString(R.string.desc_write_external_storage));
                                    break;
                            }
                            if (i<permissions.length-1){
                                sb.append(" <br> " );
                            }
                        }
                    }

                    permissionDialog = new PermissionTipDialog(this);
                    permissionDialog.setDescription(Html.fromHtml(sb.toString()));
                    permissionDialog.setCallback(new PermissionTipDialog.PermissionCallback() {
                        @Override
                        public void onDenied() {
                            permissionDialog.dismiss();
                        }

                        @Override
                        public void onConfirmed() {
                        }
                    } );
                    if (destroyed) {
                        return;
                    }
                    permissionDialog.show();
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * defaultPrefs is loaded first because setupCompositionPanel and the state reads below use it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        defaultPrefs = getSharedPreferences("PRE_DEFAULT", MODE_PRIVATE);
        if (firstResume) {
            setupCompositionPanel();
        }
        dcReadyState = defaultPrefs.getString("dc_ready_state", "1");
        if (dcReadyState.equals("1")){
            dcReady = false;
        }else {
            dcReady = true;
        }

        bangReadyState = defaultPrefs.getString("bang_ready_state","1");
        if (bangReadyState.equals("1")){
            findViewById(R.id.drumstick1).setVisibility(View.INVISIBLE);
            findViewById(R.id.drumstick2).setVisibility(View.INVISIBLE);
        }else {
            findViewById(R.id.drumstick1).setVisibility(View.VISIBLE);
            findViewById(R.id.drumstick2).setVisibility(View.VISIBLE);
        }

        // The kit view's diaoca visibility and style are reapplied on every resume, since settings
        // may have changed them.
        if (pianoFragment != null) {
            pianoFragment.updateDiaocaVisibility();
            pianoFragment.applyKit(styleIndex);
        }
        // While the permission tip shows, it is closed once read access is granted; without that
        // access this returns before the banner resumes.
        if (permissionDialog!=null&&permissionDialog.isShowing()){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    //没有权限
                    return;
                }
                permissionDialog.dismiss();
            }
        }
        if (adBanner != null) {
            adBanner.resume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * pauseMusic and resetRecording stop the song and any timer; saveRecordEntry then logs the
     * song's state if a song is loaded.
     */
    @Override
    protected void onStop() {
        super.onStop();
        pauseMusic();
        resetRecording();
        saveRecordEntry();

    }

    /**
     * Only when a timer exists: it leaves record mode, drops the notes and posts message 2 to
     * restore the controls. The field is set to null either way.
     */
    private void resetRecording() {
        if (timer != null) {
            timer.cancel();
            recordMode = false;
            recordedNotes.clear();
            Message message = new Message();
            message.what = 2;
            mainHandler.sendMessage(message);
        }
        timer = null;
    }

    /**
     * Read by the hit code to decide whether diaoca views animate.
     */
    public static boolean isDcReady() {
        return dcReady;
    }

    @SuppressLint("RestrictedApi")
    private void setupCompositionPanel() {
        firstResume = false;
        IVreturn = findViewById(R.id.IVreturn);
        IVreturn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The panel hides at minus the full real width, off the left edge, while the arrow
                // turns 180 degrees, both over 300 ms.
                int width = getScreenWidthReal();
                if (panelShown) {
                    panelShown = false;
                    ObjectAnimator translationX = ObjectAnimator.ofFloat(zyll, "translationX", 0, -width);
                    translationX.setDuration(300);
                    translationX.start();

                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(IVreturn, "rotation", 0, -180);
                    objectAnimator.setDuration(300);
                    objectAnimator.start();
                } else {
                    panelShown = true;
                    ObjectAnimator translationX = ObjectAnimator.ofFloat(zyll, "translationX", -width, 0);
                    translationX.setDuration(300);
                    translationX.start();
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(IVreturn, "rotation", -180, 0);
                    objectAnimator.setDuration(300);
                    objectAnimator.start();
                }
            }
        });
        // A long press removes the composition and saves that choice.
        IVreturn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                resetComposition();
                return true;
            }
        });
        // "-1" means no composition. "1" to "4" choose the image set. panelShown is true while
        // the panel is slid in.
        composition = defaultPrefs.getString("Composition", "-1");
        if (!composition.equals("-1")) {
            zyll.setVisibility(View.VISIBLE);
            IVreturn.setVisibility(View.VISIBLE);
            if (composition.equals("1")) {
                jpid1.setImageDrawable(getResources().getDrawable(R.drawable.time_rain1));
                jpid2.setImageDrawable(getResources().getDrawable(R.drawable.time_rain2));
                jpid3.setImageDrawable(getResources().getDrawable(R.drawable.time_rain3));

            } else if (composition.equals("2")) {
                jpid1.setImageDrawable(getResources().getDrawable(R.drawable.love_not_love1));
                jpid2.setImageDrawable(getResources().getDrawable(R.drawable.love_not_love2));
                jpid3.setImageDrawable(getResources().getDrawable(R.drawable.love_not_love3));

            } else if (composition.equals("3")) {
                jpid1.setImageDrawable(getResources().getDrawable(R.drawable.red_sun1));
                jpid2.setImageDrawable(getResources().getDrawable(R.drawable.red_sun2));
                jpid3.setImageDrawable(getResources().getDrawable(R.drawable.red_sun3));

            }else if (composition.equals("4")){
                jpid1.setImageDrawable(getResources().getDrawable(R.drawable.shallot1));
                jpid2.setImageDrawable(getResources().getDrawable(R.drawable.shallot1));
                jpid3.setImageDrawable(getResources().getDrawable(R.drawable.shallot1));
            }
            panelShown = true;
            ObjectAnimator translationX = ObjectAnimator.ofFloat(zyll, "translationX", -getScreenWidthReal(), 0);
            translationX.setDuration(300);
            translationX.start();
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(IVreturn, "rotation", -180, 0);
            objectAnimator.setDuration(300);
            objectAnimator.start();
        } else {
            zyll.setVisibility(View.GONE);
            IVreturn.setVisibility(View.GONE);
        }

        // On the pad page the panel is hidden whatever was saved.
        if (currentPage == 2) {
            zyll.setVisibility(View.GONE);
            IVreturn.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the kit style picker and outlines the current style; picking another style saves it
     * and reloads the sounds behind a progress dialog.
     */
    private void showTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = LayoutInflater.from(this).inflate(R.layout.type_view, null);
        builder.setView(view);
        final AlertDialog alertDialog = builder.show();
        WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
        // 580 dp wide, with the height fitting the content.
        layoutParams.width = ScreenUtils.dpToPx(this, 580);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        alertDialog.getWindow().setAttributes(layoutParams);
        // Only the current style's cell gets the outline; a styleIndex outside 0 to 6 leaves all
        // seven cells without it.
        if (styleIndex == 0) {
            view.findViewById(R.id.style1).setBackground(getResources().getDrawable(R.drawable.sound_light_bg));
            view.findViewById(R.id.style2).setBackground(null);
            view.findViewById(R.id.style3).setBackground(null);
            view.findViewById(R.id.style4).setBackground(null);
            view.findViewById(R.id.style5).setBackground(null);
            view.findViewById(R.id.style6).setBackground(null);
            view.findViewById(R.id.style7).setBackground(null);
        } else if (styleIndex == 1) {
            view.findViewById(R.id.style1).setBackground(null);
            view.findViewById(R.id.style2).setBackground(getResources().getDrawable(R.drawable.sound_light_bg));
            view.findViewById(R.id.style3).setBackground(null);
            view.findViewById(R.id.style4).setBackground(null);
            view.findViewById(R.id.style5).setBackground(null);
            view.findViewById(R.id.style6).setBackground(null);
            view.findViewById(R.id.style7).setBackground(null);
        } else if (styleIndex == 2) {
            view.findViewById(R.id.style1).setBackground(null);
            view.findViewById(R.id.style2).setBackground(null);
            view.findViewById(R.id.style3).setBackground(getResources().getDrawable(R.drawable.sound_light_bg));
            view.findViewById(R.id.style4).setBackground(null);
            view.findViewById(R.id.style5).setBackground(null);
            view.findViewById(R.id.style6).setBackground(null);
            view.findViewById(R.id.style7).setBackground(null);
        } else if (styleIndex == 3) {
            view.findViewById(R.id.style1).setBackground(null);
            view.findViewById(R.id.style2).setBackground(null);
            view.findViewById(R.id.style3).setBackground(null);
            view.findViewById(R.id.style4).setBackground(getResources().getDrawable(R.drawable.sound_light_bg));
            view.findViewById(R.id.style5).setBackground(null);
            view.findViewById(R.id.style6).setBackground(null);
            view.findViewById(R.id.style7).setBackground(null);
        } else if (styleIndex == 4) {
            view.findViewById(R.id.style1).setBackground(null);
            view.findViewById(R.id.style2).setBackground(null);
            view.findViewById(R.id.style3).setBackground(null);
            view.findViewById(R.id.style4).setBackground(null);
            view.findViewById(R.id.style5).setBackground(getResources().getDrawable(R.drawable.sound_light_bg));
            view.findViewById(R.id.style6).setBackground(null);
            view.findViewById(R.id.style7).setBackground(null);
        } else if (styleIndex == 5) {
            view.findViewById(R.id.style1).setBackground(null);
            view.findViewById(R.id.style2).setBackground(null);
            view.findViewById(R.id.style3).setBackground(null);
            view.findViewById(R.id.style4).setBackground(null);
            view.findViewById(R.id.style5).setBackground(null);
            view.findViewById(R.id.style6).setBackground(getResources().getDrawable(R.drawable.sound_light_bg));
            view.findViewById(R.id.style7).setBackground(null);
        } else if (styleIndex == 6) {
            view.findViewById(R.id.style1).setBackground(null);
            view.findViewById(R.id.style2).setBackground(null);
            view.findViewById(R.id.style3).setBackground(null);
            view.findViewById(R.id.style4).setBackground(null);
            view.findViewById(R.id.style5).setBackground(null);
            view.findViewById(R.id.style6).setBackground(null);
            view.findViewById(R.id.style7).setBackground(getResources().getDrawable(R.drawable.sound_light_bg));
        }
        //Style_1
        view.findViewById(R.id.style1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the seven cells repeats these steps with its own index: the current
                // style only shows a toast, while another shows the progress dialog, calls
                // chooseStyle, applies the kit and clears the pitch map.
                if (styleIndex == 0) {
                    Toast.makeText(MainActivity.this, getString(R.string.music_processend),   Toast.LENGTH_SHORT).show();
                } else {
                    // The progress dialog is built once and reused; chooseStyle's loading thread
                    // dismisses it.
                    if (processDialog == null) {
                        processDialog = new AdProgressDialog(appContext);
                        processDialog.setAdsEnabled(false);
                        processDialog.setMessage(appContext.getString(R.string.saveing));
                        processDialog.setCanceledOnTouchOutside(false);
                        processDialog.setCancelable(false);
                        processDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        });
                    }
                    processDialog.setMessage(appContext.getString(R.string.music_processing));
                    processDialog.show();
                    // chooseStyle reloads the sounds on its own thread, so applyKit may run before
                    // loading finishes.
                    chooseStyle(0);
                    pianoFragment.applyKit(0);
                    alertDialog.dismiss();
                    // A new empty map, so the next pitch dialog starts without the old kit's
                    // settings.
                    pitchMap = new HashMap<>();
                }
            }
        });

        //Style_2
        view.findViewById(R.id.style2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (styleIndex == 1) {
                    Toast.makeText(MainActivity.this, getString(R.string.music_processend), Toast.LENGTH_SHORT).show();
                } else {
                    if (processDialog == null) {
                        processDialog = new AdProgressDialog(appContext);
                        processDialog.setAdsEnabled(false);
                        processDialog.setMessage(appContext.getString(R.string.saveing));
                        processDialog.setCanceledOnTouchOutside(false);
                        processDialog.setCancelable(false);
                        processDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        });
                    }
                    processDialog.setMessage(appContext.getString(R.string.music_processing));
                    processDialog.show();
                    chooseStyle(1);
                    pianoFragment.applyKit(1);
                    alertDialog.dismiss();
                    pitchMap = new HashMap<>();
                }
            }
        });
        //Style_3
        view.findViewById(R.id.style3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (styleIndex == 2) {
                    Toast.makeText(MainActivity.this, getString(R.string.music_processend), Toast.LENGTH_SHORT).show();
                } else {
                    if (processDialog == null) {
                        processDialog = new AdProgressDialog(appContext);
                        processDialog.setAdsEnabled(false);
                        processDialog.setMessage(appContext.getString(R.string.saveing));
                        processDialog.setCanceledOnTouchOutside(false);
                        processDialog.setCancelable(false);
                        processDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        });
                    }
                    processDialog.setMessage(appContext.getString(R.string.music_processing));
                    processDialog.show();
                    chooseStyle(2);
                    pianoFragment.applyKit(2);
                    alertDialog.dismiss();
                    pitchMap = new HashMap<>();
                }
            }
        });
        //Style_4
        view.findViewById(R.id.style4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (styleIndex == 3) {
                    Toast.makeText(MainActivity.this, getString(R.string.music_processend), Toast.LENGTH_SHORT).show();
                } else {
                    if (processDialog == null) {
                        processDialog = new AdProgressDialog(appContext);
                        processDialog.setAdsEnabled(false);
                        processDialog.setMessage(appContext.getString(R.string.saveing));
                        processDialog.setCanceledOnTouchOutside(false);
                        processDialog.setCancelable(false);
                        processDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        });
                    }
                    processDialog.setMessage(appContext.getString(R.string.music_processing));
                    processDialog.show();
                    chooseStyle(3);
                    pianoFragment.applyKit(3);
                    alertDialog.dismiss();
                    pitchMap = new HashMap<>();
                }
            }
        });
        //Style_5
        view.findViewById(R.id.style5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (styleIndex == 4) {
                    Toast.makeText(MainActivity.this, getString(R.string.music_processend), Toast.LENGTH_SHORT).show();
                } else {
                    if (processDialog == null) {
                        processDialog = new AdProgressDialog(appContext);
                        processDialog.setAdsEnabled(false);
                        processDialog.setMessage(appContext.getString(R.string.saveing));
                        processDialog.setCanceledOnTouchOutside(false);
                        processDialog.setCancelable(false);
                        processDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        });
                    }
                    processDialog.setMessage(appContext.getString(R.string.music_processing));
                    processDialog.show();
                    chooseStyle(4);
                    pianoFragment.applyKit(4);
                    alertDialog.dismiss();
                    pitchMap = new HashMap<>();
                }
            }
        });
        //Style_6
        view.findViewById(R.id.style6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (styleIndex == 5) {
                    Toast.makeText(MainActivity.this, getString(R.string.music_processend), Toast.LENGTH_SHORT).show();
                } else {
                    if (processDialog == null) {
                        processDialog = new AdProgressDialog(appContext);
                        processDialog.setAdsEnabled(false);
                        processDialog.setMessage(appContext.getString(R.string.saveing));
                        processDialog.setCanceledOnTouchOutside(false);
                        processDialog.setCancelable(false);
                        processDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        });
                    }
                    processDialog.setMessage(appContext.getString(R.string.music_processing));
                    processDialog.show();
                    chooseStyle(5);
                    pianoFragment.applyKit(5);
                    alertDialog.dismiss();
                    pitchMap = new HashMap<>();
                }
            }
        });
        //Style_7
        view.findViewById(R.id.style7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (styleIndex == 6) {
                    Toast.makeText(MainActivity.this, getString(R.string.music_processend), Toast.LENGTH_SHORT).show();
                } else {
                    if (processDialog == null) {
                        processDialog = new AdProgressDialog(appContext);
                        processDialog.setAdsEnabled(false);
                        processDialog.setMessage(appContext.getString(R.string.saveing));
                        processDialog.setCanceledOnTouchOutside(false);
                        processDialog.setCancelable(false);
                        processDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        });
                    }
                    processDialog.setMessage(appContext.getString(R.string.music_processing));
                    processDialog.show();
                    chooseStyle(6);
                    pianoFragment.applyKit(6);
                    alertDialog.dismiss();
                    pitchMap = new HashMap<>();
                }
            }
        });
    }

    /**
     * Read by other classes to know whether hits are being recorded.
     */
    public static boolean isRecording() {
        return recordMode;
    }

    public static String getMusicTitle() {
        return musicTitle;
    }

    /**
     * currentRecorder is set only by createNewRecord, which calls this right after making it; the
     * song's Uri, volume and play state are stamped on before it is returned.
     */
    public static MusicLocality getCurrentRecorder() {
        currentRecorder.setUri(musicUri);
        currentRecorder.setSpeed(musicVolume);
        currentRecorder.setType(musicResumed);
        return currentRecorder;
    }

    /**
     * Full display width in pixels, system bars included: getRealSize on API 17 and later,
     * getRawWidth through reflection on 14 to 16, the metrics below that; 0 if any step throws.
     */
    private int getScreenWidth() {

        int width = 0;

        try {
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Point point = new Point();
                display.getRealSize(point);
                width = point.x;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                width = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
            } else { // 10 and 11
                width = dm.widthPixels;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return width;
    }

    public static long getRecordStartTime() {
        return recordStartTime;
    }

    public static Map<Long, List<TuneItem>> getRecordedNotes() {
        return recordedNotes;
    }

    public static String getMusicPath() {
        return musicPath;
    }

    /**
     * When a song is loaded, writes a marker on the current tick: a single -1 note plus a new
     * entry holding the song's state, so a replay can pause or resume the song at the same moment.
     * Any notes already on that tick are replaced.
     */
    private void saveRecordEntry() {
        if (musicPath == null) return;
        long key = (System.currentTimeMillis() - recordStartTime) / 25L;
        DrumSoundManager.getInstance().playSilently(R.id.drum1, 1, musicPath, musicTitle);

        View child = findViewById(getResources().getIdentifier("drum9", "id", getPackageName()));
        // In a replay of this map on the kit page, the -1 becomes -2 in message 1, which
        // playDrumHit rejects, so the marker makes no sound but still uses up one entry.
        TuneItem item = new TuneItem(-1, null);
        List<TuneItem> items = new ArrayList<>();
        items.add(item);
        recordedNotes.put(key, items);
        createNewRecord();
    }

    private void hideTipView() {
        if (tipView != null) {
            tipView.setVisibility(View.GONE);
            tipView.clearAnimation();
        }
    }


    private void setupAdsAndTips() {
        loadBanner();
        setupRingTip();
    }

    /**
     * Shrinks a view to 95% around its centre over 100 ms; fillBefore applies the starting scale
     * before it runs.
     */
    private void initHitAnimation() {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.00f, 0.95f, 1.00f, 0.95f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(100);
        hitAnimation.addAnimation(scaleAnimation);
        hitAnimation.setFillBefore(true);
    }

    /**
     * Replaces the completion listener startPlayer set, so a song that ends is stopped, released
     * and its bar hidden.
     */
    private void setPlaybackCompletion() {
        //播放结束时停止并释放播放器
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            //播放音频文件结束时调用此函数
            public void onCompletion(MediaPlayer mp) {

                stopMusic();
            }
        });


    }


    /**
     * Looks up the views, wires the song bar and toolbar, and fills the style and beat name
     * tables.
     */
    private void bindViews() {
        jpid1 = findViewById(R.id.jpid1);
        jpid2 = findViewById(R.id.jpid2);
        jpid3 = findViewById(R.id.jpid3);
        zyll = findViewById(R.id.zyll);
        playBlockButton = findViewById(R.id.play_block);
        recordButton = findViewById(R.id.record);
        countTextView = findViewById(R.id.countText);

        settingButton = findViewById(R.id.setting);
        metronomeButton = findViewById(R.id.metronome);
        LinearLayout mytoolbar = findViewById(R.id.mytoolbar);

        studioLayout = findViewById(R.id.studio);
        adviceButton = findViewById(R.id.tv_advice_problem);

        studioCheckView = findViewById(R.id.studio_check);
        studioDao1Layout = findViewById(R.id.studio_dao1);
        studioDao2Layout = findViewById(R.id.studio_dao2);
        studioDao3Layout = findViewById(R.id.studio_dao3);

        checkSucceedView = findViewById(R.id.check_succeed);
        checkFailureView = findViewById(R.id.check_failure);

        indexMusicLayout = findViewById(R.id.indexmusic);
        stopMusicButton = findViewById(R.id.stopmusic);
        endMusicButton = findViewById(R.id.endmusic);
        randomButton = findViewById(R.id.tv_random);
        musicNameView = findViewById(R.id.music_name);

        indexMusicLayout.setVisibility(View.GONE);
        // Toggles the song between paused and playing, mirrors the state in musicResumed, then
        // logs a marker so a replay repeats the change; with no player only the marker is logged.
        stopMusicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stopped) {
                    if (player != null) {
                        stopMusicButton.setImageDrawable(getResources().getDrawable(R.drawable.end));
                        stopped = false;
                        musicResumed = true;
                        //继续播放
                        player.start();
                    }
                } else {
                    if (player != null) {
                        stopMusicButton.setImageDrawable(getResources().getDrawable(R.drawable.stop_music));
                        stopped = true;
                        musicResumed = false;
                        player.pause();
                    }
                }
                saveRecordEntry();
            }
        });
        //如果点击了结束播放就停止并销毁播放器
        endMusicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the song and logs a marker; the marker still reports the last play state,
                // since stopMusic leaves musicResumed as it was.
                stopMusic();
                saveRecordEntry();
            }
        });

        musicVoiceView = findViewById(R.id.musicvoice);
        musicSeekBar = findViewById(R.id.music_seekbar);
        //创建SeekBar监听器
        musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            //拖动进度条时会调用此函数 改变音量
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 to 100 maps to player volume 0 to 1 on both channels, so 40 gives
                // 0.4. The icon has three steps: 0, 1 to 50, and above 50.
                if (player != null) {
                    player.setVolume(progress * .01f, progress * .01f);
                }

                if (progress == 0) {
                    musicVoiceView.setImageDrawable(getResources().getDrawable(R.drawable.musicvovic1));
                } else if (progress > 0 && progress <= 50) {
                    musicVoiceView.setImageDrawable(getResources().getDrawable(R.drawable.musicvovic2));
                } else if (progress > 50) {
                    musicVoiceView.setImageDrawable(getResources().getDrawable(R.drawable.musicvovic3));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            //停止拖动进度条时调用此函数
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        volumeView = findViewById(R.id.volume);
        circulationView = findViewById(R.id.circulation_btn);
        bpmText = findViewById(R.id.bpm_text);
        bpmAddView = findViewById(R.id.bpm_add);
        bpmReduceView = findViewById(R.id.bpm_reduce);
        exampleLayout = findViewById(R.id.example);


        randomButton.setOnClickListener(this);
        playBlockButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        countTextView.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        metronomeButton.setOnClickListener(this);
        adviceButton.setOnClickListener(this);
        volumeView.setOnClickListener(this);
        circulationView.setOnClickListener(this);
        bpmText.setOnClickListener(this);
        bpmAddView.setOnClickListener(this);
        bpmReduceView.setOnClickListener(this);
        findViewById(R.id.drum_num).setOnClickListener(this);
        // A long press opens the metronome screen; it returns false, so the press is not consumed.
        metronomeButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(MainActivity.this,MetronomeActivity.class);
                startActivity(intent);
                return false;
            }
        });
        // Eleven slots with seven filled; indexes 0 to 6 match the style passed to chooseStyle.
        styleNames = new String[11];

        styleNames[0] = getString(R.string.jazz);
        styleNames[1] = getString(R.string.dance);
        styleNames[2] = getString(R.string.hiphop);
        styleNames[3] = getString(R.string.percussion);
        styleNames[4] = getString(R.string.rock);
        styleNames[5] = getString(R.string.kikaz);
        styleNames[6] = getString(R.string.industromatic);

        // Nine beat names in the same order as playDemoIndex's cases 0 to 8.
        beatNames = new String[9];
        beatNames[0] = getString(R.string.country_beats);
        beatNames[1] = getString(R.string.electronic_beats);
        beatNames[2] = getString(R.string.rb_beats);
        beatNames[3] = getString(R.string.punk_beats);
        beatNames[4] = getString(R.string.psy);
        beatNames[5] = getString(R.string.rhythm1);
        beatNames[6] = getString(R.string.rhythm2);
        beatNames[7] = getString(R.string.rhythm3);
        beatNames[8] = getString(R.string.rhythm4);
    }

    public static boolean isSoundOn() {
        return soundOn;
    }

    private void loadSongList() {
        //开启子线程
        MyApp.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<AudioItem> audioItems = MediaStoreUtil.queryAudio( null, null);
                // Sorted by each title's short pinyin spelling from PinYinUtils.
                Collections.sort(audioItems, new Comparator<AudioItem>() {
                    @Override
                    public int compare(AudioItem o1, AudioItem o2) {
                        PinYinStyle pinYinStyle0 = PinYinUtils.toPinyinStyle(o1.getTitle());
                        PinYinStyle pinYinStyle1 = PinYinUtils.toPinyinStyle(o2.getTitle());
                        return pinYinStyle0.briefnessSpell.compareTo(pinYinStyle1.briefnessSpell);
                    }
                });
                // songList is the adapter's own list, so message 11 refills it in place on the main
                // thread, rather than replacing it, and then updates the view.
                mainHandler.obtainMessage(11, audioItems).sendToTarget();
            }
        });
    }


    /**
     * Works with no player too: the icon and the hidden song bar are set in both cases.
     */
    private void stopMusic() {
        if (player != null) {
            stopMusicButton.setImageDrawable(getResources().getDrawable(
                    R.drawable.stop_music));
            stopped = true;
            player.stop();
            player.release();
            player = null;
        }
        stopMusicButton.setImageDrawable(getResources().getDrawable(R.drawable.end));
        indexMusicLayout.setVisibility(View.GONE);
    }

    /**
     * The pitch dialog is fixed at 1200 by 800 pixels, applied after show.
     */
    private void showPitchDialog() {
        final Dialog pitchDialog = new Dialog(this, R.style.Dialog);
        pitchDialog.setContentView(R.layout.dialog_pitch);
        pitchList = pitchDialog.findViewById(R.id.pitch_rl);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        pitchList.setLayoutManager(layoutManager);
        pitchAdapter = new PitchAdapter(this, pitchMap, pitchDialog, this);
        pitchList.setAdapter(pitchAdapter);

        WindowManager.LayoutParams layoutParams = pitchDialog.getWindow().getAttributes();

        pitchDialog.show();

        layoutParams.width = 1200;
        layoutParams.height = 800;
        pitchDialog.getWindow().setAttributes(layoutParams);


    }

    /**
     * Four tabs built from the same list layout, in this order: scores, beats, studio songs, local
     * songs; the titles follow the same order.
     */
    private void showPlayMusicDialog() {
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(this);

        final View view = LayoutInflater.from(this).inflate(R.layout.play_music, null);

        builder.setView(view);

        songDialog = builder.show();

        final WindowManager.LayoutParams layoutParams = songDialog.getWindow().getAttributes();

        layoutParams.width = ScreenUtils.dpToPx(this, 510);

        layoutParams.height = ScreenUtils.dpToPx(this, 300);
        songDialog.getWindow().setAttributes(layoutParams);

        tabLayout=view.findViewById(R.id.tab_layout);
        viewPager=view.findViewById(R.id.pager);

        List<View> viewList=new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(this);

        View view1 = inflater.inflate(R.layout.local_audio_list, null);
        View view2 = inflater.inflate(R.layout.local_audio_list, null);
        View view3 = inflater.inflate(R.layout.local_audio_list, null);
        View view4 = inflater.inflate(R.layout.local_audio_list, null);

        musicScore(view1);
        setupSuijiList(view2);
        setupStudioList(view3);
        setupLoadedList(view4);

        viewList.add(view1);
        viewList.add(view2);
        viewList.add(view3);
        viewList.add(view4);

        List<String> titleTap=new ArrayList<>();
        titleTap.add(getString(R.string.view1));
        titleTap.add(getString(R.string.view2));
        titleTap.add(getString(R.string.view3));
        titleTap.add(getString(R.string.view4));

        ViewPagerAdapter viewPagerAdapter=new ViewPagerAdapter(viewList,titleTap);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setAdapter(viewPagerAdapter);
    }

    /**
     * Clears the studio state: lane indexes, scrolling images, hit flags and both counters.
     */
    private void resetCounters() {
        lane1Index = 0;
        lane2Index = 0;
        lane3Index = 0;
        lane4Index = 0;
        lane5Index = 0;
        lane6Index = 0;
        lane7Index = 0;
        lane8Index = 0;
        lane9Index = 0;
        studioDao1Layout.removeAllViews();
        studioDao2Layout.removeAllViews();
        studioDao3Layout.removeAllViews();

        lane1Views.clear();
        lane2Views.clear();
        lane3Views.clear();
        lane4Views.clear();
        lane5Views.clear();
        lane6Views.clear();
        lane7Views.clear();
        lane8Views.clear();
        lane9Views.clear();
        lane1Hit.clear();
        lane2Hit.clear();
        lane3Hit.clear();
        lane4Hit.clear();
        lane5Hit.clear();
        lane6Hit.clear();
        lane7Hit.clear();
        lane8Hit.clear();
        lane9Hit.clear();
        totalNotes = 0;
        hitCount = 0;
    }

    /**
     * Builds the kit and pad fragments and shows the page saved under "currentPage".
     */
    private void setupFragments() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // A second call (a drum count pick) replaces the pair set up before.
        if (pianoFragment != null) {
            transaction.remove(pianoFragment).remove(drumFragment);
        }
        pianoFragment = new DrumFragment();
        drumFragment = new PlayBlockFragment();
        currentPage = prefs.getInt("currentPage", 1);
        transaction.add(R.id.fragment_content, pianoFragment);
        transaction.add(R.id.fragment_content, drumFragment);
        if (currentPage == 2) {
            transaction.hide(pianoFragment);
            drumFragment.setReportEnabled2(true);
            hideTipView();
        } else {
            transaction.hide(drumFragment);
        }
        // Now, so the drum count pick can reach the new fragments' views at once.
        transaction.commitNow();

    }


    private void exitApp() {
        ExitHelper.showBottomExitDialog(this);
    }

    /**
     * Users without the pro flag see the animated tip, which opens a web activity; for pro users
     * it is hidden here.
     */
    private void setupRingTip() {
        tipView = findViewById(R.id.img_ring);
        if (!CoreSettings.getInstance().isProUser()) {
            showTipView();
            tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    XunFeiWebActivity.start(MainActivity.this);
                }
            });
        } else {
            hideTipView();
        }
    }

    private void showTipView() {
        if (tipView != null) {
            tipView.setVisibility(View.VISIBLE);
            tipView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.award));
        }
    }

    /**
     * The local dialog shares the name of the progress-dialog field, so the listener reaches the
     * field through MainActivity.this. On save, finishRecording writes the file and saveListener
     * later closes the progress dialog; on cancel, cancelRecording is called.
     */
    private void showSaveDialog() {

        FileSaveDialog saveDialog = new FileSaveDialog(this, this.getResources());

        saveDialog.setCancelable(false);
        saveDialog.setCanceledOnTouchOutside(false);
        saveDialog.setSaveListener(new FileSaveDialog.SaveListener() {
            @Override
            public void onSave(final String filePath, final boolean musicOn) {

                MainActivity.this.saveDialog.setMessage(MainActivity.this.getString(R.string.saveing));

                MainActivity.this.saveDialog.show();
                DrumSoundManager.getInstance().finishRecording(filePath, musicOn);
            }

            @Override
            public void onCancel() {
                DrumSoundManager.getInstance().cancelRecording();
            }
        });

        saveDialog.show();
    }


    /**
     * Shows the "main_banner" ad when a strategy exists and allows showing; otherwise the
     * container is hidden.
     */
    private void loadBanner() {

        ViewGroup banner = findViewById(R.id.ad_container);

        final AdStrategy strategy = AdManager.getInstance().getStrategy("main_banner");

        if (null != banner && null != strategy && strategy.isShow()) {
            banner.setVisibility(View.VISIBLE);

            adBanner = AdBinder.bind(strategy);

            adBanner.setChannel(CoreSettings.getInstance().getChannelId());

            adBanner.show(banner);
        } else {
            banner.setVisibility(View.GONE);
        }
    }

    /**
     * Pauses the song and shows the stopped icon; unlike the pause button, it leaves musicResumed
     * as it was.
     */
    private void pauseMusic() {

        if (player != null){

            stopMusicButton.setImageDrawable(getResources().getDrawable(R.drawable.stop_music));

            stopped = true;

            player.pause();

        }

    }

    /**
     * Stops the song, shows the progress dialog and stops the recorder; on success the file dialog
     * asks how to save, and on error the take is dropped with a toast.
     */
    private void saveRecording() {
        stopMusic();
        if (saveDialog == null) {
            saveDialog = new AdProgressDialog(this);
            saveDialog.setAdsEnabled(false);
            saveDialog.setMessage(getString(R.string.record_saveing));
            saveDialog.setCanceledOnTouchOutside(false);
            saveDialog.setCancelable(false);
            saveDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
        }
        saveDialog.setMessage(getString(R.string.record_processing));
        saveDialog.show();
        DrumSoundManager.getInstance().stopRecording(new AudioRecorder.RecordListener() {
            @Override
            public void onSuccess() {
                saveDialog.dismiss();
                showSaveDialog();
            }

            @Override
            public void onError() {
                saveDialog.dismiss();
                resetRecording();
                Toast.makeText(MainActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Studio run: every 25 ms a tick is counted and each note on it is posted as message 6 to
     * launch a scrolling image. At the end marker a one-shot task posts the score (message 8)
     * playDuration - 2000 ms later, so 8000 ms later at the 10000 speed. The timer cancels itself
     * once recordingActive is false.
     */
    private void startPlayTimer() {
        final AtomicLong time = new AtomicLong(0);
        // At the 15000 ms speed, counting starts at tick 20, so notes are looked up 500 ms early.
        // This pairs with the 1.5 stretch applied in loadNotes.
        if (playDuration == 15000) {
            time.set(20L);
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The first tick read is 1, or 21 at the slowest speed.
                long key = time.incrementAndGet();
                if (!recordingActive) {
                    this.cancel();
                }
                if (recordedNotes.containsKey(key)) {
                    List<TuneItem> items = recordedNotes.get(key);
                    if (items.isEmpty()) {
                        TimerTask timerTaskTipPopup = new TimerTask() {
                            @Override
                            public void run() {
                                Message message = new Message();
                                message.what = 8;
                                mainHandler.sendMessage(message);
                            }

                        };
                        countdownTimer = new Timer();
                        countdownTimer.schedule(timerTaskTipPopup, playDuration-2000);
                    }
                    for (TuneItem item : items) {
                        Message message = new Message();
                        message.what = 6;
                        message.arg1 = item.getTunes();
                        mainHandler.sendMessage(message);
                    }
                }
            }

        }, 0, 25);
    }

    private int getScreenWidthReal() {

        int width = 0;

        try {
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Point point = new Point();
                display.getRealSize(point);
                width = point.x;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                width = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
            } else { // 10 and 11
                width = dm.widthPixels;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return width;
    }

    /**
     * Static, so the hit code and the save step can open an entry for a new tick.
     */
    public static void createNewRecord() {
        currentRecorder = new MusicLocality();
        recordedEntries.add(getCurrentRecorder());
    }

    /**
     * Fades the failure mark in over 100 ms and out over 100 ms; the fade-out clears the listener
     * so it does not start again.
     */
    private void flashFailure() {
        checkFailureView.setAlpha(0f);

        checkFailureView.animate()
                .alpha(1f)
                .setDuration(100).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                checkFailureView.animate().alpha(0f).setDuration(100).setListener(null);
                super.onAnimationEnd(animation);
            }
        });
    }

    /**
     * The same two fades for the success mark.
     */
    private void flashSuccess() {
        checkSucceedView.setAlpha(0f);

        checkSucceedView.animate()
                .alpha(1f)
                .setDuration(100).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                checkSucceedView.animate().alpha(0f).setDuration(100).setListener(null);
                super.onAnimationEnd(animation);
            }
        });
    }

    /**
     * Offers two kit layouts, 83 and 54, as banner pages in a dialog sized to the display after
     * show.
     */
    private void showDrumNumDialog() {
        drumNumDialog = new Dialog(this, R.style.dialog); //加载自定义样式
        drumNumDialog.setContentView(R.layout.drum_num);

        MZBannerView mMZBanner = drumNumDialog.findViewById(R.id.MZBannerView);
        ArrayList<BannerItem> bannerItems = new ArrayList<>();

        BannerItem bannerItem1 = new BannerItem();
        bannerItem1.setResId(R.drawable.drum_83);
        bannerItem1.setTypeValue(83);
        bannerItems.add(bannerItem1);

        BannerItem bannerItem2 = new BannerItem();
        bannerItem2.setResId(R.drawable.drum_54);
        bannerItem2.setTypeValue(54);
        bannerItems.add(bannerItem2);
        mMZBanner.setPages(bannerItems, new MZHolderCreator<BannerHolder>() {
            @Override
            public BannerHolder createViewHolder() {
                return new BannerHolder();
            }
        });
        WindowManager.LayoutParams layoutParams = drumNumDialog.getWindow().getAttributes();
        drumNumDialog.show();
        Display d = getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高
        int width = d.getWidth();
        int height = d.getHeight();
        layoutParams.width = width;
        layoutParams.height = height;
        drumNumDialog.getWindow().setAttributes(layoutParams);  //设置生效

    }


    /**
     * One banner page: an image and the layout number saved when it is tapped.
     */
    class BannerItem {
        private int resId;
        private int typeValue;

        public void setTypeValue(int typeValue) {
            this.typeValue = typeValue;
        }

        public void setResId(int resId) {
            this.resId = resId;
        }

        public int getTypeValue() {
            return typeValue;
        }
    }

    /**
     * Builds each page from banner_1; a tap saves that page's layout number to PRE_DEFAULT under
     * "fragment".
     */
    public class BannerHolder implements MZViewHolder<BannerItem> {
        private ImageView bannerImage;
        private TextView bannerType;

        @Override
        public View createView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.banner_1, null);
            bannerImage = view.findViewById(R.id.banners);
            bannerType = view.findViewById(R.id.bannerType);
            return view;
        }

        @SuppressLint("RestrictedApi")
        @Override
        public void onBind(Context context, final int position, final BannerItem item) {
            bannerImage.setImageResource(item.resId);
            if (item.getTypeValue() == 83) {
                bannerType.setText("8\u9f133\u64e6");
            }
            bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After saving, setupFragments rebuilds both fragments at once, then the
                    // diaoca visibility, style and drumstick visibility are reapplied to the new
                    // views and the composition panel is hidden.
                    SharedPreferences.Editor edit = defaultPrefs.edit();
                    if (item.getTypeValue() == 83) {
                        edit.putInt("fragment", 83);
                        edit.commit();
                        setupFragments();
                    } else {
                        edit.putInt("fragment", 54);
                        edit.commit();
                        setupFragments();
                    }
                    if (pianoFragment != null) {
                        pianoFragment.updateDiaocaVisibility();
                        pianoFragment.applyKit(styleIndex);
                    }
                    if (bangReadyState.equals("1")){
                        findViewById(R.id.drumstick1).setVisibility(View.INVISIBLE);
                        findViewById(R.id.drumstick2).setVisibility(View.INVISIBLE);
                    }else {
                        findViewById(R.id.drumstick1).setVisibility(View.VISIBLE);
                        findViewById(R.id.drumstick2).setVisibility(View.VISIBLE);
                    }
                    zyll.setVisibility(View.GONE);
                    IVreturn.setVisibility(View.GONE);
                    drumNumDialog.dismiss();
                }
            });
        }
    }

    /**
     * Slides the panel out, spins the arrow a full turn, hides both, and saves "-1" so the panel
     * stays gone.
     */
    private void resetComposition() {
        panelShown = false;
        ObjectAnimator translationX = ObjectAnimator.ofFloat(zyll, "translationX", 0, -getScreenWidthReal());
        translationX.setDuration(300);
        translationX.start();

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(IVreturn, "rotation", 0, -360);
        objectAnimator.setDuration(300);
        objectAnimator.start();

        zyll.setVisibility(View.GONE);
        IVreturn.setVisibility(View.GONE);

        SharedPreferences.Editor edit = defaultPrefs.edit();
        edit.putString("Composition", "-1");
        edit.commit();
        composition = "-1";
    }

    /**
     * Restarts the same studio song from cleared counters at the 10000 ms speed, whatever was
     * picked before.
     */
    @Override
    public void onRetry() {
        mScoreDialog.dismiss();
        resetCounters();
        playDuration = 10000;
        startStudio(currentExample);
    }

    /**
     * After the base class resets its timer, the splash screen is shown again.
     */
    @Override
    protected void resetResumeTimer() {
        super.resetResumeTimer();
        openSplashScreen();
    }

    public void showTypeAndPause() {
        pauseMusic();
        showTypeDialog();
    }

    /**
     * Starts or stops the replay of recordedNotes. Stopping only cancels the timer. Starting shows
     * the counter, hides the record button, and every 25 ms looks up the next tick.
     */
    public void togglePlayRecording() {
        if (playingRecord) {
            playingRecord = false;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } else {
            recordingActive = true;
            countTextView.setVisibility(View.VISIBLE);
            recordButton.setVisibility(View.GONE);

            playingRecord = true;
            final AtomicLong time = new AtomicLong(0);
            timer = new Timer();
            // Arrays so the timer task can change them: recordIndex is the next entry to use, and
            // record lets only the first entry with a Uri open a player.
            final int[] recordIndex = {0};
            final boolean[] record = {true};
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    long key = time.incrementAndGet();
                    // A speed change reloads the notes at the new rate while the tick count
                    // carries on: switching from 1 to 0.75 at tick 200 moves a note from tick 400
                    // to 300, still ahead.
                    if (playRate != nextRate) {
                        playRate = nextRate;
                        recordedNotes.clear();
                        recordedEntries.clear();
                        playbackEntries.clear();
                        loadNotes(pendingFile);
                    }
                    if (recordedNotes.containsKey(key)) {
                        List<TuneItem> items = recordedNotes.get(key);
                        // An empty list is the end marker written when recording stops. Without
                        // loop mode, playback ends here. With loop mode, this timer is cancelled
                        // and playingRecord cleared, so the call below takes the start branch and
                        // counts again from tick 0 on a new timer.
                        if (items.isEmpty()) {
                            if (!circulation) {
                                timer.cancel();
                                Message message = new Message();
                                message.what = 2;
                                mainHandler.sendMessage(message);
                                pianoFragment.showKitMode();
                            } else {
                                timer.cancel();
                                playingRecord = false;
                                togglePlayRecording();
                            }
                        }
                        for (TuneItem item : items) {
                            int itemTunes = item.getTunes();
                            // Values below 1000 go to message 1 to be played; values of 1000 and
                            // above are posted as message 3 with 1000 taken off.
                            if (itemTunes < 1000) {
                                Message message = new Message();
                                message.what = 1;
                                message.arg1 = item.getTunes();
                                message.obj = item.getView();
                                mainHandler.sendMessage(message);
                                // Each hit uses up the next music-state entry in order. When the
                                // entries run out, the hits still play without one.
                                if (playbackEntries.size() > recordIndex[0]) {
                                    MusicLocality entry = playbackEntries.get(recordIndex[0]);
                                    recordIndex[0]++;
                                    Uri entryUri = entry.getUri();
                                    // Entries made by loadNotes carry a null Uri and skip this
                                    // branch.
                                    if (entryUri != null && !entryUri.equals("") && record[0]) {
                                        record[0] = false;
                                        try {
                                            startPlayerSimple(entryUri);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Message msg = new Message();
                                            msg.what = 10;
                                            mainHandler.sendMessage(msg);
                                            player.release();
                                            player = null;
                                            break;
                                        }
                                    }
                                    // The entry's type starts or pauses the song, if a player
                                    // exists.
                                    if (entry.getType()) {
                                        if (player != null) {
                                            player.start();
                                        }
                                    } else {
                                        if (player != null)
                                            player.pause();
                                    }
                                }
                            } else {
                                Message message = new Message();
                                message.what = 3;
                                message.arg1 = itemTunes - 1000;
                                mainHandler.sendMessage(message);
                            }
                        }
                    }
                }
            }, 0, 25);
        }
    }

    public void openSplashScreen() {

        final Intent intent = new Intent(this, SplashActivity.class);

        intent.setAction("MVT_ACTION_RESUME_SPLASH_SHOW");
        startActivity(intent);

    }

    /**
     * The first step runs on a new thread; after it, postDelayed reruns the same runnable on the
     * main thread every second. From 4 it shows 3 at once, 2 after one second, 1 after two, and
     * posts message 5 after three.
     */
    public void startCountdown() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                countdownSeconds--;
                if (countdownSeconds <= 0) {
                    mainHandler.sendEmptyMessage(5);

                }else {
                    mainHandler.sendEmptyMessage(4);
                    mainHandler.postDelayed(this,1000);
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Reads a demo asset, resets both rates to 1, replaces the stored notes and entries, and
     * starts or stops the replay.
     */
    private void loadDemo(String example) {

        pendingFile = readAsset(example);
        playRate = 1f;
        nextRate = 1f;
        if (pendingFile != null) {
            recordedNotes.clear();
            recordedEntries.clear();
            playbackEntries.clear();
            loadNotes(pendingFile);
            togglePlayRecording();
        }
    }

    @Override
    public void onSeekStart() {
        pianoFragment.showPlayMode();
    }

    @SuppressLint("RestrictedApi")
    private void startStudio(String file) {
        recordingActive = true;
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.hide(drumFragment);
        transaction.show(pianoFragment);
        drumFragment.setReportEnabled(false);
        transaction.commit();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        styleIndex = prefs.getInt("type", 1);
        playBlockButton.setImageResource(R.drawable.play_block);
        currentPage = 1;
        if (!composition.equals("-1")) {
            zyll.setVisibility(View.VISIBLE);
            IVreturn.setVisibility(View.VISIBLE);
        }
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("currentPage", currentPage);
        edit.commit();
        studioLayout.setVisibility(View.VISIBLE);
        pianoFragment.showPlayMode();
        if (recordMode) {
            recordButton.setImageResource(R.drawable.record);
            randomButton.setVisibility(View.VISIBLE);
            recordMode = false;
            recordedNotes.clear();
            recordedEntries.clear();
            playbackEntries.clear();
        }
        if (playingRecord) {
            timer.cancel();
            Message message = new Message();
            message.what = 2;
            mainHandler.sendMessage(message);
        }
        String json = readAsset(file);

        if (json != null) {
            recordedNotes.clear();
            recordedEntries.clear();
            playbackEntries.clear();
            playRate = 1f;
            // Reset before loadNotes counts the entries.
            totalNotes = 0;
            loadNotes(json);
            startPlayTimer();
        }

    }

    /**
     * Plays drum value index on the kit page: animates the diaoca views for 1, 2 and 5 when
     * dcReady, plays the sound, records it while recording, animates the pad, and passes index - 1
     * to the kit view. The result is false in every case.
     */
    private boolean playDrumHit(int index) {

        if (index < 0) return false;

        if (index == 1 && isDcReady()) {
            findViewById(R.id.diaoca1).startAnimation(hitAnimation);
        }

        if (index == 2 && isDcReady()) {
            findViewById(R.id.diaoca2).startAnimation(hitAnimation);
        }

        if (index == 5 && isDcReady()) {
            findViewById(R.id.diaoca5).startAnimation(hitAnimation);
        }

        // The pad view is found by the name "drum" plus the index; the sound manager gets index -
        // 1.
        View view = findViewById(getResources().getIdentifier("drum" + index, "id", getPackageName()));

        if (view != null) {
            DrumSoundManager.getInstance().playSound(view.getId(), index - 1, musicPath, musicTitle);

            if (recordMode) {
                // Hits on the same tick share one list: at 1,000 and 1,010 ms both land on tick
                // 40. Only a tick's first hit opens a new entry.
                long key = (System.currentTimeMillis() - recordStartTime) / 25L;

                TuneItem totalItem = new TuneItem(index, view);
                if (recordedNotes.containsKey(key)) {
                    recordedNotes.get(key).add(totalItem);
                } else {
                    List<TuneItem> items = new ArrayList<>();
                    items.add(totalItem);
                    recordedNotes.put(key, items);
                    createNewRecord();
                }
            }
            view.startAnimation(hitAnimation);
        }

        pianoFragment.playDrum(index - 1);

        return false;
    }

    /**
     * Saves the style, then on a new thread releases the sounds and loads set style + 1; the
     * progress dialog closes only if the load reports success. The toast names the style from
     * styleNames.
     */
    public void chooseStyle(final int style) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
        edit.putInt("type", style);
        styleIndex = style;
        edit.commit();

        new Thread() {
            @Override
            public void run() {

                DrumSoundManager.getInstance().release();
                DrumSoundManager.getInstance().loadSounds(appContext, style + 1);

                if (DrumSoundManager.getInstance().isLoaded())
                    processDialog.dismiss();

                super.run();
            }
        }.start();
        Toast.makeText(MainActivity.this, getString(R.string.choise) + styleNames[style], Toast.LENGTH_SHORT).show();
    }

    private String readAsset(String assetName) {
        // Returns an empty string, never null, when the asset cannot be read. loadNotes then fails
        // to parse it and loads nothing.
        String json = "";
        // The buffer is sized from available() and filled in one read, then decoded with the
        // platform charset.
        try {
            InputStream is = getAssets().open(assetName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer);
        } catch (IOException ex) {
            ex.printStackTrace();
            return "";
        }
        return json;
    }

    /**
     * Pad-page version of playDrumHit: finds the "stn" view, plays its sound and records the hit,
     * with no animation; it returns false whether or not the view exists.
     */
    private boolean playStudioNote(int index) {

        int padId = getResources().getIdentifier("stn" + index, "id", getPackageName());

        View view = findViewById(padId);

        if (view == null) return false;

        DrumSoundManager.getInstance().playSound(view.getId(), index - 1, musicPath, musicTitle);

        if (recordMode) {
            long key = (System.currentTimeMillis() - recordStartTime) / 25L;

            TuneItem totalItem = new TuneItem(index, view);

            if (recordedNotes.containsKey(key)) {
                recordedNotes.get(key).add(totalItem);
            } else {
                List<TuneItem> noteList = new ArrayList<>();
                noteList.add(totalItem);
                recordedNotes.put(key, noteList);
                createNewRecord();
            }
        }

        return false;
    }

    /**
     * Maps a studio song name to its asset; the numbers differ, so example1 is studio4.json. A
     * name matching none gives "-1".
     */
    private String getExampleFile(String example) {

        String file = "-1";

        if (example.equals(getString(R.string.example1))) {
            file = "studio4.json";
        }

        if (example.equals(getString(R.string.example2))) {
            file = "studio1.json";
        }

        if (example.equals(getString(R.string.example3))) {
            file = "studio2.json";
        }

        if (example.equals(getString(R.string.example4))) {
            file = "studio3.json";
        }

        if (example.equals(getString(R.string.example5))) {
            file = "studio5.json";
        }
        return file;
    }

    @Override
    public void onSeekEnd() {
        pianoFragment.showKitMode();
    }

    /**
     * Listeners that see each touch through dispatchTouchEvent; callers add and remove them.
     */
    private ArrayList<TouchListener> touchListeners = new ArrayList<>();

    /**
     * 触屏时调用
     */
    public interface TouchListener {
        void onTouchEvent(MotionEvent event);
    }

    public void addTouchListener(TouchListener listener) {
        touchListeners.add(listener);
    }

    public void removeTouchListener(TouchListener listener) {
        touchListeners.remove(listener);
    }

    private void setupSuijiList(View view) {
        suijiList = view.findViewById(R.id.audioListView);
        suijiList.setLayoutManager(new LinearLayoutManager(this));
        suijiAdapter = new SuijiMusicAdapter(this, beatNames, this);
        suijiList.setAdapter(suijiAdapter);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onSpeedSelected(int position, int speed, boolean autoPlay) {

        switch (speed) {
            case 0:
                playDuration = 15000;
                break;
            case 1:
                playDuration = 10000;
                break;
            default:
                playDuration = 8000;
                break;
        }

        this.autoPlay = autoPlay;

        songDialog.dismiss();

        zyll.setVisibility(View.GONE);
        IVreturn.setVisibility(View.GONE);

        stopMusic();

        SharedPreferences.Editor edit = defaultPrefs.edit();
        edit.putString("Composition", "-1");
        edit.commit();
        composition = "-1";
        currentExample = getExampleFile(exampleNames[position]);

        startStudio(currentExample);
    }

    /**
     * The user ended the studio run: note threads and the timer see recordingActive false, the
     * pending score task is cancelled, and message 8 is handled at once on this thread rather than
     * queued.
     */
    @Override
    public void onStudioStop() {
        recordingActive = false;
        if (countdownTimer != null) countdownTimer.cancel();
        Message message = new Message();
        message.what = 8;
        mainHandler.handleMessage(message);
    }

    /**
     * Stops the song, shows the demo bar and loads one of nine demo assets; other ids only change
     * the views.
     */
    public void playDemoIndex(int id) {
        stopMusic();
        randomButton.setVisibility(View.GONE);

        if (null != songDialog)
            songDialog.dismiss();

        exampleLayout.setVisibility(View.VISIBLE);
        switch (id) {
            case 0:
                loadDemo("demo_country.json");
                break;
            case 1:
                loadDemo("demo_electronic.json");
                break;
            case 2:
                loadDemo("demo_rb.json");
                break;
            case 3:
                loadDemo("demo_punk.json");
                break;
            case 4:
                loadDemo("psy_gentleman.json");
                break;
            case 5:
                loadDemo("rhythm1.json");
                break;
            case 6:
                loadDemo("rhythm2.json");
                break;
            case 7:
                loadDemo("rhythm3.json");
                break;
            case 8:
                loadDemo("rhythm4.json");
                break;

        }
    }

    /**
     * The adapter shares songList, which loadSongList fills in the background.
     */
    private void setupLoadedList(View view) {
        loadedList = view.findViewById(R.id.audioListView);
        emptyText = view.findViewById(R.id.audio_null);
        loadedList.setLayoutManager(new LinearLayoutManager(this));
        loadedAdapter = new LoandMusicAdapter(this, songList, this);
        loadedList.setAdapter(loadedAdapter);

        loadSongList();
    }

    /**
     * One thread per note image polls its x until it passes the check view's left edge, then posts
     * message 7 once with the lane value; it stops when recordingActive goes false.
     */
    private void watchAndFlash(final ImageView imageView, final int index) {
        new Thread() {
            @Override
            public void run() {
                while (recordingActive) {
                    boolean clash = imageView.getX() < studioCheckView.getX();
                    if (clash) {
                        Message msg = new Message();
                        msg.arg1 = index;
                        msg.what = 7;
                        if (recordingActive) {
                            mainHandler.sendMessage(msg);
                            break;
                        }
                    } else {
                        continue;
                    }
                }
            }
        }.start();
    }

    /**
     * Shows the saved file with delete and play actions; play rebuilds the note text from the
     * stored take and replays it.
     */
    private void showSaveResult(Uri uri, String musicTitle) {
        new AudioPlayerDialog(this, 1, uri, musicTitle, new AudioPlayerDialog.AudioPlayerCallback() {
            @Override
            public void onSetRingtone() {

            }

            @Override
            public void onDelete(Uri uri, String title) {
                if (MediaStoreUtil.deleteMediaUri(uri, MainActivity.this)) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.delete_succeed, title), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPlay() {
                String json = RecordExporter.buildJson(recordedNotes, recordedEntries);

                pendingFile = json;
                loadNotes(json);
                togglePlayRecording();
            }
        }).show();
    }

    /**
     * Parses a JSON array of objects with "time" in ticks, "tunes" as a list of drum values, and
     * optional "type" and "speed". Each object becomes a note list and one playback entry. A
     * missing "tunes" stops the load there, keeping what came before; a parse error is logged.
     */
    private void loadNotes(String json) {
        try {
            // Any song player is released before notes load.
            stopMusic();

            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                long t = jsonObject.getInt("time");

                JSONArray tunes = jsonObject.optJSONArray("tunes");

                if (tunes == null) return;

                List<TuneItem> items = new ArrayList<>();
                for (int j = 0; j < tunes.length(); j++) {
                    int index = tunes.getInt(j);
                    // Values are stored one higher, and messages 1 and 6 subtract 1, so a JSON
                    // value 2 plays drum 2 and scrolls in lane 2.
                    TuneItem totalItem = new TuneItem(index + 1, null);

                    items.add(totalItem);
                }
                // playRate scales note times. The 1.5x label uses 0.75, so a note at tick 400
                // moves to tick 300 (7.5 s instead of 10 s). A note at tick 1 stays at tick 1, the
                // first one counted.
                long target = Math.max(1, (long) (t * playRate));
                // Every loaded entry is counted, including the end entry whose tunes array is
                // empty. The score in message 8 takes one back off for that entry. totalNotes is
                // reset when a studio run starts and in resetCounters.
                totalNotes++;

                // At the 15000 speed every tick is stretched by 1.5: tick 400 becomes 600, 15 s
                // in.
                if (playDuration == 15000) {
                    target = (long) (target * 1.5);
                }

                // Two objects that scale to the same tick keep only the later one: at 0.75, ticks
                // 4 and 5 both become 3.
                recordedNotes.put(target, items);

                String path = jsonObject.optString("path");
                boolean on = jsonObject.optBoolean("type");
                float speed = (float) jsonObject.optDouble("speed", 0);

                // Each entry gets a null Uri, its type and its speed, 0 when absent.
                addRecordEntry(null,on, speed);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void setSoundOn(boolean on) {
        soundOn = on;
    }

    /**
     * Studio scoring for a tap: the lane's current note counts only while its x lies inside the
     * check view's horizontal span. A hit hides the image, sets its flag, adds one to hitCount and
     * flashes success; a tap outside the span does nothing here, since misses are judged in
     * message 7.
     */
    @Override
    public void onDrumHit(int index, View view) {
        Boolean hit = true;
        if (index == 1) {
            if (lane1Hit.size() > lane1Index && !lane1Hit.get(lane1Index)) {
                if (lane1Views.size() > lane1Index && lane1Views.get(lane1Index).getX() > studioCheckView.getX()
                        && lane1Views.get(lane1Index).getX() < studioCheckView.getWidth() + studioCheckView.getX()) {
                    lane1Views.get(lane1Index).setVisibility(View.GONE);
                    if (!lane1Hit.get(lane1Index)) {
                        lane1Hit.set(lane1Index, hit);
                        hitCount++;
                    }
                    flashSuccess();
                }
            }
        } else if (index == 2) {
            if (lane2Hit.size() > lane2Index && !lane2Hit.get(lane2Index)) {
                if (lane2Views.size() > lane2Index && lane2Views.get(lane2Index).getX() > studioCheckView.getX()
                        && lane2Views.get(lane2Index).getX() < studioCheckView.getWidth() + studioCheckView.getX()) {
                    lane2Views.get(lane2Index).setVisibility(View.GONE);
                    if (!lane2Hit.get(lane2Index)) {
                        lane2Hit.set(lane2Index, hit);
                        hitCount++;
                    }
                    flashSuccess();
                }
            }
        } else if (index == 3) {
            if (lane3Hit.size() > lane3Index && !lane3Hit.get(lane3Index)) {
                if (lane3Views.size() > lane3Index && lane3Views.get(lane3Index).getX() > studioCheckView.getX()
                        && lane3Views.get(lane3Index).getX() < studioCheckView.getWidth() + studioCheckView.getX()) {
                    lane3Views.get(lane3Index).setVisibility(View.GONE);
                    if (!lane3Hit.get(lane3Index)) {
                        lane3Hit.set(lane3Index, hit);
                        hitCount++;
                    }
                    flashSuccess();
                }
            }
        } else if (index == 4) {
            if (lane4Hit.size() > lane4Index && !lane4Hit.get(lane4Index)) {
                if (lane4Views.size() > lane4Index && lane4Views.get(lane4Index).getX() > studioCheckView.getX()
                        && lane4Views.get(lane4Index).getX() < studioCheckView.getWidth() + studioCheckView.getX()) {
                    lane4Views.get(lane4Index).setVisibility(View.GONE);
                    if (!lane4Hit.get(lane4Index)) {
                        lane4Hit.set(lane4Index, hit);
                        hitCount++;
                    }
                    flashSuccess();
                }
            }
        } else if (index == 5) {
            if (lane5Hit.size() > lane5Index && !lane5Hit.get(lane5Index)) {
                if (lane5Views.size() > lane5Index && lane5Views.get(lane5Index).getX() > studioCheckView.getX()
                        && lane5Views.get(lane5Index).getX() < studioCheckView.getWidth() + studioCheckView.getX()) {
                    lane5Views.get(lane5Index).setVisibility(View.GONE);
                    if (!lane5Hit.get(lane5Index)) {
                        lane5Hit.set(lane5Index, hit);
                        hitCount++;
                    }
                    flashSuccess();
                }
            }
        } else if (index == 6) {
            if (lane6Hit.size() > lane6Index) {
                if (lane6Views.size() > lane6Index && lane6Views.get(lane6Index).getX() > studioCheckView.getX()
                        && lane6Views.get(lane6Index).getX() < studioCheckView.getWidth() + studioCheckView.getX()) {
                    lane6Views.get(lane6Index).setVisibility(View.GONE);
                    if (!lane6Hit.get(lane6Index)) {
                        lane6Hit.set(lane6Index, hit);
                        hitCount++;
                    }
                    flashSuccess();
                }
            }
        } else if (index == 7) {
            if (lane7Hit.size() > lane7Index && !lane7Hit.get(lane7Index)) {
                if (lane7Views.size() > lane7Index && lane7Views.get(lane7Index).getX() > studioCheckView.getX()
                        && lane7Views.get(lane7Index).getX() < studioCheckView.getWidth() + studioCheckView.getX()) {
                    lane7Views.get(lane7Index).setVisibility(View.GONE);
                    if (!lane7Hit.get(lane7Index)) {
                        lane7Hit.set(lane7Index, hit);
                        hitCount++;
                    }
                    flashSuccess();
                }
            }
        } else if (index == 8) {
            if (lane8Hit.size() > lane8Index && !lane8Hit.get(lane8Index)) {
                if (lane8Views.size() > lane8Index && lane8Views.get(lane8Index).getX() > studioCheckView.getX()
                        && lane8Views.get(lane8Index).getX() < studioCheckView.getWidth() + studioCheckView.getX()) {
                    lane8Views.get(lane8Index).setVisibility(View.GONE);
                    if (!lane8Hit.get(lane8Index)) {
                        lane8Hit.set(lane8Index, hit);
                        hitCount++;
                    }
                    flashSuccess();
                }
            }
        } else if (index == 9) {
            if (lane9Hit.size() > lane9Index && !lane9Hit.get(lane9Index)) {
                if (lane9Views.size() > lane9Index && lane9Views.get(lane9Index).getX() > studioCheckView.getX()
                        && lane9Views.get(lane9Index).getX() < studioCheckView.getWidth() + studioCheckView.getX()) {
                    lane9Views.get(lane9Index).setVisibility(View.GONE);
                    if (!lane9Hit.get(lane9Index)) {
                        lane9Hit.set(lane9Index, hit);
                        hitCount++;
                    }
                    flashSuccess();
                }
            }
        }
    }

    @Override
    public void onPadTriggered(int index) {
        playStudioNote(index);
    }

    /**
     * Messages: 1 plays a note, 2 ends a replay, 4 and 5 run the countdown and start recording, 6
     * launches a studio note, 7 judges a passed note, 8 shows the score, 9 sets replay controls,
     * 10 reports a damaged file, 11 fills the song list, 12 releases a pad; 3 does nothing.
     */
    private static class MainHandler extends Handler {

        private final WeakReference<MainActivity> activityRef;

        public MainHandler(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            final MainActivity activity = activityRef.get();
            // Messages arriving after the activity is gone are dropped.
            if (activity == null || activity.isDestroyed()) return;

            switch (message.what) {
                case 1:
                    // The value arrives one higher and is lowered here. On the pad page the pad is
                    // pressed and message 12 releases it 100 ms later.
                    int index = message.arg1 - 1;
                    if (activity.currentPage == 1)
                        activity.playDrumHit(index);
                    else {
                        activity.playStudioNote(index);
                        activity.drumFragment.pressPad(index - 1);
                        Message message1 = new Message();
                        message1.what = 12;
                        message1.arg1 = index;
                        activity.mainHandler.sendMessageDelayed(message1, 100);

                    }
                    break;
                case 2:
                    // Only a real replay stops the song and shows the end toast; the idle controls
                    // are restored either way.
                    if (playingRecord) {
                        activity.skipFirstAnimation = true;

                        activity.stopMusic();
                        Toast.makeText(activity, R.string.playover, Toast.LENGTH_SHORT).show();
                    }

                    activity.bpmText.setText("1x");
                    activity.pendingFile = null;
                    playingRecord = false;
                    activity.countTextView.setVisibility(View.GONE);
                    activity.exampleLayout.setVisibility(View.GONE);
                    activity.circulation = false;
                    activity.circulationView.setImageDrawable(ContextCompat.getDrawable(activity.appContext, R.drawable.no_circulation));
                    activity.recordButton.setVisibility(View.VISIBLE);
                    activity.randomButton.setVisibility(View.VISIBLE);
                    activity.recordButton.setImageResource(R.drawable.record);
                    activity.recordButton.setClickable(true);
                    break;
                case 3:
                    break;
                // Updates the shown number, or opens a new countdown dialog that cannot be
                // cancelled when none shows.
                case 4:
                    if (activity.countdownDialog != null) {
                        if (activity.countdownDialog.isShowing()) {
                            activity.countdownDialog.setMessage(String.valueOf(countdownSeconds));
                        } else {
                            activity.countdownDialog = new TimeDialog(activity);
                            activity.countdownDialog.setCancelable(false);
                            activity.countdownDialog.setMessage(String.valueOf(countdownSeconds));
                            activity.countdownDialog.show();
                        }
                    } else {
                        activity.countdownDialog = new TimeDialog(activity);
                        activity.countdownDialog.setCancelable(false);
                        activity.countdownDialog.setMessage(String.valueOf(countdownSeconds));
                        activity.countdownDialog.show();
                    }
                    break;
                // Countdown over: the record icon animates, recordMode starts, the tick clock
                // starts now, and the sound manager begins capturing, reporting to saveListener.
                case 5:
                    activity.countdownDialog.dismiss();
                    if (!(activity.recordButton.getDrawable() instanceof AnimationDrawable)) {
                        activity.recordButton.setImageResource(R.drawable.recording_icon);
                    }
                    ((AnimationDrawable) activity.recordButton.getDrawable()).start();
                    recordMode = true;
                    recordStartTime = System.currentTimeMillis();
                    // The recorder turns this off once it has mixed in the take's song. With no song
                    // playing or paused now, the take has none: an ended one is not mixed in.
                    soundOn = activity.player != null;
                    recordedNotes.clear();
                    recordedEntries.clear();
                    playbackEntries.clear();
                    DrumSoundManager.getInstance().startRecording(activity.saveListener);
                    break;
                // Starts one scrolling image for value arg1 - 1: values 3, 4, 7 and 8 go to the
                // first row, 1, 2, 5 and 6 to the second, 9 to the third, each appended to its
                // lane lists and watched by its own thread.
                case 6:

                    int tunes = message.arg1 - 1;

                    ImageView imageView = new ImageView(activity);

                    if (activity.screenWidth == 0) activity.screenWidth = activity.getScreenWidth();

                    // The image starts 1000 px past the right edge and moves to translationX -1000
                    // over playDuration: on a 2000 px screen at 10000 ms that is 5000 px at 0.5 px
                    // per ms.
                    imageView.setX(activity.screenWidth + 1000);

                    imageView.setImageResource(activity.getCheckImage(tunes));

                    if ((tunes == 8 || tunes == 4 || tunes == 7 || tunes == 3)) {

                        activity.studioDao1Layout.addView(imageView);
                        if (tunes == 8) {
                            activity.lane8Views.add(imageView);
                            activity.lane8Hit.add(false);
                        } else if (tunes == 4) {
                            activity.lane4Views.add(imageView);
                            activity.lane4Hit.add(false);
                        } else if (tunes == 7) {
                            activity.lane7Views.add(imageView);
                            activity.lane7Hit.add(false);
                        } else if (tunes == 3) {
                            activity.lane3Views.add(imageView);
                            activity.lane3Hit.add(false);
                        }

                        activity.watchAndFlash(imageView, tunes);
                    }

                    if ((tunes == 6 || tunes == 1 || tunes == 5 || tunes == 2)) {

                        activity.studioDao2Layout.addView(imageView);
                        if (tunes == 6) {
                            activity.lane6Views.add(imageView);
                            activity.lane6Hit.add(false);
                        } else if (tunes == 1) {
                            activity.lane1Views.add(imageView);
                            activity.lane1Hit.add(false);
                        } else if (tunes == 5) {
                            activity.lane5Views.add(imageView);
                            activity.lane5Hit.add(false);
                        } else if (tunes == 2) {
                            activity.lane2Views.add(imageView);
                            activity.lane2Hit.add(false);
                        }

                        activity.watchAndFlash(imageView, tunes);
                    }
                    if (tunes == 9) {
                        activity.studioDao3Layout.addView(imageView);
                        activity.lane9Views.add(imageView);
                        activity.lane9Hit.add(false);
                        activity.watchAndFlash(imageView, tunes);
                    }

                    AnimatorSet set = new AnimatorSet();
                    ObjectAnimator animatorX = ObjectAnimator.ofFloat(imageView, "translationX", -1000);
                    set.playTogether(animatorX);
                    // A playDuration of -1 becomes 0, so the image jumps to its end at once.
                    set.setDuration(Math.max(activity.playDuration, 0));
                    set.start();
                    break;
                // A note passed the check line: if its lane's current flag is still unhit,
                // autoPlay plays it and the failure mark flashes. The lane index then advances
                // either way, so the next tap is judged against the next note.
                case 7:
                    if ((message.arg1 == 1 && activity.lane1Hit.size() > 0 && activity.lane1Hit.get(activity.lane1Index) ==
                            false)) {
                        if (activity.autoPlay)
                            activity.playDrumHit(message.arg1);
                        activity.flashFailure();

                    } else if ((message.arg1 == 2 && activity.lane2Hit.size() > 0 && activity.lane2Hit.get(activity.lane2Index) ==
                            false)) {
                        if (activity.autoPlay)
                            activity.playDrumHit(message.arg1);
                        activity.flashFailure();
                    } else if ((message.arg1 == 3 && activity.lane3Hit.size() > 0 && activity.lane3Hit.get(activity.lane3Index) ==
                            false)) {
                        if (activity.autoPlay)
                            activity.playDrumHit(message.arg1);
                        activity.flashFailure();
                    } else if ((message.arg1 == 4 && activity.lane4Hit.size() > 0 && activity.lane4Hit.get(activity.lane4Index) ==
                            false)) {
                        if (activity.autoPlay)
                            activity.playDrumHit(message.arg1);
                        activity.flashFailure();
                    } else if ((message.arg1 == 5 && activity.lane5Hit.size() > 0 && activity.lane5Hit.get(activity.lane5Index) ==
                            false)) {
                        if (activity.autoPlay)
                            activity.playDrumHit(message.arg1);
                        activity.flashFailure();
                    } else if ((message.arg1 == 6 && activity.lane6Hit.size() > 0 && activity.lane6Hit.get(activity.lane6Index) ==
                            false)) {
                        if (activity.autoPlay)
                            activity.playDrumHit(message.arg1);
                        activity.flashFailure();
                    } else if ((message.arg1 == 7 && activity.lane7Hit.size() > 0 && activity.lane7Hit.get(activity.lane7Index) ==
                            false)) {
                        if (activity.autoPlay)
                            activity.playDrumHit(message.arg1);
                        activity.flashFailure();
                    } else if ((message.arg1 == 8 && activity.lane8Hit.size() > 0 && activity.lane8Hit.get(activity.lane8Index) ==
                            false)) {
                        if (activity.autoPlay)
                            activity.playDrumHit(message.arg1);
                        activity.flashFailure();
                    } else if ((message.arg1 == 9 && activity.lane9Hit.size() > 0 && activity.lane9Hit.get(activity.lane9Index) ==
                            false)) {
                        if (activity.autoPlay)
                            activity.playDrumHit(message.arg1);
                        activity.flashFailure();
                    }

                    if (message.arg1 == 6)
                        activity.lane6Index++;
                    else if (message.arg1 == 1)
                        activity.lane1Index++;
                    else if (message.arg1 == 5)
                        activity.lane5Index++;
                    else if (message.arg1 == 2)
                        activity.lane2Index++;
                    else if (message.arg1 == 8)
                        activity.lane8Index++;
                    else if (message.arg1 == 4)
                        activity.lane4Index++;
                    else if (message.arg1 == 7)
                        activity.lane7Index++;
                    else if (message.arg1 == 3)
                        activity.lane3Index++;
                    else
                        activity.lane9Index++;
                    break;
                // The score is hits per hundred notes with the end entry taken off: 41 entries and
                // 30 hits give 3000 / 40 = 75. It is saved under the song's asset name when higher
                // than the stored best, -1 when none is stored.
                case 8:
                    Integer val = Integer.valueOf(activity.defaultPrefs.getInt(activity.currentExample, -1));
                    if (val < activity.hitCount * 100 / (activity.totalNotes - 1)) {
                        SharedPreferences.Editor edit = activity.defaultPrefs.edit();
                        edit.putInt(activity.currentExample, activity.hitCount * 100 / (activity.totalNotes - 1));
                        edit.commit();
                    }
                    // The run is over: its play timer is cancelled.
                    activity.resetRecording();
                    activity.playDuration = -1;
                    activity.mScoreDialog = new ScoreDialog(activity, activity, activity.totalNotes - 1, activity.hitCount);
                    activity.mScoreDialog.show();
                    activity.pianoFragment.showKitMode();
                    activity.studioLayout.setVisibility(View.GONE);
                    activity.stopMusic();
                    Toast.makeText(activity, R.string.playover, Toast.LENGTH_SHORT).show();
                    activity.resetCounters();
                    break;
                // Sets the controls for a running replay: counter and demo bar shown, record and
                // random buttons hidden, loop off.
                case 9:
                    activity.bpmText.setText("1x");
                    activity.pendingFile = null;
                    playingRecord = false;
                    activity.countTextView.setVisibility(View.VISIBLE);
                    activity.exampleLayout.setVisibility(View.VISIBLE);
                    activity.circulation = false;
                    activity.circulationView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.no_circulation));
                    activity.recordButton.setVisibility(View.GONE);
                    activity.randomButton.setVisibility(View.GONE);
                    activity.recordButton.setClickable(true);
                    break;
                // A song from a replay entry could not be opened.
                case 10:
                    Toast.makeText(activity,activity.getString(R.string.damage),Toast.LENGTH_SHORT).show();
                    break;
                case 11:
                    activity.songList.clear();
                    activity.songList.addAll((List<AudioItem>) message.obj);
                    // An empty result hides the list and shows the empty text.
                    if (activity.songList.size() == 0) {
                        activity.loadedList.setVisibility(View.GONE);
                        activity.emptyText.setText(activity.getString(R.string.no_local_songs));
                    } else {
                        activity.loadedList.setVisibility(View.VISIBLE);
                        activity.loadedAdapter.notifyDataSetChanged();
                    }
                    break;
                // Releases the pad pressed 100 ms earlier by message 1.
                case 12:
                    activity.drumFragment.releasePad(message.arg1 - 1);
                    break;
            }

        }

    }

    /**
     * Static, so loadNotes can append entries to playbackEntries in file order.
     */
    public static void addRecordEntry(Uri uri, boolean on, float speed) {
        MusicLocality musicLocality = new MusicLocality();
        musicLocality.setType(on);
        musicLocality.setUri(uri);
        musicLocality.setSpeed(speed);
        playbackEntries.add(musicLocality);
    }

    /**
     * Reads each studio song's best score from PRE_DEFAULT, showing 0 for a song not yet scored.
     */
    private void setupStudioList(View view) {
        List<Integer> mPercent = new ArrayList<>();
        for (int i = 0; i < exampleNames.length; i++) {
            Integer a = defaultPrefs.getInt(getExampleFile(exampleNames[i]), -1);
            if (a == -1) {
                mPercent.add(0);
            } else {
                mPercent.add(a);
            }
        }

        studioList = view.findViewById(R.id.audioListView);
        studioList.setLayoutManager(new LinearLayoutManager(this));
        studioAdapter = new StudioAdapter(this, exampleNames, this,mPercent);
        studioList.setAdapter(studioAdapter);

    }

    /**
     * Starts a picked song: the title and Uri string go into the statics used by the sound calls
     * and markers, the chooser closes, and the pause state is cleared.
     */
    public void playSong(int position, Uri uri, String title) {

        stopMusic();
        musicTitle = title;
        musicPath = uri.toString();
        musicNameView.setText(title);
        startPlayer(position, uri);
        songDialog.dismiss();
        stopped = false;
    }

    /**
     * Needs a non-null Uri and a position of 0 or more; otherwise nothing happens. It prepares
     * synchronously, starts, shows the song bar at full volume, and records the Uri, volume 1 and
     * playing state for later entries. A file that cannot be opened shows a toast and leaves
     * player null.
     */
    private void startPlayer(int position, Uri uri) {
        if (uri != null && position >= 0) {
            player = new MediaPlayer();
            try {
                player.setDataSource(this, uri);
                player.prepare();//让播放器进入播放准备状态，调用才能正常播放
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                    }
                });
                player.start();
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    //播放音频文件结束时调用此函数
                    public void onCompletion(MediaPlayer mp) {
                        lastIndex = -1;
                    }
                });
                indexMusicLayout.setVisibility(View.VISIBLE);
                musicSeekBar.setProgress(100);
                musicUri = uri;
                musicVolume = 1;
                musicResumed = true;
                stopMusicButton.setImageDrawable(getResources().getDrawable(R.drawable.end));
                setPlaybackCompletion();
                //当由于打开音频文件不成功时，提示打开音频文件失败
            } catch (IOException e) {
                Toast.makeText(appContext, R.string.play_error, Toast.LENGTH_SHORT).show();
                player.release();
                player = null;
            }
        }
    }

    /**
     * Player for a replay: opened and started without touching the song bar. An IOException only
     * shows a toast and keeps the player object; other exceptions reach the caller's catch.
     */
    private void startPlayerSimple(Uri uri) {

        player = new MediaPlayer();
        try {
            player.setDataSource(this, uri);
            player.prepare();//让播放器进入播放准备状态，调用才能正常播放
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                }
            });
            player.start();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                //播放音频文件结束时调用此函数
                public void onCompletion(MediaPlayer mp) {
                    lastIndex = -1;
                }
            });
            //当由于打开音频文件不成功时，提示打开音频文件失败
        } catch (IOException e) {
            Toast.makeText(appContext, R.string.play_error, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * composition takes the music text while the saved value is the style number, or "-1" when
     * style is 0 or less; the images follow the music text. The chooser closes even when music is
     * null.
     */
    @SuppressLint("RestrictedApi")
    public void setComposition(String music, int style) {
        if (music != null) {

            composition = music;
            SharedPreferences.Editor edit = defaultPrefs.edit();
            if (style > 0) {
                edit.putString("Composition", "" + style);
                edit.commit();
            } else {
                edit.putString("Composition", "-1");
                edit.commit();
            }


            if (!composition.equals("-1")) {
                zyll.setVisibility(View.VISIBLE);
                IVreturn.setVisibility(View.VISIBLE);

                if (composition.equals("1")) {
                    jpid1.setImageDrawable(getResources().getDrawable(R.drawable.time_rain1));
                    jpid2.setImageDrawable(getResources().getDrawable(R.drawable.time_rain2));
                    jpid3.setImageDrawable(getResources().getDrawable(R.drawable.time_rain3));
                } else if (composition.equals("2")) {
                    jpid1.setImageDrawable(getResources().getDrawable(R.drawable.love_not_love1));
                    jpid2.setImageDrawable(getResources().getDrawable(R.drawable.love_not_love2));
                    jpid3.setImageDrawable(getResources().getDrawable(R.drawable.love_not_love3));
                } else if (composition.equals("3")) {
                    jpid1.setImageDrawable(getResources().getDrawable(R.drawable.red_sun1));
                    jpid2.setImageDrawable(getResources().getDrawable(R.drawable.red_sun2));
                    jpid3.setImageDrawable(getResources().getDrawable(R.drawable.red_sun3));
                }else if (composition.equals("4")){
                    jpid1.setImageDrawable(getResources().getDrawable(R.drawable.shallot1));
                    jpid2.setImageDrawable(getResources().getDrawable(R.drawable.shallot1));
                    jpid3.setImageDrawable(getResources().getDrawable(R.drawable.shallot1));
                }
                panelShown = true;
                ObjectAnimator translationX = ObjectAnimator.ofFloat(zyll, "translationX", -getScreenWidthReal(), 0);
                translationX.setDuration(300);
                translationX.start();

                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(IVreturn, "rotation", -180, 0);
                objectAnimator.setDuration(300);
                objectAnimator.start();
            } else {
                zyll.setVisibility(View.GONE);
                IVreturn.setVisibility(View.GONE);
            }


            if (currentPage == 2) {
                zyll.setVisibility(View.GONE);
                IVreturn.setVisibility(View.GONE);
            }

        }
        songDialog.dismiss();
    }

    /**
     * Note image for lanes 1 to 9; other values give -1.
     */
    private int getCheckImage(int value) {
        switch (value) {
            case 1:
                return R.drawable.check1_img;
            case 2:
                return R.drawable.check2_img;
            case 3:
                return R.drawable.check3_img;
            case 4:
                return R.drawable.check4_img;
            case 5:
                return R.drawable.check5_img;
            case 6:
                return R.drawable.check6_img;
            case 7:
                return R.drawable.check7_img;
            case 8:
                return R.drawable.check8_img;
            case 9:
                return R.drawable.check9_img;
            default:
                return -1;
        }
    }
}
