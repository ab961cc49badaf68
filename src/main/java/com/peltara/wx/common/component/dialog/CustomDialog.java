/*
 * Shows a confirmation dialog built from the dialog_custom layout and sends taps on its left and
 * right buttons, told apart by view id, to the registered OnOperationListener. Text setters and
 * the tag all act on views found in that layout.
 */
package com.peltara.wx.common.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.peltara.wx.R;

/**
 * Confirmation dialog with a title, a message and a left and a right button. Both buttons go to
 * one OnOperationListener; the dialog does not close by itself, so every listener dismisses it.
 */
public class CustomDialog extends Dialog implements View.OnClickListener {

	/**
	 * Stays null until setOperationListener is called.
	 */
	OnOperationListener operationListener;

	public CustomDialog(Context context) {
		super(context, R.style.custom_dialog);
		// Must come before the findViewById calls below, which only find views once the layout is
		// set.
		setContentView(R.layout.dialog_custom);
		findViewById(R.id.dialog_custom_left).setOnClickListener(this);
		findViewById(R.id.dialog_custom_right).setOnClickListener(this);
		// A touch outside closes the dialog, although the buttons do not.
		setCanceledOnTouchOutside(true);
	}

	public void setOperationListener(OnOperationListener operationListener) {
		this.operationListener = operationListener;
	}

	/**
	 * Writes to the layout's own title view, not the window title.
	 */
	@Override
	public void setTitle(CharSequence title) {
		((TextView) findViewById(R.id.dialog_custom_title)).setText(title);
	}

	public void setMessage(CharSequence message) {
		((TextView) findViewById(R.id.dialog_custom_message)).setText(message);
	}

	/**
	 * 设置左右按钮的文字
	 */
	public void setButtonsText(String left, String right) {
		((TextView) findViewById(R.id.dialog_custom_left)).setText(left);
		((TextView) findViewById(R.id.dialog_custom_right)).setText(right);
	}

	/**
	 * The tag lives on the title view, and each call replaces it.
	 */
	public void setTag(Object tag) {
		findViewById(R.id.dialog_custom_title).setTag(tag);
	}

	public Object getTag() {
		return findViewById(R.id.dialog_custom_title).getTag();
	}

	public static interface OnOperationListener {
		public void onLeftClick();

		public void onRightClick();
	}

	@Override
	public void onClick(View v) {
		// With no listener, a button tap does nothing and the dialog stays open.
		if (operationListener == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.dialog_custom_left:
			operationListener.onLeftClick();
			break;
		case R.id.dialog_custom_right:
			operationListener.onRightClick();
			break;
		default:
			break;
		}
	}
}
