/*
 * Feeds a ListView with one row per Friends entry from a list it does not copy. getView inflates a
 * row only when no recycled view is offered, caches the three child views in a ViewHolder stored
 * as the view's tag, and then hands filling to bindFriend. The catalog adapter also calls
 * bindFriend for its child rows, so both lists draw a friend the same way.
 */
package com.peltara.wx.find.contact.friends.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.peltara.wx.R;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.component.emotico.EmoticonsTextView;
import com.peltara.wx.common.component.view.HandyTextView;
import com.peltara.wx.common.component.view.HeadPictureView;
import com.peltara.wx.entity.Friends;

import java.util.List;

/**
 * 联系人列表（好友、粉丝、关注、黑名单）。Rows are recycled, and each row's child views are cached
 * in a ViewHolder kept in the view tag.
 */
public class FriendsListAdapter extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<Friends> friendsList;

	/**
	 * The caller's list is kept by reference; callers clear and refill it, then call
	 * notifyDataSetChanged.
	 */
	public FriendsListAdapter(Context context, List<Friends> friendsList) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		this.friendsList = friendsList;
	}

	@Override
	public int getCount() {
		return friendsList.size();
	}

	@Override
	public Object getItem(int position) {
		return friendsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list is reordered or refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_friend, null);
			holder = new ViewHolder();
			holder.head = (HeadPictureView) convertView
					.findViewById(R.id.friend_item_head);
			holder.name = (HandyTextView) convertView
					.findViewById(R.id.friend_item_htv_name);
			holder.motto = (EmoticonsTextView) convertView
					.findViewById(R.id.friend_item_etv_motto);
			// The holder goes in the plain tag; the catalog adapter adds keyed tags to the same
			// kind of view, and these do not disturb it.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Friends friend = (Friends) getItem(position);
		bindFriend(holder, friend);
		return convertView;
	}

	/**
	 * 填写一行好友：头像（离线时半透明）、显示名（备注 > 昵称 > 账号）、签名
	 */
	static void bindFriend(ViewHolder holder, Friends friend) {
		// Every field is set on each call because a recycled row still shows the previous friend's
		// values; skipping one would leave stale data on screen.
		holder.head.setOnline(friend.online);
		holder.head.load(Constant.BuildIconUrl.geIconUrl(friend.icon), R.drawable.icon_head_default);
		holder.name.setText(friend.getShowName());
		holder.motto.setText(friend.motto);
	}

	static class ViewHolder {
		HeadPictureView head;
		HandyTextView name;
		EmoticonsTextView motto;
	}
}
