/*
 * Keeps application-wide flags that drive the ad flow and loads the ad configuration. A lifecycle
 * tracker counts started activities to mark the app as started, in the foreground or in the
 * background. Other code reads the flags through the getters and changes them through the setters,
 * including a one-shot skip-ad flag. initAds hands this application to AdsConfigHelper.load, and
 * onConfigurationLoaded passes each config to AdManager, sending a broadcast when the config was
 * not remote.
 */
package com.lordavia.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.AdsConfigHelper;
import com.lordavia.ad.strategy.AdsConfig;

public class AdBaseApplication extends MultiDexApplication implements AdsConfigHelper.ConfigLoadListener {
    private ActivityTracker tracker;
    /**
     * apk started.
     */
    private boolean started = false;
    private boolean adsReady = false;
    private boolean inBackground = false;
    private boolean skipAdNext = false;
    private boolean adSkipped = false;

    /**
     * Keeps the count as starts minus stops. With activities A and B, the count runs: A starts
     * (1), B starts (2), A stops (1), B stops (0). Only the 0→1 step marks foreground and only the
     * 1→0 step marks background.
     */
    private class ActivityTracker implements Application.ActivityLifecycleCallbacks {

        private int activityCount = 0;
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            if(activityCount == 0){
                // Started is set on every return to the foreground and is cleared only by
                // clearStarted.
                markStarted();
                onEnterForeground();
            }

            activityCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityCount--;
            if(activityCount == 0){
                onEnterBackground();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    private void markStarted(){
        started = true;
    }

    public void onEnterBackground(){
        inBackground = true;
    }

    public void onEnterForeground(){
        inBackground = false;
    }

    public boolean isSkipAdNext() {
        return skipAdNext;
    }

    public boolean isAdSkipped() {
        return adSkipped;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isInBackground() {
        return inBackground;
    }

    public boolean isAdsReady() {
        return adsReady;
    }

    /**
     * Clears the skip and background flags but leaves started and adsReady unchanged.
     */
    public void resetAdState() {
        Log.d("AdBaseApplication","ad base application reset- skip for some activity");
        skipAdNext = false;
        inBackground = false;
        adSkipped = false;
    }

    public void clearStarted() {
        started = false;
    }

    /**
     * Arms a one-shot skip; useSkipAd consumes it, turning skipAdNext into adSkipped.
     */
    public void setSkipAdNext(){skipAdNext = true;}

    public void useSkipAd(){
        skipAdNext = false;
        adSkipped = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AdManager.getInstance().addAdsListener(new AdManager.AdsListener() {
        });
        // Registered in onCreate, so the count only reflects activities started after this point.
        tracker = new ActivityTracker();
        registerActivityLifecycleCallbacks(tracker);

    }

    @Override
    public void onTerminate() {
        if(tracker != null){
            unregisterActivityLifecycleCallbacks(tracker);
        }
        super.onTerminate();
    }

    public void setAdsReady(boolean ready) {
        adsReady = ready;
    }

    @Override
    public void onConfigurationLoaded(AdsConfig config, boolean fromRemote) {
        Log.d("AdBaseApplication","onConfigurationLoaded,remote:"+fromRemote);
        AdManager.getInstance().setConfig(config);
        // A non-remote config also sends the configuration-load broadcast; a remote one only
        // updates AdManager.
        if(!fromRemote) {
            Intent intent = new Intent("com.lordavia.ad.action.configuration.load");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendBroadcast(intent);
        }
    }

    @Override
    public void initAds(){
        AdsConfigHelper.load(this);
    }

}
