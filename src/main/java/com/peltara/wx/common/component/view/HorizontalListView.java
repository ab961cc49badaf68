/*
 * Layout passes do the work here: onMeasure and onLayout rebuild the children when mDataChanged is
 * set. onLayout then works out the scroll range, applies any pending selection, clamps mScrollX
 * and places the children side by side, shifted left by mScrollX. Touch handlers and setSelection
 * only change mScrollX, the Scroller or mPendingSelection, and then request a layout. While a
 * fling runs, onLayout posts mScrollRunnable to request the next layout, so the fling advances one
 * layout at a time until it finishes or reaches an edge.
 */
package com.peltara.wx.common.component.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list laid out left to right that scrolls horizontally (by drag and fling). It builds one
 * child per adapter item (meant for short lists such as the chosen group members), reusing the
 * previous child at the same position as convertView when the data changes. setSelection
 * scrolls the item into view; a tap on an item goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	protected ListAdapter mAdapter;
	/**
	 * 当前水平滚动偏移
	 */
	private int mScrollX;
	/**
	 * Largest allowed scroll offset: total child width minus the visible width, never below 0. It
	 * is recomputed on every layout and used as the fling bound.
	 */
	private int mMaxX;
	/**
	 * Item to scroll into view at the next layout; -1 means none, and onLayout clears it after
	 * each use.
	 */
	private int mPendingSelection = -1;
	/**
	 * Set by the adapter observer and by reset, and cleared by fillChildren; nothing is rebuilt
	 * while it is false.
	 */
	private boolean mDataChanged;
	private Scroller mScroller;
	private GestureDetector mGesture;
	private final Rect mTouchRect = new Rect();

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// The children are kept, so fillChildren can hand them back to the adapter as
			// convertView.
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			// Unlike onChanged, this drops the children and the scroll position.
			reset();
			invalidate();
		}
	};

	private Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		initView();
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		mScroller = new Scroller(getContext());
		mGesture = new GestureDetector(getContext(), mOnGesture);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			// The old adapter is unhooked first, so its later changes no longer rebuild this view.
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		reset();
	}

	private void reset() {
		mScrollX = 0;
		mMaxX = 0;
		mPendingSelection = -1;
		mScroller.forceFinished(true);
		// Children are removed here, so none is reused as convertView after an adapter swap or
		// invalidation.
		removeAllViewsInLayout();
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Scrolls so that the item at position is fully visible (at the next layout).
	 */
	@Override
	public void setSelection(int position) {
		// Applied in onLayout; a position outside the children is dropped without scrolling.
		mPendingSelection = position;
		requestLayout();
	}

	/**
	 * Rebuilds the children from the adapter after a data change.
	 */
	private void fillChildren() {
		if (!mDataChanged) {
			return;
		}
		mDataChanged = false;
		// Old children are saved before removal so that item i gets old child i as its
		// convertView. With 3 old children and 5 items, items 3 and 4 get null.
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = mAdapter.getView(i, i < old.length ? old[i] : null, this);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			// Passing true avoids requesting yet another layout, since this runs during measure or
			// layout.
			addViewInLayout(child, -1, params, true);
		}
	}

	/**
	 * Returns the tallest child's height. Each item takes its natural width unless it fixes one.
	 * Its height is its fixed height or at most the inner height; for example, AT_MOST 200 with
	 * padding 10 and 10 gives the children AT_MOST 180.
	 */
	private int measureItems(int heightSpec) {
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			int childWidthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width,
					MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int childHeightSpec;
			if (params.height > 0) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
			} else if (MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			} else {
				childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(heightSpec)
						- getPaddingTop() - getPaddingBottom()), MeasureSpec.AT_MOST);
			}
			child.measure(childWidthSpec, childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		return maxHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		fillChildren();
		int maxHeight = measureItems(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// For example, a tallest item of 80 with padding 8 and 8 under AT_MOST 200 gives 96.
		int height = resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = getSuggestedMinimumWidth();
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The data can change after the last measure pass, so rebuilt children are measured
		// against the actual height.
		if (mDataChanged) {
			fillChildren();
			measureItems(MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
		}
		if (mScroller.computeScrollOffset()) {
			mScrollX = mScroller.getCurrX();
		}
		int visibleWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int totalWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			totalWidth += getChildAt(i).getMeasuredWidth();
		}
		// For example, three items 120 wide in a visible width of 300 give 60.
		mMaxX = Math.max(0, totalWidth - visibleWidth);

		// Scrolls the least amount needed to show the item. With items 100 wide, a visible width
		// of 250 and mScrollX 0, selecting item 3 gives itemLeft 300 and itemRight 400, so
		// mScrollX becomes 150.
		if (mPendingSelection >= 0 && mPendingSelection < getChildCount()) {
			int itemLeft = 0;
			for (int i = 0; i < mPendingSelection; i++) {
				itemLeft += getChildAt(i).getMeasuredWidth();
			}
			int itemRight = itemLeft + getChildAt(mPendingSelection).getMeasuredWidth();
			if (itemRight - mScrollX > visibleWidth) {
				mScrollX = itemRight - visibleWidth;
			}
			if (itemLeft < mScrollX) {
				mScrollX = itemLeft;
			}
			mScroller.forceFinished(true);
		}
		mPendingSelection = -1;

		// Reaching an edge stops the Scroller, so no further layout is posted. With mMaxX 0 the
		// offset stays 0.
		if (mScrollX <= 0) {
			mScrollX = 0;
			mScroller.forceFinished(true);
		}
		if (mScrollX >= mMaxX) {
			mScrollX = mMaxX;
			mScroller.forceFinished(true);
		}

		int childLeft = getPaddingLeft() - mScrollX;
		int childTop = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			child.layout(childLeft, childTop, childLeft + width, childTop + child.getMeasuredHeight());
			childLeft += width;
		}

		if (!mScroller.isFinished()) {
			post(mScrollRunnable);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The children still get the touch (their own pressed states); the gesture detector sees
		// every event to scroll and to find taps.
		boolean handled = super.dispatchTouchEvent(ev);
		// onDown returns true, so DOWN is reported as handled and the rest of the gesture still
		// arrives, even over empty space.
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}

	/**
	 * Hit rects already include the scroll shift, so the point maps to what is on screen. The
	 * child index is the adapter position, since there is one child per item.
	 */
	private int pointToPosition(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).getHitRect(mTouchRect);
			if (mTouchRect.contains((int) x, (int) y)) {
				return i;
			}
		}
		return INVALID_POSITION;
	}

	private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// distanceX is the previous x minus the current x, so dragging left grows the offset;
			// onLayout clamps it.
			mScrollX += (int) distanceX;
			requestLayout();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The velocity is negated because a leftward swipe has a negative velocityX and must
			// grow the offset.
			mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Runs only once a double tap is ruled out.
			int position = pointToPosition(e.getX(), e.getY());
			if (position != INVALID_POSITION && mAdapter != null) {
				performItemClick(getChildAt(position), position, mAdapter.getItemId(position));
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			int position = pointToPosition(e.getX(), e.getY());
			if (position != INVALID_POSITION && mAdapter != null
					&& getOnItemLongClickListener() != null) {
				getOnItemLongClickListener().onItemLongClick(HorizontalListView.this,
						getChildAt(position), position, mAdapter.getItemId(position));
			}
		}
	};
}
