/*
 * Shows the signed-in user's own profile, read from MobileApplication.self, as a read-only detail
 * page. onCreate binds the views, wires the listeners and loads the industry lookup arrays, then
 * initProfile fills the sections. onResume runs initProfile again, so edits made in
 * MySpaceEditActivity, opened from the my-space row, appear on return. Each optional section is
 * hidden when its source field is empty and shown otherwise. initPhotos builds the photos list
 * that onItemClick later indexes to open a gallery dialog at the tapped photo.
 */
package com.peltara.wx.me.myspase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.peltara.wx.R;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.base.BaseFragmentActivity;
import com.peltara.wx.common.component.emotico.EmoticonsTextView;
import com.peltara.wx.common.component.image.CircleImageView;
import com.peltara.wx.common.component.image.GalleryPhotoViewDialog;
import com.peltara.wx.common.component.image.RoundImageView;
import com.peltara.wx.common.component.image.UserPhotosView;
import com.peltara.wx.common.component.view.HandyTextView;
import com.peltara.wx.common.util.AppTools;
import com.peltara.wx.common.util.BitmapUtil;
import com.peltara.wx.common.util.DateTimeUtil;
import com.peltara.wx.common.util.StringUtils;
import com.peltara.wx.entity.User;
import com.peltara.wx.me.myspase.adapter.GridViewLabelAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 用户资料
 */
