/*
 * Resolves the channel once and caches it in a private preferences file under a key per
 * channelType; later calls return the stored value without resolving again.
 */
package com.lordavia.analyze;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PrefChannelConfig extends BaseChannelConfig {
    private final String channel;
    private final int channelType;
    private Context context;

    public PrefChannelConfig(Context context, String channel, int channelType) {
        super(context);
        this.context = context;
        this.channel = channel;
        this.channelType = channelType;
    }

    @Override
    protected String getDefaultChannel() {
        SharedPreferences sp = context.getSharedPreferences("lordavia_da_analyzes", Context.MODE_PRIVATE);
        // For channelType 2 the key is "analyzes_channel2".
        String channelKey = "analyzes_channel" + channelType;
        String channel = sp.getString(channelKey, null);
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }

        // Any non-empty result, including "unknown", is stored and returned by every later call;
        // apply writes it in the background.
        channel = resolveChannel(this.channel);

        // 保存渠道到Pref
        sp.edit().putString(channelKey, channel).apply();

        return channel;
    }
}
