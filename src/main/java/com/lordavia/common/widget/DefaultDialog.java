/*
 * Dialog with a title and OK and Cancel buttons. The caller sets the title and a listener for each
 * button, and a tap closes the dialog before the matching listener runs.
 */
package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;

import com.lordavia.realdrumsolo.cn.R;

/**
 * 通用弹窗,有标题和两个按钮
 */

public class DefaultDialog extends Dialog implements View.OnClickListener {

    private TextView titleView;
    private Button okButton;
    private Button cancelButton;
    /**
     * Either listener may be left null; its button then only dismisses. A new listener replaces
     * the old one and is read at tap time.
     */
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;

    public DefaultDialog(Context context) {
        this(context, R.style.default_dialog);
    }

    public DefaultDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_default_layout);
        titleView = findViewById(R.id.tvTitle);
        okButton = findViewById(R.id.butOK);
        cancelButton = findViewById(R.id.butCancel);
        ImageView dlgIvFiveStar = findViewById(R.id.dlgIvFiveStar);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void setTitle(@StringRes int titleId) {
        // Both title overloads also make the title view visible.
        titleView.setText(titleId);
        titleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setOkListener(View.OnClickListener okListener) {
        this.okListener = okListener;
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public void onClick(View v) {
        // dismiss comes first, so the listener runs after the dialog has closed. The listener
        // receives the tapped button as its view.
        if (v.getId() == R.id.butOK) {
            dismiss();
            if (okListener != null) {
                okListener.onClick(v);
            }
        } else if (v.getId() == R.id.butCancel) {
            dismiss();
            if (cancelListener != null) {
                cancelListener.onClick(v);
            }
        }
    }
}
