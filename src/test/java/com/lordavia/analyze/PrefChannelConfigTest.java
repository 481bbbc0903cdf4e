/*
 * Tests how the analytics channel is resolved and kept. The first test checks the state that the
 * application's own start already left: the channel saved in shared preferences, one channel event
 * and the install log line, all read back through Robolectric's ShadowLog. A second init must not
 * send the event again. The other tests build PrefChannelConfig directly to see where the channel
 * comes from and what a failing package query gives.
 */
package com.lordavia.analyze;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lordavia.common.AnalyticsBootstrap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Start-up analytics: the channel is resolved once and kept, and the stand-in gets it with the
 * one-time channel event.
 */
@RunWith(RobolectricTestRunner.class)
public class PrefChannelConfigTest {

    /**
     * Counts the StatService log lines that start with "event channel"; these lines are the only
     * sign this test has that the channel event was sent.
     */
    private static int channelEvents() {
        int events = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatService")) {
            if (item.msg.startsWith("event channel")) {
                events++;
            }
        }
        return events;
    }

    @Test
    public void startUpKeepsTheChannelAndSendsTheChannelEventOnce() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("unknown", app.getSharedPreferences("lordavia_da_analyzes", 0).getString("analyzes_channel20", null));
        assertEquals(1, channelEvents());
        ShadowLog.LogItem install = ShadowLog.getLogsForTag("StatConfig").get(0);
        assertEquals("install channel unknown", install.msg);

        AnalyticsBootstrap.init(app, new PrefChannelConfig(app, "tencent", 20));
        assertEquals(1, channelEvents());
    }

    @Test
    public void sogouChannelComesFromItsStoreAndIsKept() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo store = new PackageInfo();
        store.packageName = "com.sogou.androidtoo";
        // Installing a package with this name is what makes the resolved channel "sogou". Removing
        // the package afterwards shows that the value is read back from storage, not looked up
        // again.
        shadowOf(app.getPackageManager()).installPackage(store);
        assertEquals("sogou", new PrefChannelConfig(app, "sogou", 21).getChannel());
        shadowOf(app.getPackageManager()).removePackage(store.packageName);
        assertEquals("sogou", new PrefChannelConfig(app, "sogou", 21).getChannel());
    }

    @Test
    public void aFailedPackageQueryGivesTheUnknownChannel() {
        Application app = RuntimeEnvironment.getApplication();
        ContextWrapper failing = new ContextWrapper(app) {
            @Override
            public PackageManager getPackageManager() {
                throw new RuntimeException("Package manager has died");
            }
        };
        assertEquals("unknown", new PrefChannelConfig(failing, "sogou", 22).getChannel());
    }
}
