/*
 * Builds a themed dialog from one layout with a title bar, a message or custom body, and a bar of
 * up to two buttons. The static getDialog factories fill the parts through setters, and the dialog
 * itself listens to both buttons, forwarding each click to the listener stored for it. Button
 * clicks never dismiss the dialog here, so closing is left to those listeners, a touch outside, or
 * subclasses such as SimpleListDialog.
 */
package com.peltara.wx.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltara.wx.R;

/**
 * 对话框基类：标题、内容、最多两个按钮。
 * Each part stays hidden until something is set into it, so a subclass that only puts a list
 * into the body shows neither a title bar nor a button bar.
 */
public class BaseDialog extends Dialog implements View.OnClickListener {

	/** 标题区 */
	private LinearLayout mLayoutTop;
	private TextView mHtvTitle;
	/** 标题下的分隔线 */
	private View mViewTitleLine;
	/** 内容区 */
	private LinearLayout mLayoutContent;
	private TextView mHtvMessage;
	/** 按钮区 */
	private LinearLayout mLayoutBottom;
	private Button mBtnButton1;
	private Button mBtnButton2;

	/**
	 * Stored by setButton1 and setButton2 and read in onClick; while null, a click on that button
	 * does nothing.
	 */
	private DialogInterface.OnClickListener mOnClickListener1;
	private DialogInterface.OnClickListener mOnClickListener2;

	public BaseDialog(Context context) {
		// setContentView must come before the findViewById calls, which look up views in that
		// layout.
		super(context, R.style.custom_dialog);
		setContentView(R.layout.dialog_base);
		mLayoutTop = (LinearLayout) findViewById(R.id.dialog_base_layout_top);
		mHtvTitle = (TextView) findViewById(R.id.dialog_base_title);
		mViewTitleLine = findViewById(R.id.dialog_base_title_line);
		mLayoutContent = (LinearLayout) findViewById(R.id.dialog_base_layout_content);
		mHtvMessage = (TextView) findViewById(R.id.dialog_base_message);
		mLayoutBottom = (LinearLayout) findViewById(R.id.dialog_base_layout_bottom);
		mBtnButton1 = (Button) findViewById(R.id.dialog_base_button1);
		mBtnButton2 = (Button) findViewById(R.id.dialog_base_button2);
		// Both buttons are wired even while hidden; onClick checks for a missing listener before
		// calling it.
		mBtnButton1.setOnClickListener(this);
		mBtnButton2.setOnClickListener(this);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * 提示对话框，只有一个按钮。The listener gets BUTTON_POSITIVE and must dismiss the dialog
	 * itself.
	 */
	public static BaseDialog getDialog(Context context, String title,
			String message, String button1Text,
			DialogInterface.OnClickListener button1Listener) {
		BaseDialog dialog = new BaseDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setButton1(button1Text, button1Listener);
		return dialog;
	}

	/**
	 * 确认对话框，两个按钮：button1 gets BUTTON_POSITIVE, button2 BUTTON_NEGATIVE. Neither
	 * closes the dialog by itself.
	 */
	public static BaseDialog getDialog(Context context, String title,
			String message, String button1Text,
			DialogInterface.OnClickListener button1Listener,
			String button2Text,
			DialogInterface.OnClickListener button2Listener) {
		BaseDialog dialog = getDialog(context, title, message, button1Text,
				button1Listener);
		dialog.setButton2(button2Text, button2Listener);
		return dialog;
	}

	@Override
	public void setTitle(CharSequence text) {
		// Overrides Dialog.setTitle so the text goes into the custom title bar instead of the
		// platform title; null hides the bar.
		if (text != null) {
			mHtvTitle.setText(text);
			mLayoutTop.setVisibility(View.VISIBLE);
		} else {
			mLayoutTop.setVisibility(View.GONE);
		}
	}

	/** 标题下分隔线的可见性 */
	public void setTitleLineVisibility(int visibility) {
		mViewTitleLine.setVisibility(visibility);
	}

	private void setMessage(CharSequence text) {
		// Null hides only the message view; the content area around it is not touched.
		if (text != null) {
			mHtvMessage.setText(text);
			mHtvMessage.setVisibility(View.VISIBLE);
		} else {
			mHtvMessage.setVisibility(View.GONE);
		}
	}

	private void setButton1(CharSequence text,
			DialogInterface.OnClickListener listener) {
		// A null text leaves the button and bar as they were and keeps any earlier listener, so
		// passing null does not hide a button shown before.
		if (text != null) {
			mBtnButton1.setText(text);
			mBtnButton1.setVisibility(View.VISIBLE);
			mLayoutBottom.setVisibility(View.VISIBLE);
			mOnClickListener1 = listener;
		}
	}

	private void setButton2(CharSequence text,
			DialogInterface.OnClickListener listener) {
		if (text != null) {
			mBtnButton2.setText(text);
			mBtnButton2.setVisibility(View.VISIBLE);
			mLayoutBottom.setVisibility(View.VISIBLE);
			mOnClickListener2 = listener;
		}
	}

	/** 第一个按钮的背景，可在show()之后调用 */
	public void setButton1Background(int resId) {
		mBtnButton1.setBackgroundResource(resId);
	}

	/**
	 * 用一个布局替换内容区。The layout is inflated into the dialog's own view tree, so
	 * findViewById on the dialog finds its views right after this call.
	 */
	public void setDialogContentView(int layoutResId) {
		// Everything already in the content area is removed first, so calling this twice keeps
		// only the second layout.
		mLayoutContent.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, mLayoutContent, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_base_button1:
			if (mOnClickListener1 != null) {
				// The dialog itself is passed as the DialogInterface, so the listener can dismiss
				// it.
				mOnClickListener1.onClick(this, DialogInterface.BUTTON_POSITIVE);
			}
			break;
		case R.id.dialog_base_button2:
			if (mOnClickListener2 != null) {
				mOnClickListener2.onClick(this, DialogInterface.BUTTON_NEGATIVE);
			}
			break;
		default:
			break;
		}
	}
}
