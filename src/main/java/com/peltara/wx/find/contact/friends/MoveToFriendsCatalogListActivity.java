/*
 * Lets the user move one friend into a different friend category. The friend arrives as the
 * "friend" intent extra, and its friend type selects which categories are loaded from the local
 * catalog database into a list shared with MoveFriendsCatalogListAdapter. Tapping a row writes the
 * new catalog id to the local friend record, sends it to the server through ContactsManager, and
 * closes the screen.
 */
package com.peltara.wx.find.contact.friends;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.peltara.wx.R;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.base.BaseFragmentActivity;
import com.peltara.wx.common.component.view.HandyTextView;
import com.peltara.wx.entity.Friends;
import com.peltara.wx.entity.FriendsCatalog;
import com.peltara.wx.find.contact.friends.adapter.MoveFriendsCatalogListAdapter;
import com.peltara.wx.find.contact.manager.ContactsManager;
import com.peltara.wx.message.manager.FriendCatalogDBManager;
import com.peltara.wx.message.manager.FriendDBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 好友分类选择Activity
 */
public class MoveToFriendsCatalogListActivity extends BaseFragmentActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	
	public ListView friendCatalogListView;
	private MoveFriendsCatalogListAdapter friendCatalogListAdapter;
	private Friends friend;
	/**
	 * Shared with the adapter by reference: initData fills this same list and then notifies the
	 * adapter, so no copy is handed over.
	 */
	private List<FriendsCatalog> friendsCatalogList = new ArrayList<FriendsCatalog>();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_contact_move_catalog);
		
		// Must be read before initViews, because the adapter is built with this friend to mark its
		// current category; loadFriendsCatalog also needs its friend type.
		friend = (Friends) getIntent().getSerializableExtra("friend");
		
		initViews();
		initEvents();
		initData();
	}
	
	@Override
	protected void initViews() {
		friendCatalogListView =   (ListView) this.findViewById(R.id.friendCatalogListView);
		friendCatalogListAdapter = new MoveFriendsCatalogListAdapter(this,friendsCatalogList,friend);
		friendCatalogListView.setAdapter(friendCatalogListAdapter);
		
		// HEAD显示
		((HandyTextView) findViewById(R.id.TITLE_TEXT)).setText(R.string.tip_contact_move_to_group);
		LinearLayout TOP_RIGHT_BUTTON_ADD =(LinearLayout) findViewById(R.id.TOP_RIGHT_BUTTON_ADD);
		TOP_RIGHT_BUTTON_ADD.setVisibility(View.GONE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
	}

	@Override
	protected void initEvents() {
		friendCatalogListView.setOnItemClickListener(this);
	}
	
	/**
	 * Runs after initViews because it calls notifyDataSetChanged on the adapter created there.
	 */
	protected void initData() {
		List<FriendsCatalog> friendCatalogList = loadFriendsCatalog();
		friendsCatalogList.addAll(friendCatalogList);
		friendCatalogListAdapter.notifyDataSetChanged();
	}

	private List<FriendsCatalog> loadFriendsCatalog(){
		List<FriendsCatalog> catalogs = FriendCatalogDBManager.getManager().queryFriendsCatalogList(friend.getFriendType());
		return catalogs;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		showCustomToast(R.string.doing_label);
		//当前分组
		FriendsCatalog friendsCatalog = friendsCatalogList.get(position);
		// The local record is changed first, then the server is told; the screen finishes right
		// after without waiting for any server reply.
		friend.setCatalogId(friendsCatalog.getId());
		FriendDBManager.getManager().update(friend);

		Map<String, Object> friendMap = new HashMap<String, Object>();
		// The owner is the logged-in account from MobileApplication.self; catalogId is read back
		// from the friend just updated, so it equals the tapped row's id.
		friendMap.put("account", MobileApplication.self.account);
		friendMap.put("friendAccount", friend.account);
		friendMap.put("catalogId", friend.catalogId);
		ContactsManager.getInstance().updateFriendToServer(friendMap);

		defaultFinish();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON://返回
			defaultFinish();
			break;
		default:
			break;
		}
	}
}
