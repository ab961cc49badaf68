/*
 * Shows "local" articles in a pull-to-refresh list and keeps them in step with the server and a
 * local database cache. init loads cached articles into the static MicroTripFragment.localList,
 * binds the adapter to that same list, and starts a refresh. GetDataTask then posts paged list
 * requests and merges the results. The adapter's like, collect and delete callbacks each build a
 * request map and post it in an AsyncTask; on a "0" ret they patch the held Article in memory and
 * redraw. Every callback depends on init having set user and mAdapter first.
 */
package com.peltara.wx.microtrip.local;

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
 * A fragment despite its name; the instance registers itself with the adapter for row actions and
 * with the dialog for its buttons.
 */
public class LocalListActivity extends BaseFragment implements TripListAdapter.OnLikeClickListener,TripListAdapter.OnCollectClickListener,TripListAdapter.OnDeleteClickListener,CustomDialog.OnOperationListener{
    
	private Context context;
	private  User user;
	private Article article;
	/**
	 * Sent as pgSize with every list request.
	 */
	private int PAGE_SIZE = 10;

	/**
	 * Next page to request: reset to 0 on pull-down and incremented after each successful load.
	 */
	private int pgNo=0;
	public TripListAdapter mAdapter;
	/**
	 * Extra query conditions merged into every list request; a null value from the setter is
	 * tolerated by getParams.
	 */
	private Map paramsMap = new HashMap();
	private String mIcon;
	public String mAcount;
	private PullToRefreshListView mMmrlvList;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Scratch objects that the get*Params methods fill as a side effect; each callback replaces
	 * them and captures the new instance in a final local, so its task keeps its own copy even if
	 * another click replaces the field.
	 */
	ArticleComment comment = new ArticleComment();
	Collection collection = new Collection();
	
	private boolean filter = false; //是否使用了过滤条件查询 
	/**
	 * Handoff buffer: written by GetDataTask on the background thread, then read and cleared in
	 * onPostExecute.
	 */
	private List<Article> tempList = null;
	
	CustomDialog customDialog;
	
