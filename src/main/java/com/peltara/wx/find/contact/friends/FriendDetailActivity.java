/*
 * Shows another user's profile and lets the viewer chat with, follow, unfollow, block, report or
 * unblock that user. onCreate binds the views, wires the click listeners, loads the three parallel
 * industry arrays and then resolves the user. The user comes from the intent, the local friend
 * database or a server lookup by account. displayFriendInfo fills every section from the shared
 * friend field and chooses the bottom bar buttons from friend.friendType. Each relation action
 * changes that type, writes it locally, notifies the server and redraws the whole page.
 */
package com.peltara.wx.find.contact.friends;

import android.content.Context;
import android.content.DialogInterface;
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
import com.github.snowdream.android.util.Log;
import com.peltara.wx.R;
import com.peltara.wx.common.adapter.SimpleListDialogAdapter;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.base.BaseFragmentActivity;
import com.peltara.wx.common.component.emotico.EmoticonsTextView;
import com.peltara.wx.common.component.image.CircleImageView;
import com.peltara.wx.common.component.image.GalleryPhotoViewDialog;
import com.peltara.wx.common.component.image.RoundImageView;
import com.peltara.wx.common.component.image.UserPhotosView;
import com.peltara.wx.common.component.view.HandyTextView;
import com.peltara.wx.common.dialog.BaseDialog;
import com.peltara.wx.common.dialog.NoBorderListDialog;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.common.network.HttpAPIResponser;
import com.peltara.wx.common.util.AppTools;
import com.peltara.wx.common.util.BitmapUtil;
import com.peltara.wx.common.util.DateTimeUtil;
import com.peltara.wx.common.util.DrwableUtils;
import com.peltara.wx.common.util.StringUtils;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.entity.Friends;
import com.peltara.wx.entity.Page;
import com.peltara.wx.find.contact.manager.ContactsManager;
import com.peltara.wx.find.friendcircle.MyCircleHomeActivity;
import com.peltara.wx.me.mymicrogossipy.MymicrogossipyActivity;
import com.peltara.wx.me.mymicrotrip.MymicrotripActivity;
import com.peltara.wx.me.myspase.adapter.GridViewLabelAdapter;
import com.peltara.wx.me.setting.ReportSubmitActivity;
import com.peltara.wx.message.chat.FriendChatActivity;
import com.peltara.wx.message.manager.FriendDBManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens for its own bottom bar clicks and for taps on the photo pager, so both kinds of tap
 * reach this same object.
 */
public class FriendDetailActivity extends BaseFragmentActivity implements View.OnClickListener, UserPhotosView.onPagerPhotoItemClickListener {
	/**
	 * Log tag for the request callbacks in apiRequest.
	 */
	private static String tag = "FriendDetailActivity";

	/**
	 * Row for the block and report actions; showBottomBar hides it for types "3" and "4", and
	 * unblocking shows it again.
	 */
	private LinearLayout mLayoutReport;// 输入举报理由，添加好友，加入黑名单
	/**
	 * Row for unblocking; showBottomBar shows it only when friendType is "4".
	 */
	private LinearLayout mLayoutUnReport;// 输入举报理由，添加好友，加入黑名单
	private LinearLayout mLayoutChat;// 聊天
	private LinearLayout mLayoutUnfollow;// 取消关注
	private LinearLayout mLayoutFollow;// 关注

	// 头像
	private CircleImageView head;
	
	private RoundImageView mRivFeedPicture;
	private LinearLayout mLayoutFeed, mLayoutFeedPicture;
	// 微心情
	private EmoticonsTextView mHtvFeedSignature;
	// 距离
	private HandyTextView mHtvFeedDistance;
	
	// 照片列表
	private UserPhotosView mUpvPhotos;

	// 性别
	private LinearLayout mLayoutGender;
	private ImageView mIvGender;
	// 年龄
	private HandyTextView mHtvAge;
	// 星座
	private HandyTextView mHtvConstellation;
	// 距离
	private HandyTextView mHtvDistance;
	// 上次时间
	private HandyTextView mHtvTime;

	// VIP
	private RelativeLayout mLayoutVip;
	// 签名
	private LinearLayout mLayoutSign;
	private EmoticonsTextView mEtvSign;

	private ImageView mIvIndustryIcon;
	/**
	 * industry_name, industry_pic and industry_num are read as parallel arrays, and one index m
	 * selects the name, the icon and the code together, so the three resources must keep the same
	 * order and length.
	 */
	private String arrayIndustryName[];
	private String arrayIndustryrPic[];
	private String arrayIndustryNum[];
	// 个人资料
	private View userdetail_bottom;
	
