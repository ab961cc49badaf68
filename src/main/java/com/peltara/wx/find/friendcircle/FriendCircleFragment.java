/*
 * Shows a paged, pull-to-refresh feed of friend-circle articles, either the friend feed or the
 * nearby feed as chosen by the type string, and lets the user comment, like, unlike and delete.
 * Loads go through loadArticleData to an HttpAPIRequester whose callbacks fill friendCircleList,
 * the list behind the adapter; page 0 replaces the list and is cached in FriendCircleManager,
 * while later pages are appended. Until the first list response, onRequest shows the cached copy.
 * Comments are staged in the shared apiParams by onComment, sent by onSendContent and cleared on
 * success. Deletes are confirmed in a dialog and run in an AsyncTask, and DeleteArticleReceiver
 * also removes articles named in a broadcast.
 */
package com.peltara.wx.find.friendcircle;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltara.wx.R;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.component.dialog.CustomDialog;
import com.peltara.wx.common.component.input.SimpleInputPanelView;
import com.peltara.wx.common.component.layout.CommentListView;
import com.peltara.wx.common.component.messagelistener.MessageListenerFragment;
import com.peltara.wx.common.component.view.CirclePullRefreshListView;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.common.network.HttpAPIResponser;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.entity.FriendCircleArticle;
import com.peltara.wx.entity.FriendCircleComment;
import com.peltara.wx.entity.Page;
import com.peltara.wx.find.friendcircle.adapter.FriendCircleListViewAdapter;
import com.peltara.wx.find.friendcircle.manager.FriendCircleManager;
import com.peltara.wx.microtrip.manager.ReplyResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendCircleFragment extends MessageListenerFragment implements View.OnClickListener,
		CirclePullRefreshListView.OnRefreshListener, HttpAPIResponser, FriendCircleListViewAdapter.OnCommentClickListener,
		SimpleInputPanelView.OnSendContentActionListener, FriendCircleListViewAdapter.OnGoodClickListener,
		FriendCircleListViewAdapter.OnDeleteClickListener,CustomDialog.OnOperationListener{

	/**
	 * Compared with the type field to pick the list URL and the FriendCircleManager cache key: ""
	 * for this type.
	 */
	public static String type_friend="friend_article";
	/**
	 * Selects the nearby list URL and the cache key "1".
	 */
	public static String type_near="near_article";
	
	private PullToRefreshListView friendArticleListView;
	/**
	 * Backs mAdapter directly, so every change here is followed by notifyDataSetChanged.
	 */
	private List<FriendCircleArticle> friendCircleList=new ArrayList<FriendCircleArticle>();
	public FriendCircleListViewAdapter mAdapter;
	HttpAPIRequester requester;
	/**
	 * Zero-based page sent as pgNo; pulls and onRefresh reset it or step it forward before
	 * loading.
	 */
	int currentPage = 0;
	/**
	 * True until the first list response or failure, and onRequest shows cached articles only
	 * while it is set.
	 */
	boolean first=true;
	
	/**
	 * Shared state for a pending comment, filled by onComment, read by onSendContent and emptied
	 * by cleanCommentInfo after a successful send.
	 */
	public HashMap<String,Object> apiParams = new HashMap<String, Object>();

	SimpleInputPanelView inputPanelView;
	/**
	 * Comment list of the article being replied to, kept so the new comment can be shown locally
	 * before the server answers.
	 */
	CommentListView currentListView;
	private String type;
	CustomDialog customDialog;
	DeleteArticleReceiver deleteArticleReceiver;
	
	
	public FriendCircleFragment(String type){
		this.type=type;
	}

	/**
	 * Leaves type null until onCreate restores it from saved state; with a null type
	 * loadArticleData sends nothing and onRequest shows no cache.
	 */
	public FriendCircleFragment(){
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the feed type after the fragment is recreated, paired with onSaveInstanceState
		// below.
		if(savedInstanceState!=null && savedInstanceState.containsKey("type")){
			type=savedInstanceState.getString("type");
		}
		 
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("type", type);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_friendcircle_list, container, false);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initViews();
		initEvents();
		init();
	}
	@Override
	protected void initViews() {
		
		customDialog = new CustomDialog(getActivity());
		customDialog.setOperationListener(this);
		customDialog.setTitle(getString(R.string.title_delete_article_message));
		customDialog.setMessage(getString(R.string.tip_delete_article_message));
		customDialog.setButtonsText(
				getString(R.string.common_cancel),
				getString(R.string.common_confirm));
		
		friendArticleListView = (PullToRefreshListView) findViewById(R.id.friendciclelist);
		friendArticleListView.setMode(PullToRefreshBase.Mode.BOTH);
		inputPanelView = (SimpleInputPanelView) findViewById(R.id.inputPanelView);
		
		mAdapter = new FriendCircleListViewAdapter(getActivity(), friendCircleList);
		mAdapter.setCommentClickListener(this);
		mAdapter.setOnGoodClickListener(this);
		mAdapter.setOnDeleteClickListener(this);
		friendArticleListView.setAdapter(mAdapter);
		
		requester=new HttpAPIRequester(this);
		
		// Drops a receiver left from an earlier view creation, so the same fragment never has two
		// receivers registered.
		if(deleteArticleReceiver!=null){
			getActivity().unregisterReceiver(deleteArticleReceiver);
		}
		deleteArticleReceiver=new DeleteArticleReceiver();
		// From API 33 the overload taking a flag is used, and RECEIVER_NOT_EXPORTED stops other
		// apps from delivering this broadcast.
		if (Build.VERSION.SDK_INT >= 33) {
			getActivity().registerReceiver(deleteArticleReceiver, deleteArticleReceiver.getIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(deleteArticleReceiver, deleteArticleReceiver.getIntentFilter());
		}
	}
	@Override
	protected void initEvents() {
		friendArticleListView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pulling down resets to the first page.
				currentPage = 0;
				loadArticleData();
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				currentPage++;
				loadArticleData();
			}
		});
		inputPanelView.setOnOperationListener(this);
	}
	@Override
	protected void init() {
		// Clears any leftover refresh state, then setRefreshing(true) shows the header and fires
		// the pull-down listener, so the first page loads as page 0.
		friendArticleListView.onRefreshComplete();
		friendArticleListView.setRefreshing(true);
		 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_header_friendcircle:
			
			Intent intent = new Intent(getActivity(), FriendCirclePublishActivity.class);
			// Request code 8 starts the publish screen, and onActivityResult adds the published
			// article to the top of the list.
			startActivityForResult(intent, 8);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onRefresh() {
		currentPage = 0;
		loadArticleData();
	}

	
	@Override
	public void onShowNextPage() {
		// Only advances the page counter; the next loadArticleData call uses it.
		currentPage++;
	}
	
	/**
	 * Both branches send getParams(1), the account plus currentPage; a type matching neither
	 * constant sends no request.
	 */
	private void loadArticleData(){
		if(type_friend.equals(type)){
			requester.execute(null,new TypeReference<List<FriendCircleArticle>>(){}.getType(),getParams(1),URLConstant.FRIENDCIRCLE_RELEVANTLIST_URL);
		}else if(type_near.equals(type)){
			requester.execute(null,new TypeReference<List<FriendCircleArticle>>(){}.getType(),getParams(1),URLConstant.FRIENDCIRCLE_MYNEARLIST_URL);
		}
	}
	
	@Override
	public void onSuccess(Object data, List datalist, Page page, String code,
			String url) {
		// List responses from either feed are handled here, and other URLs fall through to the
		// reply handling below.
		if(URLConstant.FRIENDCIRCLE_MYNEARLIST_URL.equals(url)||URLConstant.FRIENDCIRCLE_RELEVANTLIST_URL.equals(url)){
			if (CodeConstant.ReturnCode.ret_ok.equals(code)) {
				// When the result is empty, the page counter steps back only while it is above 0,
				// so a later pull-up asks for the same page again.
				if (null == datalist || datalist.isEmpty()) { // 没有更多数据
					if (currentPage > 0)
						currentPage--;
					showCustomToast(R.string.tip_search_noresult);
				} else {
					// Page 0 replaces the list and refreshes the cache, so a pull-down with 10
					// results leaves exactly those 10; a later page such as 2 only appends its
					// items.
					if (currentPage == 0){
						// 首次加载,清除数据
						friendCircleList.clear();
						if(type_friend.equals(type)){
							FriendCircleManager.getManager().save(datalist, "");
						}else if(type_near.equals(type)){
							FriendCircleManager.getManager().save(datalist, "1");
						}
					}
					friendCircleList.addAll(datalist);
					mAdapter.notifyDataSetChanged();
				}
			}
			first=false;
		}
		
		// This runs for every response, including reply calls, so the pull indicator
		// never stays stuck.
		friendArticleListView.onRefreshComplete();
		
		// Only a reply or dislike reported as sent clears the staged comment, so a failed send
		// keeps apiParams for another try.
		if(URLConstant.FRIENDCIRCLE_REPLY_URL.equals(url)||URLConstant.FRIENDCIRCLE_DISLIKE_URL.equals(url)){
			if (CodeConstant.ReturnCode.ret_message_send_success.equals(code)) {
				cleanCommentInfo();
			}
		}
		
	}
	/**
	 * Clears the shared staging map and empties the input panel's hint and text.
	 */
	public void cleanCommentInfo(){
		apiParams.clear();
		inputPanelView.setHint(null);
		inputPanelView.setContent(null);
	}
	
	public void appendComment(FriendCircleComment comment) {
		currentListView.appendComment(comment);
		
	}
	@Override
	public void onFailed(Exception e) {
		friendArticleListView.onRefreshComplete();
		first=false;
	}

	@Override
	public Map<String, Object> getRequestParams() {
		// Paging params go in a separate map, so pending comment fields in apiParams and the
		// typed text are kept. Only the account and the 0-based page number are sent.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("requestAccount", MobileApplication.self.account);
		params.put("pgNo", currentPage);// 页码从0开始
		return params;
	}

	/**
	 * Id 1 returns a fresh paging map; ids 2 and 3 return the shared apiParams itself without
	 * "currentView", so later changes to apiParams reach that same map; any other id returns null.
	 */
	public Map<String, Object> getParams(int id) {
		 Map<String, Object> maps = null;
		 if (id == 1)
			 maps = getRequestParams();


		 else if (id == 2||id==3) {
			 apiParams.remove("currentView");
			 maps = apiParams;
		 }
		 return maps;
	}
	@Override
	public void onRequest() {
		// Only before the first response, the cached first page for this feed is shown, read with
		// the same "" or "1" key that onSuccess saves under.
		if(first){
			friendCircleList.clear();
			if(type_friend.equals(type)){
				friendCircleList.addAll(FriendCircleManager.getManager().queryArticle("",1));
			}else if(type_near.equals(type)){
				friendCircleList.addAll(FriendCircleManager.getManager().queryArticle("1",1));
			}
			
			mAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onComment(int index,CommentListView currentView,String articleId, String commentId,
			String authorAccount, String account, String name, String type) {
		 
		// One timestamp serves as both gid and createTime, so the local comment and the request
		// share the same id.
		long replyTime = System.currentTimeMillis();
		apiParams.put("gid", replyTime);
        apiParams.put("createTime", replyTime);
		apiParams.put("articleId", articleId);//评论的文章id
		apiParams.put("authorAccount", authorAccount);//发表文章的作者
		apiParams.put("replyAccount",account);//评论或回复的帐号
		apiParams.put("replyName", name);///评论或回复的名称
		apiParams.put("name", MobileApplication.self.getShowName());
		apiParams.put("account", MobileApplication.self.account);
		apiParams.put("type", type);//0-文章评论，1-评论回复
		apiParams.put("commentId", commentId);//评论的id
		
		// Remembers the target list so appendComment can show the reply at once, then opens the
		// input panel with the replied-to name as hint.
		currentListView = currentView;
		inputPanelView.show();
		inputPanelView.setHint(getString(R.string.hint_comment, name));
		
	}
	@Override
	public void onSendContent(String content) {
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("replyAccount", apiParams.get("replyAccount").toString());//评论或回复的帐号
		map.put("replyName", apiParams.get("replyName").toString());///评论或回复的名称
		map.put("name", apiParams.get("name").toString());
		map.put("content", content);
		map.put("type", apiParams.get("type").toString());//0-文章评论，1-评论回复
		
		// A reply to a comment, type "1", also carries commentId in the payload; an article
		// comment does not.
		if("1".equals(apiParams.get("type"))){
			map.put("commentId", String.valueOf(apiParams.get("commentId")));//评论的id
		}
		
		// The request content is this JSON string of reply fields, not the bare typed text, and
		// the local comment below stores the same string.
		apiParams.put("content", JSON.toJSONString(map));
		
		FriendCircleComment comment=new FriendCircleComment();
		comment.setAccount(MobileApplication.self.account);
        comment.setGid(apiParams.get("gid").toString());
        comment.setArticleId(apiParams.get("articleId").toString());
        comment.setContent(apiParams.get("content").toString());
        comment.setType(apiParams.get("type").toString());
        comment.setCreateTime(apiParams.get("createTime").toString());
        // Adds the comment to the visible list before the request is sent, so it shows even while
        // the request is pending.
        appendComment(comment);
        
		requester.execute(new TypeReference<FriendCircleComment>(){}.getType(),null,getParams(2),URLConstant.FRIENDCIRCLE_REPLY_URL);
		
		inputPanelView.hide();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==Activity.RESULT_OK){
			// The published article goes to index 0 so the newest post appears first.
			FriendCircleArticle article=(FriendCircleArticle) data.getSerializableExtra("article");
			friendCircleList.add(0,article);
			mAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initViews.
		getActivity().unregisterReceiver(deleteArticleReceiver);
	}
	@Override
	public void onGood(int index, CommentListView currentView,
			String articleId, String commentId, String authorAccount,
			String account, String name, String type) {
		// Its own map, so a like does not overwrite a pending reply's fields.
		Map<String, Object> apiParams = new HashMap<String, Object>();
		long replyTime = System.currentTimeMillis();
		apiParams.put("gid", replyTime);
        apiParams.put("createTime", replyTime);
		apiParams.put("articleId", articleId);//评论的文章id
		apiParams.put("authorAccount", authorAccount);//发表文章的作者
		apiParams.put("replyAccount",account);//评论或回复的帐号
		apiParams.put("replyName", name);///评论或回复的名称
		apiParams.put("name", MobileApplication.self.getShowName());
		apiParams.put("account", MobileApplication.self.account);
		apiParams.put("type", type);//0-文章评论，1-评论回复
		apiParams.put("commentId", commentId);//评论的id
		
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("replyAccount", apiParams.get("replyAccount").toString());//评论或回复的帐号
		map.put("replyName", apiParams.get("replyName").toString());///评论或回复的名称
		map.put("name", apiParams.get("name").toString());
		// Empty content marks this as a like; the rest of the payload matches a comment.
		map.put("content", "");
		map.put("type", apiParams.get("type").toString());//0-文章评论，1-评论回复
		
		if("1".equals(apiParams.get("type"))){
			map.put("commentId", String.valueOf(apiParams.get("commentId")));//评论的id
		}
		
		apiParams.put("content", JSON.toJSONString(map));
		
		FriendCircleComment comment=new FriendCircleComment();
		comment.setAccount(MobileApplication.self.account);
        comment.setGid(apiParams.get("gid").toString());
        comment.setArticleId(apiParams.get("articleId").toString());
        comment.setContent(apiParams.get("content").toString());
        comment.setType(apiParams.get("type").toString());
        comment.setCreateTime(apiParams.get("createTime").toString());
		
		// Sent through the static execute call with this local map, so the pending comment in the
		// field apiParams stays untouched.
		HttpAPIRequester.execute(apiParams,URLConstant.FRIENDCIRCLE_REPLY_URL);
	}
	@Override
	public void onDisGood(int index, CommentListView currentView,
			String articleId, String commentId, String authorAccount,
			String account, String name, String type) {
		// Its own map, so an unlike does not overwrite a pending reply's fields.
		Map<String, Object> apiParams = new HashMap<String, Object>();
		long replyTime = System.currentTimeMillis();
		apiParams.put("gid", replyTime);
        apiParams.put("createTime", replyTime);
		apiParams.put("articleId", articleId);//评论的文章id
		apiParams.put("authorAccount", authorAccount);//发表文章的作者
		apiParams.put("replyAccount",account);//评论或回复的帐号
		apiParams.put("replyName", name);///评论或回复的名称
		apiParams.put("name", MobileApplication.self.getShowName());
		apiParams.put("account", MobileApplication.self.account);
		apiParams.put("type", type);//0-文章评论，1-评论回复
		apiParams.put("commentId", commentId);//评论的id
		
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("replyAccount", apiParams.get("replyAccount").toString());//评论或回复的帐号
		map.put("replyName", apiParams.get("replyName").toString());///评论或回复的名称
		map.put("name", apiParams.get("name").toString());
		// Same payload as onGood but sent to the dislike URL.
		map.put("content", "");
		map.put("type", apiParams.get("type").toString());//0-文章评论，1-评论回复
		
		if("1".equals(apiParams.get("type"))){
			map.put("commentId", String.valueOf(apiParams.get("commentId")));//评论的id
		}
		
		apiParams.put("content", JSON.toJSONString(map));
		
		FriendCircleComment comment=new FriendCircleComment();
		comment.setAccount(MobileApplication.self.account);
        comment.setGid(apiParams.get("gid").toString());
        comment.setArticleId(apiParams.get("articleId").toString());
        comment.setContent(apiParams.get("content").toString());
        comment.setType(apiParams.get("type").toString());
        comment.setCreateTime(apiParams.get("createTime").toString());
		HttpAPIRequester.execute(apiParams,URLConstant.FRIENDCIRCLE_DISLIKE_URL);
	}
	@Override
	public void onDelete(int index, String articleId) {
		 // The row index travels in the dialog tag until the user confirms in onRightClick.
		 customDialog.setTag(index);
		 customDialog.show();
	}
	@Override
	public void onLeftClick() {
		 // Cancel only closes the dialog, and nothing is sent.
		 customDialog.dismiss();
	}
	@Override
	public void onRightClick() {
		customDialog.dismiss();
		
		// The article itself, not its position, is removed after the request finishes, so the
		// list may shift while the delete is running.
		final FriendCircleArticle a=friendCircleList.get((Integer)customDialog.getTag());
		
		final HashMap<String, Object> tempMap=new HashMap<String, Object>();
		// The server identifies the article by its gid.
		tempMap.put("articleId", a.getGid());
		
		putAsyncTask(new AsyncTask<Void, Void, Boolean>(){

			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean b;
				try {
					String json=HttpAPIRequester.httpPost(URLConstant.FRIENDCIRCLEARTICLE_DELETE_URL,tempMap);
					ReplyResponse response = JSON.parseObject(json, ReplyResponse.class);
					// Success means the response's ret equals "0"; any exception, including a bad
					// response, counts as failure.
					b = response.getRet().equals("0")?true:false;
				} catch (Exception e) {
					e.printStackTrace();
					b=false;
				}
				return b;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// On failure the list is unchanged and only redrawn; on success the article leaves
				// both the list and the local store by gid.
				if (!result) {
					mAdapter.notifyDataSetChanged();
				} else {
					friendCircleList.remove(a);
					FriendCircleManager.getManager().deleteById(a.getGid());
					mAdapter.notifyDataSetChanged();
				}
			}});
		
		
		
		
	}
	
	
	public class DeleteArticleReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			FriendCircleArticle article=(FriendCircleArticle) intent.getSerializableExtra("article");
			// Finds the article with its equals method, and one not in this list is ignored.
			int index = friendCircleList.indexOf(article);
			if(index>=0){
				friendCircleList.remove(friendCircleList.indexOf(article));
				mAdapter.notifyDataSetChanged();
			}
		}
		/**
		 * Built fresh for each registration, matching the single delete action broadcast.
		 */
		public IntentFilter getIntentFilter() {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.peltara.wx.DELETE_ARTICLE");
			return intentFilter;
		}
	}

}
