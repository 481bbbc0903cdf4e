/*
 * Application class that publishes a static context and a shared thread pool, and on creation
 * starts the ad SDK and analytics for the fixed channel "tencent". Every build-flag method returns
 * the constant false, so shouldShowAds always returns true.
 */
package com.lordavia.common;

import android.content.Context;
import android.os.Handler;

import com.lordavia.ad.AdInitCallback;
import com.lordavia.ad.AdManager;
import com.lordavia.analyze.PrefChannelConfig;
import com.lordavia.core.AdBaseApplication;
import com.lordavia.core.config.ChannelConfig;
import com.lordavia.minionscore.util.AppContext;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyApp extends AdBaseApplication {
    /**
     * Four fixed threads are created when the class loads and are shared by every caller of
     * getExecutor.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(4);


    private static Context appContext = null;


    /**
     * Returns null until onCreate reaches its assignment, which is why BroadcastHelper must not
     * load earlier.
     */
    public static Context getAppContext() {
        return appContext;
    }

    public static ExecutorService getExecutor() {
        return executor;
    }

    private void initAds2() {
        ChannelConfig.init("tencent");

        // Ads are marked not ready only when they are neither enabled nor forced. AdManager.init
        // still runs in either case, using the splash URL and config.json.
        if (!ChannelConfig.getInstance().isAdEnabled() && !ChannelConfig.getInstance().isAdForced()) {
            setAdsReady(false);
        }
        String splashUrl = ChannelConfig.getInstance().getSplashUrl();
        ChannelConfig.getInstance().getConfigUrl();
        AdManager.init(this, "config.json", splashUrl, new AdInitCallback());
    }

    public static boolean isProVersion() {
        return false;
    }

    public static boolean isBetaBuild() {
        return false;
    }

    public static boolean isVipBuild() {
        return false;
    }
    public static boolean isLiteBuild() {
        return false;
    }
    public static boolean isDemoBuild() {
        return false;
    }
    public static boolean isPurchaseHidden() {
        return false;
    }

    public static boolean shouldShowAds() {
        // Both flags return false, so this returns true.
        return !isProVersion() && !isVipBuild();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.getInstance().init(this);//context 初始化
        new Handler();
        // Set before ads and analytics start, so code that uses getAppContext() during their setup
        // gets a context.
        appContext = this;
        initAds2();
        // The "tencent" string and the 20 repeat the APK channel and type values that
        // AnalyticsBootstrap gives the service.
        AnalyticsBootstrap.init(this,new PrefChannelConfig(this,"tencent",20));
    }
}
