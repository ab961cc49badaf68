/*
 * Shows the current user's articles from the my-comment endpoint in a list that can be pulled both
 * ways, and lets the user delete a row after confirming in a dialog. Pulling down runs GetDataTask
 * with flag 0, which resets pgNo and fetches page 0. Pulling up runs it with flag 1, which fetches
 * page pgNo. The background step keeps the parsed page in tempList, and onPostExecute moves it
 * into mycommentList, which the adapter draws, then advances pgNo. Deleting starts in onDelete,
 * which parks the row's Article in the dialog tag, and ends in onRightClick, which posts the
 * delete and drops that Article on success.
 */
package com.peltara.wx.me.mycomment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltara.wx.R;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.base.BaseFragmentActivity;
import com.peltara.wx.common.component.dialog.CustomDialog;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.entity.Article;
import com.peltara.wx.entity.User;
import com.peltara.wx.microtrip.manager.ArticleResponse;
import com.peltara.wx.microtrip.manager.ReplyResponse;
import com.peltara.wx.microtrip.trip.adapter.TripListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for the back button, the adapter's row actions and the delete dialog's
 * two buttons; of the adapter callbacks, only onDelete has a body.
 */
public class MycommentActivity extends BaseFragmentActivity implements View.OnClickListener, TripListAdapter.OnLikeClickListener, TripListAdapter.OnCollectClickListener, TripListAdapter.OnDeleteClickListener, CustomDialog.OnOperationListener {
	private Context context;

	private LinearLayout mm_title_back;
	// 个人帐号
	private String mAcount;
	//个人头像
	private String mIcon;

	/**
	 * Rows per request, sent as pgSize. pgNo is the next page to ask for: a pull-down resets it to
	 * 0, and each successful load increments it.
	 */
	private int PAGE_SIZE = 10;
	private int pgNo = 0;
	private String ARTICLE_TYPE_GOSSIPY="1";
	private User user;
	private PullToRefreshListView mMmrlvList;
	private TripListAdapter mAdapter;
	private Article article;
	/**
	 * Backing list that mAdapter draws; only UI-thread callbacks change it. tempList holds the
	 * page parsed in the background until onPostExecute merges it.
	 */
	private List<Article> mycommentList = new ArrayList<Article>();
	private List<Article> tempList = new ArrayList<Article>();
	/**
	 * One dialog is reused for every delete; its tag carries the Article chosen in onDelete over
	 * to onRightClick.
	 */
	CustomDialog customDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycomment);
		// Order matters: initEvents attaches listeners to views found by initViews, and init
		// starts the first load, which needs the refresh listener and mAcount already in place.
		initViews();
		initEvents();
		init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.layout_query_back:
			defaultFinish();
			break;
		}
	}

	/**
	 * 控件实例化
	 *
	 */
	@Override
	protected void initViews() {
		// Set first because the dialog built below and the failure toast in GetDataTask both use
		// it.
		context = this;
		mMmrlvList = (PullToRefreshListView) findViewById(R.id.myfeedlist_mmrlv_list);
		// BOTH enables pull-down, which reloads from page 0, and pull-up, which fetches the next
		// page.
		mMmrlvList.setMode(PullToRefreshBase.Mode.BOTH);
		mm_title_back = (LinearLayout) findViewById(R.id.layout_query_back);
		customDialog = new CustomDialog(context);
		customDialog.setOperationListener(this);
		customDialog.setTitle(getString(R.string.title_delete_article_message));
		customDialog.setMessage(getString(R.string.tip_delete_article_message));
		customDialog.setButtonsText(getString(R.string.common_cancel), getString(R.string.common_confirm));
		
	}

	/**
	 * 事件响应
	 *
	 */
	@Override
	protected void initEvents() {
		mm_title_back.setOnClickListener(this);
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
		// The adapter shares mycommentList, so changes to the list show after
		// notifyDataSetChanged.
		mAdapter = new TripListAdapter(MobileApplication.getInstance(), this, mycommentList,"1","");
		mAdapter.setOnDeleteClickListener(this);
		mMmrlvList.setAdapter(mAdapter);
		// mAcount must be set before the refresh below, since getListParams reads it for the
		// request.
		mAcount = user.account;
		mIcon = user.icon;

		mMmrlvList.onRefreshComplete();
		// Puts the list in its refreshing state so the first page loads without a manual pull.
		mMmrlvList.setRefreshing(true);
	}
	
	/**
	 * Builds the fields every list request shares: the account and a page size of 10. GetDataTask
	 * adds pgNo.
	 */
	public Map getListParams() {
		Map params = new HashMap();
		params.put("account", mAcount);
		params.put("pgSize", PAGE_SIZE);
		return params;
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
		/**
		 * 0 reloads from the first page and 1 fetches the next page; any other value sends no
		 * pgNo.
		 */
		int flag;

		public GetDataTask(int flag) {
			this.flag = flag;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			Map params = new HashMap();
			params = getListParams();
			// Example: a pull-down sends pgNo 0, and after it succeeds pgNo is 1, so the next
			// pull-up asks for page 1 and then leaves pgNo at 2.
			if (flag == 0) {
				pgNo = 0;
				params.put("pgNo", 0);
			} else if (flag == 1) {
				params.put("pgNo", pgNo);
			}
			try {
				String json = HttpAPIRequester.httpPost(URLConstant.USER_MYCOMMENT_URL, params);
				if (json == null)
					return false;
				ArticleResponse articleResponse = JSON.parseObject(json, ArticleResponse.class);
				// Only ret "0" stores the page. Ret "1", any other value, a null body and any
				// exception all return false and lead to the failure toast.
				if (articleResponse.getRet().equals("1")) {
					return false;
				} else if (articleResponse.getRet().equals("0")) {
					tempList = articleResponse.getData();
					return true;
				}

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				Toast.makeText(context, "数据加载失败...", Toast.LENGTH_SHORT).show();
			} else {
				// An empty page changes nothing, so an empty reload keeps the old rows, yet pgNo
				// still advances.
				if (tempList.size() > 0) {
					// 如果为刷新操作，要清空原有列表
					if (pgNo == 0)
						mycommentList.clear();
					mycommentList.addAll(tempList);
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
		// Cancel only dismisses; the tag keeps the last Article until the next onDelete replaces
		// it.
		customDialog.dismiss();
	}

	@Override
	public void onRightClick() {
		customDialog.dismiss();
		// onDelete set the tag to the row's Article, so this is the item the user confirmed.
		final Article a = (Article) customDialog.getTag();
		final Map temp = getDeleteParams(a.getArticleId());
		
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					String json = HttpAPIRequester.httpPost(URLConstant.MICROTRIP_DELETE_URL, temp);
					ReplyResponse response = JSON.parseObject(json, ReplyResponse.class);
					// Only ret "0" counts as deleted; any exception while posting or parsing ends
					// in the catch and returns false.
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
					// Removes the Article that was confirmed for this request, matched with equals.
					mycommentList.remove(a);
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
		// index is the row's position in mycommentList, and articleId is not read because the
		// whole Article goes into the dialog tag; returns true after showing the dialog.
		customDialog.setTag(mycommentList.get(index));
		customDialog.show();
		return true;
	}

	@Override
	public void onLike(int index, String articleId) {
		
	}

	@Override
	public void onDisLike(int index, String articleId) {
		
	}
}
