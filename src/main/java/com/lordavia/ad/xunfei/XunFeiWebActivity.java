/*
 * Shows a web page in an activity with close and back controls, a loading overlay and a progress
 * bar. onCreate binds the views, takes the URL from the EXTRA_RINGTONE_STORE_URL intent extra or a
 * fixed default, configures the WebView and starts loading. After that the WebView callbacks drive
 * the UI: onPageStarted shows the overlay through showLoading, onProgressChanged feeds
 * updateProgress, and onPageFinished hides the overlay and sets the title in updateTitle.
 */
package com.lordavia.ad.xunfei;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lordavia.realdrumsolo.cn.R;

public class XunFeiWebActivity extends AppCompatActivity {
    private WebView webView;
    private String url;
    private ViewGroup loadingView;
    private TextView titleView;
    private ProgressBar progressBar;
    private ViewGroup retryView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_web);
        webView = findViewById(R.id.webview1);
        loadingView = findViewById(R.id.view_loading);
        titleView = findViewById(R.id.tv_title);
        progressBar = findViewById(R.id.progressBar1);
        retryView = findViewById(R.id.view_retry);

        findViewById(R.id.close).setOnClickListener(v -> finish());
        // The toolbar back button only steps back in page history and does nothing when there is
        // none; the close button is the control that finishes the activity.
        findViewById(R.id.back).setOnClickListener(v -> {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        });
        retryView.setOnClickListener(v->webView.reload());
        // An absent or empty extra falls back to the default URL; start() adds no extra, so an
        // activity opened through it loads the default.
        if(getIntent()!= null && !TextUtils.isEmpty(getIntent().getStringExtra("EXTRA_RINGTONE_STORE_URL"))) {
            url = getIntent().getStringExtra("EXTRA_RINGTONE_STORE_URL");
        } else {
            url = "https://iring.diyring.cc/friend/YOUR_FRIEND_ID";
        }
        initWebView();
        loadPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back-key press is consumed here: it goes back in page history when possible and
        // is otherwise swallowed; repeated key events go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if ((webView.canGoBack())) {
                webView.goBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        // LOAD_CACHE_ELSE_NETWORK uses a cached copy even if it has expired and goes to the
        // network only when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//设置缓存模式
        // 开启JavaScript支持
        webSettings.setJavaScriptEnabled(true);
        // 开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setSupportZoom(false);
        webSettings.setPluginState(WebSettings.PluginState.OFF);
        webSettings.setLoadsImagesAutomatically(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                updateTitle(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https links load in this same WebView and are reported as handled; any
                // other scheme returns false, which lets the WebView carry on with the load
                // itself.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                    return true;
                } else {
                    return false;
                }

            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @TargetApi(21)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                updateProgress(newProgress);
            }
        });
    }

    private void loadPage() {
        retryView.setVisibility(View.GONE);
        webView.loadUrl(url);
    }

    private void updateTitle(WebView webView, String url) {
        // The overlay is hidden here and also at progress 100, whichever comes first.
        loadingView.setVisibility(View.GONE);
        String title = webView.getTitle();
        if (!TextUtils.isEmpty(title)) {
            // Titles of 9 or more characters are cut to their first 7 plus "...": "ABCDEFGHI"
            // becomes "ABCDEFG...", while an 8-character title is shown whole; an empty title
            // leaves the previous text.
            if (title.length() >= 9) {
                titleView.setText(title.substring(0, 7) + "...");
            } else {
                titleView.setText(title);
            }
        }
    }
    private void showLoading() {
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        retryView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    private void updateProgress(int progress) {
        // Progress 100 hides both the bar and the overlay; any lower value makes the bar visible
        // again if an earlier 100 hid it.
        if (progress == 100) {
            progressBar.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        } else {
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(progress);
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, XunFeiWebActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity, such as an
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
