/*
 * Two-button chooser dialog: each button closes the dialog and then calls its own optional
 * listener with the tapped view.
 */
package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.annotation.StyleRes;

import com.lordavia.realdrumsolo.cn.R;

public class SelectImageDialog extends Dialog implements View.OnClickListener {

    private Button firstButton;
    private Button secondButton;

    /**
     * Null listeners are allowed, and the matching button then only dismisses. Setting a listener
     * again replaces the earlier one.
     */
    private View.OnClickListener firstListener;
    private View.OnClickListener secondListener;


    public SelectImageDialog(Context context) {
        this(context, R.style.default_dialog);
    }

    public SelectImageDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_select_image_layout);
        firstButton = findViewById(R.id.but1);
        secondButton = findViewById(R.id.but2);

        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
    }

    public void setFirstListener(View.OnClickListener firstListener) {
        this.firstListener = firstListener;
    }

    public void setSecondListener(View.OnClickListener secondListener) {
        this.secondListener = secondListener;
    }

    @Override
    public void onClick(View v) {
        // Taps on any other view are ignored. dismiss runs before the listener, so the choice is
        // handled after the dialog closes.
        if (v.getId() == R.id.but1) {
            dismiss();
            if (firstListener != null) {
                firstListener.onClick(v);
            }
        } else if (v.getId() == R.id.but2) {
            dismiss();
            if (secondListener != null) {
                secondListener.onClick(v);
            }
        }
    }
}
