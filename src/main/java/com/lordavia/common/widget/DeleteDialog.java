/*
 * Confirmation dialog built from the tip layout, with a title and OK and Cancel buttons. Each
 * button closes the dialog and then calls its optional listener.
 */
package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;

import com.lordavia.realdrumsolo.cn.R;

public class DeleteDialog extends Dialog implements View.OnClickListener {

    private TextView titleView;
    private Button okButton;
    private Button cancelButton;
    /**
     * Null listeners are allowed; the button then only dismisses.
     */
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;

    public DeleteDialog(Context context) {
        this(context, R.style.default_dialog);
    }

    public DeleteDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_tip_layout);
        titleView = findViewById(R.id.tvTitle);
        TextView messageView = findViewById(R.id.tvMessage);
        okButton = findViewById(R.id.butOK);
        cancelButton = findViewById(R.id.butCancel);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void setTitle(@StringRes int titleId) {
        // Unlike the general two-button dialog, setting the title leaves the view's visibility as
        // the layout defines it.
        titleView.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * A new listener replaces the previous one. It can be set before or after show, since it is
     * read at tap time.
     */
    public void setOkListener(View.OnClickListener okListener) {
        this.okListener = okListener;
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public void onClick(View v) {
        // The view passed on is the tapped button, so one listener can tell OK from Cancel by its
        // id.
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