	//标签
	private HandyTextView tv_industry, profile_tv_wxid, profile_tv_relation, textview_userdetail_username;
	private EmoticonsTextView tv_industry_job, profile_tv_school, profile_tv_hometown, profile_tv_interest,
			profile_tv_city, profile_tv_workarea, profile_tv_lifearea, profile_tv_emotion, profile_tv_heightandweight, profile_tv_company;
	private HandyTextView profile_tv_regist_time;
	private LinearLayout layout_userdetail_return;//个人资料页返回
	//顶部栏中的操作按钮（加入群聊）
	@SuppressWarnings("unused")
	private LinearLayout mLayoutOperation;
	
	// 情感：layout_emotion
	private LinearLayout layout_vip, layout_emotion, layout_industry, layout_heightandweight, layout_company, layout_school, layout_hometown, layout_interest, layout_city,
			layout_workarea, layout_lifearea,layout_personlabel;
	
	//个性标签
	private GridViewLabelAdapter labelAdapter = null;
	private GridView personlabel_gv;
	/**
	 * Backing list of labelAdapter, cleared and refilled in place by displayFriendInfo so the
	 * adapter keeps the same list object.
	 */
	private ArrayList<String> arrayList = new ArrayList<String>();

	/**
	 * The profile being shown; all click handlers and dialogs read and change this one object.
	 */
	private Friends friend;
	/**
	 * Photo keys for the pager. Index 0 is the icon and the rest come from the stored photo list;
	 * onItemClick maps a pager position back into this list.
	 */
	List<String> photos;

	/**
	 * Both extras use the key "other", so when an account and a Friends object are both given, the
	 * second putExtra replaces the account. loadFriends tells the two apart by the extra's runtime
	 * type.
	 */
	public static void startActivity(Context context, String account,
			Friends friend) {
		Intent i = new Intent();
		i.setClass(context, FriendDetailActivity.class);
		if (StringUtils.isNotEmpty(account)) {
			i.putExtra("other", account);
		} 
		if (friend != null) {
			i.putExtra("other", friend);
		}
		context.startActivity(i);
	}

	/**
	 * initViews has to run before init, because init calls displayFriendInfo, which writes into
	 * the bound views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_contact_friend_detail);
		initViews();
		initEvents();
		init();
	}

	/**
	 * 加载用户信息
	 */
	private void loadFriends() {
		// A Friends extra is used as it stands. A String extra is looked up as an account in the
		// local friend database.
		Serializable data = getIntent().getSerializableExtra("other");
		if (data instanceof Friends) {
			friend = (Friends) data;
		} else if (data instanceof String) {
			friend = FriendDBManager.getManager().queryFriend((String) data);
		}
		// Reached when no extra was given or the account has no local row; the account string is
		// then sent to the server.
		if (friend == null) {
			Map<String, Object> params = new HashMap<String, Object>();
			// 如果传递的是好友的账号。
			params.put("account", (String) data);
			// The lookup runs asynchronously, so init's displayFriendInfo first sees friend as
			// null and hides the page. apiRequest.onSuccess later sets friend and draws the page
			// again.
			apiRequest.execute(new TypeReference<Friends>() {
			}.getType(), null, params, URLConstant.USER_FIND_ACCOUNT_URL);
		}else{
			// A visit is recorded right away only when the user is already known; for a server
			// lookup it is recorded in onSuccess.
			addVisitor();
		}
	}
	
	

	/**
	 * 添加访客
	 */
	private void addVisitor() {
		// Records the viewer as a visitor of the shown account. It goes through apiRequest with a
		// null result type, so its outcome reaches the same callbacks as the user lookup.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", friend.account);
		params.put("visitorAccount", MobileApplication.self.account);
		apiRequest.execute(null ,null, params,URLConstant.ME_VISITOR_NEW_VISIT);
	}

