/*
 * Reads and writes friend rows keyed by account, with lists ordered by the online column
 * descending. Queries either hand a column-to-value map to the base queryList or run SQL with
 * bound parameters, including a join against group member rows. Saving fills a blank nick from the
 * account before inserting, and the shared instance follows the same getManager and destory
 * lifecycle as the other managers.
 */
package com.peltara.wx.message.manager;

import com.peltara.wx.common.db.BaseDBManager;
import com.peltara.wx.common.util.StringUtils;
import com.peltara.wx.entity.Friends;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendDBManager extends BaseDBManager<Friends> {

    static FriendDBManager manager;

    private FriendDBManager() {
        super(Friends.class);
    }

    public static FriendDBManager getManager() {
        if (manager == null) {
            manager = new FriendDBManager();
        }
        return manager;
    }

    public List<Friends> queryFriendList() {
        return queryList(null, "online desc", null);
    }
    
    public List<Friends> queryGroupMemberList(String groupId) {
        // Joins friend rows to member rows on account, so only friends who belong to the given
        // group come back.
        return queryList("select f.* from wx_friends f, wx_groupMember m where f.account=m.account and groupId=?", new String[] {groupId});
     }
    
    public List<Friends> queryFriendList(String friendType) {
        Map<String, String> where = new HashMap<String, String>();
        where.put("friendType", friendType);
        return queryList(where, "online desc", null);
    }
    
    /**
     * Both map entries must match, so this narrows the friend type further to a single catalog.
     */
    public List<Friends> queryFriendList(String friendType, String catalogId) {
        Map<String, String> where = new HashMap<String, String>();
        where.put("catalogId", catalogId);
        where.put("friendType", friendType);
        return queryList(where, "online desc", null);
    }
    
    public Friends queryFriendByMobile(String mobile) {
    	String sql = "select f.* from wx_friends f where f.mobile=?";
    	
        List<Friends> list =  queryList(sql,  new String[] { mobile });
        // Returns the first match, or null when no friend has this mobile.
        return list == null || list.isEmpty() ? null : list.get(0);
    }
    
    public Friends queryFriend(String account) {
        return get(account);
    }

    public void saveFriends(List<Friends> list) {
        for (Friends u : list) {
            // When StringUtils.isEmpty reports the nick empty, the account is used instead, e.g.
            // account "bob" is stored with nick "bob"; the object passed in is changed too.
            if (StringUtils.isEmpty(u.nick)) {
                u.nick = u.account;
            }
            insert(u);
        }
    }

    public void saveFriend(Friends u) {
        if (StringUtils.isEmpty(u.nick)) {
            u.nick = u.account;
        }
        insert(u);
    }

    public void updateFriend(Friends u) {
        update(u);
    }

    public void updateFriends(List<Friends> list) {
        for (Friends u : list) {
            update(u);
        }
    }

    public void deleteFriend(String friendAccount) {
        delete(friendAccount);
    }
    
    public void modifyOnlineStatus(String account, String online) {
    	// Changes only the online column for this account, without loading or rewriting the rest
    	// of the row.
    	String sql = "update wx_friends set online=? where account=?";
    	execute(sql, new String[] {online, account});
    }
    
    public static void destory() {
        if (manager != null) {
            manager.close();
            manager = null;
        }
    }

}
