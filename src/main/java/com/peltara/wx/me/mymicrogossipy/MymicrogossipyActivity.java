/*
 * Lists articles from the micro-gossip endpoint. When a Friends extra named "friend" arrives in
 * the intent, it lists that friend's articles with anonymous posts removed; otherwise it lists the
 * current user's. GetDataTask with flag 0 reloads from page 0, flag 1 fetches page pgNo, and
 * onPostExecute merges tempList into microgossipyList and advances pgNo. In friend mode the
 * publish header is hidden, and a friend that arrives without birthday and sex is re-fetched by
 * account so the title can use the full profile. In own mode the header opens the publish screen,
 * and a gossip article it returns goes to the top of the list, while deletion runs from onDelete
 * through the dialog tag to onRightClick.
 */
package com.peltara.wx.me.mymicrogossipy;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltara.wx.R;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.base.BaseFragmentActivity;
import com.peltara.wx.common.component.dialog.CustomDialog;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.common.network.HttpAPIResponser;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.entity.Article;
import com.peltara.wx.entity.Friends;
import com.peltara.wx.entity.Page;
import com.peltara.wx.entity.User;
import com.peltara.wx.microtrip.manager.ArticleResponse;
import com.peltara.wx.microtrip.manager.ReplyResponse;
import com.peltara.wx.microtrip.microgossipy.adapter.MicrogossipyListAdapter;
import com.peltara.wx.microtrip.publish.MicroTripArticlePublishActivity;
import com.peltara.wx.microtrip.trip.adapter.TripListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serves as the listener for the back and publish header clicks, the adapter's row actions and the
 * delete dialog; of the row actions, only onDelete has a body.
 */
public class MymicrogossipyActivity extends BaseFragmentActivity implements View.OnClickListener, TripListAdapter.OnLikeClickListener, TripListAdapter.OnCollectClickListener, MicrogossipyListAdapter.OnDeleteClickListener, CustomDialog.OnOperationListener {
	private Context context;

	private LinearLayout mm_title_back;
	private TextView query_title;

	// 个人帐号
	private String mAcount;
	//个人头像
	private String mIcon;

	/**
	 * Rows per request, sent as pgSize; pgNo is the next page, reset to 0 by a pull-down and
	 * incremented after each successful load.
	 */
	private int PAGE_SIZE = 10;
	private int pgNo = 0;
	private String ARTICLE_TYPE_GOSSIPY = "1";
	private User user;
	private PullToRefreshListView mMmrlvList;
	private MicrogossipyListAdapter mAdapter;
	private Article article;
	/**
	 * Backing list that mAdapter draws, changed only on the UI thread; tempList carries the
	 * background page into onPostExecute.
	 */
	private List<Article> microgossipyList = new ArrayList<Article>();
	private List<Article> tempList = new ArrayList<Article>();
	CustomDialog customDialog;

	// 微八卦
	private LinearLayout layout_header_microtrip;
	/**
	 * Request code for the publish screen; onActivityResult acts only on results that carry it.
	 */
	private int requestCode = 200;

	/**
	 * Profile being viewed, or null for the current user. It comes from the intent and is replaced
	 * by a fetched profile in apiRequest's onSuccess. Whether it is null decides the title, the
	 * account requested and the anonymous filtering.
	 */
	private Friends friend = null;