	@Override
	protected void initViews() {
		// 用户名
		textview_userdetail_username = (HandyTextView) findViewById(R.id.textview_userdetail_username);
		// 返回
		layout_userdetail_return = (LinearLayout) findViewById(R.id.layout_userdetail_return);
		// 操作
		userdetail_bottom = findViewById(R.id.userdetail_bottom);
		// The action rows are looked up inside the bottom bar container, which showBottomBar and
		// displayFriendInfo hide as a whole.
		mLayoutChat = (LinearLayout) userdetail_bottom.findViewById(R.id.otherprofile_bottom_layout_chat);
		mLayoutUnfollow = (LinearLayout) userdetail_bottom.findViewById(R.id.otherprofile_bottom_layout_unfollow);
		mLayoutFollow = (LinearLayout) userdetail_bottom.findViewById(R.id.otherprofile_bottom_layout_follow);
		mLayoutReport = (LinearLayout) userdetail_bottom.findViewById(R.id.otherprofile_bottom_layout_report);
		mLayoutUnReport = (LinearLayout) userdetail_bottom.findViewById(R.id.otherprofile_bottom_layout_unreport);
		//头像
		head = findViewById(R.id.head);
		// 相册
		mUpvPhotos = findViewById(R.id.userdtail_upv_photos);
		// 性别
		mLayoutGender = findViewById(R.id.otherprofile_layout_gender);
		mIvGender = findViewById(R.id.otherprofile_iv_gender);

		// 年龄
		mHtvAge = findViewById(R.id.otherprofile_htv_age);
		// 星座
		mHtvConstellation = findViewById(R.id.otherprofile_htv_constellation);
		// 距离
		mHtvDistance = findViewById(R.id.otherprofile_htv_distance);
		// 距此处多少时间，分钟
		mHtvTime = findViewById(R.id.otherprofile_htv_time);
		// Feed图片
		mRivFeedPicture = findViewById(R.id.otherprofile_riv_feed_pic);
		// 微心情
		mHtvFeedSignature = findViewById(R.id.otherprofile_htv_feed_sign);
		// Feed距离
		mHtvFeedDistance = findViewById(R.id.otherprofile_htv_feed_distance);
		
		//Vip
		layout_vip = (LinearLayout) findViewById(R.id.layout_vip);
		// VIP
		mLayoutVip = findViewById(R.id.otherprofile_info_layout_vip);
		// 签名
		mLayoutSign = findViewById(R.id.otherprofile_info_layout_sign);
		mEtvSign = findViewById(R.id.otherprofile_info_htv_sign);

		profile_tv_wxid = (HandyTextView) findViewById(R.id.profile_tv_wxid);
		// 情感：layout_emotion profile_tv_emotion
		layout_emotion = (LinearLayout) findViewById(R.id.layout_emotion);
		profile_tv_emotion = (EmoticonsTextView) findViewById(R.id.profile_tv_emotion);
		// 行业：profile_tv_industry
		layout_industry = (LinearLayout) findViewById(R.id.layout_industry);
		mIvIndustryIcon = (ImageView) findViewById(R.id.industry_iv_icon);
		tv_industry = (HandyTextView) findViewById(R.id.tv_industry);
		tv_industry_job = (EmoticonsTextView) findViewById(R.id.tv_industry_job);

		// 身高体重：profile_tv_heightandweight
		layout_heightandweight = (LinearLayout) findViewById(R.id.layout_heightandweight);
		profile_tv_heightandweight = (EmoticonsTextView) findViewById(R.id.profile_tv_heightandweight);

		// 工作：profile_tv_company
		layout_company = (LinearLayout) findViewById(R.id.layout_company);
		profile_tv_company = (EmoticonsTextView) findViewById(R.id.profile_tv_company);

		// 学校：profile_tv_school
		layout_school = (LinearLayout) findViewById(R.id.layout_school);
		profile_tv_school = (EmoticonsTextView) findViewById(R.id.profile_tv_school);

		// 来自：profile_tv_hometown
		layout_hometown = (LinearLayout) findViewById(R.id.layout_hometown);
		profile_tv_hometown = (EmoticonsTextView) findViewById(R.id.profile_tv_hometown);

		// 爱好：profile_tv_interest
		layout_interest = (LinearLayout) findViewById(R.id.layout_interest);
		profile_tv_interest = (EmoticonsTextView) findViewById(R.id.profile_tv_interest);
		
		//所在城市
		layout_city = (LinearLayout) findViewById(R.id.layout_city);
		profile_tv_city = (EmoticonsTextView) findViewById(R.id.profile_tv_city);

		// 工作地：layout_workarea profile_tv_workarea
		layout_workarea = (LinearLayout) findViewById(R.id.layout_workarea);
		profile_tv_workarea = (EmoticonsTextView) findViewById(R.id.profile_tv_workarea);

		// 生活圈：layout_lifearea
		layout_lifearea = (LinearLayout) findViewById(R.id.layout_lifearea);
		profile_tv_lifearea = (EmoticonsTextView) findViewById(R.id.profile_tv_lifearea);

		//与我的关系profile_tv_relation
		profile_tv_relation = (HandyTextView) findViewById(R.id.profile_tv_relation);
		profile_tv_regist_time = (HandyTextView) findViewById(R.id.profile_tv_regist_time);
		mLayoutOperation = (LinearLayout) findViewById(R.id.otherprofile_joingroup_layout_container);
		
		//个性标签
		layout_personlabel = (LinearLayout) findViewById(R.id.layout_personlabel);
		personlabel_gv = (GridView) findViewById(R.id.personlabel_gv);
		// The adapter gets arrayList itself, so later clear and addAll calls on that list followed
		// by notifyDataSetChanged refresh the label grid.
		labelAdapter = new GridViewLabelAdapter(FriendDetailActivity.this, arrayList, "0");
		personlabel_gv.setAdapter(labelAdapter);
	}

