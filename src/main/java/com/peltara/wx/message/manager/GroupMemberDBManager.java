/*
 * Stores group membership rows keyed by groupId and account, each with a gid built from the group
 * id and the member's list position. Whole lists are written through saveMembers, which clears the
 * group first, while saveMember swaps a single account's row. Reads filter on a column map, and
 * GroupDBManager drives most of these calls when groups are loaded, saved or deleted.
 */
package com.peltara.wx.message.manager;

import com.peltara.wx.common.db.BaseDBManager;
import com.peltara.wx.entity.GroupMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupMemberDBManager extends BaseDBManager<GroupMember> {
	static GroupMemberDBManager manager;

	private GroupMemberDBManager() {
		super(GroupMember.class);
	}

	public static GroupMemberDBManager getManager() {
		if (manager == null) {
			manager = new GroupMemberDBManager();
		}
		return manager;
	}

	public List<GroupMember> queryMemberList(String groupId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("groupId", groupId);
		return queryList(map);
	}

	public List<String> queryMemberAccountList(String groupId) {
		List<String> list = new ArrayList<String>();
		// Uses the same filter as queryMemberList, reduced to accounts in the order queryList
		// returns; a group with no members gives an empty list.
		List<GroupMember> members = queryMemberList(groupId);
		for (GroupMember m : members) {
			list.add(m.account);
		}
		return list;
	}

	/**
	 * A null list leaves stored members untouched. An empty list deletes them all. Each gid is
	 * groupId, an underscore and the list index, e.g. group "g1" yields "g1_0", "g1_1".
	 */
	public void saveMembers(String groupId, List<GroupMember> list) {
		if (list != null) {
			deleteByGID(groupId);
			int i = 0;
			for (GroupMember g : list) {
				g.gid = groupId + "_" + i;
				g.groupId = groupId;
				insert(g);
				i++;
			}
		}
	}

	public void saveMember(GroupMember g) {
		// Deleting the row for this groupId and account first keeps one row per member when the
		// same account is saved again.
		delete(g.groupId, g.account);
		insert(g);
	}

	public void deleteMemberByGroupId(String groupId) {
		execute("delete from wx_groupMember where groupId=?", new String[] { groupId });
	}

	public void deleteByGID(String groupId) {
		execute("delete from wx_groupMember where groupId=?", new String[] { groupId });
	}

	public void delete(String groupId, String account) {
		execute("delete from wx_groupMember where groupId=? and account=?", new String[] { groupId, account });
	}

	public GroupMember queryMember(String groupId, String account) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("account", account);
		map.put("groupId", groupId);
		List<GroupMember> list = queryList(map);
		// Returns the first matching row, or null when the account is not in the group.
		return list == null || list.isEmpty() ? null : list.get(0);
	}
	
	public static void destory() {
		if (manager != null) {
			manager.close();
			manager = null;
		}
	}

}
