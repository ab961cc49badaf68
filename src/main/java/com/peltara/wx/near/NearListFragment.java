/*
 * Shows nearby people in a pull-to-refresh list. The list is seeded from the local NearDBManager
 * cache and then replaced or extended by pages that searchNearDataTask posts for using paramMap.
 * Pulling down steps back one page and replaces the rows; pulling up asks for the next page and
 * appends. The filter activity edits paramMap and sends it back through onActivityResult, which
 * restarts the search at page zero. pgNo, first and filter are shared state that the refresh
 * callbacks set before each task reads them.
 */
package com.peltara.wx.near;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltara.wx.R;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.base.BaseFragment;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.entity.NearPeople;
import com.peltara.wx.find.contact.friends.FriendDetailActivity;
import com.peltara.wx.microtrip.manager.SerializableMap;
import com.peltara.wx.near.adapter.NearListViewAdapter;
import com.peltara.wx.near.manage.NearDBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearListFragment  extends BaseFragment implements AdapterView.OnItemClickListener,View.OnClickListener{
	
	//页数
	private int pgNo = 0;
	/**
	 * Set to 1 by init and only read in onPostExecute, so an empty filtered result always clears
	 * the list.
	 */
	private int type;
	/**
	 * True when the last map returned by the filter screen was non-empty; filtered results never
	 * overwrite the cache.
	 */
	private boolean filter = false;
	/**
	 * When true, the next non-empty result replaces the list instead of being appended to it.
	 */
	private boolean first = true;
	private int REQUEST_FILTER = 1000;

	private Context mContext;
	private List<NearPeople> mNearPeoplesList;
	private NearListViewAdapter mAdapter;
	/**
	 * Sent to the filter screen and posted with every search; doInBackground also writes "account"
	 * and "pgNo" into this same map.
	 */
	Map<String, Object> paramMap = new HashMap<String, Object>();
	
	private PullToRefreshListView mNearFriendListView;
	private LinearLayout layout_nearby_filter;

	public NearListFragment(MobileApplication application, Activity activity,
			Context context) {
		super(application, activity, context);
	}
	
	public NearListFragment(){
		
	}
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view can have only one parent, so a reused view is detached from its old container
		// before the framework attaches it again.
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		} else {// 复用mView防止重复生成
			mView = inflater.inflate(R.layout.fragment_nearby_list, container, false);
			initViews();
			initEvents();
			// init runs last because setRefreshing needs the refresh listener that initEvents
			// registers.
			init();
		}
		return mView;
	}

	@Override
	protected void initViews() {
		mContext = getActivity();
		mNearPeoplesList = new ArrayList<NearPeople>();
		mNearPeoplesList = NearDBManager.getManager().queryList();
		// The adapter holds this same list object, so the clear and addAll calls in onPostExecute
		// show up after notifyDataSetChanged.
		mAdapter = new NearListViewAdapter(getActivity(),mNearPeoplesList);
		mNearFriendListView = (PullToRefreshListView) findViewById(R.id.nearby_people_mmrlv_list);
		mNearFriendListView.setAdapter(mAdapter);
		layout_nearby_filter = (LinearLayout) findViewById(R.id.layout_nearby_filter);
	}

	@Override
	protected void initEvents() {
		//设置刷新模式
		mNearFriendListView.setMode(PullToRefreshBase.Mode.BOTH);
		//添加item监听事件
		mNearFriendListView.setOnItemClickListener(this);
		//初始化筛选按钮
		layout_nearby_filter.setOnClickListener(this);
		//添加刷新监听事件
		mNearFriendListView.setOnRefreshListener( new PullToRefreshBase.OnRefreshListener2<ListView>() {
			/**
			 * onPullDownToRefresh will be called only when the user has Pulled Down from the top,<br/>
			 * 			and released the Pull Event.
			 */
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling down steps back one page and sets first, so the results replace the list
				// instead of being appended.
				if(pgNo > 0){
					pgNo--;
				}
				first = true;
				searchNearUsers();
			}

			/**
			 * onPullUpToRefresh will be called only when the user has Pulled Up from the bottom,<br/>
			 * 			and released the Pull Event.
			 */
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pgNo++;
				first = false;
				searchNearUsers();
			}	
		});
	}

	@Override
	protected void init() {
		pgNo = 0;
		type = 1;
		first = true;
		// setRefreshing(true) puts the list into its refreshing state, and the registered refresh
		// listener performs the first search.
		mNearFriendListView.onRefreshComplete();
		mNearFriendListView.setRefreshing(true);
	}
	
	private void searchNearUsers(){
		new searchNearDataTask().execute(new Void[]{});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The row id, not arg2, is used as the index into mNearPeoplesList.
		int position =(int) arg3;
		NearPeople temp = mNearPeoplesList.get(position);
		Intent protrait =  new Intent(mContext, FriendDetailActivity.class);
		// The detail screen receives the person's account under the extra "other".
		protrait.putExtra("other", temp.getAccount());
		startActivity(protrait);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_nearby_filter:
				Intent intentQuery = new Intent(getActivity(), NearByFilterActivity.class);
 				Bundle bundle = new Bundle();
 				// The current filter map is wrapped in a SerializableMap so it can travel in the
 				// Bundle under "map"; the edited map comes back under the same key.
 				SerializableMap sMap = new SerializableMap();
 				sMap.setMap(paramMap);
 				bundle.putSerializable("map", sMap);
 				intentQuery.putExtras(bundle);
 				startActivityForResult(intentQuery,REQUEST_FILTER);
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled or empty return carries no map, so the current filter and list stay as they
		// are.
		if (data == null){
			return;
		}
 		
 		if(requestCode == REQUEST_FILTER && resultCode == Activity.RESULT_OK) {
 			Bundle bundle = data.getExtras();
 			SerializableMap sMap = (SerializableMap) bundle.getSerializable("map");
			paramMap = sMap.getMap();
			
			if(paramMap.isEmpty()){
				filter = false;
			}else{
				filter = true;
			}
			// A new filter is searched from its first page. The list's own refresh would follow
			// the direction of the last pull, and after a pull up it would ask for the next page.
			pgNo = 0;
			first = true;
			// Ends any refresh indicator still showing before the new search starts.
			mNearFriendListView.onRefreshComplete();
			searchNearUsers();
 		}
 	}
		
	private class searchNearDataTask extends AsyncTask<Void, Void, List<NearPeople>> {
		
		public searchNearDataTask(){
			
		}

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected List<NearPeople> doInBackground(Void... params) {
			List<NearPeople> nearList = null;
			// The map is mutated on the background thread just before posting, so the page sent is
			// whatever pgNo holds when the task runs.
			paramMap.put("account", MobileApplication.self.account);
			paramMap.put("pgNo", pgNo);
			try {
				String body = HttpAPIRequester.httpPost(URLConstant.USER_NEARBY_URL, paramMap);
				JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(body);
				// Any exception, or a ret other than ret_ok, leaves nearList null, which
				// onPostExecute treats as an empty result.
				if(CodeConstant.ReturnCode.ret_ok.equals(jsonObject.get("ret"))){
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					nearList = JSON.parseArray(jsonArray.toJSONString(), NearPeople.class); 
				}
			} catch (Exception e) {
		
			}
			return nearList;
		}
		
		@Override
		protected void onPostExecute(List<NearPeople> result) {
			super.onPostExecute(result);
			if(result!=null && result.size()>0 ){
				// Example: after two pulls up pgNo is 2; a pull down makes it 1 with first true,
				// so page 1 replaces the rows. For an unfiltered search that page also replaces
				// the cache.
				if(first){
					mNearPeoplesList.clear();
					if(!filter){
						NearDBManager.getManager().save(result);
					}
				}
				mNearPeoplesList.addAll(result);
			}
			else{
				// Without a filter the old rows stay, so a failed unfiltered refresh keeps showing
				// the cached or earlier results.
				if(filter && type == 1){
					mNearPeoplesList.clear();//刷新的条件查询为空，清空数据 
				}
				Toast.makeText(mContext, "无符合检索条件的记录", Toast.LENGTH_SHORT).show();
			}
			mAdapter.notifyDataSetChanged();
			// Runs on both branches, so the pull indicator always stops.
			mNearFriendListView.onRefreshComplete();
		}
	}
}