	/**
	 * Leaves tempList null until a successful fetch assigns it.
	 */
	public LocalListActivity(MobileApplication application,
			Activity activity,Context curContext) {
		super(application, activity,curContext);
	}
	public LocalListActivity(){
		tempList = new ArrayList<Article>();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((ViewGroup) mView.getParent()).removeView(mView);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Redraws rows from the current contents of the shared static list.
		mAdapter.notifyDataSetChanged();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and set up only once per instance; later calls just detach it from
		// its old parent and return it again.
		if (null != mView) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (null != parent) {
				parent.removeView(mView);
			}
		} else {
			mView = inflater.inflate(R.layout.activity_triplist, container, false);
			initViews();
			initEvents();
			init();
		}
		return mView;
	}
	@Override
	protected void initViews() {
		mMmrlvList = (PullToRefreshListView) mView.findViewById(R.id.otherfeedlist_mmrlv_list);
		// BOTH enables pull-down (page 0) and pull-up (next page), both wired in initEvents.
		mMmrlvList.setMode(PullToRefreshBase.Mode.BOTH);
		
		// One dialog is built here and reused for every delete confirmation.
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
				putAsyncTask(new GetDataTask(0));
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				putAsyncTask(new GetDataTask(1));
			}
		});
	}
	@Override
	protected void init() {
		   //从本地数据库中获取本地文章信息
	       Map<String, String> map = new HashMap<String, String>();
	       map.put("articleType", CodeConstant.MicroTripType.ARTICLE_TYPE_LOCAL);
	       // Cached rows appear at once, before any network result.
	       MicroTripFragment.localList = ArticleDBManager.getManager().queryList(map);
		   // The adapter holds the static list itself, so later clear, addAll and remove calls on
		   // localList show after notifyDataSetChanged.
		   mAdapter = new TripListAdapter(MobileApplication.getInstance(), getActivity(), MicroTripFragment.localList, "", CodeConstant.MicroTripType.ARTICLE_TYPE_LOCAL);
		   mAdapter.setOnLikeClickListener(this);
		   mAdapter.setOnCollectClickListener(this);
		   mAdapter.setOnDeleteClickListener(this);
		   mMmrlvList.setAdapter(mAdapter);
		   // The params builders read user.getAccount(), so they need this assignment first.
		   user = MobileApplication.self;
		   mAcount = user.account;
		   mIcon = user.icon;
		   
			//进入时自动下拉刷新
		    mMmrlvList.onRefreshComplete();
		    // Resetting the refresh state first lets setRefreshing(true) begin a fresh pull-down,
		    // which posts GetDataTask(0).
		    mMmrlvList.setRefreshing(true);
	}
	/**
	 * paramsMap entries are merged last, so a condition with the same key overrides the defaults;
	 * for example, paramsMap {"pgSize": 20} sends pgSize 20 instead of 10. GetDataTask adds pgNo
	 * afterwards.
	 */
	public Map getParams(){ 
		Map  map = new HashMap();
		map.put("account", mAcount);
		map.put("pgSize", PAGE_SIZE);
		map.put("articleType", CodeConstant.MicroTripType.ARTICLE_TYPE_LOCAL);
		if (paramsMap!=null) {//把查询条件加入到请求参数中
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
	@Override
	public void onCollect(int index,String articleId) {
		final int mindex = index;
		// Resolves the row to its Article now, so the async result updates this object even if the
		// list changes meanwhile.
		final Article mArticle = MicroTripFragment.localList.get(index);
		collection = new Collection();
		// Fills the fresh collection field, which is then captured as mCollection for the success
		// branch.
		final Map temp = getCollectionParams(articleId);
		final Collection mCollection = collection;
		 putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean success = false;
				try {
					String json = HttpAPIRequester.httpPost(URLConstant.MICROTRIP_DOCOLLECTION_URL, temp);
	        		ReplyResponse response = JSON.parseObject(json, ReplyResponse.class);  
	        		// Only a ret of "0" counts as success; any exception while posting or parsing
	        		// leaves success false.
	        		success =  (response.getRet().equals("0") ? true : false);
				} catch (Exception e) {
					e.printStackTrace();
					
				}
				return success;
			}
			 @Override  
	            protected void onPostExecute(Boolean result) {  
		            super.onPostExecute(result);  
		            if (!result) {  
		            	// On failure nothing is changed; the rows are just redrawn from the
		            	// unchanged model.
		            	mAdapter.notifyDataSetChanged();  
		            }else {
		            	// On success the new Collection is appended, creating the list when the
		            	// article has none.
		            	if (mArticle.getCollections()==null) {
		            		List<Collection> listCollection = new ArrayList<Collection>();
		            		listCollection.add(mCollection);
		            		mArticle.setCollections(listCollection);
		            	}else {
		            		mArticle.getCollections().add(mCollection);
		            	}
		            	mAdapter.notifyDataSetChanged();
		            }
	            }
		});
	}
	  @Override
	public void onDisCollect(int index,String articleId) {
		final Article mArticle = MicroTripFragment.localList.get(index);
		collection = new Collection();
		// Sets only articleId and createAccount on the collection, which are exactly the two
		// fields the removal below matches on.
		final Map temp = getDisCollectionParams(articleId);
		final Collection mCollection = collection;
		final int mindex = index;
		 putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					boolean success = false;
					try {
						String json = HttpAPIRequester.httpPost(URLConstant.MICROTRIP_DISCOLLECTION_URL, temp);
		        		ReplyResponse response = JSON.parseObject(json, ReplyResponse.class);  
		        		success =  (response.getRet().equals("0") ? true : false);
					} catch (Exception e) {
						e.printStackTrace();
						
					}
					return success;
				}
				 @Override  
			        protected void onPostExecute(Boolean result) {  
			            super.onPostExecute(result);  
			            if (!result) {  
			            	mAdapter.notifyDataSetChanged();  
			            }else {
			            	Article wxArticle = mArticle;
		            		if (wxArticle.getCollections()!=null) {
		            			List<Collection> ll = wxArticle.getCollections();
		            			// Removing through the iterator avoids a
		            			// ConcurrentModificationException and drops every entry by this
		            			// account for this article, not just the first.
		            			for (Iterator<Collection> iterator = ll.iterator(); iterator.hasNext();) {
		            				Collection c = iterator.next();
			            			if (c.getArticleId().equals(mCollection.getArticleId())&& c.getCreateAccount().equals(mCollection.getCreateAccount())) {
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
	public void onLike(int index,String articleId) {
		final int mindex = index;
		final Article mArticle = MicroTripFragment.localList.get(index);
		// Same pattern as onCollect: fresh scratch comment, filled by getLikeParams, captured as
		// mComment.
		comment = new ArticleComment();
		final Map temp = getLikeParams(articleId);
		final ArticleComment mComment = comment;
		 putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean success = false;
				try {
					String json = HttpAPIRequester.httpPost(URLConstant.MICROTRIP_REPLY_URL, temp);
	        		ReplyResponse response = JSON.parseObject(json, ReplyResponse.class);  
	        		success =  (response.getRet().equals("0") ? true : false);
				} catch (Exception e) {
					e.printStackTrace();
					
				}
				return success;
			}
			 @Override  
	            protected void onPostExecute(Boolean result) {  
		            super.onPostExecute(result);  
		            if (!result) {  
		            	mAdapter.notifyDataSetChanged();  
		            }else {
		            	Article mmAritcle = mArticle;
		            	if (mmAritcle.getComments()==null) {
		            		List<ArticleComment> list = new ArrayList<ArticleComment>();
		            		list.add(mComment);
		            		mmAritcle.setComments(list);
		            	}else{
		            		// The comment is added only if none matches on article, account and
		            		// type, so repeated successful likes never create duplicates.
		            		boolean isExist = false;
		            		if (mmAritcle.getComments()!=null) {
		            			List<ArticleComment> ll = mmAritcle.getComments();
		            			for (Iterator<ArticleComment> i = ll.iterator(); i.hasNext();) {
		            				ArticleComment c = i.next();
			            			if (c.getArticleId().equals(mComment.getArticleId())&&c.getCreateAccount().equals(mComment.getCreateAccount())&&c.getType().equals(mComment.getType())) {
			            				isExist = true;
			            				break;
			            			}
								}
		            			if (!isExist) {
			            			mmAritcle.getComments().add(mComment);
								}
		            		}
		            	}
		            	mAdapter.notifyDataSetChanged();
		            }
	            }
		});
	}
	 @Override
	public void onDisLike(int index,String articleId) {
		final Article mArticle = MicroTripFragment.localList.get(index);
		comment = new ArticleComment();
		final Map temp = getDisLikeParams(articleId);
		final ArticleComment mComment = comment;
		final int mindex = index;
		 putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					boolean success = false;
					try {
						String json = HttpAPIRequester.httpPost(URLConstant.MICROTRIP_DISLIKE_URL, temp);
		        		ReplyResponse response = JSON.parseObject(json, ReplyResponse.class);  
		        		success =  (response.getRet().equals("0") ? true : false);
					} catch (Exception e) {
						e.printStackTrace();
						
					}
					return success;
				}
				 @Override  
			        protected void onPostExecute(Boolean result) {  
			            super.onPostExecute(result);  
			            if (!result) {  
			            	mAdapter.notifyDataSetChanged();  
			            }else {
			            	Article wxArticle = mArticle;
		            		if (wxArticle.getComments()!=null) {
		            			List<ArticleComment> ll = wxArticle.getComments();
		            			for (Iterator<ArticleComment> iterator = ll.iterator(); iterator.hasNext();) {
		            				ArticleComment c = iterator.next();
			            			// Removes every comment matching article, account and the type
			            			// set by getDisLikeParams, and leaves comments of other types.
			            			if (c.getArticleId().equals(mComment.getArticleId())&&c.getCreateAccount().equals(mComment.getCreateAccount())&&c.getType().equals(mComment.getType())) {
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
	public Map getLikeParams(String articleId) {
		Map<String, String> map = new HashMap<String, String>();
		Date date = new Date();
		// The id is the current millisecond time as a string, and createtime formats the same
		// Date, so both come from one instant.
		map.put("commentId",date.getTime()+"");
		map.put("createAccount", user.getAccount());
		map.put("articleId", articleId);
		map.put("type", "1");
		map.put("createtime", sdf.format(date));
		// Mirrors the sent values onto the scratch comment so the local copy added on success
		// matches the request.
		comment.setCommentId(map.get("commentId"));
		comment.setArticleId(map.get("articleId"));
		comment.setCreateAccount(map.get("createAccount"));
		comment.setType(map.get("type"));
		comment.setCreatetime(map.get("createtime"));
		comment.setUser(MobileApplication.self);
		return map;
	}
	/**
	 * Unlike getLikeParams, sends no commentId or createtime; the match is by account, article and
	 * type only.
	 */
	public Map getDisLikeParams(String articleId) {
		Map<String, String> map = new HashMap<String, String>();
		Date date = new Date();
		map.put("createAccount", user.getAccount());
		map.put("articleId", articleId);
		map.put("type", "1");
		comment.setArticleId(map.get("articleId"));
		comment.setCreateAccount(map.get("createAccount"));
		comment.setType(map.get("type"));
		comment.setUser(MobileApplication.self);
		return map;
	}
	public Map getCollectionParams(String articleId) {
		Map<String, String> map = new HashMap<String, String>();
		Date date = new Date();
		// Collection ids use the same millisecond-timestamp scheme as comment ids.
		map.put("collectionId",date.getTime()+"");
		map.put("createAccount", user.getAccount());
		map.put("articleId", articleId);
		map.put("createtime", sdf.format(date));
		collection.setCollectionId(map.get("collectionId"));
		collection.setArticleId(map.get("articleId"));
		collection.setCreateAccount(map.get("createAccount"));
		collection.setCreatetime(map.get("createtime"));
		return map;
	}
	public Map getDisCollectionParams(String articleId) {
		Map<String, String> map = new HashMap<String, String>();
		Date date = new Date();
		map.put("createAccount", user.getAccount());
		map.put("articleId", articleId);
		collection.setArticleId(map.get("articleId"));
		collection.setCreateAccount(map.get("createAccount"));
		return map;
	}
	    
	 /**
	  * Paging example: the first pull-down sends pgNo 0 and success sets pgNo to 1; a pull-up then
	  * sends 1, and success sets it to 2. A failed load leaves pgNo alone, so the same page is
	  * asked for again.
	  */
	 private class GetDataTask extends AsyncTask<Void, Void, Boolean> {
		 int flag;//0 下拉刷新  1 上拉加载更多
	    	public GetDataTask(int flag){
	    		this.flag = flag;
	    	}
	        @Override  
	        protected Boolean doInBackground(Void... params) {  
	        	Map map = getParams();
	        	if (flag == 0) {
	        		// pgNo is reset here on the background thread, before the request, so
	        		// onPostExecute sees 0 and treats the result as the first page.
	        		pgNo = 0;
	        		map.put("pgNo", 0);
	        	}else if(flag == 1){
	        		map.put("pgNo", pgNo);
	        	} 
	            try { 
	        		String json = HttpAPIRequester.httpPost(URLConstant.MICROTRIP_GETLIST_URL, map);
	        		// A null response is reported as a load failure, not as an empty page.
	        		if (json==null) {
	        			return false;
	        		}else{
	        			ArticleResponse articleResponse = JSON.parseObject(json, ArticleResponse.class);  
		        		// A ret of "1" and any value other than "0" are handled the same way, as
		        		// failure.
		        		if (articleResponse.getRet().equals("1")) {
		        			return false;
		        		}else if(articleResponse.getRet().equals("0")){
		        			// The server's data may be null; onPostExecute checks for that before
		        			// merging.
		        			tempList = articleResponse.getData();
		        			return true;
		        		}else{
		        			return false;
		        		} 
	        		}
	            } catch (Exception e) { 
	            	 return false;

	            }  
	        }  
	        @Override  
	        protected void onPostExecute(Boolean result) {  
	            super.onPostExecute(result);  
	            if (!result) {  
	            	Toast.makeText(MobileApplication.getInstance(), "数据加载失败...", Toast.LENGTH_SHORT).show();
	            }else {
		            // A first-page result replaces the whole list, cached entries included. Only
		            // unfiltered results are saved as the new cache, so a filtered search does not
		            // overwrite it.
		            if (pgNo==0) {
		            	MicroTripFragment.localList.clear();
		            	if (!filter) {
		            		ArticleDBManager.getManager().save(tempList, CodeConstant.MicroTripType.ARTICLE_TYPE_LOCAL);
						}
					}
	            	// With null data the list stays as it is, cleared on page 0, yet pgNo still
	            	// advances.
	            	if (tempList!=null) {
		            	if (tempList.size()>0) {
			            		MicroTripFragment.localList.addAll(tempList);
			            		tempList.clear();
						}else{
							// An empty page leaves the list unchanged and shows a "no matching
							// records" toast.
							Toast.makeText(getActivity(), "无符合检索条件的记录", Toast.LENGTH_SHORT).show();
						}
			            mAdapter.notifyDataSetChanged();
	            	}
	            	pgNo++;	
	            }
	            // Runs on success and on failure alike, so the refresh indicator always stops.
	            mMmrlvList.onRefreshComplete(); 
	        }  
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
	public boolean onDelete(int index,String articleId) {
		// The article is stored as the dialog's tag so that onRightClick knows what to delete
		// after confirmation.
		customDialog.setTag(MicroTripFragment.localList.get(index));
		customDialog.show();
		return true;
	}
	public Map getDeleteParams(String articleId) {
		Map map = new HashMap<String, String>();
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
		// Reads back the article that onDelete stored on the dialog.
		final Article a = (Article) customDialog.getTag();
		final Map temp = getDeleteParams(a.getArticleId());
		 putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					boolean success = false;
					try {
						String json = HttpAPIRequester.httpPost(URLConstant.MICROTRIP_DELETE_URL, temp);
		        		ReplyResponse response = JSON.parseObject(json, ReplyResponse.class);  
		        		success =  (response.getRet().equals("0") ? true : false);
					} catch (Exception e) {
						e.printStackTrace();
						
					}
					return success;
				}
				 @Override  
			        protected void onPostExecute(Boolean result) {  
			            super.onPostExecute(result);  
			            if (!result) {  
			            	mAdapter.notifyDataSetChanged();  
			            }else {
			            	// On success the article is removed from the in-memory list by object
			            	// and from the database cache by id, so it does not reappear on the
			            	// next cache load.
			            	MicroTripFragment.localList.remove(a);
			            	ArticleDBManager.getManager().deleteById(a.getArticleId());
			            	mAdapter.notifyDataSetChanged();
			            }
		            }
			});
	}
}
