/*
 * Lists the friends stored locally with friend type "4" in a pull-to-refresh list and opens a
 * friend's detail page on tap. Each load, on resume and on a pull, runs GetDataTask. The task
 * queries FriendDBManager off the UI thread, replaces the contents of blackList (the list the
 * adapter was built on), then ends the refresh spinner. appendFriends adds one entry decoded from
 * an incoming Message when its type matches. The class is also its own HttpAPIResponser: a success
 * deletes the friend held in longTimeClickedfriends from the local database, and the request
 * parameters name the current account and that friend.
 */
package com.peltara.wx.me.setting;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltara.wx.R;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.base.BaseFragmentActivity;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.common.network.HttpAPIResponser;
import com.peltara.wx.entity.Friends;
import com.peltara.wx.entity.Message;
import com.peltara.wx.entity.Page;
import com.peltara.wx.find.contact.friends.FriendDetailActivity;
import com.peltara.wx.find.contact.friends.adapter.FriendsListAdapter;
import com.peltara.wx.message.manager.FriendDBManager;
import com.peltara.wx.message.parser.MessageParser;
import com.peltara.wx.message.parser.MessageParserFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 黑名单
 * 
 */
public class BlackListActivity extends BaseFragmentActivity implements
		View.OnClickListener, HttpAPIResponser, AdapterView.OnItemClickListener {

	public PullToRefreshListView blackListView;

	/**
	 * Shared with blackListAdapter, so it is changed in place and never reassigned; each change is
	 * followed by notifyDataSetChanged.
	 */
	private List<Friends> blackList = new ArrayList<Friends>();

	private FriendsListAdapter blackListAdapter;

	// 黑名单好友类型
	private String friendType = "4";

	HttpAPIRequester requester;
	Friends longTimeClickedfriends;

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_me_setting_blacklist);
		initViews();
		initEvents();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Loading in onResume rather than onCreate reloads the list every time the screen comes
		// back to the foreground.
		initData();
	}

	@Override
	protected void initViews() {
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_RIGHT_BUTTON).setVisibility(View.GONE);
		((TextView) findViewById(R.id.TITLE_TEXT))
				.setText(R.string.common_blacklist);
		blackListView = (PullToRefreshListView) findViewById(R.id.black_list);
		// Only pulling down from the top starts a refresh; onPullUpToRefresh is wired as well, but
		// this mode does not trigger it.
		blackListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		blackListAdapter = new FriendsListAdapter(this, blackList);
		blackListView.setAdapter(blackListAdapter);
		blackListView.setOnItemClickListener(this);
		requester = new HttpAPIRequester(this);
	}

	@Override
	protected void initEvents() {
		blackListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						new GetDataTask().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						new GetDataTask().execute();
					}
				});
	}

	protected void initData() {
		new GetDataTask().execute();
	}

	/**
	 * 后台异步获取数据
	 * 
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<Friends>> {

		@Override
		protected List<Friends> doInBackground(Void... params) {
			return loadFriends();
		}

		@Override
		protected void onPostExecute(List<Friends> result) {
			// Runs on the UI thread; clear followed by addAll swaps in the whole result, so
			// repeated loads never duplicate entries.
			blackList.clear();
			blackList.addAll(result);
			blackListAdapter.notifyDataSetChanged();
			// 通知PullToRefreshListView数据已经加载完毕
			blackListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * 从本地加载好友数据
	 * 
	 */
	private List<Friends> loadFriends() {
		List<Friends> friends = FriendDBManager.getManager().queryFriendList(
				friendType);

		// A null or empty result triggers one more identical query, and whatever that second query
		// returns is passed on as is.
		if (friends == null || friends.size() == 0) {
			friends = FriendDBManager.getManager().queryFriendList(friendType);
		}

		return friends;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, FriendDetailActivity.class);
		// List positions run one ahead of blackList, so position 1 opens blackList.get(0).
		intent.putExtra("other", blackList.get(position - 1));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			defaultFinish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		// The friend is removed locally only once the requester reports success through this
		// callback.
		FriendDBManager.getManager().deleteFriend(
				longTimeClickedfriends.account);
	}

	@Override
	public void onFailed(Exception ioe) {
		dismissLoadingDialog();
	}

	@Override
	public Map<String, Object> getRequestParams() {
		Map<String, Object> apiParams = new HashMap<String, Object>();
		apiParams.put("sourceAccount", MobileApplication.self.account);
		apiParams.put("frienAccount", longTimeClickedfriends.account);
		return apiParams;
	}

	@Override
	public void onRequest() {
		showLoadingDialog("正在删除...");
	}

	public void appendFriends(Object obj) {
		if (obj instanceof Message) {
			Message systemMsg = (Message) obj;
			MessageParser messageParser = MessageParserFactory.getFactory()
					.getMessageParser(systemMsg.type);
			if (null != messageParser) {
				Friends newFriends = (Friends) messageParser
						.decodeMessageSource(systemMsg);
				// A message with no registered parser, or whose decoded friend has another type,
				// is dropped; a match is appended at the end without a reload.
				if (friendType.equals(newFriends.friendType)) {
					blackList.add(newFriends);
					blackListAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
