/*
 * Stores friend catalogs through the base manager's generic queries and seeds a new table with
 * four default catalogs, ids "1" to "4". One shared instance is built lazily by getManager and
 * released by destory, after which the next getManager call opens a fresh one. Catalog lists are
 * read ordered by id, and saving a whole list replaces every stored row.
 */
package com.peltara.wx.message.manager;

import com.peltara.wx.common.db.BaseDBManager;
import com.peltara.wx.entity.FriendsCatalog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendCatalogDBManager extends BaseDBManager<FriendsCatalog> {
	/**
	 * Set by getManager and cleared by destory, so the instance can be rebuilt after it is closed.
	 */
	static FriendCatalogDBManager manager;

	private FriendCatalogDBManager() {
		super(FriendsCatalog.class);
	}

	public static FriendCatalogDBManager getManager() {
		if (manager == null) {
			manager = new FriendCatalogDBManager();
		}
		return manager;
	}
	
	@Override
	public List<FriendsCatalog> getInitTableData() {
		List<FriendsCatalog> defaultCatalogs = new ArrayList<FriendsCatalog>();
		FriendsCatalog catalog1 = new FriendsCatalog("1", "我的好友");
		FriendsCatalog catalog2 = new FriendsCatalog("2", "家人");
		FriendsCatalog catalog3 = new FriendsCatalog("3", "同事");
		FriendsCatalog catalog4 = new FriendsCatalog("4", "同学");
		defaultCatalogs.add(catalog1);
		defaultCatalogs.add(catalog2);
		defaultCatalogs.add(catalog3);
		defaultCatalogs.add(catalog4);
		return defaultCatalogs;
	}

	public List<FriendsCatalog> queryFriendsCatalogList() {
		return queryList(null, "id asc", null);
	}
	
	public List<FriendsCatalog> queryFriendsCatalogList(String friendType) {
		Map<String, String> where = new HashMap<String, String>();
		where.put("friendType", friendType);
		return queryList(where, "id asc", null);
	}
	
	public void saveFriendsCatalog(List<FriendsCatalog> list){
		// Truncating first makes the list the full contents of the table rather than an addition
		// to it.
		truncate();
		for(FriendsCatalog u : list) {
			insert(u);
		}
	}
	
	public void saveFriendsCatalog(FriendsCatalog u){
		insert(u);
	}
	
	public void updateFriendCatalog(FriendsCatalog u){
		update(u);
	}
	
	public void deleteFriendCatalog(String catalogId){
		delete(catalogId);
	}
	
	public static void destory() {
		if (manager != null) {
			manager.close();
			manager = null;
		}
	}

}
