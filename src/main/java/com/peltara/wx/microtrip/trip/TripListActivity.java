/*
 * Shows trip-type articles in a pull-to-refresh list. The list first shows rows from the local
 * article database, then pages in rows from the server. A pull-down resets the page to 0, replaces
 * the contents of the shared MicroTripFragment.microTipList, and saves that page locally unless
 * filtering is on; a pull-up appends the next page. Like, unlike, collect, uncollect and delete
 * each post to the server in a background task. Only when the reply is "0" do they change the
 * clicked Article or the shared list, then redraw the adapter. Each get...Params helper builds a
 * request map and also replaces the comment or collection field, so a click handler calls its
 * helper before capturing that field.
 */
package com.peltara.wx.microtrip.trip;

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
import com.peltara.wx.microtrip.trip.adapter.TripListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serves as the adapter's like, collect and delete callback and as the listener for one reused
 * confirmation dialog, which carries the Article to delete in its tag.
 */
public class TripListActivity extends BaseFragment implements TripListAdapter.OnLikeClickListener, TripListAdapter.OnCollectClickListener,TripListAdapter.OnDeleteClickListener , CustomDialog.OnOperationListener{
	private PullToRefreshListView mMmrlvList;
	private int PAGE_SIZE = 10;
	/**
	 * Next page number to request. A pull-down resets it to 0 and each successful load increments
	 * it, so after a refresh it is 1 and the next pull-up asks for page 1. onPostExecute also
	 * reads it to choose between replacing and appending.
	 */
	private int pgNo = 0;
	public  TripListAdapter mAdapter;
	public String mAcount;
	private String mIcon;

