package com.peltara.wx.common.app;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltara.wx.R;

/**
 * 底部弹出的操作菜单。Buttons are added with the caller's own layout and view id; a tap on one
 * goes to the cell click listener, which tells them apart by v.getId() and dismisses the sheet
 * itself. The cancel button at the bottom only closes the sheet.
 */
public class ActionSheet extends Dialog implements View.OnClickListener {

	private Context mContext;
	private TextView mTitle;
	private View mTitleLine;
	private LinearLayout mButtons;
	private View.OnClickListener mOnCellClickListener;

	private ActionSheet(Context context) {
		super(context, R.style.custom_dialog);
		mContext = context;
		setContentView(R.layout.action_sheet);
		mTitle = (TextView) findViewById(R.id.action_sheet_title);
		mTitleLine = findViewById(R.id.action_sheet_title_line);
		mButtons = (LinearLayout) findViewById(R.id.action_sheet_buttons);
		findViewById(R.id.action_sheet_cancel).setOnClickListener(this);
		// 贴在屏幕底部，占满宽度
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(true);
	}

	public static ActionSheet create(Context context) {
		return new ActionSheet(context);
	}

	public void setOnCellClickListener(View.OnClickListener listener) {
		mOnCellClickListener = listener;
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle.setText(title);
		mTitle.setVisibility(View.VISIBLE);
		mTitleLine.setVisibility(View.VISIBLE);
	}

	/**
	 * Inflates layoutResId as a new button below the ones already added, with the given text and
	 * view id.
	 */
	public void addButton(String text, int layoutResId, int viewId) {
		if (mButtons.getChildCount() > 0) {
			View line = new View(mContext);
			line.setBackgroundColor(0xFFE0E0E0);
			mButtons.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		TextView button = (TextView) LayoutInflater.from(mContext).inflate(layoutResId, mButtons, false);
		button.setText(text);
		button.setId(viewId);
		button.setOnClickListener(this);
		mButtons.addView(button);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.action_sheet_cancel) {
			dismiss();
		} else if (mOnCellClickListener != null) {
			mOnCellClickListener.onClick(v);
		}
	}
}
