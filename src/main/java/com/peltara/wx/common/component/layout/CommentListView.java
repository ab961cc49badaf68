package com.peltara.wx.common.component.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.peltara.wx.entity.FriendCircleComment;
import com.peltara.wx.find.friendcircle.adapter.CustomCommentListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments under a circle article, as a vertical list of rows built by
 * CustomCommentListAdapter (not a ListView, so it can sit inside list rows). It keeps the list it
 * is given: appendComment adds to that same list. A tap on a row reports its comment.
 */
public class CommentListView extends LinearLayout {

	Context _context;
	private List<FriendCircleComment> commentList = new ArrayList<FriendCircleComment>();
	private CustomCommentListAdapter adapter;
	private OnCommentItemClickListener onItemClickListener;

	public CommentListView(Context context) {
		super(context);
		_context = context;
		setOrientation(LinearLayout.VERTICAL);
	}

	public CommentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		setOrientation(LinearLayout.VERTICAL);
	}

	public CommentListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_context = context;
		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Rebuilds the rows from the list, which is kept (not copied).
	 */
	public void setCommentList(List<FriendCircleComment> list) {
		commentList = list;
		adapter = new CustomCommentListAdapter(_context, commentList);
		removeAllViews();
		for (int i = 0; i < commentList.size(); i++) {
			addRow(i);
		}
	}

	/**
	 * Adds the comment to the end of the kept list and shows its row.
	 */
	public void appendComment(FriendCircleComment comment) {
		if (adapter == null) {
			setCommentList(commentList);
		}
		commentList.add(comment);
		addRow(commentList.size() - 1);
	}

	public void setOnItemClickListener(OnCommentItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	private void addRow(int index) {
		final FriendCircleComment comment = commentList.get(index);
		View row = adapter.getView(index, null, this);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.onCommentClick(CommentListView.this, comment);
				}
			}
		});
		addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	public interface OnCommentItemClickListener {
		public void onCommentClick(CommentListView commentListView, FriendCircleComment comment);
	}
}
