/*
 * Sets up the MTA statistics SDK for the app and sends custom events to it. start must run first
 * because it stores the application as the context that reportApkChannel, reportChannelOnce and
 * trackEvent pass to StatService. start then sets the install channel, reports the APK channel as
 * a custom property, logs a channel event only once per install, registers activity lifecycle
 * tracking, turns on native crash reporting and requests a mid. The mid result is only logged.
 */
package com.lordavia.analyze.mta;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lordavia.analyze.BaseAnalyzer;
import com.tencent.mid.api.MidCallback;
import com.tencent.mid.api.MidService;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatCrashReporter;
import com.tencent.stat.StatService;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class MtaAnalyticsService extends BaseAnalyzer {
    // tencent MTA
    private Context appContext;

    public void start(Application application, String apkChannel) {
        appContext = application;
        String analyzeChannel = getChannel();

        Log.i("MtaSDK_LORDAVIA_LOG", "AnalyzeService -analyzeChannel:" + analyzeChannel + " ,apkChannel:" + apkChannel);
        //配置统计管理端的渠道
        StatConfig.setInstallChannel(analyzeChannel);
        // 上报自定义属性到 MTA
        reportApkChannel(apkChannel);
        reportChannelOnce(apkChannel, analyzeChannel);
        // 开启activity 页面时长统计
        StatService.registerActivityLifecycleCallbacks(application);

        //MTA错误收集
        StatCrashReporter reporter = StatCrashReporter.getStatCrashReporter(application);
        //  开启 native 崩溃上报
        reporter.setJniNativeCrashStatus(true);

        MidService.requestMid(application, new MidCallback() {
            @Override
            public void onFail(int errCode, String msg) {
                Log.e("MtaSDK_LORDAVIA_LOG", "Analytics failed to get mid, errCode:" + errCode + ",msg:" + msg);
            }

            @Override
            public void onSuccess(Object o) {
                Log.i("MtaSDK_LORDAVIA_LOG", "AnalyzeService success to get mid:" + o);
            }
        });
    }

    private void reportApkChannel(String apkChannel) {
        try {
            JSONObject prop = new JSONObject();
            prop.put("apk_channel", apkChannel);
            StatService.reportCustomProperty(appContext, prop);
        } catch (JSONException e) {
            Log.e("MtaSDK_LORDAVIA_LOG", "setCustomProperty error.", e);
        }
    }

    private void reportChannelOnce(String apkChannel, String analyzeChannel) {
        SharedPreferences mta_analyze_service = appContext.getSharedPreferences("mta_analyze_service", Context.MODE_PRIVATE);
        // The key includes getType(), so each type value keeps its own flag. For example, a type
        // of 20 gives the key is_event_apk_channel20.
        boolean isReported = mta_analyze_service.getBoolean("is_event_apk_channel" + getType(), false);
        if (isReported) {
            return;
        }
        trackEvent("channel", new String[]{"apkChannel", apkChannel}, new String[]{"analyzeChannel", analyzeChannel});
        // The flag is stored only after trackEvent returns, so if trackEvent throws, the event is
        // tried again on the next start. apply writes to disk asynchronously.
        mta_analyze_service.edit().putBoolean("is_event_apk_channel" + getType(), true).apply();
    }

    /**
     * Each varargs array is read as a key at index 0 and a value at index 1, so each array needs
     * at least two elements. A later pair with the same key overwrites an earlier one, and
     * Properties throws NullPointerException for a null key or value.
     */
    public void trackEvent(String id, String[]... keyValuePairs) {
        Properties properties = new Properties();
        for (String[] keyValuePair : keyValuePairs) {
            properties.setProperty(keyValuePair[0], keyValuePair[1]);
        }
        StatService.trackCustomKVEvent(appContext, id, properties);
    }
}
