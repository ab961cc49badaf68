/*
 * onFinishInflate builds one bordered, rounded TextView for each entry of the static list.
 * onMeasure and onLayout wrap these views into rows using the same rule. onClick changes that
 * shared list, rebuilds from it and then tells the listener, so the tapped label is already gone
 * from the panel when the listener runs.
 */
package com.peltara.wx.common.component.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltara.wx.me.myspase.MyLabelActivity;

/**
 * The pool of labels still free to choose, laid out in rows that wrap like words. It shows one
 * label per entry of the static MyLabelActivity.list. Tapping a label takes it out of that list,
 * rebuilds the panel and reports the label. onFinishInflate is public because MyLabelActivity
 * calls it to rebuild the panel after a label returns to the list.
 */
public class LabelPanelView extends ViewGroup implements View.OnClickListener {

	Context _context;
	private OnLabelSelectedListener labelSelectedListener;
	/**
	 * Gap between labels and between rows: 8dp rounded, for example 12 pixels at density 1.5.
	 */
	private int spacing;

	public LabelPanelView(Context context) {
		super(context);
		_context = context;
		init();
	}

	public LabelPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		init();
	}

	public LabelPanelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_context = context;
		init();
	}

	private void init() {
		spacing = (int) (8 * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setLabelSelectedListener(OnLabelSelectedListener labelSelectedListener) {
		this.labelSelectedListener = labelSelectedListener;
	}

	/**
	 * 根据 MyLabelActivity.list 重建标签
	 */
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// Clears the old labels, so repeated calls rebuild the panel instead of appending to it.
		removeAllViews();
		float density = getResources().getDisplayMetrics().density;
		// At density 2 this gives 24 and 10 pixels.
		int paddingH = (int) (12 * density + 0.5f);
		int paddingV = (int) (5 * density + 0.5f);
		for (String label : MyLabelActivity.list) {
			TextView labelView = new TextView(_context);
			labelView.setText(label);
			// The tag carries the label text for onClick.
			labelView.setTag(label);
			labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			labelView.setTextColor(Color.DKGRAY);
			labelView.setGravity(Gravity.CENTER);
			labelView.setPadding(paddingH, paddingV, paddingH, paddingV);
			GradientDrawable background = new GradientDrawable();
			background.setColor(Color.WHITE);
			background.setStroke((int) (density + 0.5f), Color.LTGRAY);
			background.setCornerRadius(14 * density);
			labelView.setBackgroundDrawable(background);
			labelView.setOnClickListener(this);
			addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public void onClick(View v) {
		String label = (String) v.getTag();
		// Removed before rebuilding, so the rebuilt panel no longer shows this label.
		MyLabelActivity.list.remove(label);
		onFinishInflate();
		if (labelSelectedListener != null) {
			labelSelectedListener.onLabelSelected(label);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A label starts a new line when it plus the spacing would pass the inner width, except
		// when it is first on its line. An unspecified width never wraps. For example, with width
		// 300 and spacing 12, labels 150 and 130 share a line (292 in all). A following label of
		// 40 would need 344, so it starts a new line.
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
		int maxLineWidth = widthSize - getPaddingLeft() - getPaddingRight();
		int lineWidth = 0;
		int lineHeight = 0;
		int totalHeight = 0;
		int widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int childWidth = child.getMeasuredWidth();
			// 换行
			if (!unbounded && lineWidth > 0 && lineWidth + spacing + childWidth > maxLineWidth) {
				// Adds the row's height plus the gap below it.
				totalHeight += lineHeight + spacing;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += (lineWidth > 0 ? spacing : 0) + childWidth;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
			widest = Math.max(widest, lineWidth);
		}
		// The last row is added after the loop; with no labels the height is only the padding.
		totalHeight += lineHeight;
		// A bounded width is taken in full, not shrunk to the widest row.
		int width = unbounded ? widest + getPaddingLeft() + getPaddingRight() : widthSize;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// x includes a trailing spacing after each label, so the test x + childWidth > maxRight
		// matches the one in onMeasure, and rows break at the same labels.
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + childWidth > maxRight) {
				x = getPaddingLeft();
				y += lineHeight + spacing;
				lineHeight = 0;
			}
			child.layout(x, y, x + childWidth, y + childHeight);
			x += childWidth + spacing;
			lineHeight = Math.max(lineHeight, childHeight);
		}
	}

	public interface OnLabelSelectedListener {
		public void onLabelSelected(String key);
	}
}
