package com.peltara.wx.common.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.peltara.wx.R;

/**
 * 加载中对话框：一个转圈和一行文字。setMessage may be called while it is showing.
 */
public class CustomProgressDialog extends Dialog {

	private TextView mMessage;

	public CustomProgressDialog(Context context) {
		super(context, R.style.custom_dialog);
		setContentView(R.layout.dialog_custom_progress);
		mMessage = (TextView) findViewById(R.id.dialog_custom_progress_message);
		// The back key closes it, a touch outside does not.
		setCanceledOnTouchOutside(false);
	}

	public void setMessage(String message) {
		mMessage.setText(message);
	}
}
