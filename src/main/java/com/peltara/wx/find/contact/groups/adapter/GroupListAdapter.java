/*
 * Supplies rows for a list of groups: each row shows the group's account, its icon loaded from a
 * URL built from the group's web icon, and its show name. getView inflates a row layout only when
 * no recycled view is passed in, keeps the looked-up child views in a ViewHolder stored as the
 * view's tag, and rebinds the data on every call. The adapter keeps a reference to the caller's
 * list, so count and items follow that list.
 */
package com.peltara.wx.find.contact.groups.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peltara.wx.R;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.component.image.WebImageView;
import com.peltara.wx.common.component.view.HandyTextView;
import com.peltara.wx.entity.Group;

import java.util.ArrayList;
import java.util.List;

public class GroupListAdapter extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<Group> groupList = new ArrayList<Group>();

	/**
	 * The passed list replaces the empty default, so it must not be null, or getCount throws.
	 */
	public GroupListAdapter(Context context, List<Group> fansList) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		this.groupList = fansList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.item_contact_list_group,
					null);

			holder = new ViewHolder();

			holder.mHtvAccount = (HandyTextView) convertView
					.findViewById(R.id.group_item_htv_groupid);
			holder.mIvAvatar = (WebImageView) convertView
					.findViewById(R.id.group_item_icon);
			holder.mHtvName = (HandyTextView) convertView
					.findViewById(R.id.group_item_htv_name);

			holder.mLayoutType = (LinearLayout) convertView
					.findViewById(R.id.group_item_layout_type);
			holder.mIvType = (ImageView) convertView
					.findViewById(R.id.group_item_iv_type);

			holder.mHtvLevel = (HandyTextView) convertView
					.findViewById(R.id.group_item_htv_level);
			holder.mHtvDistance = (HandyTextView) convertView
					.findViewById(R.id.group_item_htv_distance);

			holder.mHtvTime = (HandyTextView) convertView
					.findViewById(R.id.group_item_htv_time);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		Group group = (Group) getItem(position);
		holder.mHtvAccount.setText(group.getAccount());
		holder.mIvAvatar.load(
				Constant.BuildIconUrl.geIconUrl(group.getWebIcon()),
				R.drawable.grouphead_normal);
		holder.mHtvName.setText(group.getShowName());
		// Level and time are set to empty on every bind, so a recycled row never keeps text from
		// an earlier use of the view.
		holder.mHtvLevel.setText("");
		holder.mHtvTime.setText("");

		return convertView;
	}

	class ViewHolder {
		HandyTextView mHtvAccount;
		WebImageView mIvAvatar;
		HandyTextView mHtvName;
		LinearLayout mLayoutType;
		ImageView mIvType;
		HandyTextView mHtvLevel;
		HandyTextView mHtvDistance;
		HandyTextView mHtvTime;
	}

	@Override
	public int getCount() {
		return groupList.size();
	}

	@Override
	public Object getItem(int position) {
		return groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
