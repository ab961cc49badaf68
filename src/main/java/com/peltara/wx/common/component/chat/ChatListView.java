package com.peltara.wx.common.component.chat;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltara.wx.entity.Message;

/**
 * Chat record list. Pulling down at the top reveals a header; releasing it once fully revealed
 * asks the OnPreviouListener for older messages, and previousComplete hides the header again.
 * Every touch-down on the list is reported to the OnTouchDownListenter (the chat screen closes
 * its input panels). The header logic follows CirclePullRefreshListView.
 */
public class ChatListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * 向下滑动的比例
	 */
	private static final int RATIO = 3;
	/**
	 * 下拉加载
	 */
	private static final int PULL_TO_LOAD = 1;
	/**
	 * 释放加载
	 */
	private static final int RELEASE_TO_LOAD = 0;
	/**
	 * 加载中
	 */
	private static final int LOADING = 2;
	/**
	 * 加载完成
	 */
	private static final int DONE = 3;

	private LinearLayout header;
	private ProgressBar headerProgress;
	private TextView headerHint;
	private int headerHeight;
	/**
	 * 可见的第一个条目
	 */
	private int firstItemIndex;
	/**
	 * 手指按下时候的Y值
	 */
	private int startY;
	private boolean isRecored;
	private int state = DONE;

	private OnPreviouListener onPreviouListener;
	private OnTouchDownListenter onTouchDownListenter;

	public ChatListView(Context context) {
		super(context);
		init(context);
	}

	public ChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ChatListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setOnScrollListener(this);
		int padding = (int) (10 * getResources().getDisplayMetrics().density + 0.5f);
		header = new LinearLayout(context);
		header.setOrientation(LinearLayout.HORIZONTAL);
		header.setGravity(Gravity.CENTER);
		headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		header.addView(headerProgress);
		headerHint = new TextView(context);
		headerHint.setText("下拉查看更多消息");
		headerHint.setTextColor(Color.GRAY);
		headerHint.setPadding(padding, padding, padding, padding);
		header.addView(headerHint);
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		addHeaderView(header, null, false);
		changeHeaderViewByState();
	}

	/**
	 * Takes the position of a message in the adapter; the pull header before it is not counted.
	 */
	@Override
	public void setSelection(int position) {
		super.setSelection(position + getHeaderViewsCount());
	}

	public void setOnPreviouListener(OnPreviouListener onPreviouListener) {
		this.onPreviouListener = onPreviouListener;
	}

	public void setOnTouchDownListenter(OnTouchDownListenter onTouchDownListenter) {
		this.onTouchDownListenter = onTouchDownListenter;
	}

	/**
	 * Ends a load of older messages and hides the header.
	 */
	public void previousComplete() {
		state = DONE;
		changeHeaderViewByState();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Seen before the rows take the touch, so a press on a message bubble counts too.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (onTouchDownListenter != null) {
				onTouchDownListenter.onTouchDown();
			}
			if (firstItemIndex == 0 && !isRecored) {
				isRecored = true;
				startY = (int) ev.getY();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (state != LOADING) {
				if (state == PULL_TO_LOAD) {
					state = DONE;
					changeHeaderViewByState();
				}
				if (state == RELEASE_TO_LOAD) {
					state = LOADING;
					changeHeaderViewByState();
					if (onPreviouListener != null) {
						onPreviouListener.onPreviou();
					}
				}
			}
			isRecored = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			// MOVE also records the start point, for gestures that began before the list reached
			// the top.
			if (firstItemIndex == 0 && !isRecored) {
				isRecored = true;
				startY = tempY;
			}
			if (state != LOADING && isRecored) {
				int distance = (tempY - startY) / RATIO;
				if (state == RELEASE_TO_LOAD) {
					if (distance < headerHeight && tempY - startY > 0) {
						state = PULL_TO_LOAD;
						changeHeaderViewByState();
					} else if (tempY - startY <= 0) {
						state = DONE;
						changeHeaderViewByState();
					}
				}
				if (state == PULL_TO_LOAD && getFirstVisiblePosition() == 0) {
					if (distance >= headerHeight) {
						state = RELEASE_TO_LOAD;
						changeHeaderViewByState();
					} else if (tempY - startY <= 0) {
						state = DONE;
						changeHeaderViewByState();
					}
				}
				if (state == DONE && tempY - startY > 0 && getFirstVisiblePosition() == 0) {
					state = PULL_TO_LOAD;
					changeHeaderViewByState();
				}
				// The header follows the finger at a third of its speed, up to its own height.
				if (state == PULL_TO_LOAD || state == RELEASE_TO_LOAD) {
					header.setPadding(0, Math.min(0, distance - headerHeight), 0, 0);
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (state) {
		case PULL_TO_LOAD:
			headerProgress.setVisibility(View.GONE);
			headerHint.setText("下拉查看更多消息");
			break;
		case RELEASE_TO_LOAD:
			headerProgress.setVisibility(View.GONE);
			headerHint.setText("松开查看更多消息");
			break;
		case LOADING:
			headerProgress.setVisibility(View.VISIBLE);
			headerHint.setText("正在加载...");
			header.setPadding(0, 0, 0, 0);
			break;
		case DONE:
			headerProgress.setVisibility(View.GONE);
			headerHint.setText("下拉查看更多消息");
			// Hidden by a negative top padding equal to its height.
			header.setPadding(0, -headerHeight, 0, 0);
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * 下拉加载更早的消息
	 */
	public interface OnPreviouListener {
		public void onPreviou();
	}

	/**
	 * 手指按下聊天列表
	 */
	public interface OnTouchDownListenter {
		public void onTouchDown();
	}

	/**
	 * 删除一条消息（长按菜单）
	 */
	public interface OnMessageDeleteListenter {
		public void onDelete(Message msg);
	}
}
