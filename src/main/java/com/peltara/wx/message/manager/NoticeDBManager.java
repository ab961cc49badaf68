/*
 * Stores notices in T_ICHAT_NOTICE and reads, counts or marks them by type and status. The type
 * codes "801" and "802" select the circle notice queries, while batchReadNotice and countNotice
 * take any list of types and expand it into an IN clause of bind markers built by placeholders.
 */
package com.peltara.wx.message.manager;

import com.peltara.wx.common.db.BaseDBManager;
import com.peltara.wx.entity.Notice;

import java.util.List;

public class NoticeDBManager extends BaseDBManager<Notice> {
	static NoticeDBManager manager;

	private NoticeDBManager() {
		super(Notice.class);
	}

	public static NoticeDBManager getManager() {
		if (manager == null) {
			manager = new NoticeDBManager();
		}
		return manager;
	}
	
	public void saveNotice(Notice msg) {
		insert(msg);
	}
	
	public List<Notice> queryCircleNewNotice(int maxSize){
		// Newest first, capped at maxSize rows starting at offset 0.
		String sql = "SELECT * FROM T_ICHAT_NOTICE where  (type = ? or  type = ?) and status = ?  order by createTime desc LIMIT 0,?";
		String[] params = new String[] { "801", "802", "3", String.valueOf(maxSize)};
		return queryList(sql, params);
	}
	
	public List<Notice> queryCircleNotice(){
		String sql = "SELECT * FROM T_ICHAT_NOTICE where  (type = ? or  type = ?)  order by createTime desc";		
		String[] params = new String[] { "801", "802" };
		return queryList(sql, params);
	}
	
	public void batchReadNotice(String[] types) {
		String sql = "update T_ICHAT_NOTICE set status = ? where type in(" + placeholders(types.length) + ") ";
		String[] params = new String[types.length + 1];
		params[0] = "4";
		// Status is the first marker in the statement, so it goes first and the types follow, e.g.
		// types {"a","b"} give params {"4","a","b"}.
		System.arraycopy(types, 0, params, 1, types.length);
		execute(sql, params);
	}
	
	public int countNotice(String[] types) {
		String sql = "SELECT count(gid)  FROM T_ICHAT_NOTICE where type in(" + placeholders(types.length) + ") and status =? ";
		String[] params = new String[types.length + 1];
		// Here the types come first and status "3" last, matching the order of markers in this
		// query.
		System.arraycopy(types, 0, params, 0, types.length);
		params[types.length] = "3";
		return count(sql, params);		
	}

	// Builds "?,?,..." with the given number of bind markers
	private static String placeholders(int size) {
		// placeholders(3) gives "?,?,?" and placeholders(0) gives an empty string.
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < size; i++) {
			if (i > 0) {
				builder.append(',');
			}
			builder.append('?');
		}
		return builder.toString();
	}
	
	public static void destory() {
		if (manager != null) {
            manager.close();
            manager = null;
        }
	}
}
