/*
 * Base activity that adds ad handling to the options menu, passes permission results to a
 * callback, opens the PRE_DEFAULT preferences, applies window flags on four screens and vibrates
 * on demand. onCreate must run before onCreateOptionsMenu, because the menu logic reads those
 * preferences to decide whether the ad item is hidden, shown, or shown with a float_button ad
 * bound into it.
 */
package com.lordavia.common.act;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lordavia.ad.AdBinder;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.ad.util.ScreenUtils;
import com.lordavia.common.MyApp;
import com.lordavia.core.component.AdBaseActivity;
import com.lordavia.drum.AudioListActivity;
import com.lordavia.drum.MainActivity;
import com.lordavia.drum.PlayerListActivity;
import com.lordavia.realdrumsolo.cn.R;

public class BaseActivity extends AdBaseActivity {
    /**
     * Assigned in onCreate and null before that.
     */
    private SharedPreferences defaultPref;
    private PermissionCallback permissionCallback;

    /**
     * Builds a 50 by 40 dp container with 5 dp of side padding, makes it the menu item's action
     * view and binds the strategy's ad into it. Nothing is attached when the strategy is missing
     * or isShow is false.
     */
    private void showFloatAd(MenuItem adItem) {
        AdStrategy adStrategy = AdManager.getInstance().getStrategy("float_button");
        if (adStrategy != null && adStrategy.isShow()) {
            RelativeLayout adContainer = new RelativeLayout(this);
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ScreenUtils.dpToPx(this, 50.0F), ScreenUtils.dpToPx(this, 40.0F));
            adContainer.setPadding(ScreenUtils.dpToPx(this, 5.0F), 0, ScreenUtils.dpToPx(this, 5.0F), 0);
            adContainer.setLayoutParams(params);
            adItem.setActionView(adContainer);
            AdBinder.of(adStrategy).bindTo(adContainer);
        }
    }

    protected SharedPreferences getDefaultPref() {
        return defaultPref;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        defaultPref = getSharedPreferences("PRE_DEFAULT", MODE_PRIVATE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.default_menu, menu);
        MenuItem adMenuItem = menu.findItem(R.id.action_ad);
        if (adMenuItem != null) {
            // -1 means no expiry time has been stored.
            long removeExpireTime = defaultPref.getLong("KEY_NO_AD_EXPIRE", -1);
            // The item is hidden when ad removal was bought or the stored expiry is still in the
            // future. For example, an expiry one hour ahead hides the item, but this check runs
            // only when the menu is created.
            if (defaultPref.getBoolean("KEY_IS_BUY_REMOVE_AD", false) || (removeExpireTime != -1 && System.currentTimeMillis() < removeExpireTime)) {
                adMenuItem.setVisible(false);
            } else if (MyApp.isProVersion()) {
                adMenuItem.setVisible(true);
            } else if (MyApp.shouldShowAds()) {
                adMenuItem.setVisible(true);
                // showFloatAd looks the strategy up again and also requires isShow to be true.
                if (AdManager.getInstance().getStrategy("float_button") != null)
                    showFloatAd(adMenuItem);
            }
        }
        // Returning true lets the menu be displayed.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onExitRequested() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results go only to the callback set through setPermissionCallback; with no callback set,
        // they reach nothing.
        dispatchPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this instanceof SplashActivity) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only these four screens get the flags, and only when they gain focus on KITKAT or later,
        // so the flags are applied again every time focus returns.
        if ((this instanceof SplashActivity) || (this instanceof MainActivity) || (this instanceof AudioListActivity) || (this instanceof PlayerListActivity)) {
            if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // 5894 is passed unchanged as the system UI visibility value.
                getWindow().getDecorView().setSystemUiVisibility(5894);
            }
        }
    }

    public boolean dispatchPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Returns the callback's answer, or false when no callback is registered.
        return permissionCallback != null ? permissionCallback.onRequestPermissionsResult(requestCode, permissions, grantResults) : false;
    }

    /**
     * Holds a single callback: a later call replaces the earlier one, and passing null removes it.
     */
    public void setPermissionCallback(PermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    public interface PermissionCallback {
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    private Vibrator vibrator = null;

    /**
     * The Vibrator is looked up on first use and then reused. Vibrator.vibrate requires the
     * VIBRATE permission.
     */
    protected void vibrate(long milliseconds) {
        if (vibrator == null) {
            this.vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }
        vibrator.vibrate(milliseconds);
    }
}
