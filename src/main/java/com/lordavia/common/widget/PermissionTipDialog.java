/*
 * Dialog that explains a needed permission and guides the user to the app's system settings page.
 * Its texts come from HTML string resources. Back and outside taps cannot close it, so only its
 * buttons act. OK opens the settings page and reports onConfirmed; Cancel closes the dialog and
 * reports onDenied.
 */
package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.StyleRes;

import com.lordavia.realdrumsolo.cn.R;

/**
 * 确认是否启动权限
 * 进行权限引导
 */
public class PermissionTipDialog extends Dialog implements View.OnClickListener {
    private PermissionCallback callback;
    private Button okButton;
    private Button cancelButton;
    private TextView descView;

    public PermissionTipDialog(Context context) {
        this(context, R.style.default_dialog);
    }

    public PermissionTipDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_permission_tip);
        TextView tipView = findViewById(R.id.tip_request_permission);
        tipView.setText(Html.fromHtml(getContext().getString(R.string.tip_request_permission)));
        descView = findViewById(R.id.desc_read_phone_state);
        descView.setText(Html.fromHtml(getContext().getString(R.string.desc_read_phone_state)));
        // Only the tip text gets link movement, so links in it respond to taps; links in the
        // description do not.
        tipView.setMovementMethod(LinkMovementMethod.getInstance());
        okButton = findViewById(R.id.butOK);
        cancelButton = findViewById(R.id.butCancel);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Replaces the HTML-formatted default description with the given text.
     */
    public void setDescription(CharSequence description) {
        descView.setText(description);
    }

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.butOK) {
            // OK does not dismiss, so the dialog stays up behind the settings page unless the
            // callback closes it.
            openAppSettings();
            if (callback != null) {
                callback.onConfirmed();
            }
        } else if (v.getId() == R.id.butCancel) {
            dismiss();
            if (callback != null) {
                callback.onDenied();
            }
        }
    }

    /**
     * Open the application setting page
     */
    private void openAppSettings() {
        Intent intent = new Intent();
        // NEW_TASK lets the intent start from a context that may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // API 9 and later use the application-details action with a package URI. API 8 and earlier
        // use the old settings class with the package name as an extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
            intent.setData(uri);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            // 旧版系统通过 InstalledAppDetails 打开应用详情
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getContext().getPackageName());
        }

        getContext().startActivity(intent);
    }

    public interface PermissionCallback {
        void onDenied();

        void onConfirmed();
    }
}