	@Override
	protected void initEvents() {
		mLayoutChat.setOnClickListener(this);
		mLayoutFollow.setOnClickListener(this);
		mLayoutUnfollow.setOnClickListener(this);
		mLayoutReport.setOnClickListener(this);
		mLayoutUnReport.setOnClickListener(this);
		mUpvPhotos.setOnPagerPhotoItemClickListener(this);
		layout_userdetail_return.setOnClickListener(this);
	}

	/**
	 * The industry arrays are loaded before loadFriends and displayFriendInfo, because the
	 * industry section indexes them.
	 */
	private void init() {
		arrayIndustryName = getResources().getStringArray(R.array.industry_name);
		arrayIndustryrPic = getResources().getStringArray(R.array.industry_pic);
		arrayIndustryNum = getResources().getStringArray(R.array.industry_num);

		loadFriends();
		displayFriendInfo();
	}

	/**
	 * Dispatches by view id. Every action branch except the return row reads friend, and those
	 * rows are shown only after displayFriendInfo has drawn a non-null friend.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_userdetail_return:
				defaultFinish();
				break;
			case R.id.otherprofile_bottom_layout_chat:
				// When the account has no local row, the friend is saved with type "3" first, so a
				// local row exists before the chat screen opens.
				Friends f = FriendDBManager.getManager()
						.queryFriend(friend.account);
				if (f == null) {
					friend.friendType = "3";
					FriendDBManager.getManager().saveFriend(friend);
				}
				FriendChatActivity.startActivity(FriendDetailActivity.this,
						friend.account, friend.getShowName(), null);
				break;
			case R.id.otherprofile_bottom_layout_unfollow:
				unFollowFriend();
				break;
			case R.id.otherprofile_bottom_layout_follow:
				followFriend();
				break;
			case R.id.otherprofile_bottom_layout_report:
				blackListFriend();
				break;
			case R.id.otherprofile_bottom_layout_unreport:
				unBlackListFriend();
				break;
		}
	}
	
	/**
	 * Opens the gallery with the tapped photo first and the others after it in their original
	 * order.
	 */
	@Override
	public void onItemClick(View view, int position) {
		// Each stored key is turned into a full file URI before it is shown.
		List<String> urls = new ArrayList<String>();
		for (String img : photos) {
			urls.add(StringUtils.getOSSFileURI(img));
		}
		// Moves the tapped URI to the front. For photos [a,b,c] and position 2, the list [A,B,C]
		// becomes [A,B], then [C,A,B]; if the same URI appears twice, only its first copy is
		// moved.
		urls.remove(StringUtils.getOSSFileURI(photos.get(position)));
		urls.add(0, StringUtils.getOSSFileURI(photos.get(position)));
		GalleryPhotoViewDialog dialog = new GalleryPhotoViewDialog(this);
		dialog.setImage(urls.toArray(new String[urls.size()]));
		dialog.show();
	}

