/*
 * Shows the friends of one friendType in a pull-to-refresh list and lets the user edit a friend's
 * remark. Friends are read from the local database on a background GetDataTask at each resume and
 * on each pull, and the result replaces the contents of friendsList, which the adapter was built
 * with. A tap opens the friend's detail screen. A long press remembers the friend in
 * longTimeClickedfriends and offers a remark dialog whose result is saved locally and then sent to
 * the server. The HttpAPIResponser callbacks and appendFriends also act on this same friend field
 * and list.
 */
package com.peltara.wx.find.contact.friends;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltara.wx.R;
import com.peltara.wx.common.adapter.SimpleListDialogAdapter;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.component.messagelistener.MessageListenerFragment;
import com.peltara.wx.common.component.view.HandyTextView;
import com.peltara.wx.common.dialog.NoBorderListDialog;
import com.peltara.wx.common.dialog.NoBorderListDialog.onNoBorerListItemClickListener;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.common.network.HttpAPIResponser;
import com.peltara.wx.common.util.StringUtils;
import com.peltara.wx.entity.Friends;
import com.peltara.wx.entity.Page;
import com.peltara.wx.find.contact.friends.adapter.FriendsListAdapter;
import com.peltara.wx.find.contact.manager.ContactsManager;
import com.peltara.wx.message.manager.FriendDBManager;
import com.peltara.wx.message.parser.MessageParser;
import com.peltara.wx.message.parser.MessageParserFactory;
import com.peltara.wx.messaging.entity.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendsListFragment extends MessageListenerFragment implements
		OnItemClickListener, HttpAPIResponser, OnItemLongClickListener {

	public PullToRefreshListView friendsListView;
	private FriendsListAdapter friendsListAdapter;
	HttpAPIRequester requester;
	/**
	 * Backing list given to the adapter; GetDataTask and appendFriends change it in place and then
	 * notify the adapter, so the list object itself is never replaced.
	 */
	private List<Friends> friendsList = new ArrayList<Friends>();
	/**
	 * Picks which friends are loaded; it is set only by the one-argument constructor or restored
	 * from the saved state under the key "friendType".
	 */
	private String friendType;
	
	public FriendsListFragment() {
	}

	public FriendsListFragment(String friendType) {
		this.friendType = friendType;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate, so a fragment recreated through the empty constructor still knows
		// its friendType.
		outState.putString("friendType", friendType);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.containsKey("friendType")) {
			friendType = savedInstanceState.getString("friendType");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_contact_friends_list, container,false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is reloaded on every resume, so changes made on other screens show up when the
		// user returns.
		initData();
	}

	@Override
	protected void init() {
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		friendsListView = (PullToRefreshListView) findViewById(R.id.fans_list);
		// In this mode only pulling down from the top starts a refresh.
		friendsListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		friendsListAdapter = new FriendsListAdapter(getActivity(),friendsList);
		friendsListView.setAdapter(friendsListAdapter);
		friendsListView.setOnItemClickListener(this);
		friendsListView.getRefreshableView().setOnItemLongClickListener(this);
		
		// The requester reports back to this fragment; those callbacks read
		// longTimeClickedfriends.
		requester = new HttpAPIRequester(this);
	}

	@Override
	protected void initEvents() {
		friendsListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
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
	 * Runs on the GetDataTask worker thread. If the first query gives null or no rows it queries
	 * once more and returns that second result as is, which may still be null or empty.
	 */
	private List<Friends> loadFriends() {
		List<Friends> friends = FriendDBManager.getManager().queryFriendList(friendType);
		if (friends == null || friends.size() == 0) {
			friends = FriendDBManager.getManager().queryFriendList(friendType);
		}
		return friends;
	}

	private class GetDataTask extends AsyncTask<Void, Void, List<Friends>> {

		@Override
		protected List<Friends> doInBackground(Void... params) {
			return loadFriends();
		}

		@Override
		protected void onPostExecute(List<Friends> result) {
			// Call onRefreshComplete when the list has been refreshed.
			friendsList.clear();
			// The list is cleared first, so a null result leaves it empty rather than keeping the
			// old rows.
			if (result != null) {
				friendsList.addAll(result);
			}
			friendsListAdapter.notifyDataSetChanged();
			// Ends the refresh indicator; this also runs for loads started by onResume, not only
			// for pulls.
			friendsListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Friend chosen by the most recent long click; the remark dialog and the request callbacks
	 * read it when they run, not when the dialog opened.
	 */
	Friends longTimeClickedfriends;

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int index, long id) {
		
		// Positions from this list view run one ahead of friendsList, so position 1 maps to
		// element 0.
		longTimeClickedfriends = friendsList.get(index-1);
		
		NoBorderListDialog mSimpleListDialog = new NoBorderListDialog(getActivity());
		// The title falls back to the account when the nick is empty.
		mSimpleListDialog.setTitle(StringUtils.isEmpty(longTimeClickedfriends.nick)?longTimeClickedfriends.account:longTimeClickedfriends.nick);
		mSimpleListDialog.setTitleLineVisibility(View.GONE);
		mSimpleListDialog
				.setAdapter(new SimpleListDialogAdapter(getActivity(), "添加或修改备注"));
		mSimpleListDialog
				.setOnNoBorerListItemClickListener(new onNoBorerListItemClickListener() {
					
					@Override
					public void onItemClick(int which) {
						// The dialog has one entry, so only which == 0 does anything.
						switch(which) {
						case 0:
							LayoutInflater factory = LayoutInflater.from(getActivity());
							final View inputView = factory.inflate(R.layout.alert_dialog_simple_text_input, null);
							HandyTextView dialogTile = (HandyTextView) inputView.findViewById(R.id.dialogTitle);
							EditText textInput = (EditText) inputView.findViewById(R.id.textInput);
							textInput.requestFocus();
							dialogTile.setText("添加或修改备注");
							AlertDialog dlg = new AlertDialog.Builder(getActivity())
									.setView(inputView)
									.setIconAttribute(android.R.attr.alertDialogIcon)
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													// The remark is taken when OK is pressed, saved
													// locally, then sent to the server keyed by
													// friendAccount; the friend is the same object held
													// in friendsList, so notifying the adapter shows the
													// new remark.
													longTimeClickedfriends.remark = ((EditText)inputView.findViewById(R.id.textInput)).getText().toString();
													FriendDBManager.getManager().update(longTimeClickedfriends);
													Map<String,Object> friendData = new HashMap<String,Object>();
													friendData.put("friendAccount", longTimeClickedfriends.account);
													friendData.put("remark", longTimeClickedfriends.remark);
													ContactsManager.getInstance().updateFriendToServer(friendData);
													friendsListAdapter.notifyDataSetChanged();
												}
											})
									.setNegativeButton("取消", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
										}
									}).create();
							dlg.show();
							break;
						}
					}
				});
		mSimpleListDialog.show();
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Same offset by one as in onItemLongClick; the chosen friend is handed whole to the
		// detail screen as the "other" extra.
		Friends other = friendsList.get(position - 1);
		Intent intent = new Intent(getActivity(), FriendDetailActivity.class);
		intent.putExtra("other", other);
		startActivity(intent);
	}
	
	@Override
	public void onMessageReceived(Message message) {
	}  
	
	@Override
	public void onSuccess(Object dataObj, List<?> datas, Page page,
			String returnCode, String message) {
		// Removes the last long-clicked friend from the local database by account; friendsList is
		// left unchanged here.
		FriendDBManager.getManager().deleteFriend(longTimeClickedfriends.account);
	}

	@Override
	public void onFailed(Exception error) {
		// Closes the loading dialog opened in onRequest.
		dismissLoadingDialog();
	}

	@Override
	public Map<String, Object> getRequestParams() {
		Map<String,Object> apiParams = new HashMap<String, Object>();
		// Pairs the signed-in account with the account of the last long-clicked friend.
		apiParams.put("sourceAccount",MobileApplication.self.account);
		apiParams.put("frienAccount", longTimeClickedfriends.account);
		return apiParams;
	}

	@Override
	public void onRequest() {
		showLoadingDialog("正在删除...");
	}
	
	/**
	 * Decodes a system message into a Friends entry with the parser registered for its type; other
	 * objects, and types with no parser, are ignored. Only a friend whose friendType equals this
	 * fragment's is appended, at the end, with no duplicate check.
	 */
	public void appendFriends(Object obj) {
		
		if (obj instanceof com.peltara.wx.entity.Message) {
			com.peltara.wx.entity.Message systemMsg = (com.peltara.wx.entity.Message) obj;
			MessageParser messageParser = MessageParserFactory.getFactory()
					.getMessageParser(systemMsg.type);
			if (messageParser != null) {

				Friends newFriends = (Friends) messageParser
						.decodeMessageSource(systemMsg);
				
				if (friendType.equals(newFriends.friendType)) {
					friendsList.add(newFriends);
					friendsListAdapter.notifyDataSetChanged();
				}
				
			}

		}

	}
	

}
