package com.lordavia.core.config;

import android.content.Context;

import com.lordavia.common.MyApp;
import com.lordavia.common.share.StoreLauncher;

/**
 * App-wide switches read by the core screens.
 */
public class CoreSettings {
    private static final CoreSettings instance = new CoreSettings();

    public static CoreSettings getInstance() {
        return instance;
    }

    /**
     * The app asks for phone state and storage, so the permission list is the full one.
     */
    public boolean isReducedPermissions() {
        return false;
    }

    public void openMarket(Context context, String packageName) {
        StoreLauncher.openStorePage(context, packageName);
    }

    public boolean isRateEnabled() {
        return true;
    }

    public boolean isCommentEnabled() {
        return true;
    }

    public boolean isProUser() {
        return MyApp.isProVersion();
    }

    /**
     * The channel given to ChannelConfig.init.
     */
    public String getChannelId() {
        return ChannelConfig.getInstance().getChannel();
    }
}
