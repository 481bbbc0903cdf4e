/*
 * Dialog with a progress layout, an optional message line, and a container for ads set off by a
 * divider.
 */
package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StyleRes;

import com.lordavia.realdrumsolo.cn.R;

/**
 *供广告显示使用需要有进度条样式的弹窗
 */
public class AdProgressDialog extends Dialog {
    private TextView messageView;
    private LinearLayout adsContainer;
    private final View divider;
    /**
     * When true, each show clears the ads container and hides the divider; when false, both are
     * left as they were.
     */
    private boolean adsEnabled = true;

    public AdProgressDialog(Context context) {
        this(context, R.style.default_dialog);
    }

    public AdProgressDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.ad_progress_layout);
        messageView = findViewById(com.google.android.material.R.id.message);
        adsContainer = findViewById(R.id.lvAds);
        divider = findViewById(R.id.line);
    }

    /**
     * Also forces the message view visible.
     */
    public void setMessage(CharSequence message){
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void show() {
        // The dialog is shown first. The container reset happens afterwards and is skipped
        // entirely when ads are disabled.
        super.show();
        if (!adsEnabled) {
            return;
        }
        adsContainer.removeAllViews();
        divider.setVisibility(View.GONE);
    }

    public void setAdsEnabled(boolean enabled) {
        adsEnabled = enabled;
    }
}