	/**
	 * Fetches a full Friends profile. onRequest shows the loading dialog, and both outcomes
	 * dismiss it. A non-null result replaces friend and redraws the title, while a failure keeps
	 * the old friend and shows a toast.
	 */
	private HttpAPIRequester apiRequest = new HttpAPIRequester(new HttpAPIResponser() {

		@Override
		public void onSuccess(Object data, List<?> data2, Page page, String respContent, String url) {
			dismissLoadingDialog();
			if (data != null) {
				friend = (Friends) data;
				updateTitle(friend);
			}
		}

		@Override
		public void onFailed(Exception exception) {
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mymicrogossipy);

		initViews();
		initEvents();
		init();
	}

	/**
	 * 控件实例化
	 *
	 */
	@Override
	protected void initViews() {
		context = this;
		// Read before anything else, because the header visibility, the profile fetch and the
		// title below all depend on it.
		friend = (Friends) getIntent().getSerializableExtra("friend");
		mMmrlvList = (PullToRefreshListView) findViewById(R.id.myfeedlist_mmrlv_list);
		mMmrlvList.setMode(PullToRefreshBase.Mode.BOTH);
		mm_title_back = (LinearLayout) findViewById(R.id.layout_query_back);
		layout_header_microtrip = (LinearLayout) findViewById(R.id.layout_header_microtrip);
		if(friend!=null){
			layout_header_microtrip.setVisibility(View.GONE);
			// Both fields empty is taken as a partial record, so the full profile is fetched by
			// account, while the title below first shows what came with the intent.
			if(TextUtils.isEmpty(friend.birthday) && TextUtils.isEmpty(friend.sex)){
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("account", friend.account);
				apiRequest.execute(new TypeReference<Friends>() {
				}.getType(), null, params, URLConstant.USER_FIND_ACCOUNT_URL);
			}
		}

		customDialog = new CustomDialog(context);
		customDialog.setOperationListener(this);
		customDialog.setTitle(getString(R.string.title_delete_article_message));
		customDialog.setMessage(getString(R.string.tip_delete_article_message));
		customDialog.setButtonsText(getString(R.string.common_cancel), getString(R.string.common_confirm));
		query_title = (TextView) findViewById(R.id.query_title);
		// Draws the title from the intent's friend now; onSuccess redraws it if a fuller profile
		// comes back.
		updateTitle(friend);

		
	}

	/**
	 * 事件响应
	 *
	 */
	@Override
	protected void initEvents() {
		mm_title_back.setOnClickListener(this);
		// The header is gone in friend mode, so this click only fires on one's own list.
		layout_header_microtrip.setOnClickListener(this);
		mMmrlvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				putAsyncTask(new GetDataTask(0));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				putAsyncTask(new GetDataTask(1));
			}
		});
	}

	protected void init() {
		user = MobileApplication.self;
		mAdapter = new MicrogossipyListAdapter(MobileApplication.getInstance(), this, microgossipyList, "1", "");
		mAdapter.setOnDeleteClickListener(this);
		mMmrlvList.setAdapter(mAdapter);
		// getListParams follows this choice: it sends the friend's account when one was passed,
		// otherwise the current user's.
		if(friend!=null){
			//传进来的用户
			mAcount = friend.account;
			mIcon = friend.icon;
		}else{
			//我自己
			mAcount = user.account;
			mIcon = user.icon;
		}
		

		mMmrlvList.onRefreshComplete();
		// Starts the refreshing state so the first page loads without a manual pull.
		mMmrlvList.setRefreshing(true);
	}

	public Map getListParams() {
		Map params = new HashMap();
		params.put("account", mAcount);
		params.put("pgSize", PAGE_SIZE);
		return params;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.layout_query_back:
			defaultFinish();
			break;
		case R.id.layout_header_microtrip: {
			Intent intentPublish = new Intent(this, MicroTripArticlePublishActivity.class);
			// Opens the publish screen with index 1 and waits on requestCode 200 so
			// onActivityResult can add the new article.
			intentPublish.putExtra("index", 1);
			startActivityForResult(intentPublish, requestCode);
		}
			break;
		}
	}

	@Override
	public void onCollect(int index, String articleId) {

	}

	@Override
	public void onDisCollect(int index, String articleId) {

	}

	/**
	 * 异步获取数据
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Boolean> {
		int flag;

		public GetDataTask(int flag) {
			this.flag = flag;
	}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			Map params = new HashMap();
			params = getListParams();
			// Example: a pull-down sends pgNo 0 and leaves pgNo at 1, so the next pull-up asks for
			// page 1 and leaves it at 2.
			if (flag == 0) {
				pgNo = 0;
				params.put("pgNo", 0);
			} else if (flag == 1) {
				params.put("pgNo", pgNo);
			}
			try {
				String json = HttpAPIRequester.httpPost(URLConstant.USER_MYMICROGOSSIPY_URL, params);
				if (json == null)
					return false;
				ArticleResponse articleResponse = JSON.parseObject(json, ArticleResponse.class);
				if (articleResponse.getRet().equals("1")) {
					return false;
				} else if (articleResponse.getRet().equals("0")) {
					// A null data field becomes an empty list, so the filter below and the size
					// check in onPostExecute always have a list.
					tempList = articleResponse.getData() != null ? articleResponse.getData() : new ArrayList<Article>();
					// Viewing a friend hides their anonymous posts: any article whose isanonymous
					// is "Y" is dropped through the iterator, which allows removal during the
					// loop. Example: a page of 10 with 3 anonymous shows 7, and a page that is all
					// anonymous adds nothing but still advances pgNo.
					if(friend!=null){
						for (Iterator<Article> iterator = tempList.iterator(); iterator.hasNext();) {
	                        Article temp = iterator.next();
	                        if(temp.getIsanonymous().equals("Y")){
	                        	iterator.remove();
	                        }
	                    }
					}
					return true;
				}

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			return false;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			if (!result) {
				Toast.makeText(context, "数据加载失败...", Toast.LENGTH_SHORT).show();
			} else {
				// An empty page, including one emptied by the filter, leaves the rows as they
				// were, even on a reload.
				if (tempList.size() > 0) {
					// 如果为刷新操作，要清空原有列表
					if (pgNo == 0)
						microgossipyList.clear();
					microgossipyList.addAll(tempList);
				}
				mAdapter.notifyDataSetChanged();
				tempList.clear();
				pgNo++;
			}

			// Runs on both outcomes so the pull indicator always stops.
			mMmrlvList.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	@Override
	public void onLeftClick() {
		customDialog.dismiss();
	}

	@Override
	public void onRightClick() {
		customDialog.dismiss();
		// The tag holds the Article that onDelete stored for the row the user confirmed.
		final Article a = (Article) customDialog.getTag();
		final Map temp = getDeleteParams(a.getArticleId());
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					String json = HttpAPIRequester.httpPost(URLConstant.MICROTRIP_DELETE_URL, temp);
					ReplyResponse response = JSON.parseObject(json, ReplyResponse.class);
					// Only ret "0" counts as deleted; any exception while posting or parsing
					// returns false.
					return response.getRet().equals("0") ? true : false;

				} catch (Exception e) {
					e.printStackTrace();
				}

				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (!result) {
					mAdapter.notifyDataSetChanged();
				} else {
					// Removes the Article read from the dialog tag at confirm time; a failed delete
					// only redraws and keeps the row.
					microgossipyList.remove(a);
					mAdapter.notifyDataSetChanged();
				}
			}
		});

	}

	public Map getDeleteParams(String articleId) {
		Map map = new HashMap();
		map.put("articleId", articleId);
		return map;
	}

	@Override
	public boolean onDelete(int index, String articleId) {
		// index is the row's position in microgossipyList, and the Article itself goes into the
		// tag for onRightClick; returns true after showing the dialog.
		customDialog.setTag(microgossipyList.get(index));
		customDialog.show();
		return true;
	}

	@Override
	public void onLike(int index, String articleId) {

	}

	@Override
	public void onDisLike(int index, String articleId) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// Null data is ignored. A result is used only when it carries requestCode 200 and its
			// resultCode, as text, equals the gossip article type; the returned article goes to
			// index 0 so it shows first without a reload.
			if (requestCode == this.requestCode && String.valueOf(resultCode).equals(CodeConstant.MicroTripType.ARTICLE_TYPE_GOSSIPY)) {
				Article article = (Article) data.getExtras().getSerializable("article");
				microgossipyList.add(0, article);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	private void updateTitle(Friends friend){
		if(friend!=null){
			// With no nick, the title is the bare account; with a nick, it is the nick followed by
			// the suffix, because the suffix binds only to the nick branch of the conditional. A
			// null friend gives the fixed own-list title.
			query_title.setText(TextUtils.isEmpty(friend.nick)?friend.account:friend.nick+"的微八卦");
	}else{
			query_title.setText("我的微八卦");
		}
	}
}
