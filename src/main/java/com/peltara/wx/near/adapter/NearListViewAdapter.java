/*
 * Binds NearPeople entries to listitem_near_people rows showing avatar, name, gender badge, age,
 * distance from the current user, time since the person's location was recorded, and motto. Views
 * are cached in a ViewHolder set as the row's tag, and the caller's list is read directly. The
 * distance uses the geo arrays of both the person and MobileApplication.self. Each of those arrays
 * must therefore hold at least two values before a row is bound.
 */
package com.peltara.wx.near.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peltara.wx.R;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.component.emotico.EmoticonsTextView;
import com.peltara.wx.common.component.image.WebImageView;
import com.peltara.wx.common.component.view.HandyTextView;
import com.peltara.wx.common.util.AppTools;
import com.peltara.wx.common.util.DateTimeUtil;
import com.peltara.wx.common.util.StringUtils;
import com.peltara.wx.entity.NearPeople;

import java.util.List;

/**
 * 附近的人列表：头像、名称、性别年龄、距离、定位时间、签名
 */
public class NearListViewAdapter extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<NearPeople> nearPeoples;

	/**
	 * The list is kept by reference; NearListFragment clears and adds to it in place, then calls
	 * notifyDataSetChanged.
	 */
	public NearListViewAdapter(Context context, List<NearPeople> nearPeoples) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		this.nearPeoples = nearPeoples;
	}

	@Override
	public int getCount() {
		return nearPeoples.size();
	}

	@Override
	public NearPeople getItem(int position) {
		return nearPeoples.get(position);
	}

	/**
	 * The id is the index in the list; NearListFragment's item click looks the person up by it.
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
			convertView = mInflater.inflate(R.layout.listitem_near_people, null);
			holder = new ViewHolder();
			holder.mIvAvatar = (WebImageView) convertView.findViewById(R.id.near_item_iv_avatar);
			holder.mHtvName = (HandyTextView) convertView.findViewById(R.id.near_item_htv_name);
			holder.mLayoutGender = (LinearLayout) convertView
					.findViewById(R.id.near_item_layout_gender);
			holder.mIvGender = (ImageView) convertView.findViewById(R.id.near_item_iv_gender);
			holder.mHtvAge = (HandyTextView) convertView.findViewById(R.id.near_item_htv_age);
			holder.mHtvDistance = (HandyTextView) convertView
					.findViewById(R.id.near_item_htv_distance);
			holder.mHtvTime = (HandyTextView) convertView.findViewById(R.id.near_item_htv_time);
			holder.mEtvMotto = (EmoticonsTextView) convertView
					.findViewById(R.id.near_item_etv_motto);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every view is rewritten on each bind, because a recycled row still shows the previous
		// person's values.
		NearPeople people = getItem(position);
		holder.mIvAvatar.load(Constant.BuildIconUrl.geIconUrl(people.icon),
				R.drawable.icon_head_default);
		holder.mHtvName.setText(people.getShowName());

		// 服务器或本地缓存的数据没有性别图标（为0），按性别补上："0" 为女，其他为男
		int genderBgId = people.getGenderBgId();
		int genderId = people.getGenderId();
		// If either id is 0, both are replaced, so the badge background and icon always match the
		// same sex. Example: a set background id, a genderId of 0 and sex "1" give the male pair.
		if (genderBgId == 0 || genderId == 0) {
			if ("0".equals(people.sex)) {
				genderBgId = R.drawable.bg_gender_femal;
				genderId = R.drawable.ic_user_female;
			} else {
				genderBgId = R.drawable.bg_gender_male;
				genderId = R.drawable.ic_user_male;
			}
		}
		holder.mLayoutGender.setBackgroundResource(genderBgId);
		holder.mIvGender.setImageResource(genderId);
		holder.mHtvAge.setText(DateTimeUtil.date2Age(people.birthday));

		// transformDistance takes the person's two geo values first and then the current user's
		// two, in the same index order.
		holder.mHtvDistance.setText(AppTools.transformDistance(people.getGeo()[0],
				people.getGeo()[1], MobileApplication.self.getGeo()[0],
				MobileApplication.self.getGeo()[1]));
		// An empty location time is passed on as "0", which shows no time.
		String time = StringUtils.isEmpty(people.locationTime) ? "0" : people.locationTime;
		// Apart from the empty case, locationTime must be a decimal number, because Long.parseLong
		// throws on any other text.
		holder.mHtvTime.setText(DateTimeUtil.getTimeDiffence(Long.parseLong(time)));
		holder.mEtvMotto.setText(people.motto);
		return convertView;
	}

	/**
	 * Caches the eight child views of one inflated row, filled once when the row is first created.
	 */
	class ViewHolder {
		WebImageView mIvAvatar;
		HandyTextView mHtvName;
		LinearLayout mLayoutGender;
		ImageView mIvGender;
		HandyTextView mHtvAge;
		HandyTextView mHtvDistance;
		HandyTextView mHtvTime;
		EmoticonsTextView mEtvMotto;
	}
}
