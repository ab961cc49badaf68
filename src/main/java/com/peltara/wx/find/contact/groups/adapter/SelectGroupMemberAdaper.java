/*
 * Lists the candidate friends for a group, each with an icon, a show name and a checkbox. The
 * checkbox state is never stored in the row: on each bind it is read from the selected list passed
 * to the constructor, so the caller changes that list and refreshes the adapter to change what is
 * checked. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.peltara.wx.find.contact.groups.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.peltara.wx.R;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.component.image.WebImageView;
import com.peltara.wx.common.component.view.HandyTextView;
import com.peltara.wx.entity.Friends;

import java.util.List;

public class SelectGroupMemberAdaper extends BaseAdapter {

	private static String TAG = SelectGroupMemberAdaper.class.getSimpleName();
	private List<Friends> friendsList;

	private List<Friends> selectedFriendsList;

	protected LayoutInflater mInflater;

	public SelectGroupMemberAdaper(Context context, List<Friends> friends,
			List<Friends> selectedFriends) {
		friendsList = friends;
		selectedFriendsList = selectedFriends;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return friendsList.size();

	}

	@Override
	public Object getItem(int arg0) {

		return friendsList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {

		// Ids are positions, not friend identities.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {

			convertView = mInflater.inflate(
					R.layout.listitem_find_contact_select_group_member, null);

			holder = new ViewHolder();

			holder.imageview_friend_icon = (WebImageView) convertView
					.findViewById(R.id.imageview_friend_icon);
			holder.checkbox_selected = (CheckBox) convertView
					.findViewById(R.id.checkbox_selected);
			holder.text_friend_name = (HandyTextView) convertView
					.findViewById(R.id.text_friend_name);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		Friends friend = (Friends) getItem(position);
		holder.imageview_friend_icon.load(
						Constant.BuildIconUrl.geIconUrl(friend.getIcon()),
						R.drawable.bglistitem_selector_session_select);
		holder.text_friend_name.setText(friend.getShowName());

		// Membership uses the list's contains, so it depends on how Friends defines equals; the
		// box is set in both cases so a recycled row never keeps the previous friend's check.
		if (selectedFriendsList.contains(friend)) {
			holder.checkbox_selected.setChecked(true);
		} else {
			holder.checkbox_selected.setChecked(false);
		}

		return convertView;

	}

	class ViewHolder {
		WebImageView imageview_friend_icon;
		CheckBox checkbox_selected;
		HandyTextView text_friend_name;
	}

}
