package com.peltara.wx.common.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.peltara.wx.R;

/**
 * ListView of one user's circle articles: the circle header (cover and the icon_head avatar the
 * screen loads) on top and a load-more footer at the bottom. When the list comes to rest with its
 * last row visible, the footer shows its progress bar and onShowNextPage is called once;
 * showMoreComplete(hasMore) ends that load. After showMoreComplete(false) the footer shows its
 * hint (no more data) and no further page is asked for until a later showMoreComplete(true).
 */
public class MyCircleLoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	private static final int LOADING_MORE = 5;

	private static final int LOADING_MORE_DONE = 6;

	/**
	 * 顶部head视图
	 */
	private View header;

	private View footer;

	private int footerState = LOADING_MORE_DONE;
	/**
	 * 是否还有更多数据
	 */
	private boolean hasMore = true;

	private OnRefreshListener refreshListener;

	public MyCircleLoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public MyCircleLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyCircleLoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * 初始化头部和底部视图
	 */
	private void init(Context context) {
		setOnScrollListener(this);
		header = LayoutInflater.from(context).inflate(R.layout.layout_circle_listheader, null);
		footer = LayoutInflater.from(context).inflate(R.layout.list_footer, null);
		// Header and footer are added as non-selectable items.
		addHeaderView(header, null, false);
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
		if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			return;
		}
		int count = getCount();
		// Only when there are rows besides the header and the footer, and the footer is reached.
		if (count <= getHeaderViewsCount() + getFooterViewsCount()
				|| getLastVisiblePosition() < count - 1) {
			return;
		}
		footer.setVisibility(View.VISIBLE);
		if (hasMore) {
			footer.findViewById(R.id.footer_progressBar).setVisibility(View.VISIBLE);
			footer.findViewById(R.id.footer_hint).setVisibility(View.GONE);
			// footerState blocks further requests until showMoreComplete is called.
			if (footerState != LOADING_MORE) {
				footerState = LOADING_MORE;
				if (refreshListener != null) {
					refreshListener.onShowNextPage();
				}
			}
		} else {
			footer.findViewById(R.id.footer_progressBar).setVisibility(View.GONE);
			footer.findViewById(R.id.footer_hint).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Ends a page load. hasMore false means the last page has come: the footer shows its hint
	 * and onShowNextPage is no longer called.
	 */
	public void showMoreComplete(boolean hasMore) {
		this.hasMore = hasMore;
		footerState = LOADING_MORE_DONE;
		footer.findViewById(R.id.footer_progressBar).setVisibility(View.GONE);
		footer.findViewById(R.id.footer_hint).setVisibility(hasMore ? View.GONE : View.VISIBLE);
	}

	public interface OnRefreshListener {
		public void onShowNextPage();
	}
}
