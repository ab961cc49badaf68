/*
 * Shows the "me" page: the head icon, nickname, account, a panel warning about missing profile
 * details, and rows that each open another screen. onCreateView only inflates fragment_me into
 * mView and defers to the base fragment. initViews fills the view fields, which initEvents and
 * init both use, so both must run after it. init fills the page from MobileApplication.self and
 * the stored account, while onResume reloads the user from UserDBManager to refresh the icon and
 * the panel.
 */
package com.peltara.wx.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltara.wx.R;
import com.peltara.wx.api.ImClientConfig;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.base.BaseFragment;
import com.peltara.wx.common.component.image.CircleImageView;
import com.peltara.wx.common.component.view.HandyTextView;
import com.peltara.wx.common.component.view.ReboundScrollView;
import com.peltara.wx.common.util.StringUtils;
import com.peltara.wx.entity.User;
import com.peltara.wx.find.friendcircle.MyCircleHomeActivity;
import com.peltara.wx.me.manager.UserDBManager;
import com.peltara.wx.me.mycollection.MycollectoinActivity;
import com.peltara.wx.me.mycomment.MycommentActivity;
import com.peltara.wx.me.mymicrogossipy.MymicrogossipyActivity;
import com.peltara.wx.me.mymicrotrip.MymicrotripActivity;
import com.peltara.wx.me.myspase.MeInfoActivity;
import com.peltara.wx.me.setting.SettingActivity;
import com.peltara.wx.me.visitor.VisitorHistoryListActivity;

/**
 * “我” 主页面
 */
public class MeFragment extends BaseFragment implements View.OnClickListener{
	
	private ReboundScrollView mScrollView = null;
	private LinearLayout layout_me_collection=null;//我的收藏
	private LinearLayout layout_me_userspace=null;//个人空间
	private LinearLayout layout_me_microgossip=null;//微传闻
	private LinearLayout layout_me_microlog=null;//微行程
	private LinearLayout layout_me_mycomment=null;//我的评论
	private LinearLayout layout_me_lookvisitor=null;//查看访客
	private LinearLayout layout_me_setting=null;//系统设置
	private LinearLayout btn_me_profile = null;
	private HandyTextView me_account = null;
	private RelativeLayout infoWarnPanel = null;
	private CircleImageView head;
	
	/**
	 * Set by init from MobileApplication.self. onResume works on its own freshly loaded user
	 * instead.
	 */
	private User user;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout is kept in mView, and the view returned is whatever the base class's
		// onCreateView gives.
		mView = inflater.inflate(R.layout.fragment_me, container, false);// 关联布局文件
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void initViews() {
		infoWarnPanel = (RelativeLayout) findViewById(R.id.infoWarnPanel);
		layout_me_collection = (LinearLayout) findViewById(R.id.layout_me_collection);//个人收藏
		layout_me_userspace = (LinearLayout) findViewById(R.id.layout_me_userspace);//个人空间
		layout_me_microgossip = (LinearLayout) findViewById(R.id.layout_me_microgossip);//微传闻
		layout_me_microlog = (LinearLayout) findViewById(R.id.layout_me_microlog);//微行程
		layout_me_mycomment = (LinearLayout) findViewById(R.id.layout_me_mycomment);//我的评论
		layout_me_lookvisitor = (LinearLayout) findViewById(R.id.layout_me_lookvisitor);//查看访客
		layout_me_setting = (LinearLayout) findViewById(R.id.layout_me_setting);//系统设置
		btn_me_profile = (LinearLayout) findViewById(R.id.layout_me_profile);
		me_account = (HandyTextView)findViewById(R.id.me_userId);
		head = (CircleImageView) findViewById(R.id.head);
	}

	@Override
	public void initEvents() {
		layout_me_collection.setOnClickListener(this);
		layout_me_userspace.setOnClickListener(this);
		layout_me_microgossip.setOnClickListener(this);
		layout_me_microlog.setOnClickListener(this);
		layout_me_mycomment.setOnClickListener(this);
		layout_me_lookvisitor.setOnClickListener(this);
		layout_me_setting.setOnClickListener(this);
		btn_me_profile.setOnClickListener(this);
		// The head icon shares the profile row's destination through onClick.
		head.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The user is read from the database on every resume, so the icon and warning panel follow
		// changes saved while the page was hidden.
		User temp = UserDBManager.getManager().getCurrentUser();
		CircleImageView iconView = (CircleImageView)findViewById(R.id.head);
		iconView.load(Constant.BuildIconUrl.geIconUrl(temp.icon), R.drawable.icon_head_default);
		// The warning panel stays visible while any of profession, personal label or label is
		// empty. It hides only when all three are filled.
		if(StringUtils.isEmpty(temp.getProfession()) || StringUtils.isEmpty(temp.getPersonlabel()) || StringUtils.isEmpty(temp.getLabel())){
			infoWarnPanel.setVisibility(View.VISIBLE);
		}else {
			infoWarnPanel.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Rows are told apart by view id. An id without a case reaches default and does nothing.
		switch (v.getId()) {
		case R.id.layout_me_collection:
			Intent itentMycollection = new Intent(getActivity(), MycollectoinActivity.class);
			startActivity(itentMycollection);
			break;
		case R.id.layout_me_userspace:
			Intent mintent = new Intent(getActivity(), MyCircleHomeActivity.class);
			// Opens the circle home with the extra "flag" set to "1".
			mintent.putExtra("flag", "1");
			startActivity(mintent);
			break;
		case R.id.layout_me_microgossip:
			Intent itentMymicrogossipy = new Intent(getActivity(), MymicrogossipyActivity.class);
			startActivity(itentMymicrogossipy);
			break;
		case R.id.layout_me_microlog:
			Intent itentMymicrotrip = new Intent(getActivity(), MymicrotripActivity.class);
			startActivity(itentMymicrotrip);
			break;
		case R.id.layout_me_mycomment:
			Intent itentMycomment = new Intent(getActivity(), MycommentActivity.class);
			startActivity(itentMycomment);
			break;

		case R.id.layout_me_lookvisitor:
			// 查看访客
			Intent visitorIntent = new Intent(getActivity(), VisitorHistoryListActivity.class);
			startActivity(visitorIntent);
			break;
			
		case R.id.layout_me_setting:
			// 系统设置
			Intent intentSetting = new Intent(getActivity(), SettingActivity.class);
			startActivity(intentSetting);
			break;
		case R.id.head:
		case R.id.layout_me_profile:
			Intent intent = new Intent(getActivity(),MeInfoActivity.class);
			// Passes the nickname currently on screen, as set by init, under the "name" key.
			intent.putExtra("name", ((TextView)findViewById(R.id.nickname)).getText());
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	@Override
	protected void init() {
		// The account shown comes from the stored client config, not from the user object.
		String account = ImClientConfig.getString(MobileApplication.getInstance(), "account");
		user = MobileApplication.self;
		if(StringUtils.isEmpty(user.getProfession()) || StringUtils.isEmpty(user.getPersonlabel()) || StringUtils.isEmpty(user.getLabel())){
			infoWarnPanel.setVisibility(View.VISIBLE);
		}else {
			infoWarnPanel.setVisibility(View.GONE);
		}
		CircleImageView iconView = (CircleImageView)findViewById(R.id.head);
		iconView.load(Constant.BuildIconUrl.geIconUrl(user.icon), R.drawable.icon_head_default);
		((TextView)findViewById(R.id.nickname)).setText(user.getShowName());
		me_account.setText(account);
	}
}
