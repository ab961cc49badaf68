package com.peltara.wx.common.base;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 弹出窗口基类。The constructor runs initViews, initEvents and init in that order, so a
 * subclass's own field initialisers must not overwrite what these set.
 */
public abstract class BasePopupWindow extends PopupWindow {

	/** 确定按钮的回调 */
	protected onSubmitClickListener mOnSubmitClickListener;
	/** 取消按钮的回调 */
	protected onCancleClickListener mOnCancleClickListener;

	public BasePopupWindow(View contentView, int width, int height) {
		super(contentView, width, height, true);
		// A background is needed for touches outside the window and the back key to close it.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		initViews();
		initEvents();
		init();
	}

	public abstract void initViews();

	public abstract void initEvents();

	public abstract void init();

	public View findViewById(int id) {
		return getContentView().findViewById(id);
	}

	public void setOnSubmitClickListener(onSubmitClickListener l) {
		mOnSubmitClickListener = l;
	}

	public void setOnCancleClickListener(onCancleClickListener l) {
		mOnCancleClickListener = l;
	}

	public interface onSubmitClickListener {
		void onClick();
	}

	public interface onCancleClickListener {
		void onClick();
	}
}
