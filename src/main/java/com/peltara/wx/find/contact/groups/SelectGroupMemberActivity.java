/*
 * Lets the user pick friends from the locally stored friend list to build a new group or change
 * the members of an existing one. initData reads the intent extras, loads friends and, when a
 * group id is given, preselects the friends whose accounts match that group's members. Both list
 * adapters are built from the selected list, and taps on either list add to or remove from it,
 * followed by adapter refreshes. The top-right button runs saveGroup, which rebuilds the member
 * list, composes and uploads a group icon from up to nine avatars, and posts to the create or
 * modify URL. onSuccess then stores the group locally, opens the group chat after a create, and
 * finishes.
 */
package com.peltara.wx.find.contact.groups;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.peltara.wx.R;
import com.peltara.wx.common.app.AppConfig;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.base.BaseFragmentActivity;
import com.peltara.wx.common.component.view.HorizontalListView;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.common.network.HttpAPIResponser;
import com.peltara.wx.common.util.BitmapUtil;
import com.peltara.wx.common.util.CombineBitmapUtil;
import com.peltara.wx.common.util.CombineBitmapUtil.MyBitmapEntity;
import com.peltara.wx.common.util.StringUtils;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.entity.Friends;
import com.peltara.wx.entity.Group;
import com.peltara.wx.entity.GroupMember;
import com.peltara.wx.entity.Page;
import com.peltara.wx.find.contact.groups.adapter.SelectGroupMemberAdaper;
import com.peltara.wx.find.contact.groups.adapter.SelectedMemberAdapter;
import com.peltara.wx.message.chat.GroupChatActivity;
import com.peltara.wx.message.manager.FriendDBManager;
import com.peltara.wx.message.manager.GroupDBManager;
import com.peltara.wx.webfile.WebFileHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectGroupMemberActivity extends BaseFragmentActivity implements OnClickListener,
		OnItemClickListener, HttpAPIResponser {
	private static String TAG = "SelectGroupMemberActivity";
	public static String ACTION_CREATE = "create";
	public static String ACTION_EDIT = "edit";
	public static String ACTION_SHOW = "show";

	private ListView listview_friends;

	private HorizontalListView listview_selected_friends;
	private SelectedMemberAdapter selectedAdapter;
	private SelectGroupMemberAdaper toSelectAdapter;
	private List<Friends> freindsList;
	/**
	 * Created eagerly because loadGroup fills it during initData, before initViews hands it to
	 * both adapters.
	 */
	private List<Friends> selectedFreindsList = new ArrayList<Friends>();

	private Group group;
	private String groupId;
	private String action;

	/**
	 * Only decides where addSelectedFriend inserts; it does not cap how many friends can be
	 * selected.
	 */
	private int maxCount = 5;

	private HttpAPIRequester contactsReustApi;

	public static void startActivity(Context context, String groupId, String action) {
		Intent mIntent = new Intent();
		mIntent.setClass(context, SelectGroupMemberActivity.class);
		mIntent.putExtra("groupId", groupId);
		mIntent.putExtra("action", action);
		context.startActivity(mIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature has to run before setContentView adds content, or Android throws.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_contact_create_group);
		// initData must come first, because initViews builds the adapters from freindsList and the
		// preselected members.
		initData();
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		TextView textView_title = (TextView) findViewById(R.id.TITLE_TEXT);
		textView_title.setText(getShowTitle());

		ImageView imageView_rightImage = (ImageView) findViewById(R.id.TOP_RIGHT_BUTTON_IMAGE);
		imageView_rightImage.setVisibility(View.GONE);

		TextView textView_rightText = (TextView) findViewById(R.id.TOP_RIGHT_BUTTON_TEXT);
		textView_rightText.setVisibility(View.VISIBLE);

		LinearLayout linearLayout_top_right = (LinearLayout) findViewById(R.id.TOP_RIGHT_BUTTON);
		linearLayout_top_right.setOnClickListener(this);

		listview_friends = (ListView) findViewById(R.id.listview_friends);
		toSelectAdapter = new SelectGroupMemberAdaper(this, freindsList, selectedFreindsList);
		listview_friends.setAdapter(toSelectAdapter);

		listview_selected_friends = (HorizontalListView) findViewById(R.id.listview_selected_friends);
		selectedAdapter = new SelectedMemberAdapter(this, selectedFreindsList);
		listview_selected_friends.setAdapter(selectedAdapter);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);

		listview_friends.setOnItemClickListener(this);

		listview_selected_friends.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is an index into the selected list that was given to selectedAdapter.
				Friends friends = selectedFreindsList.get(position);
				removeSelectedFriend(friends);
				// The main list is refreshed too, so the removed friend's checkbox is cleared.
				toSelectAdapter.notifyDataSetChanged();
				selectedAdapter.notifyDataSetChanged();
			}
		});
	}

	protected void initData() {
		contactsReustApi = new HttpAPIRequester(this);
		groupId = getIntent().getStringExtra("groupId");
		action = getIntent().getStringExtra("action");

		loadAllFriends();
		loadGroup();
	}

	private void removeSelectedFriend(Friends friends) {
		// Removes the first matching entry and does nothing if the friend is absent.
		selectedFreindsList.remove(friends);
	}

	private void addSelectedFriend(Friends friends) {
		// With 0 selected the friend is appended. With 3 selected (fewer than 5) it goes in at
		// index 2, ahead of the current last entry. From 5 on it is appended.
		if ((selectedFreindsList.size() > 0) && (selectedFreindsList.size() < maxCount)) {
			selectedFreindsList.add(selectedFreindsList.size() - 1, friends);
		} else {
			selectedFreindsList.add(friends);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			defaultFinish();
			break;
		case R.id.TOP_RIGHT_BUTTON:
			saveGroup();
			break;
		default:
			break;
		}
	}

	private List<Friends> loadAllFriends() {
		// Replaces freindsList on each call; the result is also returned.
		freindsList = FriendDBManager.getManager().queryFriendList();
		return freindsList;
	}

	private void loadGroup() {
		// A null groupId (create) leaves group null, so saveGroup builds a new one. Members
		// without a matching friend, such as the current user, are not preselected.
		if (groupId != null) {
			group = GroupDBManager.getManager().queryGroup(groupId);
			List<GroupMember> memberList = group.getMemberList();
			for (GroupMember member : memberList) {
				for (Friends friends : freindsList) {
					if (member.account.equals(friends.account)) {
						selectedFreindsList.add(friends);
					}
				}
			}
		}
	}

	private String getShowTitle() {
		String txt = "";
		// Any action other than create, including edit and show, gets the edit title.
		if (ACTION_CREATE.equals(action)) {
			txt = getString(R.string.label_group_create);
		} else {
			txt = getString(R.string.label_group_edit_members);
		}
		return txt;
	}

	private void saveGroup() {
		try {
			// An empty selection only shows a toast, and no request is sent.
			if (selectedFreindsList.size() == 0) {
				showCustomToast(R.string.label_group_select_groupmember_alert);
				return;
			}
			if (group == null) {
				group = createGroup();
			} else {
				group = updateGroupMemberList(group);
			}
			// Runs before toMap so that the new icon name is included in the request parameters.
			createGroupIcon();
			Map<String, Object> params = group.toMap();
			params.put("account", MobileApplication.self.account);
			// A create expects a String (the server's group id) back. Every other action goes to
			// the modify URL, and onSuccess tells the two apart by URL.
			if (ACTION_CREATE.equals(action)) {
				contactsReustApi.execute(new TypeReference<String>() {
				}.getType(), null, params, URLConstant.CONTACT_CREATE_GROUP_URL);
			} else {
				contactsReustApi.execute(new TypeReference<Friends>() {
				}.getType(), null, params, URLConstant.CONTACT_MODIFY_GROUP_MEMBER_LIST_URL);
			}

		} catch (Exception e) {
			// Any exception ends the save here, with no request and no loading dialog.
			e.printStackTrace();
		}
	}

	private void createGroupIcon() {
		try {
			int getIconCount = 9;
			// Member count capped at nine cells; for example, 12 members give 9 cells and 4 give
			// 4.
			int cutIconCount = group.memberList.size() > getIconCount ? getIconCount : group.memberList.size();
			List<MyBitmapEntity> mEntityList = CombineBitmapUtil.getBitmapEntitys(this, cutIconCount);
			Bitmap[] viewIcon = new Bitmap[group.memberList.size() > getIconCount ? getIconCount : group.memberList
					.size()];
			for (int i = 0; i < group.memberList.size(); i++) {
				GroupMember groupMember = group.memberList.get(i);
				String urlString = Constant.BuildIconUrl.geIconUrl("UI_" + groupMember.account);
				// Each avatar is looked up in the image loader under the icon URL built from "UI_"
				// plus the member account.
				Bitmap bitmap = BitmapUtil.getImageLoaderBitmap(urlString);
				if (i < getIconCount) { // scale the member avatar to its cell size
					bitmap = ThumbnailUtils.extractThumbnail(bitmap, 
							(int) mEntityList.get(i / 3).width,
							(int) mEntityList.get(i / 3).width);
					viewIcon[i] = bitmap;
				} else {
					break; // 达到9个则跳出
				}
			}

			// =============生成组图标===========================
			Bitmap groupBitmap = CombineBitmapUtil.getCombineBitmaps(mEntityList, viewIcon);
			// The old name is kept so its cached image can be evicted once the icon is renamed.
			String oldIcon = group.icon;
			// The timestamp gives each regenerated icon a new name, so the stale cached image for
			// the old URL is not reused.
			group.icon = "GI_" + group.groupId + System.currentTimeMillis();
			File f = CombineBitmapUtil.saveMyBitmap(this, groupBitmap, group.icon, Constant.CACHE_DIR);
			// Upload and cache eviction happen only if saving the combined bitmap produced a file.
			if (f != null && f.exists()) {
				// upload the new icon and evict the old one from the memory cache
				WebFileHandler.asyncUpload(WebFileHandler.TYPE_ALIYUN, group.icon, f, null);
				MemoryCacheUtils.removeFromCache(Constant.BuildIconUrl.geIconUrl(oldIcon), ImageLoader.getInstance()
						.getMemoryCache());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Group createGroup() {
		group = new Group();
		// Provisional id from the account and the time; after a create, onSuccess replaces it with
		// the id the server returns.
		group.groupId = MobileApplication.self.account + System.currentTimeMillis();
		group.createAccount = MobileApplication.self.account;
		group = updateGroupMemberList(group);
		return group;
	}

	private Group updateGroupMemberList(Group group) {
		List<GroupMember> groupMemberList = new ArrayList<GroupMember>();

		// The current user is always the first member, ahead of the selected friends.
		GroupMember groupMeMember = new GroupMember();
		groupMeMember.account = MobileApplication.self.account;
		groupMeMember.remark = MobileApplication.self.getShowName();
		groupMemberList.add(groupMeMember);

		String groupName = groupMeMember.remark;
		for (int i = 0; i < selectedFreindsList.size(); i++) {
			Friends friends = selectedFreindsList.get(i);
			// The length is checked before appending, so the name can pass 10 characters. For
			// example, "Al" becomes "Al、Bob" (6) and then "Al、Bob、Carol" (12), after which no more
			// names are added.
			if (groupName.length() < 10) {
				groupName += "、" + friends.getShowName();
			}
			GroupMember groupMember = new GroupMember();
			groupMember.account = friends.account;
			groupMember.remark = friends.getShowName();
			groupMemberList.add(groupMember);
		}
		group.memberList = groupMemberList;
		// The count shown is the member-list size, which includes the current user. For example, 3
		// selected friends give 4.
		if (StringUtils.isNotEmpty(groupName)) {
			groupName = groupName + "...群聊（" + group.memberList.size() + "）";
		}
		group.remark = groupName;
		group.name = group.remark;
		return group;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes freindsList, the list backing toSelectAdapter.
		Friends friends = freindsList.get(position);
		CheckBox chekcbox_selected = (CheckBox) view.findViewById(R.id.checkbox_selected);
		// The checkbox still shows the state from before this tap, so a checked box means the
		// friend is being deselected.
		if (chekcbox_selected.isChecked()) {
			removeSelectedFriend(friends);
			selectedAdapter.notifyDataSetChanged();
		} else {
			// Keeps the tapped row in the same place while the list redraws.
			listview_friends.setSelectionFromTop(position, view.getTop());
			addSelectedFriend(friends);
			selectedAdapter.notifyDataSetChanged();
			// Scrolls the selected strip to its last entry.
			listview_selected_friends.setSelection((selectedAdapter.getCount() - 1));
		}
		toSelectAdapter.notifyDataSetChanged();
	}

	@Override
	public void onSuccess(Object t, List<?> list, Page page, String code, String url) {
		// Only an OK code writes to the database; other codes still fall through and close the
		// screen.
		if (CodeConstant.ReturnCode.ret_ok.equals(code)) {
			if (URLConstant.CONTACT_CREATE_GROUP_URL.equals(url)) {
				// The String type requested in saveGroup makes the result the server-assigned
				// group id.
				String groupId = (String) t;
				group.groupId = groupId;

				GroupDBManager.getManager().saveGroupAndMember(group);
				AppConfig.saveConfig(AppConfig.ignore_head + group.groupId, "0");
				GroupChatActivity.startActivity(SelectGroupMemberActivity.this, group.groupId, group.getShowName());

			}
			if (URLConstant.CONTACT_MODIFY_GROUP_MEMBER_LIST_URL.equals(url)) {
				GroupDBManager.getManager().updateGroupAndMember(group);
			}
		}
		// The screen closes after any response, while onFailed leaves it open so the user can
		// retry.
		dismissLoadingDialog();
		defaultFinish();
	}

	@Override
	public void onFailed(Exception e) {
		dismissLoadingDialog();
		showCustomToast(R.string.done_faild_label);
	}

	@Override
	public Map<String, Object> getRequestParams() {
		// Parameters are passed straight to execute in saveGroup, so none are supplied here.
		return null;
	}

	@Override
	public void onRequest() {
		// Shown when a request starts and dismissed in onSuccess or onFailed.
		showLoadingDialog(R.string.doing_label);
	}
}
