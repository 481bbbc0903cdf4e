package com.lordavia.common.act;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.lordavia.core.view.SkipCounterView;
import com.lordavia.drum.MainActivity;
import com.lordavia.drum.recording.DrumSoundManager;
import com.lordavia.realdrumsolo.cn.R;

/**
 * Launcher screen. At app start it loads the chosen kit's sounds and opens MainActivity when the
 * countdown ends or is tapped. Opened with MVT_ACTION_RESUME_SPLASH_SHOW, on return from the
 * background, it only counts down and closes.
 */
public class SplashActivity extends BaseActivity {
    private boolean resume;
    /**
     * Set once the screen moves on, so the countdown's own end after a tap does nothing.
     */
    private boolean done;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash);
        resume = "MVT_ACTION_RESUME_SPLASH_SHOW".equals(getIntent().getAction());
        if (!resume) {
            // "type" is the kit index chosen in MainActivity, whose sounds are kit type + 1.
            DrumSoundManager.getInstance().loadSounds(getApplicationContext(),
                    PreferenceManager.getDefaultSharedPreferences(this).getInt("type", 1) + 1);
        }
        SkipCounterView counter = findViewById(R.id.skip_counter);
        counter.setOnTimeOutListener(new SkipCounterView.TimeOutListener() {
            @Override
            public void onTimeOut() {
                // Called on the counter's thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        next();
                    }
                });
            }
        });
        counter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        counter.start();
    }

    private void next() {
        if (done) {
            return;
        }
        done = true;
        if (!resume) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Leaving with back ends the screen without opening MainActivity later.
        done = true;
        super.onDestroy();
    }
}
