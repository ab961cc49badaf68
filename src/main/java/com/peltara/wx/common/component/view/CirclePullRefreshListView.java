/*
 * A ListView with a pull-to-refresh header and a load-more footer. onTouchEvent records startY
 * while the first item is visible, divides the drag by RATIO and moves the header's top padding
 * from -headerHeight toward 0. The state moves DONE → PULL_To_REFRESH → RELEASE_To_REFRESH;
 * releasing in RELEASE starts REFRESHING and calls onRefresh, and refreshComplete returns the
 * state to DONE. When scrolling stops near the end, onScrollStateChanged shows the footer and may
 * call onShowNextPage once until showMoreComplete. Both listeners must be set before the user
 * scrolls, because onShowNextPage and onScrolling are called without null checks.
 */
package com.peltara.wx.common.component.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.peltara.wx.R;
import com.peltara.wx.common.util.AppTools;
import com.peltara.wx.find.friendcircle.MyCircleHomeActivity;

public class CirclePullRefreshListView extends ListView implements
		AbsListView.OnScrollListener, View.OnClickListener {
	/**
	 * 向下滑动的比例
	 */
	private static final int RATIO = 3;
	/**
	 * 下拉刷新
	 */
	private static final int PULL_To_REFRESH = 1;
	/**
	 * 释放刷新
	 */
	private static final int RELEASE_To_REFRESH = 0;
	/**
	 * 刷新中
	 */
	private static final int REFRESHING = 2;
	/**
	 * 刷新完成
	 */
	private static final int DONE = 3;
	/**
	 * 刷新中2
	 */
	private static final int LOADING = 4;

	private static final int LOADING_MORE = 5;

	private static final int LOADING_MORE_DONE = 6;

	/**
	 * 顶部head视图
	 */
	private View header;

	private View footer;
	/**
	 * 可见的第一个条目
	 */
	private int firstItemIndex;
	/**
	 * 顶部刷新视图高度
	 */
	private int headerHeight;

	private int footerHeight;

	private int footerState;
	/**
	 * 手指按下时候的Y值
	 */
	private int startY;
	/**
	 * 是否在记录中
	 */
	private boolean isRecored;
	/**
	 * 状态
	 */
	private int state = DONE;
	/**
	 * 刷新回调接口
	 */
	private OnRefreshListener refreshListener;

	private OnScrollingListener scrollingListener;

	private Context context;

	public CirclePullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
		this.context = context;

		init(context);
	}

	/**
	 * 初始化头部和底部视图
	 * 
	 * @param context
	 */
	public void init(Context context) {

		header = LayoutInflater.from(context).inflate(
				R.layout.layout_circle_listheader, null);
		footer = LayoutInflater.from(context).inflate(R.layout.list_footer,
				null);

		AppTools.measureView(header);
		// The header height comes from a dimension resource rather than the measured view, and the
		// drag thresholds compare against it.
		headerHeight = context.getResources().getDimensionPixelOffset(
				R.dimen.circle_home_header_heigh);
		footerHeight = footer.getMeasuredHeight();

		addHeaderView(header, null, false);
		addFooterView(footer, null, false);

		footer.setVisibility(View.GONE);
		// A top padding of minus the header height hides the header until the user pulls.
		header.setPadding(0, -headerHeight, 0, 0);
		footer.setPadding(0, 0, 0, 0 - footerHeight);
		header.findViewById(R.id.sns_message_remind)
				.setOnClickListener(this);
		header.findViewById(R.id.icon_head).setOnClickListener(this);
	}

	public View getHeaderView() {
		return header;
	}

	public View getFooterView() {
		return footer;
	}

	public void onScroll(AbsListView view, int firstVisiableItem,
			int visibleItemCount, int count) {
		firstItemIndex = firstVisiableItem;
	}

	public void doRefresh() {
		state = REFRESHING;
		changeHeaderViewByState();
		onRefresh();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A drag is tracked only when it starts with the first item visible, so pulling from
			// mid-list does nothing.
			if (firstItemIndex == 0 && !isRecored) {
				isRecored = true;
				startY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (state != REFRESHING && state != LOADING) {
				if (state == PULL_To_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				}
				if (state == RELEASE_To_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState();
					onRefresh();
				}
			}
			isRecored = false;
			break;

		case MotionEvent.ACTION_MOVE:

			int tempY = (int) event.getY();

			if (firstItemIndex == 0 && !isRecored) {
				isRecored = true;
				startY = tempY;
			}
			if (state != REFRESHING && isRecored && state != LOADING) {
				if (state == RELEASE_To_REFRESH) {
					// With headerHeight 100: a drag of 240 gives 80, which is below 100, so the
					// state goes back to PULL; a drag of 0 or less returns to DONE.
					if (((tempY - startY) / RATIO < headerHeight)
							&& (tempY - startY) > 0) {
						state = PULL_To_REFRESH;
						changeHeaderViewByState();
					} else if (tempY - startY <= 0) {
						state = DONE;
						changeHeaderViewByState();
					}
				}
				if (state == PULL_To_REFRESH && getFirstVisiblePosition() == 0) {
					// A drag of 300 gives 100 ≥ 100, so the state becomes RELEASE and lifting the
					// finger will refresh.
					if ((tempY - startY) / RATIO >= headerHeight) {
						state = RELEASE_To_REFRESH;
						changeHeaderViewByState();
					} else if (tempY - startY <= 0) {
						state = DONE;
						changeHeaderViewByState();
					}
				}
				// DONE turns into PULL within the same move event, so the padding step below
				// applies at once.
				if (state == DONE) {
					if (tempY - startY > 0) {
						state = PULL_To_REFRESH;
						changeHeaderViewByState();
					}
				}
				if (state == PULL_To_REFRESH) {
					// A drag of 240 with headerHeight 100 gives top padding -100 + 80 = -20.
					header.setPadding(0, -1 * headerHeight
							+ (tempY - startY) / RATIO, 0, 0);
				}
				if (state == RELEASE_To_REFRESH) {
					// In RELEASE the padding follows only until it reaches 0; dragging further
					// leaves the header where it is.
					if ((tempY - startY) / RATIO - headerHeight <= 0) {
						header.setPadding(0, (tempY - startY) / RATIO
								- headerHeight, 0, 0);
					}
				}

			}

			break;
		}
		// The event always goes on to ListView, so normal scrolling still works during a pull.
		return super.onTouchEvent(event);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			int lastIndex = view.getLastVisiblePosition();
			int count = view.getCount();
			// getCount includes the header and footer, so the last or second-to-last visible
			// position counts as reaching the end.
			if (lastIndex == count - 1 || lastIndex == count - 2) {
				footer.setVisibility(View.VISIBLE);
				// A lastIndex of 10 or 11 passes and loads the next page, while 15 shows only the
				// hint. footerState then blocks repeat calls until showMoreComplete.
				if (((lastIndex - 1) % 10 == 0 || lastIndex % 10 == 0)
						&& count > 2) {
					footer.findViewById(R.id.footer_progressBar)
							.setVisibility(View.VISIBLE);
					footer.findViewById(R.id.footer_hint).setVisibility(
							View.GONE);
					if (footerState != LOADING_MORE) {
						refreshListener.onShowNextPage();
						footerState = LOADING_MORE;
					}
				} else {
					footer.findViewById(R.id.footer_progressBar).setVisibility(
							View.GONE);
					footer.findViewById(R.id.footer_hint).setVisibility(
							View.VISIBLE);
				}
			}

		}
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			scrollingListener.onScrolling();
		}
	}

	/**
	 * 根据状态改变刷新视图变化
	 */
	private void changeHeaderViewByState() {
		switch (state) {
		// PULL and RELEASE change nothing here, because onTouchEvent sets the padding for them
		// directly.
		case RELEASE_To_REFRESH:
			break;
		case PULL_To_REFRESH:
			break;
		case REFRESHING:
			header.setPadding(0, 0, 0, 0);
			break;

		case DONE:
			header.setPadding(0, -1 * headerHeight, 0, 0);
			break;
		}
	}

	/**
	 * 刷新数据接口
	 * 
	 * @param refreshListener
	 */
	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setOnScrollingListener(OnScrollingListener scrollingListener) {
		this.scrollingListener = scrollingListener;
	}

	/**
	 * 刷新完毕
	 */
	public void refreshComplete() {
		state = DONE;
		changeHeaderViewByState();
	}

	/**
	 * 刷新界面数据
	 */
	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	public void showMoreComplete() {
		footerState = LOADING_MORE_DONE;
		footer.findViewById(R.id.footer_progressBar).setVisibility(View.GONE);
	}

	/**
	 * 下拉刷新操作接口
	 * 
	 */
	public interface OnRefreshListener {
		public void onRefresh();

		public void onShowNextPage();
	}

	public interface OnScrollingListener {
		public void onScrolling();
	}

	@Override
	public void onClick(View v) {

		// sns_message_remind is also registered in init but falls through to default.
		switch (v.getId()) {
		case R.id.icon_head:
			Intent mintent = new Intent(context,MyCircleHomeActivity.class);
			mintent.putExtra("flag", "0");
			context.startActivity(mintent);
			break;

		default:
			break;
		}
	}
}
