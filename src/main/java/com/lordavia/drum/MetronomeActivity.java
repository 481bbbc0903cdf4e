/*
 * Runs a metronome screen with a tempo text, plus and minus buttons, a radio group for beats per
 * measure, a tap-tempo area and a play/stop button, all feeding a MetronomeController. The tempo
 * text holds the current tempo: the buttons, taps and saved defaults write it, and applyToPlayer
 * parses it back into the player together with beatsPerMeasure. The player must exist before
 * initViews and loadDefaults run, because their listeners call it. Checking a radio button runs
 * the measure listener, which sets beatsPerMeasure and pushes both values to the player. Tempo and
 * measure are saved to the default shared preferences on leaving through the toolbar or the back
 * key, and read again at creation.
 */
package com.lordavia.drum;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lordavia.common.act.BaseActivity;
import com.lordavia.common.act.SplashActivity;
import com.lordavia.drum.metronome.MetronomeController;
import com.lordavia.realdrumsolo.cn.R;

import java.util.Timer;
import java.util.TimerTask;

public class MetronomeActivity extends BaseActivity implements MetronomeController.MetronomeCallback {
  
    // Counters
    int bpm=0;
 
    // Measure
    private int beatsPerMeasure;
 
    // Player
    private MetronomeController player;

    private Toolbar toolbar;
    TextView bpmText;
    private ImageButton addButton;
    private ImageButton reduceButton;
    private RadioGroup measureGroup;
    // For tap tempo
    TapTempoCalculator tempoCalculator;
    /**
     * Clears the tap series 2 seconds after the last tap, so a pause starts a fresh measurement.
     */
    Timer resetTimer;
    private Context context;
    /**
     * Last radio id mapped by the measure listener; it is checked again, so an unmapped id keeps
     * the previous choice.
     */
    private int selectedMeasureId;
    private ImageView playButton;


    /**
     * Tracks the play button icon; the play button flips it and a tap clears it.
     */
    boolean playing;
    
