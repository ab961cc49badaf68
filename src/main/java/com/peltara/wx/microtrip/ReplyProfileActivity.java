/*
 * Shows one feed article as a list header, with the author, text, up to nine images, trip or
 * local-activity details, likes and hotel, and loads the article's comments into the list below
 * it. Tapping a comment switches the input to reply mode, and the send button posts a comment or
 * reply. The like icon toggles a like or unlike request. The fields to, type, content and comment
 * carry the draft from the click handlers through getReplyParams into reply(), and likeComment
 * carries the like built by getLikeParams or getDisLikeParams into the matching task. After a
 * reply or a like change, the updated comment list is written back into one of MicroTripFragment's
 * static lists, chosen by the "type" extra and indexed by the "position" extra.
 */
package com.peltara.wx.microtrip;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.peltara.wx.R;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.base.BaseFragmentActivity;
import com.peltara.wx.common.component.emotico.EmoticoPanelView;
import com.peltara.wx.common.component.emotico.EmoticonsTextView;
import com.peltara.wx.common.component.image.SNSImageView;
import com.peltara.wx.common.component.image.WebImageView;
import com.peltara.wx.common.component.input.EmoticonsEditText;
import com.peltara.wx.common.component.style.RevoPubAccess;
import com.peltara.wx.common.component.view.HandyTextView;
import com.peltara.wx.common.dialog.SimpleListDialog;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.common.util.DateTimeUtil;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.entity.Article;
import com.peltara.wx.entity.ArticleComment;
import com.peltara.wx.entity.NearPeopleProfile;
import com.peltara.wx.entity.SNSImage;
import com.peltara.wx.entity.User;
import com.peltara.wx.find.contact.friends.FriendDetailActivity;
import com.peltara.wx.microtrip.adapter.ReplyProfileCommentsAdapter;
import com.peltara.wx.microtrip.manager.ReplyResponse;
import com.peltara.wx.near.manage.NearDataResolve;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 首页每条的FEED回复层列表
 */
