/*
 * originalRect records where contentView sits after each layout. On DOWN the view notes which
 * edges are reached. On MOVE at an allowed edge, contentView is laid out shifted from
 * originalRect. On UP or CANCEL it is put back and animated from the shifted place. Every event
 * still goes on to ScrollView afterwards.
 */
package com.peltara.wx.common.component.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * ScrollView with an elastic edge: dragging past the top or the bottom moves the content by half
 * the drag, and on release it springs back to its place.
 */
public class ReboundScrollView extends ScrollView {

	/**
	 * 移动距离与手指滑动距离的比例
	 */
	private static final float MOVE_FACTOR = 0.5f;
	/**
	 * 回弹动画时长(ms)
	 */
	private static final int ANIM_TIME = 300;

	private View contentView;
	private float startY;
	/**
	 * 内容视图正常的位置
	 */
	private Rect originalRect = new Rect();
	/**
	 * Set on DOWN, or on the first MOVE that finds an edge; cleared after the spring-back.
	 */
	private boolean canPullDown;
	private boolean canPullUp;
	/**
	 * Only a drag that actually moved the content triggers the spring-back.
	 */
	private boolean isMoved;

	public ReboundScrollView(Context context) {
		super(context);
	}

	public ReboundScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReboundScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 0) {
			contentView = getChildAt(0);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Covers content added in code rather than inflated.
		if (contentView == null && getChildCount() > 0) {
			contentView = getChildAt(0);
		}
		if (contentView != null) {
			originalRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(),
					contentView.getBottom());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (contentView == null) {
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			canPullDown = isCanPullDown();
			canPullUp = isCanPullUp();
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isMoved) {
				// 回弹到原位
				TranslateAnimation anim = new TranslateAnimation(0, 0, contentView.getTop()
						- originalRect.top, 0);
				// The animation starts at the old offset, so the content appears to stay put and
				// then slides back.
				anim.setDuration(ANIM_TIME);
				contentView.layout(originalRect.left, originalRect.top, originalRect.right,
						originalRect.bottom);
				contentView.startAnimation(anim);
				canPullDown = false;
				canPullUp = false;
				isMoved = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// The drag started mid-content: start counting once an edge is reached.
			if (!canPullDown && !canPullUp) {
				// Resetting startY makes the offset count from the point where the edge was
				// reached.
				startY = ev.getY();
				canPullDown = isCanPullDown();
				canPullUp = isCanPullUp();
				break;
			}
			// For example, dragging 80 pixels down at the top moves the content 40.
			int deltaY = (int) (ev.getY() - startY);
			boolean shouldMove = (canPullDown && deltaY > 0) || (canPullUp && deltaY < 0)
					|| (canPullUp && canPullDown);
			if (shouldMove) {
				int offset = (int) (deltaY * MOVE_FACTOR);
				contentView.layout(originalRect.left, originalRect.top + offset, originalRect.right,
						originalRect.bottom + offset);
				isMoved = true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 内容在顶部时可以下拉
	 */
	private boolean isCanPullDown() {
		// Also true when the content is shorter than the visible area.
		return getScrollY() == 0 || contentView.getHeight() < getHeight() + getScrollY();
	}

	/**
	 * 内容在底部时可以上拉
	 */
	private boolean isCanPullUp() {
		return contentView.getHeight() <= getHeight() + getScrollY();
	}
}
