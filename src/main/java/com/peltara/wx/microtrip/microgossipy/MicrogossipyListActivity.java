/*
 * Shows gossip-type articles in a pull-to-refresh list whose rows live in the static
 * MicroTripFragment.microgossipyList, which the adapter also holds. On first view creation it
 * fills that list from the local ArticleDBManager cache, then pages through the server with
 * GetDataTask: pull-down reloads page 0 and rewrites the cache, while pull-up appends the page
 * held in pgNo. Like, unlike, collect, uncollect and delete each post in a background AsyncTask
 * and, on a success code, change the matching article in the shared list and redraw. Each
 * get*Params helper builds the request map and also rebuilds the comment or collection field that
 * the caller then captures.
 */
package com.peltara.wx.microtrip.microgossipy;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltara.wx.R;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.base.BaseFragment;
import com.peltara.wx.common.component.dialog.CustomDialog;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.entity.Article;
import com.peltara.wx.entity.ArticleComment;
import com.peltara.wx.entity.Collection;
import com.peltara.wx.entity.User;
import com.peltara.wx.microtrip.MicroTripFragment;
import com.peltara.wx.microtrip.manager.ArticleDBManager;
import com.peltara.wx.microtrip.manager.ArticleResponse;
import com.peltara.wx.microtrip.manager.ReplyResponse;
import com.peltara.wx.microtrip.microgossipy.adapter.MicrogossipyListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 微八卦列表
 */

public class MicrogossipyListActivity extends BaseFragment implements MicrogossipyListAdapter.OnLikeClickListener,MicrogossipyListAdapter.OnCollectClickListener,MicrogossipyListAdapter.OnDeleteClickListener,CustomDialog.OnOperationListener {

	/**
	 * When true, a first-page load still fills the list but does not overwrite the local cache.
	 */
	private boolean filter = false;
	private PullToRefreshListView mMmrlvList;
	public MicrogossipyListAdapter mAdapter;
	
	private String mIcon;
	private User user;
	private String mAcount;
	private Context context;
	/**
	 * Filled by GetDataTask in the background, then read and cleared in its onPostExecute.
	 */
	private List<Article> tempList = new ArrayList<Article>();

	/**
	 * Sent to the server as pgSize.
	 */
	private int PAGE_SIZE = 10;
	/**
	 * Next page to request on pull-up. A pull-down resets it to 0, and each successful load adds
	 * 1.
	 */
	private int pgNo = 0;

	private int requestCode =200;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Extra request parameters. getParams applies them last, so any key here replaces the base
	 * value of the same name.
	 */
	private Map paramsMap = new HashMap();

	private Article article ;
	
	
	
	public MicrogossipyListActivity(){
		tempList = new ArrayList<Article>();
	}

	public MicrogossipyListActivity(MobileApplication app,Activity activity,Context context) {	
		super(app, activity, context);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is kept across view rebuilds, so setup below runs once and the adapter and
		// listeners stay in place.
		if (mView != null) {
			// 缓存的rootView需要判断是否已经被加过parent
			// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}

		} else {
			mView = inflater.inflate(R.layout.activity_triplist,container, false);

			// Order matters: init() uses mMmrlvList, which initViews() finds.
			initViews();
			initEvents();
			init();
		}
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// mAdapter is set in init(), so this relies on onCreateView having run first. It redraws
		// changes made to the shared list while away.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 防止onDestroyView后onCreateView出现当前Fragment已经有parent的错误
		((ViewGroup) mView.getParent()).removeView(mView);
	}

	@Override
	protected void initViews() {
		mMmrlvList = (PullToRefreshListView) mView.findViewById(R.id.otherfeedlist_mmrlv_list);
		// BOTH enables pull-down (reload) and pull-up (next page).
		mMmrlvList.setMode(PullToRefreshBase.Mode.BOTH);
		context =getActivity();
		// The delete-confirm dialog is built once. This class receives its button clicks in
		// onLeftClick and onRightClick.
		customDialog = new CustomDialog(getActivity());
		customDialog.setOperationListener(this);
		customDialog.setTitle(getString(R.string.title_delete_article_message));
		customDialog.setMessage(getString(R.string.tip_delete_article_message));
		customDialog.setButtonsText(getString(R.string.common_cancel),
				getString(R.string.common_confirm));

	
	}