public class ReplyProfileActivity extends BaseFragmentActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, View.OnTouchListener,
		EmoticoPanelView.OnEmoticoSelectedListener {

	/**
	 * Order matters: initViews reads the intent extras and finds every view, initEvents attaches
	 * listeners to those views, and init then uses both article and the views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply_profile);
		initViews();
		initEvents();
		init();
	}



	/**
	 * A first back press only closes the emoticon panel; the activity finishes only when the panel
	 * is already hidden.
	 */
	@Override
	public void onBackPressed() {
		if (mInputView.isShown()) {
			mInputView.setVisibility(View.GONE);
		} else {
			defaultFinish();
		}
	}

	@Override
	protected void initViews() {
		self = MobileApplication.self;
		// Every later method dereferences article, so the launching intent must carry a serialized
		// Article under "article".
		article	= (Article) getIntent().getSerializableExtra("article");
		flag				= getIntent().getStringExtra("flag");
		positon				= getIntent().getIntExtra("position", 0);
		tabType			    = getIntent().getStringExtra("type");
		layout_reply_return	= (LinearLayout) findViewById(R.id.layout_reply_return);
		mLvList				= (ListView) findViewById(R.id.feedprofile_lv_list);
		mEtvEditerTitle		= (EmoticonsTextView) findViewById(R.id.feedprofile_etv_editertitle);
		layout_send			= (RelativeLayout)findViewById(R.id.layout_send);
		// Any non-empty "flag" extra puts the screen in read-only mode: the send bar is hidden
		// here, and the comment and like clicks in onClick are ignored.
		if(!TextUtils.isEmpty(flag)){
			layout_send.setVisibility(View.GONE);
		}
		mIvEmote			= (ImageView) findViewById(R.id.feedprofile_iv_emote);
		mBtnSend 			= (Button) findViewById(R.id.feedprofile_btn_send);
		mEetEditer			= (EmoticonsEditText) findViewById(R.id.feedprofile_eet_editer);

		mInputView			= (EmoticoPanelView) findViewById(R.id.feedprofile_eiv_input);

		//头部 ,每条的的回复层头部
			mHeaderView			= LayoutInflater.from(this).inflate(R.layout.header_reply, null);
			mIvAvatar			= (WebImageView) mHeaderView.findViewById(R.id.header_feed_iv_avatar);
			mTvTime				= (TextView) mHeaderView.findViewById(R.id.header_feed_tv_time);
			mEtvName			= (EmoticonsTextView) mHeaderView.findViewById(R.id.header_feed_etv_name);
			mLayoutGender		= (LinearLayout) mHeaderView.findViewById(R.id.header_feed_layout_gender);
			mIvGender			= (ImageView) mHeaderView.findViewById(R.id.header_feed_iv_gender);
			mHtvAge				= (HandyTextView) mHeaderView.findViewById(R.id.header_feed_htv_age);
			mEtvContent			= (EmoticonsTextView) mHeaderView.findViewById(R.id.header_feed_etv_content);
			rootImageViewPanel = (LinearLayout) mHeaderView.findViewById(R.id.rootImageViewPanel);
			mLayoutComment		= (LinearLayout) mHeaderView.findViewById(R.id.header_feed_layout_comment);
			mTvCommentCount		= (TextView) mHeaderView.findViewById(R.id.header_feed_tv_commentcount);
			mTvDistance			= (TextView) mHeaderView.findViewById(R.id.header_feed_tv_distance);
			mLayoutLoading		= (RelativeLayout) mHeaderView.findViewById(R.id.header_feed_layout_loading);
			mTvLoading			= (TextView) mHeaderView.findViewById(R.id.header_feed_tv_loading);
			mIvLoading			= (ImageView) mHeaderView.findViewById(R.id.header_feed_iv_loading);
		//行程
			headerFeedLayoutDolikepeople = (RelativeLayout)mHeaderView.findViewById(R.id.header_feed_layout_dolikepeople);
			headerFeedEtvDolikepeople = (EmoticonsTextView) mHeaderView.findViewById(R.id.header_feed_etv_dolikepeople);
			timeAndDesLayout=(LinearLayout)mHeaderView.findViewById(R.id.timeAndDesLayout);
			timeLayout=(LinearLayout)mHeaderView.findViewById(R.id.timeLayout);
			trip_time=(HandyTextView)mHeaderView.findViewById(R.id.trip_time);
			trip_departure=(HandyTextView)mHeaderView.findViewById(R.id.trip_departure);
			micro_type=(ImageView)mHeaderView.findViewById(R.id.micro_type);
			trip_destimention=(HandyTextView)mHeaderView.findViewById(R.id.trip_destimention);
			trafficLayout=(LinearLayout)mHeaderView.findViewById(R.id.trafficLayout);
			trip_traffictype=(HandyTextView)mHeaderView.findViewById(R.id.trip_traffictype);
			trip_trafficno=(HandyTextView)mHeaderView.findViewById(R.id.trip_trafficno);
		//打卡
			layoutActive=(LinearLayout)mHeaderView.findViewById(R.id.layoutActive);
			local_activeproject=(HandyTextView)mHeaderView.findViewById(R.id.local_activeproject);
			layoutActiveTime=(LinearLayout)mHeaderView.findViewById(R.id.layoutActiveTime);
			local_time=(HandyTextView)mHeaderView.findViewById(R.id.local_time);
			layoutActivePoint=(LinearLayout)mHeaderView.findViewById(R.id.layoutActivePoint);
			local_activepoint=(HandyTextView)mHeaderView.findViewById(R.id.local_activepoint);
		//点赞
			header_feed_layout_like=(LinearLayout)mHeaderView.findViewById(R.id.header_feed_layout_like);
			iv_like=(ImageView)mHeaderView.findViewById(R.id.iv_like);
			header_feed_tv_likecount=(TextView)mHeaderView.findViewById(R.id.header_feed_tv_likecount);
		//住宿
			header_feed_layout_hotel=(LinearLayout)mHeaderView.findViewById(R.id.header_feed_layout_hotel);
			header_feed_tv_hotel=(TextView)mHeaderView.findViewById(R.id.header_feed_tv_hotel);
	}

	@Override
	protected void initEvents() {
		mLvList.setOnItemClickListener(this);
		mLayoutComment.setOnClickListener(this);
		mEetEditer.setOnTouchListener(this);
		mInputView.setOnEmoticoSelectedListener(this);
		mBtnSend.setOnClickListener(this);
		mIvEmote.setOnClickListener(this);
		layout_reply_return.setOnClickListener(this);
		header_feed_layout_like.setOnClickListener(this);
		//头像点击事件
		mIvAvatar.setOnClickListener(this);
	}


	private void init(){
		traffic=getResources().getStringArray(R.array.traffic_type);
		// Seven icons indexed by the same traffic-type number as the traffic string array; for
		// example, type "3" shows traffic[3] beside micro_type_3.
		trafficTypeIcons=new int[]{
				R.drawable.micro_type_0,
				R.drawable.micro_type_1,
				R.drawable.micro_type_2,
				R.drawable.micro_type_3,
				R.drawable.micro_type_4,
				R.drawable.micro_type_5,
				R.drawable.micro_type_6};

		context		= this;
		arrayIndustryName 	= context.getResources().getStringArray(R.array.industry_name);
		arrayIndustryrPic	= context.getResources().getStringArray(R.array.industry_pic);
		arrayIndustryNum	= context.getResources().getStringArray(R.array.industry_num);
		// initHeaderView runs first so mLike and the counts are filled before the header is
		// attached. The header is added before setAdapter, and getComments runs last so that
		// mAdapter exists when its result arrives.
		initHeaderView();
		getProfile();
		mLvList.addHeaderView(mHeaderView);
		// The adapter is built on mComments itself; getComments and reply mutate this same list
		// and then call notifyDataSetChanged, so the field must not be reassigned.
		mAdapter = new ReplyProfileCommentsAdapter(MobileApplication.getInstance(), this, mComments);
		mLvList.setAdapter(mAdapter);
		getComments();

	}

	/**
	 * Fills the header only from the Intent's article and splits its embedded comments by type;
	 * avatar, gender and age are filled later by initProfile.
	 */
	private void initHeaderView(){//填充 回复层,头部

		// "Y" shows the 匿名 placeholder. Otherwise, as also when the flag is null, the name is the
		// user's nick, then the user's account, or the article's createAccount when there is no
		// user object.
		if(article.getIsanonymous()!=null){
			if(article.getIsanonymous().equals("Y")){
				mEtvName.setText("匿名");
			}else{
				mEtvName.setText(article.getUser() == null ? article.getCreateAccount() : article.getUser().getNick()==null?article.getUser().account:article.getUser().getNick());
			}
		}else{
			mEtvName.setText(article.getUser() == null ? article.getCreateAccount() : article.getUser().getNick()==null?article.getUser().account:article.getUser().getNick());
		}

		mTvTime.setText(article.getCreatetime());
		mEtvContent.setText(article.getContent());
		//图片
		if(!TextUtils.isEmpty(article.getThumbnailkey())){
			// The thumbnail key holds a JSON array of SNSImage objects; if it parses to an empty
			// list, the panel's visibility is left as it was.
			List<SNSImage> snsImageList = JSON.parseObject(article.getThumbnailkey(), new TypeReference<List<SNSImage>>(){});
			if(snsImageList.size()>0){
				rootImageViewPanel.setVisibility(View.VISIBLE);
				//先隐藏所有的children
				for (int i = 0; i < 3; i++) {
					rootImageViewPanel.getChildAt(i).setVisibility(View.GONE);
					for (int j = i*3; j < (i+1)*3; j++) {
						((LinearLayout)rootImageViewPanel.getChildAt(i)).getChildAt(j-i*3).setVisibility(View.GONE);
					}

				}
				// Rows needed = (n-1)/3+1, capped at three. For example, 5 images give 4/3+1 = 2
				// rows: row 0 shows cells 0 to 2 and row 1 shows images 3 and 4 in its cells 0 and
				// 1. Images past the ninth are not shown.
				for (int i = 0; i < (snsImageList.size()-1)/3+1 && i < 3; i++) {
					rootImageViewPanel.getChildAt(i).setVisibility(View.VISIBLE);
					for (int j = i*3; j < snsImageList.size() && j < (i+1)*3; j++) {
						((LinearLayout)rootImageViewPanel.getChildAt(i)).getChildAt(j-i*3).setVisibility(View.VISIBLE);
						((SNSImageView)((LinearLayout)rootImageViewPanel.getChildAt(i)).getChildAt(j-i*3)).display(article,snsImageList.get(j));
					}
				}
			}
		}else{
			rootImageViewPanel.setVisibility(View.GONE);
		}
		String s = article.getLocation();
		mTvDistance	.setText(s);
		//出行
			if(article.getArticleType().equals(CodeConstant.MicroTripType.ARTICLE_TYPE_TRIP)){
				timeAndDesLayout.setVisibility(View.VISIBLE);
				timeLayout.setVisibility(View.VISIBLE);
				layoutActivePoint.setVisibility(View.GONE);
				try{
					// An empty visit time is set as it is. A value longer than 11 characters is
					// parsed with the time-of-day formats and a shorter one with the date-only
					// formats. On a ParseException the raw string is shown instead.
					if(TextUtils.isEmpty(article.getVisitTime())){
						trip_time.setText(article.getVisitTime());
					}else if(article.getVisitTime().length()>11){
						trip_time.setText(CodeConstant.format.dateFormatMDHM.format(CodeConstant.format.dateFormatCNHM.parse(article.getVisitTime())));
					}else{
						trip_time.setText(CodeConstant.format.dateFormatMD.format(CodeConstant.format.dateFormatCN.parse(article.getVisitTime())));
					}
				}catch(ParseException e1){
					trip_time.setText(article.getVisitTime());
				}
				trip_destimention.setText(article.getDestination());
				trip_departure.setText(article.getDeparture());

				if(!TextUtils.isEmpty(article.getTrafficType())){
					trafficLayout.setVisibility(View.VISIBLE);
					/**
					 *根据交通类型初始化相关图标
					 **/
					int trafficIndex=Integer.parseInt(article.getTrafficType());
					trip_traffictype.setText(traffic[trafficIndex]);
					micro_type.setBackgroundResource(trafficTypeIcons[trafficIndex]);

					if(TextUtils.isEmpty(article.getTrafficNo())){
						trip_trafficno.setVisibility(View.GONE);
					}else{
						trip_trafficno.setVisibility(View.VISIBLE);
						trip_trafficno.setText(article.getTrafficNo());
					}
				}
		}else if(article.getArticleType().equals("1")){
		}else if(article.getArticleType().equals("0")){//本地活动
				if(!TextUtils.isEmpty(article.getActiveproject())){
					layoutActive.setVisibility(View.VISIBLE);
					local_activeproject.setText(article.getActiveproject());
				}
				if(!TextUtils.isEmpty(article.getVisitTime())){
					layoutActiveTime.setVisibility(View.VISIBLE);
					try {
						if(article.getVisitTime().length()>11){
							local_time.setText(CodeConstant.format.dateFormatMDHM.format(CodeConstant.format.dateFormatCNHM.parse(article.getVisitTime())));
						}else{
							local_time.setText(CodeConstant.format.dateFormatMD.format(CodeConstant.format.dateFormatCN.parse(article.getVisitTime())));
						}
					} catch (ParseException e1) {
						local_time.setText(article.getVisitTime());
						e1.printStackTrace();
					}
				}
				if(!TextUtils.isEmpty(article.getActivepoint())){
					layoutActivePoint.setVisibility(View.VISIBLE);
					local_activepoint.setText(article.getActivepoint());
				}
		}

		// The article's embedded comments are sorted by type: "0" goes to mComment, "1" to mLike
		// and "2" to mReply. Only the first two are counted here.
		if(article.getComments()!=null&&article.getComments().size()>0){
			for (int i = 0; i < article.getComments().size(); i++) {
				ArticleComment c = article.getComments().get(i);
				if(c.getType().equals("0")){//评论
					mComment.add(c);
				}else if(c.getType().equals("1")){//点赞
					mLike.add(c);
				}else if(c.getType().equals("2")){//回复
					mReply.add(c);
				}
			}
		}
		if(mLike!=null&&mLike.size()>0){
			header_feed_tv_likecount.setText(mLike.size()+"");
		}else{
			header_feed_tv_likecount.setText("0");
		}

		// The icon turns red when the current account is among the likers; onClick later reads
		// this background to decide between like and unlike.
		for (ArticleComment temp : mLike) {
			if(temp.getCreateAccount().equals(MobileApplication.self.account)){
				iv_like.setBackgroundResource(R.drawable.icon_like_red);
				break;
			}
		}

		// This initial count comes from the article's type "0" comments; getComments overwrites it
		// with the size of mComments once loading finishes.
		if(mComment!=null&&mComment.size()>0){
			mTvCommentCount.setText(mComment.size()+"");
		}else{
			mTvCommentCount.setText("0");
		}
		//点赞人的列表
		if(mLike!=null){
			getLikePeople();
		}
		//住宿
		if(TextUtils.isEmpty(article.getHotel())){
			header_feed_layout_hotel.setVisibility(View.GONE);
		}else{
			header_feed_layout_hotel.setVisibility(View.VISIBLE);
			header_feed_tv_hotel.setText(article.getHotel());
		}
	}

	private SimpleListDialog mDialog;
	/**
	 * Gives createtime values such as "2020-01-31 08:05:09" for both replies and likes.
	 */
	private SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Draft state shared by the click handlers and getReplyParams: content is the trimmed text, to
	 * is the reply target account, and type is "0" for a comment or "2" for a reply.
	 */
	String content = "";
	String to = "";
	String type = "0";
	protected String flag="";
	private String[] arrayIndustryName;//行业
	private String[] arrayIndustryrPic;//行业图片
	private String[] arrayIndustryNum;
	private Context context;
	/**
	 * The list shown under the header and backing mAdapter; it holds server-loaded comments plus
	 * replies sent from this screen, newest sent first.
	 */
	private List<ArticleComment> mComments = new ArrayList<ArticleComment>();
	/**
	 * Runs only after getProfile succeeds, because it reads mProfile. Anonymous articles get the
	 * default avatar, and gender and age are always taken from the profile.
	 */
	public void initProfile() {
		if(article.getIsanonymous()!=null){
			if(article.getIsanonymous().equals("Y")){
				mIvAvatar.load(null, R.drawable.icon_head_default);
			}else{
				mIvAvatar.load(Constant.BuildIconUrl.geIconUrl(mProfile.getIcon()), R.drawable.icon_head_default);
			}
		}else{
			mIvAvatar.load(Constant.BuildIconUrl.geIconUrl(mProfile.getIcon()), R.drawable.icon_head_default);
		}
		mLayoutGender.setBackgroundResource(mProfile.getGenderBgId());
		mIvGender.setImageResource(mProfile.getGenderId());
		mHtvAge.setText(DateTimeUtil.date2Age(mProfile.getBirthday()));
	}
    
	private Animation mLoadingAnimation;
	/**
	 * Hands the fetched comments from getComments' background step to its onPostExecute, which
	 * copies them into mComments and then clears this list.
	 */
	private List<ArticleComment> tempList = new ArrayList<ArticleComment>();
	List<ArticleComment> mComment = new ArrayList<ArticleComment>(); //评论
	List<ArticleComment> mLike = new ArrayList<ArticleComment>(); // 点赞
	List<ArticleComment> mReply = new ArrayList<ArticleComment>(); //回复
	/**
	 * Outgoing comment filled by getReplyParams and inserted into mComments when reply() succeeds;
	 * the send button replaces it with a fresh object each time so an already inserted comment is
	 * not overwritten.
	 */
	ArticleComment comment = new ArticleComment();
	/**
	 * Like or unlike key built by getLikeParams or getDisLikeParams; onLike and onDisLike copy it
	 * into a final local before starting their task.
	 */
	private ArticleComment likeComment = new ArticleComment();
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// ListView's header adapter reports id -1 for the header row, so taps on the article
		// header are skipped. Any other id is used directly as an index into mComments.
		if (id != -1) {
			ArticleComment temp = mComments.get((int) id);
			// Replying to one's own comment is not offered. Setting the hint here is what later
			// makes getReplyParams address the message to this account.
			if (!temp.getCreateAccount().equals(self.account)) {
				String hintStr = "回复" + temp.getCreateAccount();
				type = "2";
				to =  temp.getCreateAccount();
				mEetEditer.setHint(hintStr);
			}
		}
	}

	
	/**
	 * Handles the return button, send, emoticon toggle, author avatar, comment entry and the like
	 * icon, each by view id.
	 */
	@Override public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_reply_return:
			defaultFinish();
			break;
		case R.id.feedprofile_btn_send:
			/**发送*/
			comment=new ArticleComment();
			content = mEetEditer.getText().toString().trim();
			// Empty or whitespace-only text only shows a toast; the input is still cleared and the
			// panel and keyboard hidden below.
			if (TextUtils.isEmpty(content)) {
				showCustomToast("请输入评论内容");
				mEetEditer.requestFocus();
			} else {
				reply();
			}
			mEtvEditerTitle.setText(null);
			mEtvEditerTitle.setVisibility(View.GONE);
			mEetEditer.setText(null);
			mInputView.setVisibility(View.GONE);
			hideKeyBoard();
			break;
		case R.id.feedprofile_iv_emote:
			/**表情*/
			mEetEditer.requestFocus();
			if(mInputView.isShown()){
				showKeyBoard();
			}else{
				hideKeyBoard();
				mInputView.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.header_feed_iv_avatar://头像
			// Tapping one's own avatar does nothing; another author's account is passed to
			// FriendDetailActivity as "other".
			if(!self.account.equals(article.getCreateAccount())){//跳至微游友其它人详情
				Intent intent=new Intent(this,FriendDetailActivity.class);
				intent.putExtra("other", article.getCreateAccount());
				startActivity(intent);
			}
			break;
		case R.id.header_feed_layout_comment:
			if(TextUtils.isEmpty(flag)){
				/**评论*/
				to = "";
				type = "0";
				mEetEditer.setHint("");
				mEtvEditerTitle.setText(null);
				mEtvEditerTitle.setVisibility(View.GONE);
				mEetEditer.requestFocus();
				showKeyBoard();
			}
			break;
			
		case R.id.header_feed_layout_like://赞
			if(TextUtils.isEmpty(flag)){
				// Compares the current background's ConstantState with the plain icon_like
				// drawable: a grey icon sends a like, and any other background, such as the red
				// one set after a like, sends an unlike.
				if(iv_like.getBackground().getConstantState().equals(context.getResources().getDrawable(R.drawable.icon_like).getConstantState())){
					onLike(article.getArticleId());
				}else{
					onDisLike(article.getArticleId());
				}
			}
			break;
		default:
			break;
		}
	}


	/**
	 * Returning false leaves the touch for the EditText to handle, so it still takes focus and
	 * places the cursor after the keyboard is requested.
	 */
	@Override public boolean onTouch(View view, MotionEvent event) {
		switch (view.getId()) {
		case R.id.feedprofile_eet_editer:
			showKeyBoard();
			break;
		default:
			break;
		}
		return false;
	}
	/**
	 * Shows the loading row with the spinning animation and the "评论加载中" text while getComments
	 * runs.
	 */
	private void startLoading() {
			if(!mLayoutLoading.isShown()){
				mLayoutLoading.setVisibility(View.VISIBLE);
			}
			if(mIvLoading!=null){
				mIvLoading.setVisibility(View.VISIBLE);
				mTvLoading.setText("评论加载中");
				mLoadingAnimation = AnimationUtils.loadAnimation(this , R.anim.loading);
				mIvLoading.startAnimation(mLoadingAnimation);
			}
	}
	
	/**
	 * With at least one comment, the loading row is hidden. Otherwise the animation stops and the
	 * row stays visible showing "暂无评论".
	 */
	private void refreshCommentTitle() {
		if (mComments != null) {
			if (mComments.size() > 0 && !mAdapter.isEmpty()) {
				mLayoutLoading.setVisibility(View.GONE);
			} else {
				mIvLoading.clearAnimation();
				mIvLoading.setVisibility(View.GONE);
				mTvLoading.setText("暂无评论");
				mLayoutLoading.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Hides the emoticon panel first so the panel and the keyboard are never open together from
	 * this path.
	 */
	private void showKeyBoard() {
		// 隐藏表情选择框
		if (mInputView.isShown()) {
			mInputView.setVisibility(View.GONE);
		}
		InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 显示输入法
		m.showSoftInput(mEetEditer, 0);
	}

	private void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token is taken from whichever view currently has focus.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
	/**
	 * Fetches the author's profile at most once. mProfile is created in the background and filled
	 * by NearDataResolve, and the header fields are filled only when that returns true.
	 */
	private void getProfile() {
		if (mProfile == null) {
			putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
				@Override protected Boolean doInBackground(Void... params) {
					mProfile = new NearPeopleProfile();
					return NearDataResolve.resolveNearProfile(ReplyProfileActivity.this, mProfile, article.getCreateAccount(), URLConstant.USER_PROFILE_URL);
				}
				@Override protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					dismissLoadingDialog();
					if (result) {
						initProfile();
					}
				}
			});
		}
	}

	/**
	 * Called from reply()'s background step. A non-empty editor hint means reply mode, because
	 * only onItemClick sets it. In that case the content is prefixed and stored back in the
	 * content field: to "amy" and text "hi" give "回复amy:hi". The map keys and the local comment
	 * object carry the same values.
	 */
	public Map getReplyParams() {
		Map<String, String> map = new HashMap<String, String>();
		Date date = new Date();
		String reply = null;
		if (!TextUtils.isEmpty(mEetEditer.getHint())) {
			reply = "回复" + to + ":";
		}
		content = TextUtils.isEmpty(reply) ? content : reply + content;
		if (!TextUtils.isEmpty(mEetEditer.getHint())) {
			map.put("toAccount",to);
			comment.setToAccount(to);
		}
			// The current time in milliseconds serves as the comment id, so two sends in the same
			// millisecond would share one id.
			map.put("commentId", date.getTime()+"");
			map.put("createAccount", self.account);
			map.put("articleId", article.getArticleId());
			map.put("content", content);
			map.put("type", type);
			map.put("createtime", sdf.format(date));
			
        	comment.setCommentId(map.get("commentId"));
        	comment.setArticleId(map.get("articleId"));
        	comment.setCreateAccount(self.account);
        	comment.setContent(content);
				comment.setType(type);
        	comment.setCreatetime(sdf.format(new Date()));
        	comment.setUser(MobileApplication.self);
		return map;
	}
	
	/**
	 * Posts the draft built by getReplyParams. A ret of "0" means success; any exception,
	 * including an unparsable or null response, yields false.
	 */
	private void reply() {
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			@Override protected void onPreExecute() {
				super.onPreExecute();
				showLoadingDialog("正在评论……");
			}
			
			@Override protected Boolean doInBackground(Void... params) {
				try {
					String json =  HttpAPIRequester.httpPost(URLConstant.MICROTRIP_REPLY_URL, getReplyParams());
					ReplyResponse response = JSON.parseObject(json,ReplyResponse.class);
					return response.getRet().equals("0")?true:false;// 返回0表示成功
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
			
			@Override protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Reply state is reset on both outcomes, and the hint is cleared only here, so it
				// is still set while getReplyParams reads it.
				to = "";
				type = "0";
				mEetEditer.setHint("");
				if (!result) {
					showCustomToast("评论失败...");
					dismissLoadingDialog();
				} else {
					// The sent comment goes to the top of the list, so it appears first under the
					// header.
					mComments.add(0,comment);
					dismissLoadingDialog();
					refreshCommentTitle();
					mAdapter.notifyDataSetChanged();
				}
				mTvCommentCount.setText(mComments.size()+"");
				// Runs on both outcomes: the comment list is written back to the fragment's list
				// for this tab at the intent's position. A tabType matching none of the three
				// constants writes nothing.
				if(CodeConstant.MicroTripType.ARTICLE_TYPE_TRIP.equals(tabType)){
					MicroTripFragment.microTipList.get(positon).setComments(mComments);
				}else if(CodeConstant.MicroTripType.ARTICLE_TYPE_GOSSIPY.equals(tabType)){
					MicroTripFragment.microgossipyList.get(positon).setComments(mComments);
				}else if(CodeConstant.MicroTripType.ARTICLE_TYPE_LOCAL.equals(tabType)){
					MicroTripFragment.localList.get(positon).setComments(mComments);
				}
			}
		});
	}
	
	/**
	 * Loads the article's comments with "type" "1". A null body or ret "1" gives false, ret "0"
	 * stores the data in tempList, and any other ret also ends in false.
	 */
	private void getComments() {
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			@Override protected void onPreExecute() {
				super.onPreExecute();
				startLoading();
			}
			
			@Override protected Boolean doInBackground(Void... params) {
				Map<String,String> map = new HashMap<String, String>();
				map.put("articleId", article.getArticleId());
				map.put("type", "1");
				try {
					String json = HttpAPIRequester.httpPost(URLConstant.MICROTRIP_GETREPLY_URL, map);
					if (json == null) {
						return false;
					}
				    ReplyResponse response = JSON.parseObject(json,ReplyResponse.class);
					
					if(response.getRet().equals("1")){//返回1表示有错
						return false;
					}else if(response.getRet().equals("0")){//表示成功
						tempList =response.getData();
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
			
			@Override protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// On failure the loading row is hidden; on success refreshCommentTitle decides
				// between hiding it and showing the empty text. The count is reset from mComments
				// in both cases.
				if (!result) {//为false是失败,true才是成功
					showCustomToast("数据加载失败...");
					mLayoutLoading.setVisibility(View.GONE);
					mIvLoading.clearAnimation();
				} else {
					if(tempList.size()>0){
						mComments.addAll(tempList);
					}
					refreshCommentTitle();
					mAdapter.notifyDataSetChanged();
					tempList.clear();
				}
				mTvCommentCount.setText(mComments.size()+"");
			}
		});
	}
	
	@Override
	public void onEmoticoSelected(String key) {
		// The panel's "DELETE" key is turned into a simulated backspace so the editor removes the
		// character or span before the cursor itself.
		if ("DELETE".equals(key)) {
			KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
			mEetEditer.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
		} else {
			try {
				SpannableString ss = new SpannableString(key);
				// Any failure here, such as a key missing from the id map or shorter than five
				// characters for the span below, is swallowed and nothing is inserted.
				int id = MobileApplication.emoticonsIdMap.get(key);
				Drawable drawable = getResources().getDrawable(id);
				if (drawable != null) {
					int dp = 20;
					// 20dp converted to pixels with rounding: at density 1.5 this is 0.5 + 30 =
					// 30.5, which truncates to 30.
					int size = (int) (0.5f + dp * getResources().getDisplayMetrics().density);
					drawable.setBounds(0, 0, size, size);
					ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);// 使用ImageSpan对象替换face字符
					// The image span covers the key's first five characters, and the key text is
					// inserted at the cursor so it reads as an image while the underlying text
					// keeps the key.
					ss.setSpan(span, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					mEetEditer.getEditableText().insert(mEetEditer.getSelectionStart(), ss);
				}
			} catch (Exception e) {}
		}
	}

	public void onLike(String articleId) {
		// getLikeParams fills a new like object on the UI thread before the task starts.
		// onPostExecute adds that same object to mLike.
		final Map temp = getLikeParams(articleId);
		final ArticleComment comment = likeComment;
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
		
				@Override protected Boolean doInBackground(Void... params) {
				try {
					String json =  HttpAPIRequester.httpPost(URLConstant.MICROTRIP_REPLY_URL, temp);
					ReplyResponse response = JSON.parseObject(json,ReplyResponse.class);
					return response.getRet().equals("0")?true:false;// 返回0表示成功
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		
				@Override protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Only on success: the like is added to mLike, the count and liker list are
				// rebuilt, and the icon turns red.
				if(result){
					mLike.add(comment);
					header_feed_tv_likecount.setText(mLike.size()+"");
					getLikePeople();
					iv_like.setBackgroundResource(R.drawable.icon_like_red);
					Article mmAritcle = new Article();
					// The new Article is replaced at once, so the like is merged into the
					// activity's own article object. It is skipped if a comment with the same
					// article, account and type already exists.
					mmAritcle = article;
					if(mmAritcle.getComments()==null){
						List<ArticleComment> listComments=new ArrayList<ArticleComment>();
						listComments.add(comment);
						mmAritcle.setComments(listComments);
					}else{
						boolean isExist = false;
						if(mmAritcle.getComments()!=null){
                            List<ArticleComment> ll = mmAritcle.getComments();
                            Iterator<ArticleComment> iterator = ll.iterator(); 
	                        while (iterator.hasNext()) {
								ArticleComment c = iterator.next();
								if(c.getArticleId().equals(comment.getArticleId()) 
										&& c.getCreateAccount().equals(comment.getCreateAccount())
										 && c.getType().equals(comment.getType())){
									 isExist = true;
									 break;
								 }
							}
	                        if(!isExist){
	                        	mmAritcle.getComments().add(comment);
	                        }
						}
					}
					
					// Writes the article's merged comment list, likes included, into the fragment
					// list for this tab and position.
					if(CodeConstant.MicroTripType.ARTICLE_TYPE_TRIP.equals(tabType)){
						MicroTripFragment.microTipList.get(positon).setComments(mmAritcle.getComments());
					}else if(CodeConstant.MicroTripType.ARTICLE_TYPE_GOSSIPY.equals(tabType)){
						MicroTripFragment.microgossipyList.get(positon).setComments(mmAritcle.getComments());
					}else if(CodeConstant.MicroTripType.ARTICLE_TYPE_LOCAL.equals(tabType)){
						MicroTripFragment.localList.get(positon).setComments(mmAritcle.getComments());
					}
				 }
			}
		});
	}
	/**
	 * Uses the key from getDisLikeParams (article, current account, type "1"), which has no
	 * comment id.
	 */
	public void onDisLike(String articleId){
		final Map temp = getDisLikeParams(articleId);
		final ArticleComment comment = likeComment;
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			
				@Override protected Boolean doInBackground(Void... params) {
				try {
					String json =  HttpAPIRequester.httpPost(URLConstant.MICROTRIP_DISLIKE_URL, temp);
					ReplyResponse response = JSON.parseObject(json,ReplyResponse.class);
					return response.getRet().equals("0")?true:false;// 返回0表示成功
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
			
				@Override protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if(result){
					// Removes every like in mLike that matches the article, account and type, not
					// just one, then refreshes the count, the liker list and the grey icon.
					Iterator<ArticleComment> mLikeIterator= mLike.iterator();
					while(mLikeIterator.hasNext()){
						ArticleComment c = mLikeIterator.next();
						if(c.getArticleId().equals(comment.getArticleId()) 
								&& c.getCreateAccount().equals(comment.getCreateAccount())
								 && c.getType().equals(comment.getType())){
							  mLikeIterator.remove();
						 }
					}
					header_feed_tv_likecount.setText(mLike.size()+"");
					getLikePeople();
					iv_like.setBackgroundResource(R.drawable.icon_like);
					Article wxArticle = new Article();
					wxArticle = article;
					// The same matching likes are removed from the article's own comments before
					// that list is written back to the fragment.
					if(wxArticle.getComments()!=null){
					  List<ArticleComment> ll = wxArticle.getComments();
                      Iterator<ArticleComment> iterator = ll.iterator(); 
                      while (iterator.hasNext()) {
                        ArticleComment c = iterator.next();
						if(c.getArticleId().equals(comment.getArticleId()) 
								&& c.getCreateAccount().equals(comment.getCreateAccount())
								 && c.getType().equals(comment.getType())){
							iterator.remove();
						}
					  }
                      wxArticle.setComments(ll);
					}
					if(CodeConstant.MicroTripType.ARTICLE_TYPE_TRIP.equals(tabType)){
						MicroTripFragment.microTipList.get(positon).setComments(article.getComments());
					}else if(CodeConstant.MicroTripType.ARTICLE_TYPE_GOSSIPY.equals(tabType)){
						MicroTripFragment.microgossipyList.get(positon).setComments(article.getComments());
					}else if(CodeConstant.MicroTripType.ARTICLE_TYPE_LOCAL.equals(tabType)){
						MicroTripFragment.localList.get(positon).setComments(article.getComments());
					}
				}
			}
		});
	}
	
	/**
	 * Builds the like request and replaces likeComment with a matching object: the id is the
	 * current time in milliseconds, the type is "1", and the user is the current user, so
	 * getLikePeople can show the name.
	 */
	public Map getLikeParams(String articleId){//点赞
		 Map<String, String> map = new HashMap<String, String>();
		 Date date = new Date();
		 map.put("commentId",date.getTime()+"");
		 map.put("createAccount", self.getAccount());
		 map.put("articleId", articleId);
		 map.put("type", "1");
		 map.put("createtime", sdf.format(date));
		   likeComment = new ArticleComment();
		   likeComment.setCommentId(map.get("commentId"));
		   likeComment.setArticleId(map.get("articleId"));
		   likeComment.setCreateAccount(map.get("createAccount"));
		   likeComment.setType(map.get("type"));
		   likeComment.setCreatetime(map.get("createtime"));
		   likeComment.setUser(MobileApplication.self);
		 return map;
	}
	/**
	 * Only account, article and type "1" are sent for removal; likeComment gets the same three
	 * values to serve as the match key in onDisLike.
	 */
	public Map getDisLikeParams(String articleId){//取消点赞
		 Map<String, String> map = new HashMap<String, String>();
		 Date date = new Date();
		 map.put("createAccount", self.getAccount());
		 map.put("articleId", articleId);
		 map.put("type", "1");
		 likeComment = new ArticleComment();
		 likeComment.setArticleId(map.get("articleId"));
		 likeComment.setCreateAccount(map.get("createAccount"));
		 likeComment.setType(map.get("type"));
		 likeComment.setUser(MobileApplication.self);
		 return map;
	}

	/**
	 * Rebuilds the "觉得很赞" line from mLike, or hides the row when there are no likes. Each liker's
	 * user must be non-null, because its nick and account are read.
	 */
	public void getLikePeople(){//显示点赞人列表
		if(mLike.size()>0){
			headerFeedLayoutDolikepeople.setVisibility(View.VISIBLE);
			String str = "";
			for (int m = 0; m < mLike.size(); m++) {
				User tempUser = mLike.get(m).getUser();
				String account;
				// The display name is the nick, falling back to the account when the nick is
				// empty; the account is always used as the tag id.
				if(TextUtils.isEmpty(tempUser.nick)){
					account = tempUser.account;
				}else{
					account = tempUser.nick;
				}
				String tempStr = "<at username=\"" + account + "\" name=\"" + account + "\" id=\"" + tempUser.account + "\">、</at>";
				str = str + tempStr;
			}
			// The RevoPubAccess calls turn the tagged string into the text shown and attach link
			// spans to it. LinkMovementMethod then makes those spans clickable.
			String strA = RevoPubAccess.getUsefulText(str + "觉得很赞");
			String strDisplay = RevoPubAccess.getDisplayText(strA);
			SpannableString checkInSpanStr = new SpannableString(strDisplay);
			RevoPubAccess.setTextLink(context, strA, checkInSpanStr);
			headerFeedEtvDolikepeople.setText(checkInSpanStr);
			headerFeedEtvDolikepeople.setMovementMethod(LinkMovementMethod.getInstance());
		}else{
			headerFeedLayoutDolikepeople.setVisibility(View.GONE);
		}
	}

	  private RelativeLayout headerFeedLayoutDolikepeople;
	  private EmoticonsTextView headerFeedEtvDolikepeople;
	private ReplyProfileCommentsAdapter mAdapter;
	private HandyTextView trip_departure;
	private HandyTextView trip_destimention;
	/**
	 * Shown only for trip articles; local activities use the layoutActive rows instead.
	 */
	private LinearLayout timeAndDesLayout; //是否没有时间和出行目的地的父容器
	private LinearLayout timeLayout;//是否没有时间 外 包
	private HandyTextView trip_time; //出行时间
	private LinearLayout trafficLayout; //交通类型的外包
	private HandyTextView trip_traffictype; //交通工具类型
	private HandyTextView trip_trafficno; //交通工具号
	protected int[] trafficTypeIcons;
	private LinearLayout layoutActive;
	private HandyTextView local_activeproject;
	private LinearLayout layoutActiveTime;
	private HandyTextView local_time;
	private LinearLayout layoutActivePoint;
	private HandyTextView local_activepoint;
	protected String[] traffic; //交通工具类型
	private Button mBtnSend; //发送
	protected RelativeLayout layout_send;
	private ImageView micro_type;
	private LinearLayout header_feed_layout_like;
	private ImageView iv_like;
	private TextView header_feed_tv_likecount;
	private LinearLayout header_feed_layout_hotel;
	private TextView header_feed_tv_hotel;
	private LinearLayout layout_reply_return;
	private User self=null;//用户本身
	/**
	 * Null until getProfile's background step creates it; initProfile reads it after a successful
	 * load.
	 */
	private NearPeopleProfile mProfile;
	private Article article= null;//当前发过来的bean
	private EmoticoPanelView mInputView; 
	private EmoticonsEditText mEetEditer; 
	private EmoticonsTextView mEtvEditerTitle;
	private ImageView mIvEmote;
	private TextView mTvCommentCount;
	private int mHeaderHeight;
	private RelativeLayout mLayoutLoading;
	private ListView mLvList; 
	private LinearLayout mLayoutComment;
	private LinearLayout rootImageViewPanel;
	private TextView mTvDistance;
	private TextView mTvTime;
	private ImageView mIvGender, mIvLoading;
	private View mHeaderView; 
	private WebImageView mIvAvatar;
	private TextView mTvLoading;
	private EmoticonsTextView mEtvName,mEtvContent;
	private LinearLayout mLayoutGender;
	private HandyTextView mHtvAge;
	private int mWidthAndHeight;
	/**
	 * Index into the MicroTripFragment list chosen by tabType; it defaults to 0 when the
	 * "position" extra is missing.
	 */
	private int positon;//列表中的位置,刷新用
	/**
	 * Compared with the CodeConstant.MicroTripType constants to choose which static fragment list
	 * receives updated comments.
	 */
	private String tabType;//类型
 
}
