/*
 * Shows the members of one group, each with a head picture loaded from a URL built from the
 * member's account, a display name and a creator mark. The name depends on who the member is: the
 * signed-in user (MobileApplication.self) gets the remark or their own show name, and others go
 * through the friend database. The creator account is given once to the constructor and compared
 * with each member's account on every bind.
 */
package com.peltara.wx.find.contact.groups.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltara.wx.R;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.component.view.HeadPictureView;
import com.peltara.wx.common.util.StringUtils;
import com.peltara.wx.entity.Friends;
import com.peltara.wx.entity.GroupMember;
import com.peltara.wx.message.manager.FriendDBManager;

import java.util.List;

/**
 * 
 * 已知群信息根据群账号获取群成员
 */
public class GroupMemberListAdapter extends BaseAdapter {
	String creator;
	protected List<GroupMember> list;
	protected Context context;

	public GroupMemberListAdapter(Context c, List<GroupMember> list,
			String creator) {
		context = c;
		this.list = list;
		this.creator = creator;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public GroupMember getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int index, View friendItemView, ViewGroup parent) {
		ViewHolder viewHolder;
		// The item is read before the view is reused or inflated; member.account is called with
		// equals and used in the icon URL, so it must not be null.
		GroupMember member = getItem(index);
		if (friendItemView == null) {
			friendItemView = LayoutInflater.from(context).inflate(
					R.layout.item_find_contact_group_member, null);

			viewHolder = new ViewHolder();
			viewHolder.username = (TextView) friendItemView
					.findViewById(R.id.username);
			viewHolder.headImage = (HeadPictureView) friendItemView
					.findViewById(R.id.child_item_head);
			viewHolder.createor = (TextView) friendItemView
					.findViewById(R.id.createor);
			friendItemView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) friendItemView.getTag();
		}
		viewHolder.headImage.load(Constant.BuildIconUrl.getUserIconUrlByAccount(member.account), R.drawable.icon_head_default);

		// Example: when the signed-in account matches this member and the remark is empty, the row
		// shows the user's own show name instead of a blank remark.
		if (MobileApplication.self.account.equals(member.account)) {
			viewHolder.username.setText(StringUtils
					.isEmpty(member.remark) ? MobileApplication.self
					.getShowName() : member.remark);
		} else {
			// Other members without a remark fall back to the show name from the local friend
			// database, looked up by account, or to the account of a member who is no friend.
			if (StringUtils.isEmpty(member.remark)) {
				Friends friend = FriendDBManager.getManager().queryFriend(
						member.account);
				viewHolder.username.setText(friend == null ? member.account : friend.getShowName());
			} else {
				viewHolder.username.setText(member.remark);
			}
		}

		// The color is reset on every bind, so a recycled row always shows black text.
		viewHolder.username.setTextColor(Color.BLACK);

		// Visibility is set in both branches because a recycled row may have shown the creator
		// mark for a previous member.
		if (member.account.equals(creator)) {
			viewHolder.createor.setVisibility(View.VISIBLE);
		} else {
			viewHolder.createor.setVisibility(View.GONE);
		}

		return friendItemView;
	}

	class ViewHolder {
		TextView username;
		HeadPictureView headImage;
		TextView createor;
	}
}
