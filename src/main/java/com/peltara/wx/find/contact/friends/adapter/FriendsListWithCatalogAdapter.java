/*
 * Drives an expandable list of friend groups with their friends as children, reading the parallel
 * groups and childs lists live rather than copying them. Group rows show an expand arrow plus a
 * name and an online/total count, and child rows are built with FriendsListAdapter's ViewHolder
 * and bindFriend. The same fillGroup code paints both group rows and the pinned header.
 * getTreeHeaderState tells GroupTreeListView whether that header is hidden, shown, or being pushed
 * off by the next group.
 */
package com.peltara.wx.find.contact.friends.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltara.wx.R;
import com.peltara.wx.common.component.emotico.EmoticonsTextView;
import com.peltara.wx.common.component.view.GroupTreeListView;
import com.peltara.wx.common.component.view.HandyTextView;
import com.peltara.wx.common.component.view.HeadPictureView;
import com.peltara.wx.entity.Friends;
import com.peltara.wx.entity.FriendsCatalog;

import java.util.List;

/**
 * 按分组显示好友。groups and childs are parallel and kept by reference: childs.get(i) holds the
 * friends of groups.get(i). The group at the top of the list stays pinned as the list's header view
 * (GroupTreeListView).
 * <p>
 * Every group and child view carries its indices as tags: R.id.contact_friend_group_index is the
 * group position, R.id.contact_friend_child_index the child position, or -1 on a group row.
 */
public class FriendsListWithCatalogAdapter extends BaseExpandableListAdapter implements
		GroupTreeListView.GroupTreeHeaderAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected GroupTreeListView listView;
	protected List<FriendsCatalog> groups;
	protected List<List<Friends>> childs;

	public FriendsListWithCatalogAdapter(Context context, GroupTreeListView listView,
			Object unused, List<FriendsCatalog> groups,
			List<List<Friends>> childs) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		this.listView = listView;
		this.groups = groups;
		this.childs = childs;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Assumes childs has an entry for every group index; a shorter childs list throws
		// IndexOutOfBoundsException here.
		return childs.get(groupPosition).size();
	}

	@Override
	public FriendsCatalog getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Friends getChild(int groupPosition, int childPosition) {
		return childs.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they cannot stay stable across a refill.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// 好友行可点击，点击由分组列表页面处理
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		GroupViewHolder holder;
		// ExpandableListView recycles group and child rows separately, so a convertView here is a
		// group row and the cast to GroupViewHolder holds.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_friend_catalog_group, null);
			holder = new GroupViewHolder();
			holder.arrow = (ImageView) convertView.findViewById(R.id.contact_catalog_arrow);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		// The arrow image is reset on every call, because a recycled row may come from a group in
		// the other expanded state.
		holder.arrow.setImageResource(isExpanded ? android.R.drawable.arrow_up_float
				: android.R.drawable.arrow_down_float);
		fillGroup(convertView, groupPosition);

		// Keyed tags take R.id resource ids as keys and live beside the plain holder tag, so both
		// survive; -1 marks this as a group row.
		convertView.setTag(R.id.contact_friend_group_index, Integer.valueOf(groupPosition));
		convertView.setTag(R.id.contact_friend_child_index, Integer.valueOf(-1));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		FriendsListAdapter.ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_friend, null);
			holder = new FriendsListAdapter.ViewHolder();
			holder.head = (HeadPictureView) convertView.findViewById(R.id.friend_item_head);
			holder.name = (HandyTextView) convertView.findViewById(R.id.friend_item_htv_name);
			holder.motto = (EmoticonsTextView) convertView
					.findViewById(R.id.friend_item_etv_motto);
			convertView.setTag(holder);
		} else {
			holder = (FriendsListAdapter.ViewHolder) convertView.getTag();
		}
		FriendsListAdapter.bindFriend(holder, getChild(groupPosition, childPosition));

		convertView.setTag(R.id.contact_friend_group_index, Integer.valueOf(groupPosition));
		convertView.setTag(R.id.contact_friend_child_index, Integer.valueOf(childPosition));
		return convertView;
	}

	/**
	 * 分组名和 "在线人数/总人数"，分组行和置顶头部共用（两者都有 contact_catalog_name 和
	 * contact_catalog_count）
	 */
	private void fillGroup(View view, int groupPosition) {
		// Only the exact text "1" counts as online, so null or any other value counts as offline;
		// e.g. five friends with two marked "1" show "2/5".
		List<Friends> friends = childs.get(groupPosition);
		int online = 0;
		for (Friends friend : friends) {
			if ("1".equals(friend.online)) {
				online++;
			}
		}
		((TextView) view.findViewById(R.id.contact_catalog_name)).setText(getGroup(groupPosition)
				.getName());
		((TextView) view.findViewById(R.id.contact_catalog_count)).setText(online + "/"
				+ friends.size());
	}

	@Override
	public int getTreeHeaderState(int groupPosition, int childPosition) {
		// 收起的分组行不需要置顶头部；分组的最后一个好友行处，头部被下一个分组推上去
		if (childPosition == -1 && !listView.isGroupExpanded(groupPosition)) {
			return PINNED_HEADER_GONE;
		}
		// Example with a group of three friends: an expanded group row (-1) or child 0 or 1 gives
		// VISIBLE, while child 2 gives PUSHED_UP. For an expanded group with no friends, -1 equals
		// 0 - 1, so its own row already returns PUSHED_UP.
		if (childPosition == getChildrenCount(groupPosition) - 1) {
			return PINNED_HEADER_PUSHED_UP;
		}
		return PINNED_HEADER_VISIBLE;
	}

	@Override
	public void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha) {
		fillGroup(header, groupPosition);
		// Maps the 0 to 255 alpha onto View's 0 to 1 range, e.g. 255 gives fully opaque and 128
		// about 0.5.
		header.setAlpha(alpha / 255f);
	}

	static class GroupViewHolder {
		ImageView arrow;
	}
}
