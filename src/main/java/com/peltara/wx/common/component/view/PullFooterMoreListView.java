package com.peltara.wx.common.component.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with a "load more" footer. When the list comes to rest with its last row visible, the
 * footer (a spinner and "正在加载...") appears and onShowNextPage is called once; the footer stays
 * until showMoreComplete, which hides it and allows the next call.
 */
public class PullFooterMoreListView extends ListView implements AbsListView.OnScrollListener {

	private LinearLayout footer;
	/**
	 * 是否正在加载下一页
	 */
	private boolean isLoadingMore;
	private OnRefreshListener refreshListener;

	public PullFooterMoreListView(Context context) {
		super(context);
		init(context);
	}

	public PullFooterMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullFooterMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setOnScrollListener(this);
		int padding = (int) (10 * getResources().getDisplayMetrics().density + 0.5f);
		footer = new LinearLayout(context);
		footer.setOrientation(LinearLayout.HORIZONTAL);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(padding, padding, padding, padding);
		ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footer.addView(progressBar);
		TextView hint = new TextView(context);
		hint.setText("正在加载...");
		hint.setTextColor(Color.GRAY);
		hint.setPadding(padding, 0, 0, 0);
		footer.addView(hint);
		addFooterView(footer, null, false);
		footer.setVisibility(View.GONE);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE || isLoadingMore) {
			return;
		}
		int count = getCount();
		if (count > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() >= count - 1) {
			isLoadingMore = true;
			footer.setVisibility(View.VISIBLE);
			if (refreshListener != null) {
				refreshListener.onShowNextPage();
			}
		}
	}

	/**
	 * Ends the page load: hides the footer and allows the next onShowNextPage.
	 */
	public void showMoreComplete() {
		isLoadingMore = false;
		footer.setVisibility(View.GONE);
	}

	public interface OnRefreshListener {
		public void onShowNextPage();
	}
}
