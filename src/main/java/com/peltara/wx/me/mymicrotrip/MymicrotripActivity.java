/*
 * Shows a paged, pull-to-refresh list of trip articles belonging either to the friend passed in
 * the "friend" intent extra or, without one, to the signed-in user. Pulling down posts page 0 and
 * replaces the list, while pulling up posts the current page counter and appends. A background
 * task stores each page in tempList, and its onPostExecute merges it into microtripList on the
 * main thread. For the own list a header opens the publishing screen, and the article it returns
 * is inserted at the top. Deleting goes through a confirm dialog that carries the chosen article
 * as its tag until onRightClick posts the delete.
 */
package com.peltara.wx.me.mymicrotrip;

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
import com.peltara.wx.microtrip.publish.TripArticleActivity;
import com.peltara.wx.microtrip.trip.adapter.TripListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MymicrotripActivity extends BaseFragmentActivity implements View.OnClickListener,
		TripListAdapter.OnLikeClickListener, TripListAdapter.OnCollectClickListener,
		TripListAdapter.OnDeleteClickListener, CustomDialog.OnOperationListener {
	/**
	 * Sent as pgSize with every list request built by getListParams.
	 */
	private int PAGE_SIZE = 10;
	/**
	 * Next page index to request: a pull-down resets it to 0 and each successful load raises it by
	 * one, so after the first load it is 1 and a pull-up asks for page 1.
	 */
	private int pgNo = 0;
	private String ARTICLE_TYPE_GOSSIPY = "1";// 扯淡类型的文章
	/**
	 * Account whose articles are listed, and its icon; init takes both from the friend if one was
	 * passed, else from the signed-in user.
	 */
	private String mAcount;
	private String mIcon;

	private Context context;
	private LinearLayout mm_title_back;
	private LinearLayout layout_header_microtrip;
	private TextView query_title;
	private PullToRefreshListView mMmrlvList;
	private TripListAdapter mAdapter;

	private User user;

	private List<Article> microtripList = new ArrayList<Article>();
	/**
	 * Holds the page parsed in doInBackground until onPostExecute copies it into microtripList,
	 * after which it is cleared.
	 */
	private List<Article> tempList = new ArrayList<Article>();

	/**
	 * Confirm dialog for deletion; its tag holds the article chosen in onDelete until onRightClick
	 * reads it back.
	 */
	CustomDialog customDialog;
	private Article article;

	/**
	 * Request code for the publishing screen, matched by the case 200 branch in onActivityResult.
	 */
	private int requestCode = 200;

	/**
	 * Friend being viewed, or null for the own list; replaced by the fetched profile when
	 * apiRequest succeeds.
	 */
	private Friends friend = null;

	/**
	 * Fetches the full profile of the viewed friend. On success the profile replaces friend and
	 * the title is redrawn, on failure a load-failed toast is shown, and the loading dialog spans
	 * the request either way.
	 */
	private HttpAPIRequester apiRequest = new HttpAPIRequester(new HttpAPIResponser() {
		@Override
		public void onSuccess(Object data, List<?> list, Page page, String code,
				String url) {
			MymicrotripActivity.this.dismissLoadingDialog();

			if (data != null) {
				MymicrotripActivity.this.friend = (Friends) data;

				MymicrotripActivity.this.updateTitle(MymicrotripActivity.this.friend);
			}
		}

		@Override
		public void onFailed(Exception e) {
			MymicrotripActivity.this.dismissLoadingDialog();
			MymicrotripActivity.this.showCustomToast(R.string.load_faild_label);
		}

		@Override
		public Map<String, Object> getRequestParams() {
			return null;
		}

		@Override
		public void onRequest() {
			MymicrotripActivity.this.showLoadingDialog(R.string.loading_label);
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initViews must run before init, because it reads the friend extra and finds the list
		// view that init configures and starts refreshing.
		setContentView(R.layout.activity_mymicrotrip);
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		this.friend = (Friends) this.getIntent().getSerializableExtra("friend");

		context = this;

		mMmrlvList = (PullToRefreshListView) findViewById(R.id.myfeedlist_mmrlv_list);
		// BOTH enables pull-down for a refresh and pull-up for the next page.
		mMmrlvList.setMode(PullToRefreshBase.Mode.BOTH);

		mm_title_back = (LinearLayout) findViewById(R.id.layout_query_back);

		this.layout_header_microtrip = (LinearLayout) findViewById(R.id.layout_header_microtrip);

		// A friend's list hides the publish header, so only the own list can add articles from
		// here.
		if (friend != null) {
			this.layout_header_microtrip.setVisibility(View.GONE);

			// The full profile is fetched only when both birthday and sex are empty; otherwise the
			// passed object is used as is.
			if (TextUtils.isEmpty(friend.birthday)
					&& TextUtils.isEmpty(friend.sex)) {
				// 获取 birthday
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("account", this.friend.account);
				this.apiRequest.execute(new TypeReference<Friends>() {
				}.getType(), null, params, URLConstant.USER_FIND_ACCOUNT_URL);
			}
		}

		customDialog = new CustomDialog(context);
		customDialog.setOperationListener(this);
		customDialog.setTitle(getString(R.string.title_delete_article_message));
		customDialog.setMessage(getString(R.string.tip_delete_article_message));
		customDialog.setButtonsText(getString(R.string.common_cancel),
				getString(R.string.common_confirm));

		query_title = (TextView) findViewById(R.id.query_title);

		this.updateTitle(friend);
	}

	@Override
	protected void initEvents() {
		mm_title_back.setOnClickListener(this);
		layout_header_microtrip.setOnClickListener(this);

		mMmrlvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				MymicrotripActivity.this.putAsyncTask(new GetDataTask(0));
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 上拉翻页
				MymicrotripActivity.this.putAsyncTask(new GetDataTask(1));
			}

		});
	}

	/**
	 * Binds the adapter to microtripList and chooses the listed account; without a friend it
	 * relies on MobileApplication.self being set.
	 */
	protected void init() {

		user = MobileApplication.self;
		
		mAdapter = new TripListAdapter(MobileApplication.getInstance(), this, microtripList, "1", "");
		mAdapter.setOnDeleteClickListener(this);
		mMmrlvList.setAdapter(mAdapter);

		if (friend != null) {
			mAcount = friend.account;
			mIcon = friend.icon;
		} else {
			mAcount = user.account;
			mIcon = user.icon;
		}

		// setRefreshing(true) puts the list into its refreshing state, so the first page is loaded
		// through the same refresh listener as a user pull.
		mMmrlvList.onRefreshComplete();
		mMmrlvList.setRefreshing(true);
	}

	/**
	 * Base parameters for a list page; GetDataTask adds pgNo to the returned map before posting
	 * it.
	 */
	public Map getListParams() {
		Map map = new HashMap();
		map.put("account", mAcount);
		map.put("pgSize", PAGE_SIZE);

		return map;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_query_back:
			defaultFinish();
			break;
		// Only reachable on the own list, since the header is hidden when a friend is shown.
		case R.id.layout_header_microtrip: {
			Intent intentPublish = new Intent(context,
					TripArticleActivity.class);
			intentPublish.putExtra("index", 0);
			intentPublish.putExtra("ME", "Y");
			startActivityForResult(intentPublish, requestCode);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * 数据加载
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * 0 for a pull-down that restarts at page 0, 1 for a pull-up that asks for page pgNo.
		 */
		int flag;

		public GetDataTask(int flag) {
			this.flag = flag;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			Map temp = new HashMap();
			Map map = MymicrotripActivity.this.getListParams();
			// pgNo从0开始
			if (flag == 0) {
				pgNo = 0;
				map.put("pgNo", 0);
			} else if (flag == 1) {
				map.put("pgNo", pgNo);
			}

			try {
				String json = HttpAPIRequester.httpPost(
						URLConstant.USER_MYMICROTRIP_URL, map);
				// A null body, ret "1", any other ret value or a thrown exception all end as
				// false, which shows the failure toast.
				if (json == null) {
					return false;
				}
				ArticleResponse resp = JSON.parseObject(json,
						ArticleResponse.class);

				if (resp.getRet().equals("1")) {
					return false;
				} else if (resp.getRet().equals("0")) {
					MymicrotripActivity.this.tempList = resp.getData();
					return true;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				Toast.makeText(MymicrotripActivity.this.context, "数据加载失败...",
						Toast.LENGTH_SHORT).show();
			} else {
				// An empty page leaves the shown list untouched; otherwise page 0 replaces it and
				// later pages append. pgNo still rises by one after any success.
				if (MymicrotripActivity.this.tempList.size() > 0) {
					if (pgNo == 0) {
						microtripList.clear();
					}
					microtripList.addAll(MymicrotripActivity.this.tempList);
				}
				mAdapter.notifyDataSetChanged();
				MymicrotripActivity.this.tempList.clear();
				pgNo++;
			}

			// Runs on success and failure alike, so the pull indicator stops either way.
			mMmrlvList.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result without data is ignored.
		if (data == null)
			return;

		switch (requestCode) {

		case 200:
			// The result code carries the article type; only trip and local types insert the
			// returned article at the top, without a reload.
			if (String.valueOf(resultCode).equals(CodeConstant.MicroTripType.ARTICLE_TYPE_TRIP)
					|| String.valueOf(resultCode).equals(CodeConstant.MicroTripType.ARTICLE_TYPE_LOCAL)) {
				Article article = (Article) data.getExtras().getSerializable("article");
				microtripList.add(0, article);
				mAdapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onCollect(int position, String id) {

	}

	@Override
	public void onDisCollect(int position, String id) {

	}

	@Override
	public void onLike(int position, String id) {

	}

	@Override
	public void onDisLike(int position, String id) {

	}

	@Override
	public boolean onDelete(int position, String id) {
		// The article is kept in the dialog tag because the confirm callback receives no position.
		customDialog.setTag(microtripList.get(position));
		customDialog.show();

		return true;
	}

	@Override
	public void onLeftClick() {
		customDialog.dismiss();
	}

	@Override
	public void onRightClick() {
		customDialog.dismiss();
		// a and temp are final so the anonymous task can read them.
		final Article a = (Article) customDialog.getTag();
		final Map temp = this.getDeleteParams(a.getArticleId());

		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {

					String json = HttpAPIRequester.httpPost(
							URLConstant.MICROTRIP_DELETE_URL, temp);

					// A null body or a missing ret makes this throw inside the try, which counts
					// as failure.
					ReplyResponse resp = JSON.parseObject(json,
							ReplyResponse.class);

					return resp.getRet().equals("0") ? true : false;

				} catch (Exception e) {
					e.printStackTrace();
				}

				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);

				// On failure the list is only redrawn; on success the article is removed by
				// object, so its old position need not still be valid.
				if (!result) {
					mAdapter.notifyDataSetChanged();
				} else {
					microtripList.remove(a);
					mAdapter.notifyDataSetChanged();
				}
			}
		};

		this.putAsyncTask(task);
	}

	public Map getDeleteParams(String articleId) {
		Map map = new HashMap();
		map.put("articleId", articleId);
		return map;
	}

	/**
	 * With a friend, an empty nick shows the bare account, and only a nick gets the log suffix;
	 * the own list uses a fixed title.
	 */
	private void updateTitle(Friends friend) {
		if (friend != null) {
			query_title
					.setText(TextUtils.isEmpty(friend.nick) ? friend.account
							: friend.nick + "的微行日志");
		} else {
			query_title.setText("我的微行日志");
		}
	}
}
