/*
 * Shows a paged list of friend-circle articles for the signed-in user, or for the friend passed in
 * the "friend" extra. For the user's own feed, locally stored articles for page 1 are shown first.
 * Each server page then arrives in onSuccess, is saved locally and appended, with page 1 replacing
 * the list. A friend whose birthday and sex are both empty is fetched again through apiRequest to
 * refresh the title. A newly published article is prepended, and an ACTION_DELETE_ARTICLE
 * broadcast removes an article by gid.
 */
package com.peltara.wx.find.friendcircle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.peltara.wx.R;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.base.BaseFragmentActivity;
import com.peltara.wx.common.component.image.WebImageView;
import com.peltara.wx.common.component.view.MyCircleLoadMoreListView;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.common.network.HttpAPIResponser;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.entity.FriendCircleArticle;
import com.peltara.wx.entity.Friends;
import com.peltara.wx.entity.Page;
import com.peltara.wx.entity.User;
import com.peltara.wx.find.friendcircle.adapter.MyCircleListViewAdapter;
import com.peltara.wx.find.friendcircle.manager.FriendCircleManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 微信朋友圈功能主页面
 * 
 **/
public class MyCircleHomeActivity extends BaseFragmentActivity implements
		MyCircleLoadMoreListView.OnRefreshListener, HttpAPIResponser,
		AdapterView.OnItemClickListener, View.OnClickListener {
	public static final String ACTION_DELETE_ARTICLE = "com.peltara.wx.DELETE_ARTICLE";
	/*** 数据操作 **/
	private List<FriendCircleArticle> list = new ArrayList<FriendCircleArticle>();

	/*** MODEL **/
	MyCircleLoadMoreListView circleListView;
	User self;

	/*** 网络操作 **/
	HttpAPIRequester requester;
	/**
	 * One-based page sent by getRequestParams; raised before a load-more request and stepped back
	 * when that page fails or comes back empty.
	 */
	int currentPage = 1;

	Map apiParams = new HashMap();
	protected MyCircleListViewAdapter adapter;

	DeleteArticleReceiver deleteArticleReceiver;

	/***页面标题***/
	private TextView friendcircle_title;
	
	/***返回按钮***/
	LinearLayout layout_mycircle_return;
	LinearLayout layout_header_friendcircle;
	/**
	 * Set to "1" in onCreate; the header visibility chosen from it is later overridden by
	 * updateTitle.
	 */
	String flag = "";
	
	
	/***查看的好友信息，为空时显示自己的动态**/
	private Friends friend = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_circle_home);
		
		flag = "1";		
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		self = MobileApplication.self;
		
		// 从intent提取发送过来的数据
		friend = (Friends) getIntent().getSerializableExtra("friend");
		
		circleListView = (MyCircleLoadMoreListView) findViewById(R.id.circleListView);
		circleListView.setOnRefreshListener(this);
		/*** 请求图片，头像 **/
		((WebImageView) circleListView.findViewById(R.id.icon_head))
				.load(Constant.BuildIconUrl.geIconUrl(self.icon));

		circleListView.setOnItemClickListener(this);

		// Only the user's own feed is prefilled from the local store; a friend's feed waits for
		// the server.
		if(friend == null ) {
		 // 先查询出来一部分数据
			list.addAll(FriendCircleManager.getManager().queryArticles(self.account,currentPage));
		}else {
			//当条件不够时，就去从服务器上面去获取
			if (TextUtils.isEmpty(friend.birthday)&& TextUtils.isEmpty(friend.sex))
			{
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("account", friend.account);

				// apiRequest is a field created at construction, so it exists before this call;
				// its success handler replaces friend and redraws the title.
				apiRequest
						.execute(new TypeReference<Friends>() {
								}.getType(),
		 						null, params,
								URLConstant.USER_FIND_ACCOUNT_URL);
			}
		}
		
		adapter = new MyCircleListViewAdapter(this, list);

		circleListView.setAdapter(adapter);

	/*** 网络请求 **/
		requester = new HttpAPIRequester(this);
		// This first server request loads page 1; its parameters come from getRequestParams, which
		// picks the friend's or the user's account.
		requester.execute(null,
				new TypeReference<List<FriendCircleArticle>>() {
				}.getType(), URLConstant.FRIENDCIRCLE_MYLIST_URL);

		deleteArticleReceiver = new DeleteArticleReceiver();
		// Registered here and unregistered in onDestroy.
		registerReceiver(deleteArticleReceiver, deleteArticleReceiver.getIntentFilter());

		/***返回按钮****/
		layout_mycircle_return = (LinearLayout) findViewById(R.id.layout_mycircle_return);
		layout_header_friendcircle = (LinearLayout)findViewById(R.id.layout_header_friendcircle);
		
		if(!flag.equals("1")){
			if(flag.equals("0")){
				layout_header_friendcircle.setVisibility(View.GONE);
			}
		}else{
			layout_header_friendcircle.setVisibility(View.VISIBLE);

		}
		
		friendcircle_title = (TextView)findViewById(R.id.friendcircle_title);
		
		// Runs last and sets the header visibility again: hidden when viewing a friend, so only
		// the own feed offers posting.
		updateTitle(friend);
	}

	@Override
	protected void initEvents() {
		layout_mycircle_return.setOnClickListener(this);
		layout_header_friendcircle.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_header_friendcircle:
			Intent intent = new Intent(this,FriendCirclePublishActivity.class);
			// Request code 8 starts the publisher; onActivityResult does not check the code and
			// treats any RESULT_OK as a new article.
			startActivityForResult(intent, 8);
			break;

		case R.id.layout_mycircle_return:
			defaultFinish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onShowNextPage() {
		currentPage++;
		requester.execute(null,
				new TypeReference<List<FriendCircleArticle>>() {
				}.getType(), URLConstant.FRIENDCIRCLE_MYLIST_URL);
	}

	/***更新头部信息***/
	private void updateTitle(Friends friend){
		if(friend != null){
			layout_header_friendcircle.setVisibility(View.GONE);
			// An empty nick falls back to the account in the title.
			friendcircle_title.setText((TextUtils.isEmpty(friend.nick) == true ? friend.account:friend.nick)+"的微动态");
		}else{
			layout_header_friendcircle.setVisibility(View.VISIBLE);
			friendcircle_title.setText("我的微动态");
		}
	}
	
	
	/**
	 * 查看好友信息
	 */
	private HttpAPIRequester apiRequest = new HttpAPIRequester(
			new HttpAPIResponser() {

				@Override
				public void onSuccess(Object data, List<?> datalist,Page page, String code, String url) {
					dismissLoadingDialog();
					if (data != null) {
						friend = (Friends) data;
						updateTitle(friend);
					}

				}

				@Override
				public void onFailed(Exception ex) {
					dismissLoadingDialog();
					showCustomToast(R.string.load_faild_label);
				}
				
				@Override
				public Map<String, Object> getRequestParams() {
					return null;
				}

				@Override
				public void onRequest() {
					showLoadingDialog(R.string.loading_label);
				}
			});
	
	
	@Override
	public void onSuccess(Object data, List datalist, Page page, String code,
			String url) {
		// A non-empty page whose size is a multiple of 10 counts as full, so load-more stays on:
		// 10 rows give true, 7 rows false, an empty or null list false.
		circleListView.showMoreComplete(datalist != null && !datalist.isEmpty()
				&& datalist.size() % 10 == 0);
		setProgressBarIndeterminateVisibility(false);
		if (CodeConstant.ReturnCode.ret_ok.equals(code)) {
			if (datalist != null && !datalist.isEmpty()) {
				if (currentPage == 1) {
					// Page 1 replaces the rows, including those prefilled from the local store in
					// initViews.
					list.clear();
				}

				FriendCircleManager.getManager().save(datalist);
				list.addAll(datalist);
				adapter.notifyDataSetChanged();
			} else {
				if (currentPage > 1) {
					// An empty later page steps the counter back so the next load-more asks for
					// the same page again.
					currentPage--;
				}
			}
		}
	}

	@Override
	public void onFailed(Exception ex) {
		// After a failure load-more stays enabled and the page counter is rolled back so the same
		// page is retried.
		circleListView.showMoreComplete(true);
		setProgressBarIndeterminateVisibility(false);
		if (currentPage > 1) {
			currentPage--;
		}
	}

	

	@Override
	public Map<String, Object> getRequestParams() {
		if(friend != null){
			apiParams.put("account", friend.account);
			apiParams.put("currentPage", currentPage);
			// account and requestAccount both carry the viewed account.
			apiParams.put("requestAccount", friend.account);
		}else{			
			apiParams.put("account", self.account);
			apiParams.put("currentPage", currentPage);
			apiParams.put("requestAccount", self.account);
		}
		return apiParams;
	}

	@Override
	public void onRequest() {
		setProgressBarIndeterminateVisibility(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, MyArticleDetailedActivity.class);
		// position - 1 maps the row to list, with row 0 of the list view not counted as an
		// article.
		intent.putExtra("article", list.get(position - 1));
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(deleteArticleReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			FriendCircleArticle article = (FriendCircleArticle) data.getSerializableExtra("article");
			// The published article goes on top and the list scrolls to it.
			list.add(0, article);
			adapter.notifyDataSetChanged();
			circleListView.setSelection(0);
		}
	}

	public class DeleteArticleReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			FriendCircleArticle article= (FriendCircleArticle) intent.getSerializableExtra("article");
			// Only the first article with the same gid is removed; with no match nothing is
			// removed, but the adapter is still notified.
			for (int m = 0; m < list.size(); m++) {
				if (list.get(m).getGid().equals(article.getGid())) {
					list.remove(m);
					break;
				}
			}
			adapter.notifyDataSetChanged();
		}
		
		public IntentFilter getIntentFilter(){
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_DELETE_ARTICLE);
			return filter;
		}
	}
}
