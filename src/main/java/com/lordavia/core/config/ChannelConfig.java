package com.lordavia.core.config;

/**
 * Settings of the store channel the app was built for. Ads are on and no remote URLs are set.
 */
public class ChannelConfig {
    private static ChannelConfig instance;
    private final String channel;

    private ChannelConfig(String channel) {
        this.channel = channel;
    }

    public static void init(String channel) {
        instance = new ChannelConfig(channel);
    }

    /**
     * Null until init has run.
     */
    public static ChannelConfig getInstance() {
        return instance;
    }

    public String getChannel() {
        return channel;
    }

    public boolean isAdEnabled() {
        return true;
    }

    public boolean isAdForced() {
        return false;
    }

    /**
     * No splash ad URL: null.
     */
    public String getSplashUrl() {
        return null;
    }

    /**
     * No remote ad configuration: null.
     */
    public String getConfigUrl() {
        return null;
    }
}