    private void initViews() {
 
        bpmText = findViewById(R.id.bpmTextView);
        // The Integer.parseInt calls below throw on empty text, so a starting value is set first.
        if (bpmText.getText().toString().equals("")) {
            bpmText.setText("120");
        }
        setupTapListener();
        addButton = findViewById(R.id.add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps the shown tempo by one and clamps it to 30..500, e.g. 500 + 1 = 501
                // becomes 500, then passes it to the player and asks the player to update its
                // tempo.
                int current = Integer.parseInt(bpmText.getText().toString());
                current += 1;
                if (current < 30) {
                    current = 30;
                } else if (current > 500) {
                    current = 500;
                }
                bpmText.setText(Integer.toString(current));
                player.setBpm(current);
                player.updateTempo();
            }
        });
        reduceButton = findViewById(R.id.reduce);
        reduceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = Integer.parseInt(bpmText.getText().toString());
                current -= 1;
                if (current < 30) {
                    current = 30;
                } else if (current > 500) {
                    current = 500;
                }
                bpmText.setText(Integer.toString(current));
                player.setBpm(current);
                player.updateTempo();
            }
        });
 
        measureGroup = findViewById(R.id.bpc);
        measureGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
 
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the six radio ids to 1..6 beats; any other id leaves beatsPerMeasure and
                // selectedMeasureId unchanged.
                switch (checkedId) {
                    case R.id.measure1:
                        beatsPerMeasure = 1;
			selectedMeasureId = R.id.measure1;
			break;
                    case R.id.measure2:
                        beatsPerMeasure = 2;
			selectedMeasureId = R.id.measure2;
                        break;
                    case R.id.measure3:
                        beatsPerMeasure = 3;
			selectedMeasureId = R.id.measure3;
                        break;
                    case R.id.measure4:
                        beatsPerMeasure = 4;
			selectedMeasureId = R.id.measure4;
			break;
                    case R.id.measure5:
                        beatsPerMeasure = 5;
			selectedMeasureId = R.id.measure5;
                        break;
                    case R.id.measure6:
                        beatsPerMeasure = 6;
			selectedMeasureId = R.id.measure6;
                        break;
                    default:
                        break;
                     }
                // Pushes both the tempo text and the new measure to the player, then checks the
                // remembered id again.
                applyToPlayer();
		group.check(selectedMeasureId);
                player.updateTempo();;
            }
        });
 
    }
 
    /**
     * Each tap cancels the pending reset and starts a new 2-second window.
     */
    private void restartResetTimer() {
        cancelResetTimer();
        scheduleResetTimer();
    }
 
    @SuppressLint("SetTextI18n")
    private void loadDefaults( ) {

	    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);


	    // Falls back to 120 when no tempo has been saved.
	    bpmText.setText(Integer.toString(sp.getInt("default_bpm",120)));

	    // A saved measure outside 1..6, e.g. 0 or 7, leaves checkID at 0 and so falls back to 4
	    // beats.
	    int measureValue = sp.getInt("default_measure", 4);
	    int checkID = 0;
	    switch (measureValue){
		    case 1 : {
			    checkID = R.id.measure1;
			    break;
		    }
		    case 2 : {
			    checkID = R.id.measure2;
			    break;
		    }
		    case 3 : {
			    checkID = R.id.measure3;
			    break;
		    }
		    case 4 : {
			    checkID = R.id.measure4;
			    break;
		    }
		    case 5 : {
			    checkID = R.id.measure5;
			    break;
		    }
		    case 6 : {
			    checkID = R.id.measure6;
			    break;
		    }

	    }
	    if (checkID == 0){
		checkID  = R.id.measure4;
	    }
	    measureGroup.check(checkID);
    }
    private void applyToPlayer() {
        // Throws NumberFormatException if the tempo text is not an integer.
        player.setBpm(Integer.parseInt(bpmText.getText().toString()));
        player.setBeatsPerMeasure(beatsPerMeasure);
    }
 
    private void setupTapListener() {
        findViewById(R.id.actTempo).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only the press acts, and returning true consumes the gesture; a tap also stops
                // playback and resets the icon to play.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    handleTap();
		    if (playing){
			    player.stop();
			    playing = false;
			    playButton.setImageResource(R.drawable.ic_media_play);
		    }
                    return true;
                } 
                return false;
            }
        });
    }
   
    private void scheduleResetTimer() {
        // The second argument makes this a daemon timer, so it does not keep the process alive;
        // the task runs on the timer's own thread.
        resetTimer = new Timer("reset-bpm-calculator", true);
        resetTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                tempoCalculator.reset();
            }
        }, 2000);
    }
 
    private void cancelResetTimer() {
        if (resetTimer != null) {
            // A cancelled Timer drops its task and cannot schedule again, which is why
            // scheduleResetTimer always creates a new one.
            resetTimer.cancel();
        }
    }
 
    private void updateBpmText() {
        refreshBpm();
 
        String newText = bpmText.getText().toString();

        // Keeps the shown tempo when bpm is not positive. With fewer than two taps, bpm keeps its
        // previous value.
        if (bpm > 0) {
            newText = ((Integer) bpm).toString();
        }
        bpmText.setText(newText);
    }
 
    private void refreshBpm() {
        // An interval needs at least two taps; the result is clamped, e.g. a computed 20 becomes
        // 30.
        if (tempoCalculator.taps.size() >= 2) {
            bpm = tempoCalculator.calculateBpm();
 
            if (bpm < 30) {
                bpm = 30;
            } else if (bpm > 500) {
                bpm = 500;
            }          
        }
    }

	public void clickAssumeDefaultValues(View view) {
		loadDefaults();
	}
    
    @Override
    protected void resetResumeTimer() {
        // After the base class handling, opens the splash screen.
        super.resetResumeTimer();
        showSplash();
    }
    
    @Override
    public void onBeat() {

    }

    
    @Override
    public void onBarComplete() {

    }

    /**
     * The tempo text and the measure are pushed to the player again on start, so a tapped tempo
     * takes effect at the next start.
     */
    public void togglePlayback(){
        // Start or stop follows the player's own state, not the playing flag.
        if (!player.isPlaying()) {
            applyToPlayer();
           player.start();
       } else {
           player.stop();
       }
    }
    
    public void handleTap() {
        // Vibrates for 50 ms, records the tap, pushes the reset window forward and refreshes the
        // shown tempo.
        vibrate(50L);
 
        tempoCalculator.tap();
        restartResetTimer();
        updateBpmText();

    }

    public void clickTapTempo(View view) {

    }

    public void clickSetDefault(View view) {
    }

    public void stopPlayback() {
        if (player.isPlaying()) {
            player.stop();
        }    
    }
    
    public void showSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        // The splash screen is opened with a custom action string that it can read.
        intent.setAction("MVT_ACTION_RESUME_SPLASH_SHOW");
        startActivity(intent);
    }


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);    
		setContentView(R.layout.act_metronome);
		// Created before initViews and loadDefaults, whose listeners call the player.
		player = new MetronomeController();

		context = this;
		toolbar = findViewById(R.id.toolbar_more);
		toolbar.setTitle("");;
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops playback and saves tempo and measure under the same keys saveDefaults uses
				// before closing; commit writes synchronously.
				player.stop();

				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = sp.edit();
				int bpm = Integer.parseInt(bpmText.getText().toString());
				int beatspermeasure = beatsPerMeasure;
				editor.putInt("default_bpm", Integer.parseInt(bpmText.getText().toString()));
				editor.putInt("default_measure", beatsPerMeasure);
				editor.commit();
				finish();
			}
		});

		initViews();
		player.setCallback(this);
		// Checking the saved measure runs the measure listener, which sets beatsPerMeasure read on
		// the next lines.
		loadDefaults();
		tempoCalculator = new TapTempoCalculator();

		player.setBeatsPerMeasure(beatsPerMeasure);
		loadDefaults();
		tempoCalculator = new TapTempoCalculator();

		player.setBeatsPerMeasure(beatsPerMeasure);
		playButton = findViewById(R.id.btnPlayStop);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag and icon are flipped before togglePlayback starts or stops the player.
				if (playing) {
		    
					playing = false;
					playButton.setImageResource(R.drawable.ic_media_play);
				} else {
					playing = true;
					playButton.setImageResource(R.drawable.ic_media_pause);
				}
				togglePlayback();
			}
		});

	}

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending reset so the task does not run after the screen is gone.
        cancelResetTimer();
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts only on the first back press, not on auto-repeat; it stops playback, saves defaults
		// and closes, and true consumes the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) { // 重写按下返回按钮事件
			stopPlayback();
			saveDefaults();
			finish();
			return true; // 返回true代表屏蔽BACK事件
		} else return super.onKeyDown(keyCode, event);
    }

		private void saveDefaults() {

			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = sp.edit();

			// The text must parse as an integer here; commit writes synchronously before the
			// screen finishes.
			editor.putInt("default_bpm", Integer.parseInt(bpmText.getText().toString()));
			editor.putInt("default_measure", beatsPerMeasure);
			editor.commit();
			}


    /* (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
    }


}