	/**
	 * Draws the whole page from friend. It runs after loading, after a server lookup and after
	 * every relation change, so each section sets its own visibility in both branches.
	 */
	private void displayFriendInfo() {
		// With no user yet, both the content root and the bottom bar are hidden until onSuccess
		// draws the page again.
		if (friend == null) {
			findViewById(R.id.publish_root).setVisibility(View.GONE);
			userdetail_bottom.setVisibility(View.GONE);
		} else {
			findViewById(R.id.publish_root).setVisibility(View.VISIBLE);
			userdetail_bottom.setVisibility(View.VISIBLE);
			profile_tv_wxid.setText(friend.account);
			// Builds the icon URL from the stored icon key and falls back to the default head
			// drawable.
			head.load(Constant.BuildIconUrl.geIconUrl(friend.icon), R.drawable.icon_head_default);
			textview_userdetail_username.setText(friend.getShowName());
			mIvGender.setImageResource(DrwableUtils.getGenderDrawable(friend.getSex()));
			mHtvAge.setText(DateTimeUtil.date2Age(friend.birthday));
			// Index 0 and index 1 of the shown user's location and of the viewer's location are
			// passed in that order.
			mHtvDistance.setText(AppTools.transformDistance(friend.getGeo()[0],
					friend.getGeo()[1], MobileApplication.self.getGeo()[0],
					MobileApplication.self.getGeo()[1]));
			// An empty location time becomes "0", so Long.parseLong gets a number; any other text
			// is passed to parseLong as stored.
			String time = "";
			if (StringUtils.isEmpty(friend.getLocationTime())) {
				time = "0";
			} else {
				time = friend.getLocationTime();
			}
			mHtvTime.setText(DateTimeUtil.getTimeDiffence(Long.parseLong(time)));
			// 处理签名显示
			if (TextUtils.isEmpty(friend.getMotto())) {
				mLayoutSign.setVisibility(View.GONE);
			} else {
				mLayoutSign.setVisibility(View.VISIBLE);
				mEtvSign.setText(friend.getMotto());
			}
			// The pager list starts with the icon. The stored JSON list's first entry is dropped
			// and the rest follow, so icon "i" with photos ["x","y"] gives ["i","y"].
			photos = new ArrayList<String>();
			photos.add(friend.getIcon());
			if (friend.getPhotos() == null || "".equals(friend.getPhotos())) {
			} else {
				// The photos field holds a JSON array of strings and is parsed with fastjson into
				// a List<String>.
				List<String> p = JSON.parseObject(friend.getPhotos(), new TypeReference<List<String>>() {
				});
				// remove(0) runs only when the parsed list holds at least one entry.
				if (!p.isEmpty()) {
					p.remove(0);
				}
				photos.addAll(p);
			}
			mUpvPhotos.setPhotos(photos);
			// The star sign is derived from the birthday, as the age is above.
			mHtvConstellation.setText(DateTimeUtil.date2Constellation(friend.getBirthday()));
			//加载用户等级的相关的数据
			if(friend.getUserLevel() == null || TextUtils.isEmpty(friend.getUserLevel())){
				layout_vip.setVisibility(View.GONE);
			}else{
				if(CodeConstant.type.user_level_1.equals(friend.getUserLevel()) || CodeConstant.type.user_level_2.equals(friend.getUserLevel())){
					layout_vip.setVisibility(View.VISIBLE);
				}else{
					layout_vip.setVisibility(View.GONE);
				}
			}
			
			// 情感：layout_emotion profile_tv_emotion
			String emotions = "";
			if (TextUtils.isEmpty(emotions)) {
				layout_emotion.setVisibility(View.GONE);
			} else {
				profile_tv_emotion.setText(emotions);
				layout_emotion.setVisibility(View.VISIBLE);
			}

			// 行业：layout_industry profile_tv_industry
			if (TextUtils.isEmpty(friend.getProfession())) {
				layout_industry.setVisibility(View.GONE);
			} else {
				// split takes a regex, so the pipe is escaped. "3|Engineer" gives
				// ["3","Engineer"]; "3|" gives ["3"], because trailing empty parts are dropped;
				// and "|" alone gives an empty array.
				String strs[] = friend.getProfession().split("\\|");
				// An empty array, as from "|", hides the whole industry row.
				if (strs.length == 0) {
					layout_industry.setVisibility(View.GONE);
				} else if (strs.length == 1) {
					if (!"".equals(strs[0])) {
						// m starts at 0, so a code not found in industry_num shows the first
						// industry name and icon.
						int m = 0;
						for (int j = 0; j < arrayIndustryNum.length; j++) {
							if (arrayIndustryNum[j].equals(strs[0])) {
								m = j;
								break;
							}
						}
						// The matched index selects both the name and the icon resource from the
						// parallel arrays.
						tv_industry.setText(arrayIndustryName[m]);
						mIvIndustryIcon.setImageResource(BitmapUtil.getBigIconResourceId(arrayIndustryrPic[m]));
						tv_industry.setVisibility(View.VISIBLE);
						mIvIndustryIcon.setVisibility(View.VISIBLE);
					} else {
						tv_industry.setText("");
						mIvIndustryIcon.setImageBitmap(null);
						tv_industry.setVisibility(View.GONE);
						mIvIndustryIcon.setVisibility(View.GONE);
					}

				} else {
					// With two or more parts, the first part is the industry code and the second
					// is the job text; "|Eng" hides the icon and name but still shows "Eng".
					if (!"".equals(strs[0])) {
						int m = 0;
						for (int j = 0; j < arrayIndustryNum.length; j++) {
							if (arrayIndustryNum[j].equals(strs[0])) {
								m = j;
								break;
							}
						}
						tv_industry.setText(arrayIndustryName[m]);
						mIvIndustryIcon
								.setImageResource(BitmapUtil
										.getBigIconResourceId(arrayIndustryrPic[m]));
						tv_industry.setVisibility(View.VISIBLE);
						mIvIndustryIcon.setVisibility(View.VISIBLE);
					} else {
						tv_industry.setText("");
						mIvIndustryIcon.setImageBitmap(null);
						tv_industry.setVisibility(View.GONE);
						mIvIndustryIcon.setVisibility(View.GONE);
					}
					// The job text is set only in this branch. With a one-part value,
					// tv_industry_job keeps whatever text it already had.
					tv_industry_job.setText(strs[1]);
				}
				// The outer row is shown whenever at least one part was split out, even if the
				// icon and name were hidden.
				layout_industry.setVisibility(strs.length == 0 ? View.GONE : View.VISIBLE);
			}

			// 个性标签
			if (TextUtils.isEmpty(friend.getPersonlabel())) {
				layout_personlabel.setVisibility(View.GONE);
			}else{
				// The label field is parsed as a JSON array into a raw ArrayList; an empty array
				// hides the label grid.
				ArrayList<String> ll = JSON.parseObject(friend.getPersonlabel(),ArrayList.class);
				if(ll.size()<=0){
					layout_personlabel.setVisibility(View.GONE);
				}else{
					layout_personlabel.setVisibility(View.VISIBLE);
					arrayList.clear();
					arrayList.addAll(ll);
					labelAdapter.notifyDataSetChanged();
				}
			}
			
			// 身高体重：layout_heightandweight profile_tv_heightandweight
			if (TextUtils.isEmpty(friend.getHeight())
					&& TextUtils.isEmpty(friend.getWeight())) {
				layout_heightandweight.setVisibility(View.GONE);
			} else {
				layout_heightandweight.setVisibility(View.VISIBLE);
				// Height 175 and weight 60 give "175(cm) / 60(kg)"; height alone gives "175(cm) ";
				// weight alone gives "60(kg)".
				String str = "";
				if (!TextUtils.isEmpty(friend.getHeight())) {
					str += friend.getHeight() + "(cm) ";
					if (!TextUtils.isEmpty(friend.getWeight())) {
						str += "/ " + friend.getWeight() + "(kg)";
					}
				} else {
					if (!TextUtils.isEmpty(friend.getWeight())) {
						str += friend.getWeight() + "(kg)";
					}
				}
				profile_tv_heightandweight.setText(str);
			}

			// 工作：layout_company profile_tv_company
			if (TextUtils.isEmpty(friend.getCompany())) {
				layout_company.setVisibility(View.GONE);
			} else {
				profile_tv_company.setText(friend.getCompany());
				layout_company.setVisibility(View.VISIBLE);
			}

			// 学校：layout_school profile_tv_school
			if (TextUtils.isEmpty(friend.getSchool())) {
				layout_school.setVisibility(View.GONE);
			} else {
				profile_tv_school.setText(friend.getSchool());
				layout_school.setVisibility(View.VISIBLE);
			}

			// 来自：layout_hometown profile_tv_hometown
			if (TextUtils.isEmpty(friend.getHometown())) {
				layout_hometown.setVisibility(View.GONE);
			} else {
				profile_tv_hometown.setText(friend.getHometown());
				layout_hometown.setVisibility(View.VISIBLE);
			}

			// 爱好：layout_interest profile_tv_interest
			if (TextUtils.isEmpty(friend.getLabel())) {
				layout_interest.setVisibility(View.GONE);
			} else {
				profile_tv_interest.setText(friend.getLabel());
				layout_interest.setVisibility(View.VISIBLE);
			}

			// 所在城市：layout_city profile_tv_city
			if (TextUtils.isEmpty(friend.getCity())) {
				layout_city.setVisibility(View.GONE);
			} else {
				profile_tv_city.setText(friend.getCity());
				layout_city.setVisibility(View.VISIBLE);
			}
			
			// 工作地：layout_workarea profile_tv_workarea
			if (TextUtils.isEmpty(friend.getWorkarea())) {
				layout_workarea.setVisibility(View.GONE);
			} else {
				profile_tv_workarea.setText(friend.getWorkarea());
				layout_workarea.setVisibility(View.VISIBLE);
			}

			// 生活圈：layout_lifearea profile_tv_lifearea
			if (TextUtils.isEmpty(friend.getCommunity())) {
				layout_lifearea.setVisibility(View.GONE);
			} else {
				profile_tv_lifearea.setText(friend.getCommunity());
				layout_lifearea.setVisibility(View.VISIBLE);
			}
			
			// 与我的关系
			if (friend.account.equals(MobileApplication.self.account)) {
				// The viewer's own profile shows the self relation text; any other user shows the
				// text for friendType.
				profile_tv_relation.setText(getString(R.string.tip_contact_friend_relation_self));
			} else {
				profile_tv_relation.setText(getFriendTypeText(friend.friendType));
			}
			// The registration time is shown as stored, without formatting.
			profile_tv_regist_time.setText(friend.getCreatetime());
			showBottomBar();
		}
	}

