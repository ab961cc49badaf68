/*
 * A popup menu inflated from a layout, whose item rows forward their clicks to the listener passed
 * to the constructor. It is half the screen width plus 50 pixels wide, and a tap above the menu
 * rows dismisses it.
 */
package com.peltara.wx.common.component.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.peltara.wx.R;

public class SelectPicPopupWindow extends PopupWindow implements
		View.OnClickListener {
	private View mMenuView;
	private android.view.View.OnClickListener onClickListener;

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(
				R.layout.layout_contact_header_popwindow, null);
		this.onClickListener = itemsOnClick;
		// Each item of the menu hands its click on to the caller's listener (onClick)
		ViewGroup items = (ViewGroup) mMenuView.findViewById(R.id.pop_layout);
		// Only direct children of pop_layout get the listener; nested views do not.
		for (int i = 0; i < items.getChildCount(); i++) {
			items.getChildAt(i).setOnClickListener(this);
		}

		int w = context.getWindowManager().getDefaultDisplay().getWidth();

		this.setContentView(mMenuView);
		// On a 1080-pixel display this gives 1080/2 + 50 = 590 pixels.
		this.setWidth(w / 2 + 50);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.topbarPopwindows);
		// Color 0 is fully transparent, so only the inflated layout is drawn.
		ColorDrawable dw = new ColorDrawable(0);
		this.setBackgroundDrawable(dw);

		// Dismiss when the user taps above the popup content
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				// Only a release above the top edge of pop_layout dismisses. Returning true stops
				// every touch that reaches this listener from going further.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

	}

	@Override
	public void onClick(View arg0) {
		onClickListener.onClick(arg0);
	}

}
