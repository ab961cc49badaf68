/*
 * Shows the groups stored in the local group database in a pull-to-refresh list, loading them on a
 * background task whenever the list refreshes, and opens a group's detail screen on tap. A long
 * press on a group the current account created lets the user rename it: the edited group is sent
 * to the server, and the result comes back through the HttpAPIResponser callbacks, which either
 * save the change to the database or reload the list to drop it. The long-pressed group is kept in
 * a field so that the dialog and the later response work on the same object.
 */
package com.peltara.wx.find.contact.groups;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltara.wx.R;
import com.peltara.wx.common.adapter.SimpleListDialogAdapter;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.component.messagelistener.MessageListenerFragment;
import com.peltara.wx.common.component.view.HandyTextView;
import com.peltara.wx.common.dialog.NoBorderListDialog;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.common.network.HttpAPIResponser;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.entity.Group;
import com.peltara.wx.entity.Message;
import com.peltara.wx.entity.Page;
import com.peltara.wx.find.contact.groups.adapter.GroupListAdapter;
import com.peltara.wx.message.manager.GroupDBManager;
import com.peltara.wx.message.parser.MessageParser;
import com.peltara.wx.message.parser.MessageParserFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群组列表
 */

public class GroupListFragment extends MessageListenerFragment implements HttpAPIResponser,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	protected Context context;
	private GroupListAdapter groupListAdapter;
	public PullToRefreshListView groupListView;
	/**
	 * The adapter holds this same list instance, so it is only ever cleared, filled or appended in
	 * place, followed by notifyDataSetChanged.
	 */
	private List<Group> groupList = new ArrayList<Group>();
	HttpAPIRequester requester;
	/**
	 * Set on each long press and read again in onSuccess, so a response always applies to the
	 * group most recently long-pressed.
	 */
	Group longTimeClickedGroup;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_contact_groups_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Entering the refreshing state fires the refresh listener set in initEvents, so the list
		// is reloaded from the database each time the fragment resumes.
		groupListView.setRefreshing(true);
	}

	@Override
	protected void init() {
		this.context = getActivity();
		this.initViews();
		this.initEvents();

	}

	@Override
	protected void initViews() {
		groupListView = (PullToRefreshListView) findViewById(R.id.fans_list);
		groupListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		groupListAdapter = new GroupListAdapter(getActivity(), groupList);
		groupListView.setAdapter(groupListAdapter);
		groupListView.setOnItemClickListener(this);
		groupListView.getRefreshableView().setOnItemLongClickListener(this);
		// The requester reports back to this fragment through onRequest, onSuccess, onFailed and
		// getRequestParams.
		requester = new HttpAPIRequester(this);

	}

	@Override
	protected void initEvents() {
		// Both pull directions run the same full reload, though the mode set in initViews only
		// allows pulling from the start.
		groupListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				initData();
			}
		});
	}

	protected void initData() {
		new GetDataTask().execute();
	}
	
	private List<Group> loadGroups() {
		List<Group> groups = GroupDBManager.getManager().queryGroupList();
		return groups;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
		// Positions count the list's header row, so position 1 maps to groupList index 0.
		longTimeClickedGroup = groupList.get(index - 1);
		// Only the group's creator gets the rename dialog; for anyone else the press is consumed
		// with no effect.
		if (longTimeClickedGroup.createAccount.equals(MobileApplication.self.account)) {
			NoBorderListDialog mSimpleListDialog = new NoBorderListDialog(getActivity());
			mSimpleListDialog.setTitle(R.string.common_operation);
			mSimpleListDialog.setTitleLineVisibility(View.GONE);
			mSimpleListDialog
					.setAdapter(new SimpleListDialogAdapter(getActivity(), getString(R.string.label_group_edit_name)));
			mSimpleListDialog.setOnNoBorerListItemClickListener(new NoBorderListDialog.onNoBorerListItemClickListener() {
				@Override
				public void onItemClick(int which) {
					switch (which) {
					case 0:
						final View inputView = LayoutInflater.from(context).inflate(
								R.layout.alert_dialog_simple_text_input, null);
						final HandyTextView dialogTile = (HandyTextView) inputView.findViewById(R.id.dialogTitle);
						final EditText textInput = (EditText) inputView.findViewById(R.id.textInput);
						textInput.requestFocus();
						dialogTile.setText(getString(R.string.label_group_edit_name));
						new AlertDialog.Builder(context)
								.setView(inputView)
								.setIconAttribute(android.R.attr.alertDialogIcon)
								.setPositiveButton(getString(R.string.common_confirm),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int whichButton) {
												// The same input text becomes both the group's name
												// and its remark, and it is set on the shared group
												// object before the server confirms.
												longTimeClickedGroup.name = ((EditText) inputView
														.findViewById(R.id.textInput)).getText().toString();
												longTimeClickedGroup.remark = ((EditText) inputView
														.findViewById(R.id.textInput)).getText().toString();
												Map<String, Object> groupData = longTimeClickedGroup.toMap();
												groupData.put("account", MobileApplication.self.account);
												// The member list is left out of the update payload,
												// so only the group's own fields and the editing
												// account are sent.
												groupData.remove("memberList");
												requester.execute(new TypeReference<String>() {
												}.getType(), null, groupData, URLConstant.CONTACT_UPDATE_GROUP_INFO_URL);
											}
										}).setNegativeButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								}).create().show();
						break;
					}
				}
			});
			mSimpleListDialog.show();
		}
		// Returning true consumes the press, so a tap is not also reported to onItemClick.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(context, GroupDetailActivity.class);
		// Subtract one for the header row, as in onItemLongClick.
		intent.putExtra("other", groupList.get(position - 1));
		startActivity(intent);
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
		// A response from the rename request with an ok code saves the already edited group to the
		// database and redraws the list. Any other code reloads the list from the database, which
		// replaces the locally renamed object with the stored one.
		if (CodeConstant.ReturnCode.ret_ok.equals(code)) {
			if (URLConstant.CONTACT_UPDATE_GROUP_INFO_URL.equals(url)) {
				GroupDBManager.getManager().updateGroup(longTimeClickedGroup);
				Map<String, Object> friendData = new HashMap<String, Object>();
				friendData.put("groupId", longTimeClickedGroup.groupId);
				friendData.put("groupRemark", longTimeClickedGroup.name);

				groupListAdapter.notifyDataSetChanged();
			}
		} else if (URLConstant.CONTACT_UPDATE_GROUP_INFO_URL.equals(url)) {
			initData();
		}
		dismissLoadingDialog();
	}

	@Override
	public void onFailed(Exception e) {
		dismissLoadingDialog();
		// The list is reloaded after any failure so that a rename applied locally does not stay on
		// screen.
		initData();
		showCustomToast(getString(R.string.done_faild_label));

	}

	@Override
	public Map<String, Object> getRequestParams() {
		Map<String, Object> apiParams = new HashMap<String, Object>();
		// Identifies the current account to the requester on each call.
		apiParams.put("sourceAccount", MobileApplication.self.account);
		return apiParams;
	}

	@Override
	public void onRequest() {
		showLoadingDialog(getString(R.string.doing_label));

	}
	
	/**
	 * Adds a group decoded from a pushed message. Objects that are not a Message, or whose type
	 * has no parser, are ignored. The addition lasts only until the next reload, which replaces
	 * the list with the database contents.
	 */
	public void appendGroup(Object obj) {
    	if ((obj instanceof Message)) {
    		Message systemMsg = (Message)obj;
        	MessageParser messageParser = MessageParserFactory.getFactory()
        			.getMessageParser(systemMsg.type);
        	if (messageParser != null) {
        		Group newGroup = (Group) messageParser.decodeMessageSource(systemMsg);
        		groupList.add(newGroup);
        		groupListAdapter.notifyDataSetChanged();
        	}
    	}
	}
	

	/**
	 * 加载群组task
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<Group>> {
		// 后台处理部分
		@Override
		protected List<Group> doInBackground(Void... params) {
			// Runs off the UI thread so the database query does not block the screen.
			return loadGroups();
		}

		// 這個方法在doInBackground完成後會被調用，并在UI線程當中執行的。
		@Override
		protected void onPostExecute(List<Group> friends) {
			// The contents are replaced rather than the list reassigned, so the adapter keeps its
			// reference. The refresh indicator is closed only after the data is in place.
			groupList.clear();
			groupList.addAll(friends);
			groupListAdapter.notifyDataSetChanged();
			// Call onRefreshComplete when the list has been refreshed.
			groupListView.onRefreshComplete();
			super.onPostExecute(friends);
		}
	}
}
