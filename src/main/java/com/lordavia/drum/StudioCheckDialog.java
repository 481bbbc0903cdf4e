/*
 * Shows three speed buttons and a checkbox. Whichever button is tapped sends the given list
 * position, a speed code of 0, 1 or 2 and the checkbox state to the listener, then dismisses the
 * dialog.
 */
package com.lordavia.drum;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.lordavia.realdrumsolo.cn.R;

/**
 * 选择演奏速度的对话框
 */
public class StudioCheckDialog extends Dialog {
    private SpeedSelectListener listener;
    private int position;
    private Button slowButton;
    private Button normalButton;
    private Button fastButton;
    private CheckBox studioCheckBox;

    /**
     * position is stored unchanged and handed back with every choice, so the caller can tell which
     * entry the dialog was opened for.
     */
    public StudioCheckDialog(MainActivity context, SpeedSelectListener listener, int position) {
        super(context);
        this.listener = listener;
        this.position = position;
        initViews();
    }

    /**
     * setContentView must run first, because each findViewById searches the inflated layout. The
     * checkbox is read at click time, not when the dialog opens.
     */
    private void initViews() {
        this.setContentView(R.layout.studio_check_dialog);
        slowButton = this.findViewById(R.id.low_speed);
        normalButton = this.findViewById(androidx.core.R.id.normal);
        fastButton = this.findViewById(R.id.speediness);
        studioCheckBox = this.findViewById(R.id.studio_checkbox);

        slowButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                listener.onSpeedSelected(position, 0, studioCheckBox.isChecked());
                dismiss();
            }
        });
        normalButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                listener.onSpeedSelected(position, 1, studioCheckBox.isChecked());
                dismiss();
            }
        });
        fastButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                listener.onSpeedSelected(position, 2, studioCheckBox.isChecked());
                dismiss();
            }
        });

    }

    /**
     * speed is 0 for the slow button, 1 for the normal button and 2 for the fast button.
     */
    interface SpeedSelectListener {
        public void onSpeedSelected(int position, int speed, boolean isChecked);
    }
}