	/**
	 * Picks which action rows to show from friendType. The viewer's own profile hides the bar
	 * entirely.
	 */
	private void showBottomBar() {
		if (friend.account.equals(MobileApplication.self.account)) {
			userdetail_bottom.setVisibility(View.GONE);
		} else {
			// The "0", "2" and "1" branches leave the chat and report rows untouched, so those
			// rows keep their visibility from the layout or from an earlier call.
			if ("0".equals(friend.friendType) || "2".equals(friend.friendType)) {
				mLayoutUnfollow.setVisibility(View.VISIBLE);
				mLayoutFollow.setVisibility(View.GONE);
				mLayoutUnReport.setVisibility(View.GONE);
			}
			if ("1".equals(friend.friendType)) {
				mLayoutUnfollow.setVisibility(View.GONE);
				mLayoutFollow.setVisibility(View.VISIBLE);
				mLayoutUnReport.setVisibility(View.GONE);
			}
			// Types "3" and "4" set all five rows; at most one of these branches runs, because
			// friendType holds a single code.
			if ("3".equals(friend.friendType)) {
				mLayoutChat.setVisibility(View.VISIBLE);
				mLayoutFollow.setVisibility(View.VISIBLE);
				mLayoutUnfollow.setVisibility(View.GONE);
				mLayoutReport.setVisibility(View.GONE);
				mLayoutUnReport.setVisibility(View.GONE);
			}
			if ("4".equals(friend.friendType)) {
				mLayoutChat.setVisibility(View.GONE);
				mLayoutFollow.setVisibility(View.GONE);
				mLayoutUnfollow.setVisibility(View.GONE);
				mLayoutReport.setVisibility(View.GONE);
				mLayoutUnReport.setVisibility(View.VISIBLE);
			}
			// An empty type gets the same buttons as type "3".
			if (StringUtils.isEmpty(friend.friendType)) {
				mLayoutChat.setVisibility(View.VISIBLE);
				mLayoutFollow.setVisibility(View.VISIBLE);
				mLayoutUnfollow.setVisibility(View.GONE);
				mLayoutReport.setVisibility(View.GONE);
				mLayoutUnReport.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Maps the relation code to its display string: "0", "1", "2", "3" and "4" pick the friend,
	 * fans, follow, stranger and blacklist strings. null and any unknown code fall back to the
	 * stranger text.
	 */
	public String getFriendTypeText(String friendType) {
		// 未设置关系时按陌生人显示
		if (friendType == null) {
			return getString(R.string.tip_contact_friend_relation_stranger);
		}
		// The null check above is needed because a switch on a null String throws
		// NullPointerException.
		switch (friendType) {
			case "0":
				return getString(R.string.tip_contact_friend_relation_friend);
			case "1":
				return getString(R.string.tip_contact_friend_relation_fans);
			case "2":
				return getString(R.string.tip_contact_friend_relation_follow);
			case "3":
				return getString(R.string.tip_contact_friend_relation_stranger);
			case "4":
				return getString(R.string.tip_contact_friend_relation_blacklist);

		}
		return getString(R.string.tip_contact_friend_relation_stranger);
	}

	/** 取消关注好友 */
	private void unFollowFriend() {
		// The confirm button changes the relation, and the cancel button only closes the dialog.
		BaseDialog unfollowDialog = BaseDialog.getDialog(this, "提示", "确认要取消关注对方么?", "确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Unfollowing a mutual friend ("0") leaves them as a fan ("1") and keeps the row.
				// Any other type becomes "3" and the local row is deleted.
				if ("0".equals(friend.friendType)) {
					friend.friendType = "1";
					FriendDBManager.getManager().update(friend);
				} else {
					friend.friendType = "3";
					FriendDBManager.getManager().deleteFriend(friend.account);
				}
				// 发送取消关注消息给服务器
				ContactsManager.getInstance().deleteFriendToServer(friend.account);
				displayFriendInfo();
			}
		}, "取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		unfollowDialog.show();
		unfollowDialog.setButton1Background(R.drawable.btn_default_popsubmit);
	}

	/** 关注好友 */
	private void followFriend() {
		// Following is confirmed in a dialog; the change is written locally, then sent to the
		// server, then drawn again.
		BaseDialog followDialog = BaseDialog.getDialog(this, "提示", "确认要关注对方么?", "确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// A stranger ("3") becomes followed ("2") and is saved as a new row. Any other
				// type, such as a fan ("1"), becomes mutual ("0") with catalogId "1" and its
				// existing row is updated.
				if ("3".equals(friend.friendType)) {
					friend.friendType = "2";
					FriendDBManager.getManager().saveFriend(friend);
				} else {
					friend.friendType = "0";
					friend.catalogId = "1";
					FriendDBManager.getManager().update(friend);
				}
				// 发送关注消息给服务器
				Map<String, Object> friendData = new HashMap<String, Object>();
				// The server gets the account and the new type, so it receives the value chosen
				// just above.
				friendData.put("friendAccount", friend.account);
				friendData.put("friendType", friend.friendType);
				ContactsManager.getInstance().addFriendToServer(friendData);
				displayFriendInfo();
			}
		}, "取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		followDialog.show();
		followDialog.setButton1Background(R.drawable.btn_default_popsubmit);
	}

	/** 拉黑举报好友 */
	private void blackListFriend() {
		// Offers two choices: item 0 blocks, and item 1 blocks and then opens the report screen.
		NoBorderListDialog mSimpleListDialog = new NoBorderListDialog(this);
		mSimpleListDialog.setTitle("请选择操作");
		mSimpleListDialog.setTitleLineVisibility(View.GONE);
		mSimpleListDialog.setAdapter(new SimpleListDialogAdapter(this, "加入黑名单", "举报并拉黑"));
		mSimpleListDialog.setOnNoBorerListItemClickListener(new NoBorderListDialog.onNoBorerListItemClickListener() {
			@Override
			public void onItemClick(int which) {
				// Both choices set type "4", update the local row and tell the server before the
				// page is drawn again.
				friend.friendType = "4";
				FriendDBManager.getManager().update(friend);
				Map<String, Object> friendData = new HashMap<String, Object>();
				friendData.put("friendAccount", friend.account);
				friendData.put("friendType", friend.friendType);
				ContactsManager.getInstance().addToBlackListToServer(friendData);
				displayFriendInfo();
				// Only index 1 opens ReportSubmitActivity, after the block has already been
				// applied.
				switch (which) {
					case 1:
						ReportSubmitActivity.startActivity(FriendDetailActivity.this, "0", friend.account);
						break;
				}
			}
		});
		mSimpleListDialog.show();

	}

	/** 取消拉黑 */
	private void unBlackListFriend() {
		// Unblocking sets type "2", so the user shows as followed afterwards, with the unfollow
		// row visible.
		BaseDialog followDialog = BaseDialog.getDialog(this, "提示", "确认要取消拉黑对方吗?", "确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The type "2" branch of showBottomBar never touches mLayoutReport or mLayoutChat, so
				// the report and chat entries have to be restored here. The redisplay below would not bring them back.
				mLayoutReport.setVisibility(View.VISIBLE);
				mLayoutChat.setVisibility(View.VISIBLE);
				mLayoutUnReport.setVisibility(View.GONE);
				friend.friendType = "2";
				FriendDBManager.getManager().update(friend);
				Map<String, Object> friendData = new HashMap<String, Object>();
				friendData.put("friendAccount", friend.account);
				friendData.put("friendType", friend.friendType);
				ContactsManager.getInstance().deleteFromBlackListToServer(friendData);
				displayFriendInfo();
			}
		}, "取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		followDialog.show();
		followDialog.setButton1Background(R.drawable.btn_default_popsubmit);
	}

