/*
 * Screen listing the user's collected articles in a pull-to-refresh list, loaded page by page from
 * the server and deletable through a confirm dialog. Pull-down and pull-up each queue a
 * GetDataTask that posts account, pgSize and pgNo and merges the reply into mycollectionList,
 * which the adapter shows. Deletion goes from onDelete to the dialog, then to onRightClick, which
 * posts in the background and removes the article locally only when the server answers ret "0".
 */
package com.peltara.wx.me.mycollection;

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

public class MycollectoinActivity extends BaseFragmentActivity implements
		View.OnClickListener, TripListAdapter.OnLikeClickListener, TripListAdapter.OnCollectClickListener,TripListAdapter.OnDeleteClickListener,
		CustomDialog.OnOperationListener {
	private Context context; // ActivityContext
	private LinearLayout mm_title_back;
	private int PAGE_SIZE = 10;
	/**
	 * Next page to request. A pull-down resets it to 0, and it goes up by one after every
	 * successful load, even one that returned no articles.
	 */
	private int pgNo = 0;
    private String ARTICLE_TYPE_GOSSIPY = "1";
    private TripListAdapter mAdapter;
	private PullToRefreshListView mMmrlvList;// 下拉刷新的ListView
	private User user;
	private String mAcount, mIcon;    
	private List<Article> mycollectionList = new ArrayList<Article>();// 存储从服务器获取的数据
	/**
	 * Passes one response from doInBackground to onPostExecute, which clears it afterwards.
	 */
	private List<Article> tempList = new ArrayList<Article>();// 临时存储从服务器获取的数据
	private Article article;
	CustomDialog customDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_mycollectoin);
		initViews();
		initEvents();
        init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_query_back:
			defaultFinish();
			break;
		}

	}

	@Override
	protected void initViews() {
		this.context = this;
		mMmrlvList = (PullToRefreshListView) findViewById(R.id.myfeedlist_mmrlv_list);
		mMmrlvList.setMode(PullToRefreshBase.Mode.BOTH);
		mm_title_back = (LinearLayout) findViewById(R.id.layout_query_back);
		customDialog = new CustomDialog(context);
		customDialog.setOperationListener(this);
		customDialog.setTitle(getString(R.string.title_delete_article_message));
		customDialog.setMessage(getString(R.string.tip_delete_article_message));
		customDialog.setButtonsText(getString(R.string.common_cancel), getString(R.string.common_confirm));
	}

	@Override
	protected void initEvents() {
		mm_title_back.setOnClickListener(this);
		mMmrlvList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// Flag 0 restarts from page 0; flag 1 in the next callback continues from
						// the current pgNo.
						putAsyncTask(new GetDataTask(0));
					}
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						putAsyncTask(new GetDataTask(1));
					}
				});
	}
	

    protected void init()
    {
        user = MobileApplication.self;

        mAdapter = new TripListAdapter(MobileApplication.getInstance(), this, mycollectionList, ARTICLE_TYPE_GOSSIPY, "");
        mAdapter.setOnDeleteClickListener(MycollectoinActivity.this);
        mMmrlvList.setAdapter(mAdapter);
        
        mAcount = user.account;
        mIcon = user.icon;
        // No GetDataTask is queued here directly; the first load depends on setRefreshing(true)
        // reaching the refresh listener set in initEvents.
        mMmrlvList.onRefreshComplete();
        mMmrlvList.setRefreshing(true);
        
    }
	/*************************************************
	 * 
	 * 异步任务
	 * 
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Boolean> {
		int flag = 0;

		public GetDataTask(int flag) {
			this.flag = flag;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Map map = new HashMap();
			map = getListParams();
			if (flag == 0) {// 下拉刷新
				// Resetting pgNo here is what lets onPostExecute see page 0 and clear the old list
				// before adding.
				pgNo = 0;
				map.put("pgNo", 0);
			} else if (flag == 1) {// 上拉加载
				map.put("pgNo", pgNo);
			}
			try {
				String userJSON = HttpAPIRequester.httpPost(URLConstant.USER_MYCOLLECTION_URL, map);
				if (userJSON != null) {
					ArticleResponse response = JSON.parseObject(
							userJSON, ArticleResponse.class);
					String ret = response.getRet();
					// A ret of "1" or any other value except "0" ends as false; a null ret throws
					// and is caught the same way.
					if (ret.equals("1")) {// 失败
						return false;
					} else if (ret.equals("0")) {// 成功
						// A success with null data becomes an empty list, so onPostExecute needs
						// no null check.
						tempList = response.getData() != null ? response.getData() : new ArrayList<Article>();
						return true;
					}

				} else {
					return false;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				Toast.makeText(context, "数据加载失败...", Toast.LENGTH_SHORT).show();
			} else {
				// Example: a pull-down loads 10 articles with pgNo 0, so the list is cleared and
				// refilled and pgNo becomes 1. A pull-up then asks for page 1, appends, and pgNo
				// becomes 2. An empty page leaves the list alone but still advances pgNo.
				if (tempList.size() > 0) {
					if (pgNo == 0) {
						mycollectionList.clear();
					}
					mycollectionList.addAll(tempList);
				}
				mAdapter.notifyDataSetChanged();
				tempList.clear();
				++pgNo;
			}
			mMmrlvList.onRefreshComplete();
			super.onPostExecute(result);
		}

	}

	/**
	 * 得到请求参数
	 * 
	 * @return
	 */
	public Map getListParams() {
		// pgSize is always PAGE_SIZE, 10; account is whatever init read, or null if this runs
		// before init.
		Map map = new HashMap();
		map.put("account", mAcount);
		map.put("pgSize", PAGE_SIZE);
		return map;
	}

	@Override
	public boolean onDelete(int position, final String articleUuid) {
		// The dialog's tag carries the chosen Article to onRightClick, so position need not stay
		// valid while the dialog is open.
		customDialog.setTag(mycollectionList.get(position));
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
		// The article and its params are captured as finals before the task starts, so the result
		// handler removes this same object even if the tag changes later.
		final Article article = (Article)customDialog.getTag();
	    final Map temp = getDeleteParams(article.getArticleId());
	    putAsyncTask(new AsyncTask<Void,Void,Boolean>()
		{
			@Override
			protected Boolean doInBackground(Void... params)
			{
				boolean success;
				try
				{
					// A missing or malformed reply makes parsing or getRet throw, which counts as
					// failure like any ret other than "0".
					String deleteJSON = HttpAPIRequester.httpPost(URLConstant.MICROTRIP_DELETE_URL, temp);
					ReplyResponse response = JSON.parseObject(deleteJSON, ReplyResponse.class);
					String ret = response.getRet();
					success = ret.equals("0") ? true : false;
				}
				catch( Exception e )
				{
					success = false;
					e.printStackTrace();
				}
				
				return success;
			}

			@Override
			protected void onPostExecute(final Boolean result)
			{
				super.onPostExecute(result);
				
		    	if( result == false )
		    	{
		    		mAdapter.notifyDataSetChanged();
		    	}
		    	else
		    	{
		    	      // The article read from the tag when the user confirmed is the one removed.
		    	      mycollectionList.remove(article);
		    	      mAdapter.notifyDataSetChanged();
		    	}
			}
			
		});
	}

	public Map getDeleteParams(String articleId) {
		HashMap map = new HashMap();
		map.put("articleId", articleId);
		return map;
	}

	@Override
	public void onCollect(int position, String articleUuid) {
	
	}

	@Override
	public void onDisCollect(int position, String articleUuid) {
	
	}

	@Override
	public void onLike(int position, String articleUuid) {
	
	}

	@Override
	public void onDisLike(int position, String articleUuid) {
	
	}

}
