/*
 * Binds a list of User visitors to listitem_visitor rows showing avatar, display name, a gender
 * badge, age and motto. Each row is recycled through a ViewHolder stored as the view's tag, so
 * findViewById runs only when a row is first inflated. The adapter reads the caller's list
 * directly, and the ListView picks up changes only after notifyDataSetChanged.
 */
package com.peltara.wx.me.visitor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peltara.wx.R;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.component.emotico.EmoticonsTextView;
import com.peltara.wx.common.component.image.WebImageView;
import com.peltara.wx.common.component.view.HandyTextView;
import com.peltara.wx.common.util.DateTimeUtil;
import com.peltara.wx.entity.User;

import java.util.List;

/**
 * 最近访客列表：头像、名称、性别年龄、签名
 */
public class VisitorHistoryListAdapter extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<User> visitorList;

	/**
	 * The list is kept by reference; VisitorHistoryListActivity refills it and then calls
	 * notifyDataSetChanged.
	 */
	public VisitorHistoryListAdapter(Context context, List<User> visitorList) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		this.visitorList = visitorList;
	}

	@Override
	public int getCount() {
		return visitorList.size();
	}

	@Override
	public User getItem(int position) {
		return visitorList.get(position);
	}

	/**
	 * The id is the index in the list; the activity's item click looks the visitor up by it.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// With a null root, the layout parameters on the item's XML root are not resolved
			// against the ListView.
			convertView = mInflater.inflate(R.layout.listitem_visitor, null);
			holder = new ViewHolder();
			holder.mIvAvatar = (WebImageView) convertView.findViewById(R.id.visitor_item_iv_avatar);
			holder.mHtvName = (HandyTextView) convertView.findViewById(R.id.visitor_item_htv_name);
			holder.mLayoutGender = (LinearLayout) convertView
					.findViewById(R.id.visitor_item_layout_gender);
			holder.mIvGender = (ImageView) convertView.findViewById(R.id.visitor_item_iv_gender);
			holder.mHtvAge = (HandyTextView) convertView.findViewById(R.id.visitor_item_htv_age);
			holder.mEtvMotto = (EmoticonsTextView) convertView
					.findViewById(R.id.visitor_item_etv_motto);
			// The tag holds the holder, so a recycled convertView skips the six lookups in the
			// else branch.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every view is rewritten on each bind, because a recycled row still shows the previous
		// visitor's values.
		User user = getItem(position);
		holder.mIvAvatar.load(Constant.BuildIconUrl.geIconUrl(user.icon),
				R.drawable.icon_head_default);
		holder.mHtvName.setText(user.getShowName());
		// 只有 "0" 为女，其他（包括null）为男
		if ("0".equals(user.sex)) {
			holder.mLayoutGender.setBackgroundResource(R.drawable.bg_gender_femal);
			holder.mIvGender.setImageResource(R.drawable.ic_user_female);
		} else {
			holder.mLayoutGender.setBackgroundResource(R.drawable.bg_gender_male);
			holder.mIvGender.setImageResource(R.drawable.ic_user_male);
		}
		// The age shown is computed from the birthday by DateTimeUtil.date2Age, not stored on the
		// user.
		holder.mHtvAge.setText(DateTimeUtil.date2Age(user.birthday));
		holder.mEtvMotto.setText(user.motto);
		return convertView;
	}

	/**
	 * Caches the six child views of one inflated row; one instance exists per inflated row, not
	 * per visitor.
	 */
	class ViewHolder {
		WebImageView mIvAvatar;
		HandyTextView mHtvName;
		LinearLayout mLayoutGender;
		ImageView mIvGender;
		HandyTextView mHtvAge;
		EmoticonsTextView mEtvMotto;
	}
}
