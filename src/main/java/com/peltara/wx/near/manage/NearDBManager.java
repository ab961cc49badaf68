/*
 * Lazily created shared instance of the database manager for NearPeople rows. save truncates the
 * table before inserting, so the cache holds only the latest saved batch.
 */
package com.peltara.wx.near.manage;

import com.peltara.wx.common.db.BaseDBManager;
import com.peltara.wx.entity.NearPeople;

import java.util.List;

public class NearDBManager extends BaseDBManager<NearPeople> {

	static NearDBManager manager;

	public NearDBManager() {
		super(NearPeople.class);
	}

	public static NearDBManager getManager() {
		if (manager == null) {
			manager = new NearDBManager();
		}
		return manager;
	}
	
	public void clear(){
		truncate();
	}
	
	public void save(List<NearPeople> userList){
		truncate();
		for(NearPeople nearPeople:userList){
			insert(nearPeople);
		}
	}
}
