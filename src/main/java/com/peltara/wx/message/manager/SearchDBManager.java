/*
 * Runs keyword searches over friends, groups and messages and maps every result row onto
 * SearchResult. It has no table of its own: each query borrows queryList(sql, params, class) from
 * the friend, group or message manager and aliases its columns to one shared set, so a single
 * result type fits all. The literal type column tells the sources apart: "0" for friends, "1" for
 * groups, "2" for messages. Every search pages 20 rows at offset (pagenow - 1) * 20.
 */
package com.peltara.wx.message.manager;

import com.peltara.wx.entity.SearchResult;

import java.util.List;

public class SearchDBManager {
	static SearchDBManager manager;

	private SearchDBManager() {}

	public static SearchDBManager getManager() {
		if (manager == null) {
			manager = new SearchDBManager();
		}
		return manager;
	}
	
	public List<SearchResult> queryFriendsByKeyWord(String keyWord, int pagenow){
		// The keyword may fall anywhere in the account joined to the nick, e.g. "ob" matches
		// account "bob"; grouping by account leaves one row per friend.
		String sql = "SELECT '0' as type, t2.friendType as subType,t2.account as account,'' as otheraccount,t2.nick as nick,t2.remark as content, t2.icon as icon,count(1) as count,'' as gid " +
				"FROM wx_friends t2 where (t2.account || t2.nick) like '%' || ? || '%' group by account order by t2.createTime desc "
				+ " LIMIT ?,?";
		
		String[] params = new String[] { keyWord, String.valueOf((pagenow - 1) * 20), String.valueOf(20) };
		// through the manager of wx_friends, which creates the table on first use
		return (List<SearchResult>)FriendDBManager.getManager().queryList(sql, params, SearchResult.class);
	}
	
	public List<SearchResult> queryGroupByKeyWord(String keyWord, int pagenow) {
		// Same scheme for groups: the keyword is matched in groupid joined to name, and name is
		// returned as nick.
		String sql = "SELECT '1' as type, '0' as subType,groupid as account,'' as otheraccount,name as nick,remark as content, icon as icon,count(1) as count,'' as gid " +
				"from wx_group where (groupid || name) like '%' || ? || '%' group by groupid "
				+ " LIMIT ?,?";
		
		String[] params = new String[] { keyWord, String.valueOf((pagenow - 1) * 20), String.valueOf(20) };
	    return (List<SearchResult>)GroupDBManager.getManager().queryList(sql, params, SearchResult.class);
	}
	
		
	public List<SearchResult> queryFriendMessageByKeyWord(String keyWord, int pagenow){
		// Messages are joined to the friend at either end, and grouping by sender joined to
		// receiver gives one row per direction, with count holding the number of matching
		// messages.
		String sql = "SELECT '2' as type,t1.type as subType,t1.content,t1.sender as account,t1.receiver as otheraccount,"
				+ "t2.nick as nick,t2.icon as icon,count(1) as count,t1.gid "
				+ " FROM WX_MESSAGE t1,wx_friends t2 where (t1.sender=t2.account or t1.receiver=t2.account) and content like '%' || ? || '%' group by (sender||receiver) order by t1.createTime desc LIMIT ?,?";

		String[] params = new String[] { keyWord, String.valueOf((pagenow - 1) * 20), String.valueOf(20) };
		return (List<SearchResult>)MessageDBManager.getManager().queryList(sql, params, SearchResult.class);
	}
	
	public List<SearchResult> queryGroupMessageByKeyWord(String keyWord, int pagenow) {
		// Works like the friend message search, but joins to groups by groupId and returns the
		// group name as nick.
		String sql = "SELECT '2' as type,t1.type as subType,t1.content,t1.sender as account,t1.receiver as otheraccount,"
				+ "t2.name as nick,t2.icon as icon,count(1) as count,t1.gid "
				+ " FROM WX_MESSAGE t1,wx_group t2 where (t1.sender=t2.groupId or t1.receiver=t2.groupId) and content like '%' || ? || '%' group by (sender||receiver) order by t1.createTime desc LIMIT ?,?";

		String[] params = new String[] { keyWord, String.valueOf((pagenow - 1) * 20), String.valueOf(20) };
	    return (List<SearchResult>)MessageDBManager.getManager().queryList(sql, params, SearchResult.class);
	}	
	
	public List<SearchResult> queryFriendMessageByKeyWord(String sender, String receiver, String keyWord, int pagenow) {
		// Restricts the friend message search to the conversation between the given sender and
		// receiver.
		String sql = "SELECT '2' as type,t1.type as subType,t1.content,t1.sender as account,t1.receiver as otheraccount,"
				+ "t2.nick as nick,t2.icon as icon,count(1) as count,t1.gid "
				+ " FROM WX_MESSAGE t1,wx_friends t2 where (t1.sender=t2.account or t1.receiver=t2.account) and ((sender||receiver) = ? or (sender||receiver) = ?) and content like '%' || ? || '%' group by (sender||receiver) order by t1.createTime desc LIMIT ?,?";

		// Both concatenations are bound so the conversation matches in either direction, e.g.
		// "ann" and "bob" give "annbob" and "bobann".
		String[] params = new String[] { sender + receiver, receiver + sender, keyWord, String.valueOf((pagenow - 1) * 20), String.valueOf(20) };
		return (List<SearchResult>) MessageDBManager.getManager().queryList(sql, params, SearchResult.class);
	}

	public List<SearchResult> queryGroupMessageByKeyWord(String sender, String receiver, String keyWord, int pagenow) {
		String sql = "SELECT '2' as type,t1.type as subType,t1.content,t1.sender as account,t1.receiver as otheraccount,"
				+ "t2.name as nick,t2.icon as icon,count(1) as count,t1.gid "
				+ " FROM WX_MESSAGE t1,wx_group t2 where (t1.sender=t2.groupId or t1.receiver=t2.groupId) and ((sender||receiver) = ? or (sender||receiver) = ?) and content like '%' || ? || '%' group by (sender||receiver) order by t1.createTime desc LIMIT ?,?";

		String[] params = new String[] { sender + receiver, receiver + sender, keyWord, String.valueOf((pagenow - 1) * 20), String.valueOf(20) };
		return (List<SearchResult>) MessageDBManager.getManager().queryList(sql, params, SearchResult.class);
	}
}
