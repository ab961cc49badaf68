/*
 * Shows the currently selected friends as icons only, one row per entry of the list given to the
 * constructor. Each row holds a single WebImageView, found once and kept in a static ViewHolder in
 * the view's tag; the icon URL is built from the friend's icon field, with a selector drawable as
 * the fallback.
 */
package com.peltara.wx.find.contact.groups.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.peltara.wx.R;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.component.image.WebImageView;
import com.peltara.wx.entity.Friends;

import java.util.List;

public class SelectedMemberAdapter extends BaseAdapter {

	private List<Friends> selectedFriends;
	private Context ct;

	public SelectedMemberAdapter(Context ct, List<Friends> selectedFriends) {
		super();
		this.ct = ct;
		this.selectedFriends = selectedFriends;
	}

	@Override
	public int getCount() {

		return selectedFriends.size();
	}

	@Override
	public Object getItem(int position) {

		return selectedFriends.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Friends friend = selectedFriends.get(position);

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(ct).inflate(R.layout.item_find_contact_create_group_member, null);
			viewHolder = new ViewHolder();

			viewHolder.imageview_friend_icon = (WebImageView) convertView.findViewById(R.id.imageview_friend_icon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The icon is reloaded on every bind, since a recycled row may still show another friend's
		// icon.
		viewHolder.imageview_friend_icon.load(Constant.BuildIconUrl.geIconUrl(friend.getIcon()), R.drawable.bglistitem_selector_session_select);
		return convertView;
	}

	static class ViewHolder {
		WebImageView imageview_friend_icon;
	}
}
