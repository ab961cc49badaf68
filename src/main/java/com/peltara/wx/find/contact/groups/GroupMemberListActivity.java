/*
 * Shows the members of one group and lets the group's creator edit them. onCreate reads the group
 * from the intent and builds the adapter around memberList. onResume rereads the group from
 * GroupDBManager and refills that same list in place, so changes saved elsewhere appear when the
 * user returns. The top-right button opens SelectGroupMemberActivity in edit mode, and tapping a
 * row opens FriendDetailActivity for that member's account. initViews must run in onCreate before
 * onResume, because onResume notifies the adapter created there.
 */
package com.peltara.wx.find.contact.groups;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.peltara.wx.R;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.base.BaseFragmentActivity;
import com.peltara.wx.entity.Group;
import com.peltara.wx.entity.GroupMember;
import com.peltara.wx.find.contact.friends.FriendDetailActivity;
import com.peltara.wx.find.contact.groups.adapter.GroupMemberListAdapter;
import com.peltara.wx.message.manager.GroupDBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊成员列表。点击成员查看资料；群主可进入编辑群成员。
 * The members are reloaded from the local database on every resume, so the list shows the
 * result of an edit when the user comes back.
 */
public class GroupMemberListActivity extends BaseFragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * The group travels as the serializable extra "group".
	 */
	public static void startActivity(Context context, Group group) {
		Intent intent = new Intent();
		intent.setClass(context, GroupMemberListActivity.class);
		intent.putExtra("group", group);
		context.startActivity(intent);
	}

	private Group group;
	private ListView listview_group_member;
	private GroupMemberListAdapter adapter;
	/** 成员列表，adapter 持有同一个列表 */
	private List<GroupMember> memberList = new ArrayList<GroupMember>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_member_list);
		// Precondition: the intent carries "group", which startActivity sets; initViews and
		// onResume read fields of this object straight away.
		group = (Group) getIntent().getSerializableExtra("group");
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		// 只有群主可以编辑群成员
		if (group.createAccount.equals(MobileApplication.self.account)) {
			findViewById(R.id.TOP_RIGHT_BUTTON).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.TOP_RIGHT_BUTTON).setVisibility(View.GONE);
		}
		listview_group_member = (ListView) findViewById(R.id.listview_group_member);
		// The adapter gets memberList itself plus the creator's account. onResume changes this
		// list in place, so assigning a new list to memberList would leave the adapter showing old
		// rows.
		adapter = new GroupMemberListAdapter(this, memberList, group.createAccount);
		listview_group_member.setAdapter(adapter);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_RIGHT_BUTTON).setOnClickListener(this);
		listview_group_member.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从本地数据库重新读取群和成员（本地没有此群时保留传入的群）
		Group stored = GroupDBManager.getManager().queryGroup(group.groupId);
		group = stored != null ? stored : group;
		// Clearing and refilling, rather than replacing the list, keeps the single instance the
		// adapter reads from.
		memberList.clear();
		memberList.addAll(group.memberList);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText("群聊成员(" + memberList.size() + ")");
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			defaultFinish();
			break;
		case R.id.TOP_RIGHT_BUTTON:// 编辑群成员
			// Only the id is passed; the edited membership is seen here when onResume rereads the
			// database after the editor closes.
			SelectGroupMemberActivity.startActivity(this, group.groupId, SelectGroupMemberActivity.ACTION_EDIT);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the same memberList the adapter shows, so the tapped row maps to
		// the member displayed in it.
		GroupMember member = adapter.getItem(position);
		FriendDetailActivity.startActivity(this, member.account, null);
	}
}