	@Override
	protected void initEvents() {
		mMmrlvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Flag 0 means reload from page 0.
				putAsyncTask(new GetDataTask(0));
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				// Flag 1 means fetch the page in pgNo.
				putAsyncTask(new GetDataTask(1));
			}
		});
	}

	@Override
	protected void init() {

		// MobileApplication.self must be set by now; its account and icon are read below.
		user = MobileApplication.self;
		Map<String,String> map = new HashMap<String,String>();
		map.put("articleType", CodeConstant.MicroTripType.ARTICLE_TYPE_GOSSIPY);
		// Replaces the shared list with cached gossip rows so something shows before the network
		// answers.
		MicroTripFragment.microgossipyList = ArticleDBManager.getManager().queryList(map);
		// The adapter keeps this same list object. Later code changes it only with add, addAll,
		// remove and clear, never by reassignment, so the adapter sees every change.
		mAdapter = new MicrogossipyListAdapter(MobileApplication.getInstance(),getActivity(), MicroTripFragment.microgossipyList,"",CodeConstant.MicroTripType.ARTICLE_TYPE_GOSSIPY);
		mAdapter.setOnLikeClickListener(this);
		mAdapter.setOnCollectClickListener(this);
		mAdapter.setOnDeleteClickListener(this);
		mMmrlvList.setAdapter(mAdapter);
		mAcount = user.account;
		mIcon = user.icon;
		mMmrlvList.onRefreshComplete();
		// Puts the list into its refreshing state as soon as the page opens.
		mMmrlvList.setRefreshing(true);
	}

	/**
	 * For example, a paramsMap holding articleType would replace the gossip type sent here.
	 */
	public Map getParams(){
		Map map = new HashMap();
		map.put("account", mAcount);
		map.put("pgSize", PAGE_SIZE);
		map.put("articleType", CodeConstant.MicroTripType.ARTICLE_TYPE_GOSSIPY);
		if(paramsMap!=null)
			map.putAll(paramsMap);
		return map;
	}
	

	/**
	 * Puts a new article at the top of the shared list.
	 */
	public void refreshAdapter(Article article) {
		MicroTripFragment.microgossipyList.add(0, article);
		mAdapter.notifyDataSetChanged();
	}

	
	/**
	 * Rebuilt by getCollectionParams and getDisCollectionParams. Each handler copies it into a
	 * final right away, so the task uses the object made for its own tap even if another tap
	 * rebuilds the field.
	 */
	Collection collection = new Collection();
	@Override
	public void onCollect(final int index,final String articleId) {
		final Map temp = getCollectionParams(articleId);
		final Collection mCollection = collection;
		final int mindex = index;
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {

				Boolean b;
				try {
					String json = HttpAPIRequester.httpPost(
							URLConstant.MICROTRIP_DOCOLLECTION_URL, temp);
					ReplyResponse response = JSON.parseObject(json, ReplyResponse.class);
					// Only ret "0" counts as success. Any exception, including one from an
					// unreadable reply, yields false.
					b = response.getRet().equals("0")?true:false;
				} catch (Exception e) {
					e.printStackTrace();
					b = false;
				}
				return b;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// On failure the list is left unchanged and only redrawn.
				if (!result) {
					mAdapter.notifyDataSetChanged();
				} else {
					// The index is the row position at tap time, read from the shared list when
					// the reply arrives.
					Article mmAritcle = MicroTripFragment.microgossipyList.get(mindex);
					// Starts the collection list if the article has none yet.
					if(mmAritcle.getCollections() ==null){
						List<Collection> listCollection = new ArrayList<Collection>();
						listCollection.add(mCollection);
						mmAritcle.setCollections(listCollection);
					}else{
						mmAritcle.getCollections().add(mCollection);
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onDisCollect(final int index,final String articleId) {

		final Map temp = getDisCollectionParams(articleId);
		final Collection mCollection = collection;
		final int mindex = index;
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {

				Boolean b;
				try {
					String json = HttpAPIRequester.httpPost(
							URLConstant.MICROTRIP_DISCOLLECTION_URL, temp);
					ReplyResponse response = JSON.parseObject(json,ReplyResponse.class);
					b = response.getRet().equals("0")?true:false;
				} catch (Exception e) {
					e.printStackTrace();
					b = false;
				}
				return b;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (!result) {
					mAdapter.notifyDataSetChanged();
				} else {
					Article wxArticle = MicroTripFragment.microgossipyList.get(mindex);
					if(wxArticle.getCollections()!=null){
						List<Collection> ll = wxArticle.getCollections();
						Iterator<Collection> iterator = ll.iterator();
						Collection c;
						while(iterator.hasNext()){
							c=iterator.next();
							// Removes every collection with this article id and account, not just
							// the first one.
							if(c.getArticleId().equals(mCollection.getArticleId()) && c.getCreateAccount().equals(mCollection.getCreateAccount())){
								iterator.remove();
							}
						}
						wxArticle.setCollections(ll);
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		
	}
	
	/**
	 * Rebuilt by getLikeParams and getDisLikeParams and captured the same way as collection.
	 */
	ArticleComment comment = new ArticleComment();
	@Override
	public void onLike(final int index, final String articleId) {
		
		final Map temp = getLikeParams(articleId);
		final ArticleComment mComment = comment;
		final int mindex = index;
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			
			@Override
			protected Boolean doInBackground(Void... params) {
				
				Boolean b;
				try {
					// A like is posted to the reply URL as a comment of type "1".
					String json = HttpAPIRequester.httpPost(URLConstant.MICROTRIP_REPLY_URL, temp);
					ReplyResponse response = JSON.parseObject(json,ReplyResponse.class);
					b = response.getRet().equals("0")?true:false;
				} catch (Exception e) {
					e.printStackTrace();
					b = false;
				}
				return b;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (!result) {
					mAdapter.notifyDataSetChanged();
				} else {
					Article mmAritcle = MicroTripFragment.microgossipyList.get(mindex);
					// Starts the comment list if the article has none yet.
					if(mmAritcle.getComments() ==null){
						List<ArticleComment> listComments = new ArrayList<ArticleComment>();
						listComments.add(mComment);
						mmAritcle.setComments(listComments);
					}else{
						mmAritcle.getComments().add(mComment);
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	@Override
	public void onDisLike(final int index,final String articleId) {
		
		final Map temp = getDisLikeParams(articleId);
		final ArticleComment mComment = comment;
		final int mindex = index;
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			
			@Override
			protected Boolean doInBackground(Void... params) {
				
				Boolean b;
				try {
					String json = HttpAPIRequester.httpPost(URLConstant.MICROTRIP_DISLIKE_URL, temp);
					ReplyResponse response = JSON.parseObject(json,ReplyResponse.class);
					b = response.getRet().equals("0")?true:false;
				} catch (Exception e) {
					e.printStackTrace();
					b = false;
				}
				return b;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (!result) {
					mAdapter.notifyDataSetChanged();
				} else {
					Article wxArticle = MicroTripFragment.microgossipyList.get(mindex);
					if(wxArticle.getComments()!=null){
						List<ArticleComment> ll = wxArticle.getComments();
						Iterator<ArticleComment> iterator = ll.iterator();
						ArticleComment c;
						while(iterator.hasNext()){
							c=iterator.next();
							// Matches on article, account and type, so only this user's type "1"
							// entries are removed.
							if(c.getArticleId().equals(mComment.getArticleId()) && c.getCreateAccount().equals(mComment.getCreateAccount()) && c.getType().equals(mComment.getType())){
								iterator.remove();
							}
						}
						wxArticle.setComments(ll);
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}


	/**
	 * Builds the request and a matching ArticleComment, so the local list holds the same record
	 * the server received. commentId is the current time in milliseconds, so two likes in the same
	 * millisecond would share an id. createtime uses the yyyy-MM-dd HH:mm:ss format of sdf.
	 */
	public Map getLikeParams(String articleId) {
		HashMap<String, String> map = new HashMap<String, String>();
		Date date = new Date();
		map.put("commentId", date.getTime() + "");
		map.put("createAccount", user.getAccount());
		map.put("articleId", articleId);
		map.put("type", "1");
		map.put("createtime", sdf.format(date));
		comment = new ArticleComment();
		comment.setCommentId(map.get("commentId"));
		comment.setArticleId(map.get("articleId"));
		comment.setCreateAccount(map.get("createAccount"));
		comment.setType(map.get("type"));
		comment.setCreatetime(map.get("createtime"));
		comment.setUser(MobileApplication.self);
		return map;
	}

	/**
	 * Carries no id or time, only the three fields that onDisLike matches on.
	 */
	public Map getDisLikeParams(String articleId) {
		HashMap<String, String> map = new HashMap<String, String>();
		Date date = new Date();
		map.put("createAccount", user.getAccount());
		map.put("articleId", articleId);
		map.put("type", "1");
		comment = new ArticleComment();
		comment.setArticleId(map.get("articleId"));
		comment.setCreateAccount(map.get("createAccount"));
		comment.setType(map.get("type"));
		comment.setUser(MobileApplication.self);
		return map;
	}

	/**
	 * Like getLikeParams but with no type. collectionId is also the current time in milliseconds.
	 */
	public Map getCollectionParams(String articleId) {
		HashMap<String, String> map = new HashMap<String, String>();
		Date date = new Date();
		map.put("collectionId", date.getTime() + "");
		map.put("createAccount", user.getAccount());
		map.put("articleId", articleId);
		map.put("createtime", sdf.format(date));
		collection = new Collection();
		collection.setCollectionId(map.get("collectionId"));
		collection.setArticleId(map.get("articleId"));
		collection.setCreateAccount(map.get("createAccount"));
		collection.setCreatetime(map.get("createtime"));
		return map;
	}
	/**
	 * Sets only the article id and account that onDisCollect matches on.
	 */
	public Map getDisCollectionParams(String articleId) {
		HashMap<String, String> map = new HashMap<String, String>();
		Date date = new Date();
		map.put("createAccount", user.getAccount());
		map.put("articleId", articleId);
		collection = new Collection();
		collection.setArticleId(map.get("articleId"));
		collection.setCreateAccount(map.get("createAccount"));
		return map;
	}


	public Map getParamsMap() {
		return paramsMap;
	}

	public void setParamsMap(Map paramsMap) {
		this.paramsMap = paramsMap;
	}

	public PullToRefreshListView getmMmrlvList() {
		return mMmrlvList;
	}

	public void setmMmrlvList(PullToRefreshListView mMmrlvList) {
		this.mMmrlvList = mMmrlvList;
	}

	public int getPgNo() {
		return pgNo;
	}

	public void setPgNo(int pgNo) {
		this.pgNo = pgNo;
	}

	public boolean isFilter() {
		return filter;
	}

	public void setFilter(boolean filter) {
		this.filter = filter;
	}
	
	private class GetDataTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * 0 for pull-down, 1 for pull-up. Any other value sends no pgNo.
		 */
		int flag;
		
		public GetDataTask(int flag){
			this.flag =flag;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			Map<String,String> param = new HashMap<String,String>();
			Map map = getParams();
			if(flag==0){
				// pgNo is reset here, before the request, so onPostExecute sees 0 and treats the
				// result as a fresh first page.
				pgNo=0;
				map.put("pgNo",0);
			}else if(flag == 1){
				map.put("pgNo",pgNo);
			}
			try {
				String json = HttpAPIRequester.httpPost(URLConstant.MICROTRIP_GETLIST_URL, map);
				// A null reply counts as a failure.
				if(json == null)
					return false;
				ArticleResponse response = JSON.parseObject(json,ArticleResponse.class);
				// Ret "1" fails and "0" succeeds; any other value falls through to the false at
				// the end.
				if(response.getRet().equals("1")){
					return false;
				}else if(response.getRet().equals("0")){
					// A null data field becomes an empty list, so onPostExecute can check its size
					// safely.
					tempList = response.getData() != null ? response.getData() : new ArrayList<Article>();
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
			super.onPostExecute(result);

			if (!result) {
				// On failure pgNo is not advanced, so the next pull-up retries the same page.
				Toast.makeText(getActivity(), "数据加载失败...", 0).show();
			} else {
				// Page 0 replaces the shown list and, unless filter is on, the cached gossip rows.
				// This also holds for a pull-up before any load has succeeded, since pgNo is still
				// 0.
				if(pgNo==0){
					MicroTripFragment.microgossipyList.clear();
					if(!filter){
						ArticleDBManager.getManager().save(tempList,CodeConstant.MicroTripType.ARTICLE_TYPE_GOSSIPY);
					}
				}
				if (tempList.size() > 0) {
					MicroTripFragment.microgossipyList.addAll(tempList);
				} else {
					// A successful but empty page shows a no-matching-records toast and adds
					// nothing.
					Toast.makeText(getActivity(), "无符合检索条件的记录", 0).show();
				}
				mAdapter.notifyDataSetChanged();
			}
			// Stops the spinner whether the load worked or not.
			mMmrlvList.onRefreshComplete();
			// Safe to clear here: addAll already copied the article references into the shared
			// list, and the cache save has finished.
			tempList.clear();
			// Runs after a successful load. After a pull-down it becomes 1, so the
			// next pull-up asks for page 1.
			if (result) {
				pgNo++;
			}
		}
	}

	@Override
	public void onLeftClick() {
		customDialog.dismiss();
	}

	@Override
	public void onRightClick() {
		customDialog.dismiss();
		// The article was stored as the tag by onDelete.
		final Article a = ((Article)customDialog.getTag());
		final Map temp = getDeleteParams(a.getArticleId());
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			
			@Override
			protected Boolean doInBackground(Void... params) {
				
				Boolean b;
				try {
					String json = HttpAPIRequester.httpPost(URLConstant.MICROTRIP_DELETE_URL, temp);
					ReplyResponse response = JSON.parseObject(json,ReplyResponse.class);
					b = response.getRet().equals("0")?true:false;
				} catch (Exception e) {
					e.printStackTrace();
					b = false;
				}
				return b;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (!result) {
					mAdapter.notifyDataSetChanged();
				} else {
					// Removes the article object from the shared list and its row from the local
					// cache, so a cold start will not show it again.
					MicroTripFragment.microgossipyList.remove(a);
					ArticleDBManager.getManager().deleteById(a.getArticleId());
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	public Map getDeleteParams(String articleId) {

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("articleId", articleId);
		return map;
	}

	CustomDialog customDialog;

	@Override
	public boolean onDelete(int index, String articleId) {
		// Stores the tapped article on the dialog so the confirm handler knows what to delete.
		// Returning true reports the tap as handled.
		customDialog.setTag(MicroTripFragment.microgossipyList.get(index));
		customDialog.show();
		return true;
	}

	
}
