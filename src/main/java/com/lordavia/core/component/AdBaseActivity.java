/*
 * Decides on each start of an activity whether to show an interstitial ad or schedule a delayed
 * rate-or-ad popup, using flags kept on the AdBaseApplication. onActivityResult marks a return
 * from a launched activity. onStart reads that mark together with the application's started, ready
 * and skip flags, then clears the mark. The delayed DelayedPopupTask reaches showRateOrAd through
 * showPopupIfReady, and onStop consumes the skip flag and cancels that task. A timestamp checker
 * records when the app was hidden, and onStart resets it.
 */
package com.lordavia.core.component;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lordavia.ad.AdHost;
import com.lordavia.ad.AdManager;
import com.lordavia.core.AdBaseApplication;
import com.lordavia.core.rate.ExitHelper;

import java.lang.ref.WeakReference;

public abstract class AdBaseActivity extends AppCompatActivity implements AdHost{
    /**
     * Set by onActivityResult and cleared at the end of every onStart, so it is true only for the
     * start that follows a returned result. That start shows no interstitial and schedules no
     * popup.
     */
    private boolean resultReturned = false;
    /**
     * Bound to the main looper, so the delayed popup task runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The single pending popup task, kept so a later onStart or onStop can cancel it with
     * removeCallbacks.
     */
    private DelayedPopupTask delayedPopupTask;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        resultReturned = true;
    }

    /**
     * Tracks when the app was last hidden: onHidden records the time, isExpired tests it and reset
     * forgets it.
     */
    public interface ResumeChecker {
        public void onHidden();

        public void reset();

        public boolean isExpired();
    }

    private ResumeChecker resumeChecker = new TimestampResumeChecker();

    private class TimestampResumeChecker implements ResumeChecker {

        /**
         * Zero means no hide has been recorded, and isExpired then reports false.
         */
        private long lastHiddenTime;

        @Override
        public void reset() {
            lastHiddenTime = 0;
        }

        /**
         * 距上次隐藏是否已超过20秒
         */
        public boolean isExpired() {
            if(lastHiddenTime==0) return false;
            long now = System.currentTimeMillis();
            if((now - lastHiddenTime)>20*1000){
                return true;
            }
            // Example: hidden at T. A check at T+25s returns true and keeps T. A check at T+5s
            // returns false and moves the mark to T+5s, so repeated early checks keep pushing the
            // deadline back.
            lastHiddenTime = now;
            return false;
        }
        public void onHidden() {
            lastHiddenTime = System.currentTimeMillis();
        }
    }

    private final class DelayedPopupTask implements Runnable{

        @Override
        public void run(){
            // The task runs 1.5 s after onStart, so it checks the application again. Any
            // application that is not an AdBaseApplication makes it do nothing.
            if(getApplication()==null) return;
            if(getApplication() instanceof AdBaseApplication){
                showPopupIfReady();
            }

        }
    }

    private void showPopupIfReady(){
        // onStart sets this flag with setSkipAdNext before posting the task; a false value here
        // drops the popup.
        if(!((AdBaseApplication) getApplication()).isSkipAdNext()){
            logDebug("show RateDialog or show interstitial Ad canceled because activity stopped ");
            return;
        }
        showRateOrAd();
    }

    protected void resetResumeTimer() {
        if(resumeChecker!=null){
            resumeChecker.reset();
        }
    }

    public void showRateOrAd() {
        // A weak reference is passed so that the dialog listeners in ExitHelper do not hold this
        // activity strongly.
        ExitHelper.checkAndShowRate(new WeakReference<Activity>(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Activities whose application is any other subclass skip all ad and popup handling.
        if(!(getApplication() instanceof AdBaseApplication)) return;
        AdBaseApplication gsbApp = (AdBaseApplication) getApplication();
        gsbApp.setSkipAdNext();
        boolean skipAd = gsbApp.isAdSkipped();
        // An interstitial shows only on a start that is not a return from a result, while
        // isStarted() is false and ads are ready. clearStarted runs afterwards in every case.
        if(!resultReturned && !gsbApp.isStarted()&&gsbApp.isAdsReady()){
            AdManager.getInstance().showInterstitialAd(this,null);
        }
        gsbApp.clearStarted();

        // A returned result resets the ad state and the resume timer instead of showing anything.
        // Otherwise, if the ad was skipped (read before clearStarted), any earlier popup task is
        // replaced by one posted 1.5 s later, so repeated starts leave at most one task pending.
        if (resultReturned) {
            gsbApp.resetAdState();
            if (resumeChecker != null) {
                resumeChecker.reset();
            }
        } else if (skipAd) {
            resetResumeTimerIfExpired(gsbApp);
            if (resumeChecker != null) {
                resumeChecker.reset();
            }
            logDebug("planB try to delay popup rate or ad ");
            if(delayedPopupTask!=null){
                handler.removeCallbacks(delayedPopupTask);
            }
            delayedPopupTask = new DelayedPopupTask();
            handler.postDelayed(delayedPopupTask,1500L);
        }
        resultReturned = false;
    }

    @Override
    @Deprecated
    public void onAdStateChanged() {

    }

    @Override
    protected void onStop() {
        super.onStop();
        if(!(getApplication() instanceof AdBaseApplication)) return;
        AdBaseApplication gsbApp = (AdBaseApplication) getApplication();
        // With the skip flag set, the flag is consumed through useSkipAd and the pending popup
        // task is cancelled, so that task never fires after this stop.
        if (gsbApp.isSkipAdNext()) {
            logDebug("planB last topMostActivityStopped try to reset delay runnable");
            gsbApp.useSkipAd();
            if(delayedPopupTask!=null){
                handler.removeCallbacks(delayedPopupTask);
                delayedPopupTask = null;
            }
        }

        // The hide time is recorded only while isInBackground() is true.
        if(resumeChecker!=null&&gsbApp.isInBackground()){
            logDebug(" resumeChecker.onHidden() isEntryBackground:"+gsbApp.isInBackground());
            resumeChecker.onHidden();
        }
    }

    private void resetResumeTimerIfExpired(AdBaseApplication gsbApp){
        if(resumeChecker!=null){
            if(resumeChecker.isExpired()){
                resetResumeTimer();
            }
        }
    }

    private void logDebug(String msg){
    }
}