	/**
	 * Created as a field initializer, so it exists before onCreate runs. The user lookup and the
	 * visitor call share these callbacks.
	 */
	private HttpAPIRequester apiRequest = new HttpAPIRequester(new HttpAPIResponser() {
		@Override
		public void onSuccess(Object data, List<?> list,
				Page page, String code, String url) {
			Log.d(tag, "服务器端处理成功，code:" + code + " url:" + url);
			dismissLoadingDialog();
			// A null result leaves friend unchanged, so the page stays hidden.
			if(data != null) {
				friend = (Friends) data;
				// A user fetched from the server is treated as a stranger ("3") until a relation
				// action changes the type.
				friend.setFriendType("3");
				displayFriendInfo();
				addVisitor();
			}
		}

		@Override
		public void onFailed(Exception e) {
			Log.d(tag,
					"服务器端处理失败，异常信息:" + e.getMessage());
			showCustomToast(R.string.load_faild_label);
			dismissLoadingDialog();
		}

		@Override
		public Map<String, Object> getRequestParams() {
			// Returns null because callers pass their parameters straight to execute.
			return null;
		}

		@Override
		public void onRequest() {
			Log.d(tag, "正在向服务器端发送消息...");

			showLoadingDialog(R.string.loading_label);
		}
	});

	//去往针对用户的动态等相关信息界面
	public void lookMicro1(View view){
		// lookMicro1, lookMicro2 and lookMicro3 each open a different screen with the current
		// friend in the "friend" extra. Their single View parameter matches the signature Android
		// uses for click handlers named in a layout.
		Intent ii = new Intent(this,MymicrotripActivity.class);
		ii.putExtra("friend", friend);
		startActivity(ii);
	}
	public void lookMicro2(View view){
		Intent ii = new Intent(this,MyCircleHomeActivity.class);
		ii.putExtra("friend", friend);
		startActivity(ii);
	}
	public void lookMicro3(View view){
		Intent ii = new Intent(this,MymicrogossipyActivity.class);
		ii.putExtra("friend", friend);
		startActivity(ii);
	}
	
}