	private User user;
	/**
	 * Extra request parameters merged last in getParams, so a key here overrides account, pgSize
	 * or articleType. It may be set to null, in which case nothing is merged.
	 */
	private Map paramsMap = new HashMap();
	private SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private Context context;
	/**
	 * Holds the record built by the latest getLikeParams or getDisLikeParams call; onLike and
	 * onDisLike capture it right after that call.
	 */
	ArticleComment comment = new ArticleComment();
	/**
	 * Holds the record built by the latest getCollectionParams or getDisCollectionParams call,
	 * captured the same way by the collect handlers.
	 */
	Collection collection = new Collection();
	private Article article;
	/**
	 * When true, a first-page result is shown but not written to the local database.
	 */
	private boolean filter = false;
	/**
	 * Filled on the background thread by GetDataTask and read in its onPostExecute, which empties
	 * it after copying its rows into the shared list.
	 */
	private List<Article> tempList = null;
	CustomDialog customDialog;
	public TripListActivity(){
		tempList = new ArrayList<Article>();
	}
	public TripListActivity(MobileApplication mobileApplication, Activity act,
			Context ctx) {
		super(mobileApplication, act, ctx);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// Detaches the kept view from its container so onCreateView can return the same view later
		// without it still having a parent.
		super.onDestroyView();
		((ViewGroup) mView.getParent()).removeView(mView);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Redraws rows from the shared list, which other screens or tasks may have changed while
		// this one was paused.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The view is inflated and initialised only once and kept afterwards. On later calls it is
		// just detached from any old parent before being returned again.
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		} else {
			mView = inflater.inflate(R.layout.activity_triplist, container,
					false);
			initViews();
			initEvents();
			init();
		}
		return mView;
	}

	/**************************************************
	 * 函数名称: initViews<br>
	 * 功能描述: 初始化界面组件<br>
	 * 返回类型: void<br>
	 **************************************************/
	@Override
	protected void initViews() {
		mMmrlvList = (PullToRefreshListView) mView
				.findViewById(R.id.otherfeedlist_mmrlv_list);
		// Enables both gestures: a pull from the top maps to GetDataTask(0) and a pull from the
		// bottom to GetDataTask(1) in initEvents.
		mMmrlvList.setMode(PullToRefreshBase.Mode.BOTH);
		customDialog  =new CustomDialog(getActivity());
		customDialog.setOperationListener(this);
		customDialog.setTitle(getString(R.string.title_delete_article_message));
		customDialog.setMessage(getString(R.string.tip_delete_article_message));
		customDialog.setButtonsText(getString(R.string.common_cancel),getString(R.string.common_confirm));
	}

	/**************************************************
	 * 函数名称: initEvents<br>
	 * 功能描述: 控件监听<br>
	 * 返回类型: void<br>
	 **************************************************/
	@Override
	protected void initEvents() {
		mMmrlvList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					// 下拉刷新
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Flag 0 starts again from page 0. Flag 1 requests the page currently held
						// in pgNo.
						putAsyncTask(new GetDataTask(0));
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 上拉加载
						putAsyncTask(new GetDataTask(1));
					}

				});
	}

	/**
	 * <p>
	 * <b>方法名称: </b> init
	 * </p>
	 * <p>
	 * <b>方法描述: </b> 初始化数据信息
	 * </p>
	 */
	@Override
	protected void init() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("articleType", CodeConstant.MicroTripType.ARTICLE_TYPE_TRIP);
		// The adapter is bound to this list object, so the later clear, addAll and remove calls on
		// microTipList show up after notifyDataSetChanged.
		MicroTripFragment.microTipList = ArticleDBManager.getManager().queryList(map);
		mAdapter = new TripListAdapter(
				MobileApplication.getInstance(), getActivity(), 
				MicroTripFragment.microTipList, "",CodeConstant.MicroTripType.ARTICLE_TYPE_TRIP);
		mAdapter.setOnLikeClickListener(this);
		mAdapter.setOnCollectClickListener(this);
		mAdapter.setOnDeleteClickListener(this);
		mMmrlvList.setAdapter(mAdapter);
		// The user comes from MobileApplication.self and must be set, because the account is read
		// here and again in every get...Params helper.
		user = MobileApplication.self;
		mAcount = user.account;
		mIcon = user.icon;
		// Resets any earlier refreshing state before setRefreshing(true) puts the list into its
		// loading state on first display.
		mMmrlvList.onRefreshComplete();
		mMmrlvList.setRefreshing(true);
	}

	/**
	 * 
	 * <p>
	 * <b>方法名称: </b> getParams
	 * </p>
	 * <p>
	 * <b>方法描述: </b> 获取请求参数
	 * </p>
	 * 
	 * @return 请求参数
	 */
	public Map getParams() {
		// The fixed keys go in first so that paramsMap entries merged after them take precedence.
		Map map = new HashMap();
		map.put("account", mAcount);
		map.put("pgSize", PAGE_SIZE);
		map.put("articleType", CodeConstant.MicroTripType.ARTICLE_TYPE_TRIP);

		if (paramsMap != null) {
			map.putAll(paramsMap);
		}

		return map;
	}

	public PullToRefreshListView getmMmrlvList() {
		return mMmrlvList;
	}

	public void setParamsMap(Map paramsMap) {
		this.paramsMap = paramsMap;
	}

	public Map getParamsMap() {
		return paramsMap;
	}

	private class GetDataTask extends AsyncTask<Void, Void, Boolean> {
		int flag;

		public GetDataTask(int flag) {
			this.flag = flag;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String json = null;
			boolean result = false;
			Map map = new HashMap();
			map = getParams();
			// Flag 0 sets pgNo back to 0 on the worker thread before the request. Flag 1 sends the
			// current value unchanged.
			if (flag == 0) {
				// 下拉
				pgNo = 0;
				map.put("pgNo", pgNo);
			} else if (flag == 1) {
				// 上拉
				map.put("pgNo", pgNo);
			}
			try {
				json = HttpAPIRequester.httpPost(URLConstant.MICROTRIP_GETLIST_URL,
						map);
				// A null body returns false, which makes onPostExecute show the load-failure
				// toast.
				if (json == null) {
					return false;
				}

				ArticleResponse response = JSON.parseObject(json,
						ArticleResponse.class);
				// Only ret "0" stores the page and reports success. "1" or any other value gives
				// false, and a null ret throws and is caught as a failure.
				if (response.getRet().equals("1")) {
					result = false;
				} else if (response.getRet().equals("0")) {
					
					tempList = response.getData();
					result = true;
				}
			} catch (Exception e) {
				return false;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!result) {
				Toast.makeText(getActivity(), "数据加载失败...", 0).show();
			} else {
				
				// pgNo 0 marks the first page. The shared list is emptied so the page replaces the
				// old rows, and the page is cached only when filter is off.
				if (pgNo == 0) { //下拉刷新
					MicroTripFragment.microTipList.clear();
					if (!filter){
						ArticleDBManager.getManager().save(tempList, CodeConstant.MicroTripType.ARTICLE_TYPE_TRIP);
					}
				}
				// A null page leaves the list as it is. An empty page shows the
				// no-matching-records toast. A non-empty page is copied into the shared list
				// before tempList is emptied.
				if (tempList != null) { //索引追加
					if (tempList.size() > 0) {
						MicroTripFragment.microTipList.addAll(tempList);
						tempList.clear();
					} else {
						Toast.makeText(getActivity(), "无符合检索条件的记录", 0).show();
					}
					mAdapter.notifyDataSetChanged();
				}

				// Advances even when the page was empty, so the next pull-up asks for the
				// following page number.
				pgNo++;
			}
			// Runs on both success and failure so the refresh header always closes.
			mMmrlvList.onRefreshComplete();
		}
	}

	@Override
	public void onCollect(final int index, final String articleId) {
		final int mindex = index;
		// The Article is taken by index at click time, so the success branch updates that object
		// even if the list changes during the request.
		final Article clicked = MicroTripFragment.microTipList.get(index);
		// getCollectionParams replaces the collection field, so it must run before that field is
		// captured. Capturing it in a final keeps a later click from changing this task's record.
		final Map temp = getCollectionParams(articleId);
		final Collection added = collection;
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean b = null;
				try {
					String json = HttpAPIRequester.httpPost(
							URLConstant.MICROTRIP_DOCOLLECTION_URL, temp);

					ReplyResponse response = JSON.parseObject(json,
							ReplyResponse.class);
					// Success only on ret "0". A null reply or a parse failure throws and yields
					// false.
					b = response.getRet().equals("0") ? true : false;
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
					// On failure the data is left unchanged and only redrawn, so the row shows its
					// state from before the click.
					mAdapter.notifyDataSetChanged();
				} else {
					// Creates the collections list on the first collect and otherwise appends to
					// the existing one.
					if (clicked.getCollections() == null) {
						List<Collection> listCollection = new ArrayList<Collection>();
						listCollection.add(added);
						clicked.setCollections(listCollection);
					} else {
						clicked.getCollections().add(added);
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onDisCollect(int index, final String articleId) {
		final Article clicked = MicroTripFragment.microTipList.get(index);
		final Map temp = getDisCollectionParams(articleId);
		final Collection removed = collection;
		final int mindex = index;
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean b = null;
				try {
					String json = HttpAPIRequester.httpPost(
							URLConstant.MICROTRIP_DISCOLLECTION_URL, temp);

					ReplyResponse response = JSON.parseObject(json,
							ReplyResponse.class);
					b = response.getRet().equals("0") ? true : false;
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
					Article wxArticle = clicked;
					if (wxArticle.getCollections() != null) {
						List<Collection> ll = wxArticle.getCollections();
						Iterator<Collection> iterator = ll.iterator();
						Collection c;
						while (iterator.hasNext()) {
							// Removes every entry with the same article id and account, not just
							// the first one found.
							c = iterator.next();
							if (c.getArticleId().equals(
									removed.getArticleId())
									&& c.getCreateAccount().equals(
											removed.getCreateAccount())) {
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

	@Override
	public void onLike(int index, final String articleId) {
			final int mindex = index;
		final Article clicked = MicroTripFragment.microTipList.get(index);
		final Map temp = getLikeParams(articleId);
		final ArticleComment added = comment;
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean b = null;
				try {
					String json = HttpAPIRequester.httpPost(
							URLConstant.MICROTRIP_REPLY_URL, temp);

					ReplyResponse response = JSON.parseObject(json,
							ReplyResponse.class);
					b = response.getRet().equals("0") ? true : false;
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
					Article mmAritcle = clicked;
					if (mmAritcle.getComments() == null) {
						List<ArticleComment> listComments = new ArrayList<ArticleComment>();
						listComments.add(added);
						mmAritcle.setComments(listComments);
					} else {
						// Adds the new comment only if none already has the same article id,
						// account and type, so repeated likes from one account are not duplicated.
						boolean isExist  = false;
						if (mmAritcle.getComments() != null) {
							List<ArticleComment> ll = mmAritcle.getComments();
							Iterator<ArticleComment> iterator = ll.iterator();
							ArticleComment c;
							while (iterator.hasNext()) {
								c = iterator.next();
								if (c.getArticleId().equals(added.getArticleId())
										&& c.getCreateAccount().equals(
												added.getCreateAccount())
										&& c.getType().equals(added.getType())) {
									isExist = true;
									break;
								}
							}
							if (!isExist)
								mmAritcle.getComments().add(added);
						}
					}
					mAdapter.notifyDataSetChanged();
				}
			}

		});
	}

	@Override
	public void onDisLike(int index, final String articleId) {
		final Article clicked = MicroTripFragment.microTipList.get(index);
	final Map temp = getDisLikeParams(articleId);
		final ArticleComment removed = comment;
		final int mindex = index;
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean b = null;
				try {
					String json = HttpAPIRequester.httpPost(
							URLConstant.MICROTRIP_DISLIKE_URL, temp);

					ReplyResponse response = JSON.parseObject(json,
							ReplyResponse.class);
					b = response.getRet().equals("0") ? true : false;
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
					Article wxArticle = clicked;
					if (wxArticle.getComments() != null) {
						List<ArticleComment> ll = wxArticle.getComments();
						Iterator<ArticleComment> iterator = ll.iterator();
						ArticleComment c;
						while (iterator.hasNext()) {
							c = iterator.next();
							// Matches on article id, account and type, the only fields
							// getDisLikeParams sets, and removes every match.
							if (c.getArticleId().equals(removed.getArticleId())
									&& c.getCreateAccount().equals(
											removed.getCreateAccount())
									&& c.getType().equals(removed.getType())) {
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
	 * Both the id and the time come from one Date. For example, a click at t milliseconds gives
	 * commentId "t" and a createtime in sdf's format. Type "1" is the value that onLike and
	 * onDisLike match on.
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

	public Map getDisLikeParams(String articleId) {
		HashMap<String, String> map = new HashMap<String, String>();
		Date date = new Date();
		map.put("createAccount", user.getAccount());
		map.put("articleId", articleId);
		map.put("type", "1");

		// Only the matching fields are set here. commentId and createtime stay unset.
		comment = new ArticleComment();
		comment.setArticleId(map.get("articleId"));
		comment.setCreateAccount(map.get("createAccount"));
		comment.setType(map.get("type"));
		comment.setUser(MobileApplication.self);
		return map;
	}

	/**
	 * The collectionId is the click time in milliseconds as a string, in the same way as commentId
	 * in getLikeParams.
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
	 * Sets only the article id and account, which are the two fields onDisCollect matches when
	 * removing entries.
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
	@Override
	public boolean onDelete(int index, String articleId) {
	
		// Stores the clicked Article in the dialog so that onRightClick can find it after the user
		// confirms. Returning true reports the click as handled.
		customDialog.setTag(MicroTripFragment.microTipList.get(index));
		customDialog.show();
		return true;
	}
	public Map getDeleteParams(String articleId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("articleId", articleId);
			
		return map;
	}
	@Override
	public void onLeftClick() {
		customDialog.dismiss();
	}
	@Override
	public void onRightClick() {
		customDialog.dismiss();
		// The Article is read back from the tag. The delete request carries only its articleId.
		final Article a =(Article)customDialog.getTag();
		final Map temp = getDeleteParams(a.getArticleId());
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean b = null;
				try {
					String json = HttpAPIRequester.httpPost(URLConstant.MICROTRIP_DELETE_URL,
							temp);

					ReplyResponse response = JSON.parseObject(json,
							ReplyResponse.class);
					b = response.getRet().equals("0") ? true : false;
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
					// Only after ret "0" is the Article removed, first from the shared list by
					// object and then from the local database by id.
					MicroTripFragment.microTipList.remove(a);
					ArticleDBManager.getManager().deleteById(a.getArticleId());
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}
}
