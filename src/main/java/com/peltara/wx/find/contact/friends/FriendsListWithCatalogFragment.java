/*
 * Shows one friendType's friends grouped into catalogs in an expandable tree and lets the user
 * manage those catalogs. groups and childs are parallel lists: childs at index i holds the friends
 * of groups at index i, and loadData rebuilds both from the local database on each resume. A long
 * press reads the group and child index from the row's tags and opens a menu: group rows can add,
 * rename or delete a catalog, and friend rows can edit a remark or open the move screen. Each edit
 * is written to the local database first, then sent to the server through ContactsManager, and
 * only then are the in-memory lists changed and the adapter notified.
 */
package com.peltara.wx.find.contact.friends;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;

import com.peltara.wx.R;
import com.peltara.wx.common.adapter.SimpleListDialogAdapter;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.component.messagelistener.MessageListenerFragment;
import com.peltara.wx.common.component.view.GroupTreeListView;
import com.peltara.wx.common.component.view.HandyTextView;
import com.peltara.wx.common.dialog.BaseDialog;
import com.peltara.wx.common.dialog.NoBorderListDialog;
import com.peltara.wx.common.dialog.NoBorderListDialog.onNoBorerListItemClickListener;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.common.network.HttpAPIResponser;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.entity.Friends;
import com.peltara.wx.entity.FriendsCatalog;
import com.peltara.wx.entity.Page;
import com.peltara.wx.find.contact.friends.adapter.FriendsListWithCatalogAdapter;
import com.peltara.wx.find.contact.manager.ContactsManager;
import com.peltara.wx.message.manager.FriendCatalogDBManager;
import com.peltara.wx.message.manager.FriendDBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendsListWithCatalogFragment extends MessageListenerFragment
		implements HttpAPIResponser, OnChildClickListener, OnItemLongClickListener  {

	GroupTreeListView friendsListView;
	FriendsListWithCatalogAdapter friendsListViewAdapter;
	HttpAPIRequester requester;
	/**
	 * Kept so that the list view, adapter and requester survive view recreation; a kept view is
	 * only detached from its old parent.
	 */
	protected View contentView;
	/**
	 * Catalogs in the order the database returns them; onGroupItemLongClick treats index 0 as the
	 * default group.
	 */
	List<FriendsCatalog> groups = new ArrayList<FriendsCatalog>();
	/**
	 * Parallel to groups: every add or remove on one is matched on the other, or lookups by group
	 * index reach the wrong catalog.
	 */
	List<List<Friends>> childs = new ArrayList<List<Friends>>();
	String friendType;
	
	public FriendsListWithCatalogFragment() {
	}

	public FriendsListWithCatalogFragment(String friendType) {
		this.friendType = friendType;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.containsKey("friendType")) {
			friendType = savedInstanceState.getString("friendType");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("friendType", friendType);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Reuse the cached view: detach it from its old parent, otherwise build it once
		if (contentView != null && contentView.getParent() != null) {
			ViewGroup vGroup = (ViewGroup) contentView.getParent();
			vGroup.removeView(contentView);
		} else {
			
			// This branch also runs when a kept view has no parent, and then the view, adapter and
			// requester are all built again; the adapter is constructed with the groups and childs
			// lists themselves.
			contentView = inflater.inflate(
					R.layout.layout_contact_friends_catalog_list, null);
			friendsListView = (GroupTreeListView) contentView.findViewById(R.id.lv_friend_list);
			friendsListView.setHeaderView(inflater
					.inflate(R.layout.item_contact_firend_catalog,
							friendsListView, false));
			friendsListViewAdapter = new FriendsListWithCatalogAdapter(getActivity(),friendsListView,null,groups,childs);
			friendsListView.setGroupIndicator(null);
			friendsListView.setAdapter(friendsListViewAdapter);
			
			friendsListView.setOnChildClickListener(this);
			friendsListView.setOnItemLongClickListener(this);
			requester = new HttpAPIRequester(this);
		}

		return contentView;

	}
	@Override
	protected void initViews() {
		
	}

	@Override
	protected void initEvents() {
		
	}

	@Override
	protected void init() {
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume picks up changes made on other screens, such as the move
		// screen.
		loadData();
	}
	
	/**
	 * Clears and refills groups and childs in place with one friend query per catalog, so their
	 * indexes line up. It runs on the main thread and relies on onCreateView having built the
	 * adapter.
	 */
	private void loadData() {
		groups.clear();
		childs.clear();
		List<FriendsCatalog> groupsList = FriendCatalogDBManager.getManager().queryFriendsCatalogList(friendType);
		groups.addAll(groupsList);
		for (FriendsCatalog friendsCatalog : groupsList) {
			List<Friends> friendsList = FriendDBManager.getManager().queryFriendList(friendType,friendsCatalog.id);
			childs.add(friendsList);
		}
		friendsListViewAdapter.notifyDataSetChanged();
	}

	@Override
	public void onSuccess(Object dataObj, List<?> datas, Page page,
			String returnCode, String message) {
		if (CodeConstant.ReturnCode.ret_ok.equals(returnCode)) {

		}

	}

	@Override
	public void onFailed(Exception error) {

	}

	@Override
	public Map<String, Object> getRequestParams() {
		return null;
	}

	@Override
	public void onRequest() {
		
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// The expandable list passes group and child indexes directly, so they address childs with
		// no offset.
		Friends other = childs.get(groupPosition).get(childPosition);
		Intent intent = new Intent(getActivity(), FriendDetailActivity.class);
		intent.putExtra("other", other);
		startActivity(intent);
		return true;
	}
	
	private void addGroup(String title) {
		LayoutInflater factory = LayoutInflater.from(getActivity());
		final View inputView = factory.inflate(R.layout.alert_dialog_simple_text_input, null);
		HandyTextView dialogTile = (HandyTextView) inputView.findViewById(R.id.dialogTitle);
		EditText textInput = (EditText) inputView.findViewById(R.id.textInput);
		textInput.requestFocus();
		dialogTile.setText(title);
		AlertDialog dlg = new AlertDialog.Builder(getActivity())
				.setView(inputView)
				.setIconAttribute(android.R.attr.alertDialogIcon)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						FriendsCatalog fc = new FriendsCatalog();
						fc.friendType = FriendsListWithCatalogFragment.this.friendType;
						// The id is one past the highest id there is. For example, with catalogs
						// "1", "3" and "6" the new catalog gets id "7".
						int maxId = 0;
						for (FriendsCatalog g : groups) {
							// Every existing id must parse as a decimal integer, or parseInt
							// throws; with no groups at all the new id is "1".
							maxId = Math.max(maxId, Integer.parseInt(g.id));
						}
						fc.id = String.valueOf(maxId+1);
						fc.memberCount = "0";
						fc.name = ((EditText) inputView
								.findViewById(R.id.textInput)).getText()
								.toString();
						fc.createTime = String.valueOf(System
								.currentTimeMillis());

						// Saved locally before the server call; afterwards the catalog and an
						// empty member list are added to groups and childs together to keep them
						// parallel.
						FriendCatalogDBManager.getManager().saveFriendsCatalog(
								fc);
						
						/**
				         * save the friend catalog to server
				         */
				        Map<String,Object> fcMap = new HashMap<String,Object>();
				        fcMap.put("catalogId", fc.id);
				        fcMap.put("friendType", fc.friendType);
				        fcMap.put("catalogName", fc.name);
				        fcMap.put("memberCount", fc.memberCount);
				        ContactsManager.getInstance().createFriendCatalogToServer(MobileApplication.self.account, fcMap);
						

						groups.add(fc);
						childs.add(new ArrayList<Friends>());
						friendsListViewAdapter.notifyDataSetChanged();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			          public void onClick(DialogInterface dialog,
					  int whichButton) {
					  }
				})
				.create();
		dlg.show();
	}
	
	
	private void renameGroup(String title,final int groupIndex) {
		final FriendsCatalog fc = groups.get(groupIndex);
		LayoutInflater factory = LayoutInflater.from(getActivity());
		final View inputView = factory.inflate(R.layout.alert_dialog_simple_text_input, null);
		HandyTextView dialogTile = (HandyTextView) inputView.findViewById(R.id.dialogTitle);
		EditText textInput = (EditText) inputView.findViewById(R.id.textInput);
		textInput.requestFocus();
		textInput.setText(fc.getName());
		dialogTile.setText(title);
		AlertDialog dlg = new AlertDialog.Builder(getActivity())
				.setView(inputView)
				.setIconAttribute(android.R.attr.alertDialogIcon)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// fc is the same object held in groups, so changing its name in place is
						// enough for the adapter to show it, and no list changes are needed.
						fc.name = ((EditText) inputView
								.findViewById(R.id.textInput)).getText()
								.toString();
						
						FriendCatalogDBManager.getManager().update(fc);
						
						/**
				         * save the friend catalog to server
				         */
				        Map<String,Object> fcMap = new HashMap<String,Object>();
				        fcMap.put("catalogId", fc.id);
				        fcMap.put("friendType", fc.friendType);
				        fcMap.put("catalogName", fc.name);
				        ContactsManager.getInstance().updateFriendCatalogToServer(MobileApplication.self.account, fcMap);
						
						friendsListViewAdapter.notifyDataSetChanged();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			          public void onClick(DialogInterface dialog,
					  int whichButton) {
					  }
				})
				.create();
		dlg.show();
	}
	
	private void deleteGroup(String title,final int groupIndex) {
		final FriendsCatalog fc = groups.get(groupIndex);
		Resources rs = getResources();
        BaseDialog unfollowDialog = BaseDialog.getDialog(getActivity(),
        		rs.getString(R.string.common_hint),
        		rs.getString(R.string.tip_contact_delete_group_hint),
        		rs.getString(R.string.common_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
						
						// Members are moved to catalog "1" in the database before the catalog row
						// itself is deleted.
						List<Friends> theGroupFriends = childs.get(groupIndex);
						for (Friends friends : theGroupFriends) {
							friends.catalogId = "1";//default list
							FriendDBManager.getManager().update(friends);
						}
                        
                        FriendCatalogDBManager.getManager().deleteFriendCatalog(fc.id);
                        
                        /**
				         * delete the friend catalog on the server
				         */
                        Map<String,Object> fcMap = new HashMap<String,Object>();
				        fcMap.put("catalogId", fc.id);
				        fcMap.put("friendType", fc.friendType);
				        ContactsManager.getInstance().deleteFriendCatalogToServer(MobileApplication.self.account, fcMap);
				        
						// The group is removed before appending, so childs.get(0) is the first
						// remaining group; for example, deleting index 2 of four groups moves its
						// friends to the end of group 0. The move in memory is done without
						// reading the database again.
						groups.remove(groupIndex);
						childs.remove(groupIndex);
						childs.get(0).addAll(childs.get(0).size(), theGroupFriends);
						friendsListViewAdapter.notifyDataSetChanged();

                    }
                },
                rs.getString(R.string.common_cancel),// cancel
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        unfollowDialog.show();
        unfollowDialog.setButton1Background(R.drawable.btn_default_popsubmit);
		
	}
	
	/**
	 * friend is an element of childs, so the new remark shows after notifying the adapter; the
	 * server update is keyed by friendAccount.
	 */
	private void editRemark(final Friends friend) {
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
					public void onClick(DialogInterface dialog, int whichButton) {
						friend.remark = ((EditText)inputView.findViewById(R.id.textInput)).getText().toString();
						FriendDBManager.getManager().update(friend);
						Map<String,Object> friendData = new HashMap<String,Object>();
						friendData.put("friendAccount", friend.account);
						friendData.put("remark", friend.remark);
						ContactsManager.getInstance().updateFriendToServer(friendData);
						friendsListViewAdapter.notifyDataSetChanged();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			          public void onClick(DialogInterface dialog,
					  int whichButton) {
					  }
				})
				.create();
		dlg.show();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, final View view,
			int position, long id) {
		
		// Reads the indexes stored as tags on the row view, where a child index of -1 marks a
		// group row; a row without both tags fails when the tag is unboxed.
		int groupPosition = (Integer) view.getTag(R.id.contact_friend_group_index);
		int childPosition = (Integer) view.getTag(R.id.contact_friend_child_index);
		if (childPosition == -1) {
			onGroupItemLongClick(groupPosition);
		} else {
			onChildItemLongClick(groupPosition, childPosition);
		}
		
		
		return true;
	}
	
	Friends longTimeClickedfriends;
	
	private void onChildItemLongClick(final int groupPosition,int childPosition) {
		NoBorderListDialog mSimpleListDialog;
		// Kept in a field that the menu callback reads when an option is chosen.
		longTimeClickedfriends = childs.get(groupPosition).get(childPosition);
		
		String[] operationList = new String[]{"添加或修改备注","移动到其他分组"};
		
		mSimpleListDialog = new NoBorderListDialog(getActivity());
		mSimpleListDialog.setTitle("分组管理");
		mSimpleListDialog.setTitleLineVisibility(View.GONE);
		mSimpleListDialog
				.setAdapter(new SimpleListDialogAdapter(getActivity(), operationList));
		mSimpleListDialog
				.setOnNoBorerListItemClickListener(new onNoBorerListItemClickListener() {
					
					@Override
					public void onItemClick(int which) {
						switch(which) {
						case 0:
							editRemark(longTimeClickedfriends);
							break;
						case 1:
							//移动到其他分组
							Intent intent = new Intent(getActivity(), MoveToFriendsCatalogListActivity.class);
							// The move screen gets the friend object; this tree shows the move
							// only after loadData runs on the next resume.
							intent.putExtra("friend", longTimeClickedfriends);
							startActivity(intent);
							break;
							
						}
					}
				});
		mSimpleListDialog.show();
	}
	
	public void onGroupItemLongClick(final int groupPosition) {
		String[] operationList = null;
		// Group 0 gets a different operation array from the other groups. Choices 0, 1 and 2 map
		// to add, rename and delete, and the chosen entry's text becomes that dialog's title.
		if (groupPosition == 0) {
			//我的好友,默认分组
			operationList = getResources().getStringArray(R.array.contact_friend_group_operate1);
		} else {
			operationList = getResources().getStringArray(R.array.contact_friend_group_operate2);
		}
		final String[] list = operationList;
		
		NoBorderListDialog mSimpleListDialog = new NoBorderListDialog(getActivity());
		mSimpleListDialog.setTitle(R.string.tip_contact_list_group_mng);
		mSimpleListDialog.setTitleLineVisibility(View.GONE);
		mSimpleListDialog
				.setAdapter(new SimpleListDialogAdapter(getActivity(), operationList));
		mSimpleListDialog
				.setOnNoBorerListItemClickListener(new onNoBorerListItemClickListener() {
					
					@Override
					public void onItemClick(int which) {
						switch(which) {
						case 0:
							addGroup(list[0]);
							break;
						case 1:
							renameGroup(list[1],groupPosition);
							break;
						case 2:
							deleteGroup(list[2], groupPosition);
							break;
						}
					}
				});
		mSimpleListDialog.show();
	}
}
