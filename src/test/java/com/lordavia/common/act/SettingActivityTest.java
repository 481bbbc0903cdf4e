/*
 * Taps the settings screen's rows under Robolectric and checks where each one leads. It covers the
 * saved switch states, the screens and store pages started, the forwarded player-list result, the
 * contact mail or its toast, the agreement page's layout and the ringtone store's web view. The
 * tap helper pairs each click with the next intent the activity started. Robolectric shadows
 * record the started intents, dialogs, toasts and web view calls.
 */
package com.lordavia.common.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.lordavia.ad.xunfei.XunFeiWebActivity;
import com.lordavia.core.rate.ExitHelper;
import com.lordavia.drum.AudioListActivity;
import com.lordavia.drum.MainActivity;
import com.lordavia.drum.MetronomeActivity;
import com.lordavia.drum.PlayerListActivity;
import com.lordavia.realdrumsolo.cn.R;
import com.lordavia.userdatacollection.core.utils.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen's rows, as a user taps them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Returns null when the click started nothing, which the contact test relies on.
     */
    private static Intent tap(SettingActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void switchesAndTheirRowsToggleAndSave() {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        // Tapping the dc row toggles its switch, just as tapping the bang switch itself does.
        activity.findViewById(R.id.dc_ready_rl).performClick();
        activity.findViewById(R.id.bang_ready_sw).performClick();
        // Each read uses the opposite value as its default, so a missing key fails the check. The
        // strings read "0" for on and "1" for off. dc, tapped once, comes back checked with "0".
        // bang, toggled twice, comes back as "1" with the false text.
        assertEquals("0", activity.getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE).getString("dc_ready_state", "1"));
        assertEquals(activity.getString(R.string.recording_ready_state_true), ((TextView) activity.findViewById(R.id.bang_ready_state)).getText().toString());
        activity.findViewById(R.id.bang_ready_rl).performClick();

        // A fresh instance reads the saved values back when it is created.
        activity = Robolectric.setupActivity(SettingActivity.class);
        assertTrue(((Switch) activity.findViewById(R.id.dc_ready_sw)).isChecked());
        assertEquals("1", activity.getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE).getString("bang_ready_state", "0"));
        assertEquals(activity.getString(R.string.recording_ready_state_false), ((TextView) activity.findViewById(R.id.bang_ready_state)).getText().toString());
    }

    @Test
    public void rowsOpenTheirScreensAndPlayerListResultPlaysInMain() {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        assertEquals(AudioListActivity.class.getName(), tap(activity, R.id.tv_audios).getComponent().getClassName());
        assertEquals(MetronomeActivity.class.getName(), tap(activity, R.id.tv_metronome).getComponent().getClassName());
        assertEquals(NewBieActivity.class.getName(), tap(activity, R.id.tv_newbie).getComponent().getClassName());
        assertEquals(XunFeiWebActivity.class.getName(), tap(activity, R.id.goto_ringtone_store).getComponent().getClassName());
        Intent web = tap(activity, R.id.tv_privacy_agreement);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(activity.getString(R.string.privacy_policy), web.getStringExtra("title"));
        Intent list = tap(activity, R.id.tv_player);
        assertEquals(PlayerListActivity.class.getName(), list.getComponent().getClassName());

        // A result with request code 4 and a "player" extra is forwarded to MainActivity
        // unchanged, and the settings screen finishes.
        shadowOf(activity).receiveResult(list, 4, new Intent().putExtra("player", "[]"));
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("[]", main.getStringExtra("player"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storeRowsOpenStorePagesAndRateMarksRated() {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        // Store links are checked only by their id= suffix.
        assertTrue(tap(activity, R.id.llPGetPro).getData().toString().endsWith("id=com.lordavia.realdrumsolo.pro"));
        activity.findViewById(R.id.tv_moreapp).performClick();
        // more4 in the more-apps dialog opens the store page of the package checked below.
        ShadowDialog.getLatestDialog().findViewById(R.id.more4).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getData().toString().endsWith("id=com.lordavia.beatlooper.cn"));

        // Clears the saved preferences so the rate row starts from a not-yet-rated state.
        activity.getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE).edit().clear().commit();
        assertTrue(tap(activity, R.id.tv_comment).getData().toString().endsWith("id=" + activity.getPackageName()));
        // Tapping the rate row both opens this app's store page and records the app as rated.
        assertTrue(ExitHelper.isRateSkipped(activity));
    }

    @Test
    public void contactSendsDeviceDetailsOrToastsWithoutMailApp() {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        // When no app resolves the mailto intent, nothing starts and a toast is shown instead.
        assertNull(tap(activity, R.id.tv_advice_problem));
        assertEquals("no activity", ShadowToast.getTextOfLatestToast());

        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail.app";
        mail.activityInfo.name = "Compose";
        // Registering one resolver for this exact SENDTO intent makes the row start the mail, with
        // device details in its text.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@vendor.example")), mail);
        Intent sent = tap(activity, R.id.tv_advice_problem);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("PHONE_MODEL="));
        // Back goes through onKeyDown and must finish the screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreementShowsItsPageUnderItsTitle() {
        Intent intent = tap(Robolectric.setupActivity(SettingActivity.class), R.id.tv_user_agreement);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // WebViewActivity builds its layout in code, so its parts are found by child index under
        // the content frame: 0 is the title and 1 is the WebView.
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(page.getString(R.string.user_agreement), ((TextView) root.getChildAt(0)).getText().toString());
        assertEquals(intent.getStringExtra("url"), shadowOf((WebView) root.getChildAt(1)).getLastLoadedUrl());
    }

    @Test
    public void ringtoneStoreShowsProgressTitleGoesBackAndCloses() {
        XunFeiWebActivity store = Robolectric.buildActivity(XunFeiWebActivity.class).setup().get();
        WebView web = store.findViewById(R.id.webview1);
        // The page callbacks are called directly on the clients the activity installed, since no
        // real page loads here.
        shadowOf(web).getWebViewClient().onPageStarted(web, web.getUrl(), null);
        assertEquals(View.VISIBLE, store.findViewById(R.id.view_loading).getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, ((ProgressBar) store.findViewById(R.id.progressBar1)).getProgress());
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        assertEquals(View.GONE, store.findViewById(R.id.view_loading).getVisibility());
        assertEquals("https:/...", ((TextView) store.findViewById(R.id.tv_title)).getText().toString());

        // When there is history, back steps the WebView back and keeps the screen open; close
        // finishes the screen.
        shadowOf(web).setCanGoBack(true);
        store.findViewById(R.id.back).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(store.isFinishing());
        store.findViewById(R.id.close).performClick();
        assertTrue(store.isFinishing());
    }
}
