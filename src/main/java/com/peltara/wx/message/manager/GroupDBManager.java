/*
 * Persists groups and keeps their member rows in step through GroupMemberDBManager. Reads attach
 * each group's memberList, and the combined writes pass memberList to saveMembers after writing
 * the group row. saveGroup and updateGroup touch only the group row.
 */
package com.peltara.wx.message.manager;

import com.peltara.wx.common.db.BaseDBManager;
import com.peltara.wx.entity.Group;

import java.util.List;

public class GroupDBManager extends BaseDBManager<Group> {
	static GroupDBManager manager;

	private GroupDBManager() {
		super(Group.class);
	}

	public static GroupDBManager getManager() {
		if (manager == null) {
			manager = new GroupDBManager();
		}
		return manager;
	}

	public List<Group> queryGroupList() {
		List<Group> groupList = queryList(null);
		for (Group group : groupList) {
			group.memberList = GroupMemberDBManager.getManager().queryMemberList(group.groupId);
		}
		return groupList;
	}

	public void saveGroups(List<Group> list) {
		// Only the group table is truncated; each group's members are replaced by saveMembers,
		// which leaves them untouched if memberList is null.
		truncate();
		for (Group g : list) {
			insert(g);
			GroupMemberDBManager.getManager().saveMembers(g.groupId, g.memberList);
		}
	}

	public void saveGroupAndMember(Group g) {
		insert(g);
		GroupMemberDBManager.getManager().saveMembers(g.groupId, g.memberList);
	}

	public void updateGroupAndMember(Group g) {
		update(g);
		GroupMemberDBManager.getManager().saveMembers(g.groupId, g.memberList);
	}

	public void saveGroup(Group g) {
		insert(g);
	}

	public void updateGroup(Group g) {
		update(g);
	}

	public void deleteGroup(String groupId) {
		// Member rows are removed before the group row.
		GroupMemberDBManager.getManager().deleteMemberByGroupId(groupId);
		delete(groupId);
	}

	public Group queryGroup(String groupId) {
		// Returns null when no row has this id; only a found group gets its member list loaded.
		Group group = get(groupId);
		if (group == null) {
			group = null;
		} else {
			group.memberList = GroupMemberDBManager.getManager().queryMemberList(groupId);
		}
		return group;
	}

	public static void destory() {
		if (manager != null) {
			manager.close();
			manager = null;
		}
	}
}
