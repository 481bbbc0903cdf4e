/*
 * Dialog in the time_dialog style that shows a single text message set through setMessage.
 */
package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.lordavia.realdrumsolo.cn.R;

public class TimeDialog extends Dialog {
	private TextView messageView;
	
	public TimeDialog(Context context) {
		super(context, R.style.time_dialog);

		setContentView(R.layout.dialogtime);
		messageView = findViewById(R.id.tv_dialog_message);
	}


	/**
	 * Replaces the message text; it can be called before or after show.
	 */
	public void setMessage(String message) {
		messageView.setText(message);
	}
}