public class MeInfoActivity extends BaseFragmentActivity implements
		View.OnClickListener, UserPhotosView.onPagerPhotoItemClickListener {

	private HandyTextView textview_userdetail_username;
	private Context context;
	/**
	 * Gender icon resource, chosen in initProfile from user.sex and applied to mIvGender.
	 */
	private int genderId;
	private int genderBgId;
	private LinearLayout userdetail_bottom;
	private RelativeLayout userdetail_header;
	private LinearLayout layout_userdetail_return, layout_myspace;
	private User user;
	private UserPhotosView mUpvPhotos;
	private ImageView mIvGender;
	private HandyTextView mHtvAge, mHtvConstellation, mHtvDistance, mHtvTime,
			mHtvFeedDistance;
	private LinearLayout mLayoutFeed, mLayoutSign, mLayoutFeedPicture;
	private RelativeLayout mLayoutVip;
	private EmoticonsTextView mEtvSign, mHtvFeedSignature;
	private HandyTextView profile_tv_wxid;
	private RoundImageView mRivFeedPicture;
	private LinearLayout layout_vip;
	private CircleImageView head;
	/**
	 * Parallel arrays loaded in init: the same index j pairs a code in arrayIndustryNum with its
	 * name in arrayIndustryName and its icon name in arrayIndustryrPic. The industry section
	 * indexes name and icon with a position found in the code array, so the two others must be at
	 * least as long.
	 */
	private String[] arrayIndustryName;
	private String[] arrayIndustryrPic;
	private String[] arrayIndustryNum;
	private ImageView mIvIndustryIcon;
	private HandyTextView tv_industry;
	private EmoticonsTextView tv_industry_job;
	private LinearLayout layout_emotion, layout_industry, layout_heightandweight, layout_company;
	private LinearLayout layout_school, layout_hometown, layout_interest, layout_city;
	private EmoticonsTextView profile_tv_emotion, profile_tv_heightandweight;
	private EmoticonsTextView profile_tv_company, profile_tv_school;
	private EmoticonsTextView profile_tv_hometown, profile_tv_interest;
	private EmoticonsTextView profile_tv_city;
	private LinearLayout layout_workarea, layout_officebuilding, layout_lifearea;
	private LinearLayout layout_zone;
	private EmoticonsTextView profile_tv_workarea, profile_tv_officebuilding;
	private EmoticonsTextView profile_tv_lifearea, profile_tv_zone;
	private HandyTextView profile_tv_relation;
	private HandyTextView profile_tv_regist_time;
	private LinearLayout layout_personlabel;

	private GridView personlabel_gv;
	private GridViewLabelAdapter labelAdapter = null;
	/**
	 * Backing list handed to labelAdapter in initViews; initProfile refills this same instance in
	 * place, so the adapter keeps seeing it.
	 */
	private ArrayList<String> arrayList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run before initEvents and init, since both use view fields it assigns,
		// and init also reads the context field it sets.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_detail);
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		// Besides binding views, hides the bottom bar, shows the my-space entry and attaches
		// labelAdapter to the grid with a list that is still empty until initProfile fills it.
		context = this;

		head = (CircleImageView) findViewById(R.id.head);
		userdetail_bottom = (LinearLayout) findViewById(R.id.userdetail_bottom);
		userdetail_bottom.setVisibility(View.GONE);
		userdetail_header = (RelativeLayout) findViewById(R.id.userdetail_header);
		textview_userdetail_username = (HandyTextView) findViewById(R.id.textview_userdetail_username);
		
		layout_userdetail_return = (LinearLayout) findViewById(R.id.layout_userdetail_return);
		layout_myspace = (LinearLayout) findViewById(R.id.layout_myspace);
		layout_myspace.setVisibility(View.VISIBLE);
		
		mUpvPhotos = (UserPhotosView) findViewById(R.id.userdtail_upv_photos);
		mIvGender = (ImageView) findViewById(R.id.otherprofile_iv_gender);
		mHtvAge = (HandyTextView) findViewById(R.id.otherprofile_htv_age);
		mHtvConstellation = (HandyTextView) findViewById(R.id.otherprofile_htv_constellation);
		mHtvDistance = (HandyTextView) findViewById(R.id.otherprofile_htv_distance);
		mHtvTime = (HandyTextView) findViewById(R.id.otherprofile_htv_time);

		mLayoutFeed = (LinearLayout) findViewById(R.id.otherprofile_layout_feed);
		mLayoutFeedPicture = (LinearLayout) findViewById(R.id.otherprofile_layout_feed_pic);
		mRivFeedPicture = (RoundImageView) findViewById(R.id.otherprofile_riv_feed_pic);

		mHtvFeedSignature = (EmoticonsTextView) findViewById(R.id.otherprofile_htv_feed_sign);
		mHtvFeedDistance = (HandyTextView) findViewById(R.id.otherprofile_htv_feed_distance);

		layout_vip = (LinearLayout) findViewById(R.id.layout_vip);
		mLayoutVip = (RelativeLayout) findViewById(R.id.otherprofile_info_layout_vip);
		mLayoutSign = (LinearLayout) findViewById(R.id.otherprofile_info_layout_sign);
		mEtvSign = (EmoticonsTextView) findViewById(R.id.otherprofile_info_htv_sign);
		profile_tv_wxid = (HandyTextView) findViewById(R.id.profile_tv_wxid);
		layout_emotion = (LinearLayout) findViewById(R.id.layout_emotion);
		profile_tv_emotion = (EmoticonsTextView) findViewById(R.id.profile_tv_emotion);
		layout_industry = (LinearLayout) findViewById(R.id.layout_industry);
		mIvIndustryIcon = (ImageView) findViewById(R.id.industry_iv_icon);
		tv_industry = (HandyTextView) findViewById(R.id.tv_industry);
		tv_industry_job = (EmoticonsTextView) findViewById(R.id.tv_industry_job);
		layout_heightandweight = (LinearLayout) findViewById(R.id.layout_heightandweight);
		profile_tv_heightandweight = (EmoticonsTextView) findViewById(R.id.profile_tv_heightandweight);
		layout_company = (LinearLayout) findViewById(R.id.layout_company);
		profile_tv_company = (EmoticonsTextView) findViewById(R.id.profile_tv_company);
		layout_school = (LinearLayout) findViewById(R.id.layout_school);
		profile_tv_school = (EmoticonsTextView) findViewById(R.id.profile_tv_school);
		layout_hometown = (LinearLayout) findViewById(R.id.layout_hometown);
		profile_tv_hometown = (EmoticonsTextView) findViewById(R.id.profile_tv_hometown);
		layout_interest = (LinearLayout) findViewById(R.id.layout_interest);
		profile_tv_interest = (EmoticonsTextView) findViewById(R.id.profile_tv_interest);
		layout_city = (LinearLayout) findViewById(R.id.layout_city);
		profile_tv_city = (EmoticonsTextView) findViewById(R.id.profile_tv_city);
		layout_workarea = (LinearLayout) findViewById(R.id.layout_workarea);
		profile_tv_workarea = (EmoticonsTextView) findViewById(R.id.profile_tv_workarea);
		layout_officebuilding = (LinearLayout) findViewById(R.id.layout_officebuilding);
		profile_tv_officebuilding = (EmoticonsTextView) findViewById(R.id.profile_tv_officebuilding);
		layout_lifearea = (LinearLayout) findViewById(R.id.layout_lifearea);
		profile_tv_lifearea = (EmoticonsTextView) findViewById(R.id.profile_tv_lifearea);
		layout_zone = (LinearLayout) findViewById(R.id.layout_zone);
		profile_tv_zone = (EmoticonsTextView) findViewById(R.id.profile_tv_zone);
		profile_tv_relation = (HandyTextView) findViewById(R.id.profile_tv_relation);
		profile_tv_regist_time = (HandyTextView) findViewById(R.id.profile_tv_regist_time);
		layout_personlabel = (LinearLayout) findViewById(R.id.layout_personlabel);
		personlabel_gv = (GridView) findViewById(R.id.personlabel_gv);
		labelAdapter = new GridViewLabelAdapter(context, arrayList, "0");
		personlabel_gv.setAdapter(labelAdapter);
	}

	@Override
	protected void initEvents() {
		mUpvPhotos.setOnPagerPhotoItemClickListener(this);
		layout_userdetail_return.setOnClickListener(this);
		layout_myspace.setOnClickListener(this);
		mLayoutFeed.setOnClickListener(this);
	}

	/**
	 * Loads the three industry arrays before initProfile, whose industry section reads them.
	 */
	private void init() {
		arrayIndustryName = context.getResources().getStringArray(
				R.array.industry_name);
		arrayIndustryrPic = context.getResources().getStringArray(
				R.array.industry_pic);
		arrayIndustryNum = context.getResources().getStringArray(
				R.array.industry_num);
		initProfile();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_userdetail_return: {
			defaultFinish();
		}
			break;
		case R.id.layout_myspace: {
			Intent intent = new Intent(MeInfoActivity.this,
					MySpaceEditActivity.class);
			startActivity(intent);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Called from init and again from onResume, so each run must overwrite what the previous run
	 * set; that is why each optional section sets its visibility in both branches rather than
	 * relying on the layout default.
	 */
	public void initProfile() {
		user = MobileApplication.self;
		head.load(Constant.BuildIconUrl.geIconUrl(user.icon),
				R.drawable.icon_head_default);

		// Any sex value other than "0", null included, selects the male icons.
		if ("0".equals(user.sex)) {
			genderId = R.drawable.ic_user_female;
			genderBgId = R.drawable.bg_gender_femal;
		} else {
			genderId = R.drawable.ic_user_male;
			genderBgId = R.drawable.bg_gender_male;
		}

		// 微信号
		profile_tv_wxid.setText(user.account);

		// 用户姓名
		textview_userdetail_username.setText(user.getShowName());

		// 性别
		mIvGender.setImageResource(genderId);

		// 用户年龄
		mHtvAge.setText(DateTimeUtil.date2Age(user.birthday));

		// 用户距离
		String distance = "0米";
		mHtvDistance.setText(distance);

		// 刷新时间
		long locTime = 0;
		// When the location time is empty the current time is used, so the label shows the text
		// for zero elapsed time. Otherwise the string must parse as a long in the same
		// milliseconds unit as Date.getTime(), or Long.valueOf throws NumberFormatException.
		if (StringUtils.isEmpty(user.getLocationTime()))
			locTime = new Date().getTime();
		else
			locTime = Long.valueOf(user.getLocationTime());

		mHtvTime.setText(AppTools.howTimeAgo(context, locTime));

		// 签名
		if (TextUtils.isEmpty(user.motto)) {
			mLayoutSign.setVisibility(View.GONE);
		} else {
			mLayoutSign.setVisibility(View.VISIBLE);
			mEtvSign.setText(user.motto);
		}
		// 星座
		mHtvConstellation.setText(DateTimeUtil.date2Constellation(user.birthday));
		if (!TextUtils.isEmpty(user.motto)) {
			mLayoutFeed.setVisibility(View.GONE);
			mHtvFeedSignature.setText(user.motto);
			if (user.mottoDistance != null
					&& !TextUtils.isEmpty(user.mottoDistance)) {
				mHtvFeedDistance.setText("(" + user.mottoDistance + ")");
			}
		} else {
			mLayoutFeed.setVisibility(View.GONE);
		}
		// 显示VIP标识
		if (!TextUtils.isEmpty(user.userLevel)) {
			// Only levels "1" and "2" show the VIP badge; any other value, empty or null hides it.
			if (user.userLevel.equals("1")
					|| user.userLevel.equals("2")) {
				layout_vip.setVisibility(View.VISIBLE);
			} else {
				layout_vip.setVisibility(View.GONE);
			}
		} else {
			layout_vip.setVisibility(View.GONE);
		}

		// 感情状态
		String emotions = "";
		if (TextUtils.isEmpty(emotions)) {
			layout_emotion.setVisibility(View.GONE);
		} else {
			profile_tv_emotion.setText(emotions);
			layout_emotion.setVisibility(View.VISIBLE);
		}

		// 个人标签
		if (TextUtils.isEmpty(user.getPersonlabel())) {
			layout_personlabel.setVisibility(View.GONE);
		} else {
			// The label string is parsed as a JSON array, e.g. ["a","b"] gives two labels. Copying
			// into arrayList and then calling notifyDataSetChanged refreshes the grid through the
			// list the adapter already holds; an empty array hides the section.
			ArrayList<String> ll = JSON.parseObject(user.getPersonlabel(),
					ArrayList.class);
			if (ll.size() <= 0) {
				layout_personlabel.setVisibility(View.GONE);
			} else {
				layout_personlabel.setVisibility(View.VISIBLE);
				arrayList.clear();
				arrayList.addAll(ll);
				labelAdapter.notifyDataSetChanged();
			}
		}

		// 身高/体重
		if (TextUtils.isEmpty(user.getHeight()) && TextUtils.isEmpty(user.getWeight())) {
			layout_heightandweight.setVisibility(View.GONE);
		} else {
			layout_heightandweight.setVisibility(View.VISIBLE);
			String str = "";
			if (!TextUtils.isEmpty(user.getHeight())) {
				str += user.getHeight() + "(cm) ";
				if (!TextUtils.isEmpty(user.getWeight())) {
					str += "/ " + user.getWeight() + "(kg)";
				}
			} else {
				if (!TextUtils.isEmpty(user.getWeight())) {
					str += user.getWeight() + "(kg)";
				}
			}
			profile_tv_heightandweight.setText(str);
		}
		// 行业信息
		if (TextUtils.isEmpty(user.profession)) {
			layout_industry.setVisibility(View.GONE);
		} else {
			// profession is split on a literal pipe into an industry code and an optional job. For
			// "3|Engineer" code 3 is looked up in arrayIndustryNum and "Engineer" is shown as the
			// job; for "3" alone the job text is cleared. A code not found in arrayIndustryNum
			// leaves m at 0, so the first industry entry is shown.
			String[] strs = user.profession.split("\\|");
			// String.split drops trailing empty strings, so a profession of just "|" yields an
			// empty array and the section is hidden.
			if (strs.length == 0) {
				tv_industry.setText("");
				mIvIndustryIcon.setImageBitmap(null);
				layout_industry.setVisibility(View.GONE);
			} else if (strs.length == 1) {
				tv_industry_job.setText("");
				if (!"".equals(strs[0])) {
					int m = 0;
					for (int j = 0; j < arrayIndustryNum.length; j++) {
						if (arrayIndustryNum[j].equals(strs[0])) {
							m = j;
							break;
						}
					}
					tv_industry.setText(arrayIndustryName[m]);
					mIvIndustryIcon.setImageResource(BitmapUtil
							.getBigIconResourceId(arrayIndustryrPic[m]));
					tv_industry.setVisibility(View.VISIBLE);
					mIvIndustryIcon.setVisibility(View.VISIBLE);
				} else {
					tv_industry.setVisibility(View.GONE);
					mIvIndustryIcon.setVisibility(View.GONE);
				}
			} else {
				// "|Engineer" splits to ["", "Engineer"]: the industry name and icon are cleared
				// and hidden while the job text is still shown. Parts after the second are
				// ignored.
				if (!"".equals(strs[0])) {
					int m = 0;
					for (int j = 0; j < arrayIndustryNum.length; j++) {
						if (arrayIndustryNum[j].equals(strs[0])) {
							m = j;
							break;
						}
					}
					tv_industry.setText(arrayIndustryName[m]);
					mIvIndustryIcon.setImageResource(BitmapUtil
							.getBigIconResourceId(arrayIndustryrPic[m]));
					tv_industry.setVisibility(View.VISIBLE);
					mIvIndustryIcon.setVisibility(View.VISIBLE);
				} else {
					tv_industry.setText("");
					mIvIndustryIcon.setImageBitmap(null);

					tv_industry.setVisibility(View.GONE);
					mIvIndustryIcon.setVisibility(View.GONE);
				}
				tv_industry_job.setText(strs[1]);
			}
			// Re-applied after the branches so the section stays visible for one or two parts,
			// even when only the job text is present.
			layout_industry.setVisibility(strs.length == 0 ? View.GONE : View.VISIBLE);
		}
		// 工作单位
		if (TextUtils.isEmpty(user.company)) {
			layout_company.setVisibility(View.GONE);
		} else {
			profile_tv_company.setText(user.company);
			layout_company.setVisibility(View.VISIBLE);
		}
		// 曾有学校
		if (TextUtils.isEmpty(user.school)) {
			layout_school.setVisibility(View.GONE);
		} else {
			profile_tv_school.setText(user.school);
			layout_school.setVisibility(View.VISIBLE);
		}
		// 家乡
		if (TextUtils.isEmpty(user.hometown)) {
			layout_hometown.setVisibility(View.GONE);
		} else {
			profile_tv_hometown.setText(user.hometown);
			layout_hometown.setVisibility(View.VISIBLE);
		}
		// 兴趣爱好
		if (TextUtils.isEmpty(user.label)) {
			layout_interest.setVisibility(View.GONE);
		} else {
			profile_tv_interest.setText(user.label);
			layout_interest.setVisibility(View.VISIBLE);
		}
		// 城市
		if (TextUtils.isEmpty(user.city)) {
			layout_city.setVisibility(View.GONE);
		} else {
			profile_tv_city.setText(user.city);
			layout_city.setVisibility(View.VISIBLE);
		}
		// 工作区域
		if (TextUtils.isEmpty(user.workarea)) {
			layout_workarea.setVisibility(View.GONE);
		} else {
			profile_tv_workarea.setText(user.workarea);
			layout_workarea.setVisibility(View.VISIBLE);
		}
		// 写字楼
		if (TextUtils.isEmpty(user.officebuilding)) {
			layout_officebuilding.setVisibility(View.GONE);
		} else {
			profile_tv_officebuilding.setText(user.officebuilding);
			layout_officebuilding.setVisibility(View.VISIBLE);
		}
		// 生活区域
		if (TextUtils.isEmpty(user.community)) {
			layout_lifearea.setVisibility(View.GONE);
		} else {
			profile_tv_lifearea.setText(user.community);
			layout_lifearea.setVisibility(View.VISIBLE);
		}
		// 所在区域
		if (TextUtils.isEmpty(user.zone)) {
			layout_zone.setVisibility(View.GONE);
		} else {
			profile_tv_zone.setText(user.zone);
			layout_zone.setVisibility(View.VISIBLE);
		}
		// 关系：自己
		profile_tv_relation.setText("自己");
		// createtime is shown exactly as stored, with no date formatting.
		profile_tv_regist_time.setText(user.createtime);
		initPhotos();
	}

	/**
	 * photos is cleared first because initProfile runs on every resume; without it the list would
	 * grow each time. The icon always becomes the first photo and the first entry of the parsed
	 * JSON array is dropped, so icon "a" with photos ["a","b","c"] gives a, b, c. An empty array
	 * adds nothing after the icon.
	 */
	public void initPhotos() {
		// 格式化用户照片（使用第一张用户头像）
		photos.clear();
		photos.add(user.icon);
		if (!(user.photos == null || "".equals(user.photos))) {
			List<String> p = JSON.parseObject(
					user.photos, new TypeReference<List<String>>() {
					}.getType());
			if (!p.isEmpty())
				p.remove(0);
			photos.addAll(p);
		}
		mUpvPhotos.setPhotos(photos);
	}

	/**
	 * Photo keys shown in mUpvPhotos, in pager order; onItemClick indexes it by the pager
	 * position, so both must stay in step.
	 */
	List<String> photos = new ArrayList<String>();

	@Override
	public void onItemClick(View view, int position) {
		// Converts each key with StringUtils.getOSSFileURI, then moves the tapped photo's URL to
		// the front: photos [a,b,c] with position 2 gives the dialog [c,a,b]. remove deletes the
		// first equal URL, so with duplicate keys the earliest copy is the one moved.
		List<String> urls = new ArrayList<String>();
		for (String img : photos)
			urls.add(StringUtils.getOSSFileURI(img));
		// 显示在列表第一个
		urls.remove(StringUtils.getOSSFileURI(photos.get(position)));
		urls.add(0, StringUtils.getOSSFileURI(photos.get(position)));
		GalleryPhotoViewDialog dialog = new GalleryPhotoViewDialog(context);
		dialog.setImage(urls.toArray(new String[urls.size()]));
		dialog.show();
	}

	@Override
	protected void onResume() {
		// Refreshes from MobileApplication.self each time the page returns to the foreground; on
		// first launch initProfile therefore runs twice, once from init and once here.
		super.onResume();
		initProfile();
	}
}
