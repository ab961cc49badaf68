package com.peltara.wx.common.component.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView whose current group row stays pinned at the top while its children scroll
 * under it, and is pushed up by the next group row. The pinned view is the one given to
 * setHeaderView; the adapter fills it and decides its state through GroupTreeHeaderAdapter. A tap
 * on the pinned header collapses its group.
 */
public class GroupTreeListView extends ExpandableListView implements AbsListView.OnScrollListener {

	private static final int MAX_ALPHA = 255;

	private View mHeaderView;
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;
	private GroupTreeHeaderAdapter mAdapter;
	/**
	 * 置顶头部当前对应的分组
	 */
	private int mHeaderGroupPosition = -1;
	private boolean mHeaderTouched;

	public GroupTreeListView(Context context) {
		super(context);
		setOnScrollListener(this);
	}

	public GroupTreeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public GroupTreeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnScrollListener(this);
	}

	/**
	 * The view pinned at the top; usually a group row layout inflated against this list.
	 */
	public void setHeaderView(View view) {
		mHeaderView = view;
		if (mHeaderView.getLayoutParams() == null) {
			mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		setFadingEdgeLength(0);
		requestLayout();
	}

	/**
	 * The pinned header works only with an adapter implementing GroupTreeHeaderAdapter; other
	 * adapters get a plain ExpandableListView.
	 */
	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter instanceof GroupTreeHeaderAdapter ? (GroupTreeHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	/**
	 * Places and fills the header for the row at the given flat list position.
	 */
	private void configureHeaderView(int flatPosition) {
		if (mHeaderView == null || mAdapter == null || getExpandableListAdapter() == null
				|| getExpandableListAdapter().getGroupCount() == 0) {
			mHeaderViewVisible = false;
			return;
		}
		long packed = getExpandableListPosition(flatPosition);
		if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL) {
			mHeaderViewVisible = false;
			return;
		}
		int groupPosition = getPackedPositionGroup(packed);
		int childPosition = getPackedPositionChild(packed);
		mHeaderGroupPosition = groupPosition;
		int state = mAdapter.getTreeHeaderState(groupPosition, childPosition);
		switch (state) {
		case GroupTreeHeaderAdapter.PINNED_HEADER_GONE:
			mHeaderViewVisible = false;
			break;
		case GroupTreeHeaderAdapter.PINNED_HEADER_VISIBLE:
			mAdapter.configureTreeHeader(mHeaderView, groupPosition, childPosition, MAX_ALPHA);
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}
			mHeaderViewVisible = true;
			break;
		case GroupTreeHeaderAdapter.PINNED_HEADER_PUSHED_UP:
			// The next group row pushes the header up as it reaches it.
			View firstView = getChildAt(0);
			int y = 0;
			int alpha = MAX_ALPHA;
			if (firstView != null && firstView.getBottom() < mHeaderViewHeight) {
				y = firstView.getBottom() - mHeaderViewHeight;
				alpha = MAX_ALPHA * (mHeaderViewHeight + y) / mHeaderViewHeight;
			}
			mAdapter.configureTreeHeader(mHeaderView, groupPosition, childPosition, alpha);
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
			}
			mHeaderViewVisible = true;
			break;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A touch that starts on the pinned header belongs to the header, not to the row under it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && isOnHeader(ev)) {
			mHeaderTouched = true;
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mHeaderTouched) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_UP:
				mHeaderTouched = false;
				if (isOnHeader(ev) && mHeaderGroupPosition >= 0) {
					// 点击置顶的分组头部：收起该分组并回到分组所在行
					collapseGroup(mHeaderGroupPosition);
					setSelectedGroup(mHeaderGroupPosition);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				mHeaderTouched = false;
				break;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isOnHeader(MotionEvent ev) {
		return mHeaderViewVisible && ev.getX() <= mHeaderViewWidth
				&& ev.getY() >= mHeaderView.getTop() && ev.getY() <= mHeaderView.getBottom();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		configureHeaderView(firstVisibleItem);
		invalidate();
	}

	/**
	 * Implemented by the ExpandableListAdapter of a GroupTreeListView to drive the pinned header.
	 * <p>
	 * The usual getTreeHeaderState: PINNED_HEADER_GONE for a collapsed group row (childPosition
	 * -1 and !listView.isGroupExpanded(groupPosition)); PINNED_HEADER_PUSHED_UP for the last child
	 * of a group (childPosition == getChildrenCount(groupPosition) - 1); PINNED_HEADER_VISIBLE
	 * otherwise.
	 */
	public interface GroupTreeHeaderAdapter {
		/**
		 * 不显示置顶头部
		 */
		public static final int PINNED_HEADER_GONE = 0;
		/**
		 * 置顶头部显示在顶部
		 */
		public static final int PINNED_HEADER_VISIBLE = 1;
		/**
		 * 置顶头部正被下一个分组推上去
		 */
		public static final int PINNED_HEADER_PUSHED_UP = 2;

		/**
		 * State of the header while the row (groupPosition, childPosition) is the first visible
		 * one; childPosition is -1 when that row is the group row itself.
		 */
		public int getTreeHeaderState(int groupPosition, int childPosition);

		/**
		 * Fills the header view with the data of group groupPosition (as its group row would
		 * show it). alpha runs from 255 down to 0 while the header is being pushed up.
		 */
		public void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha);
	}
}
