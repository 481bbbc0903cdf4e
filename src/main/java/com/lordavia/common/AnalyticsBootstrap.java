/*
 * Builds the MTA analytics service from the given channel config with type 20 and debug off,
 * starts it with the APK channel "tencent", and only then adds it as a listener on the
 * AnalyzeManager singleton.
 */
package com.lordavia.common;

import android.app.Application;

import com.lordavia.analyze.AnalyzeManager;
import com.lordavia.analyze.BaseChannelConfig;
import com.lordavia.analyze.mta.MtaAnalyticsService;

public class AnalyticsBootstrap {

    public static void init(Application application, BaseChannelConfig channelConfig){
        MtaAnalyticsService mtaAnalyticsService = new MtaAnalyticsService();
        mtaAnalyticsService.setChannelConfig(channelConfig);
        mtaAnalyticsService.setType(20);
        mtaAnalyticsService.setDebug(false);

        mtaAnalyticsService.start(application, "tencent");
        AnalyzeManager.getInstance().addListener(mtaAnalyticsService);
    }
}
