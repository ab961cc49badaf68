/*
 * Keeps key-value settings in the wx_config table through one shared instance, which destory
 * closes and drops.
 */
package com.peltara.wx.me;

import com.peltara.wx.common.db.BaseDBManager;
import com.peltara.wx.entity.Config;

import java.util.HashMap;
import java.util.List;

public class ConfigDBManager extends BaseDBManager<Config> {

	static ConfigDBManager manager;

	private ConfigDBManager() {
		super(Config.class);
	}

	public static ConfigDBManager getManager() {
		if (manager == null)
			manager = new ConfigDBManager();
		return manager;
	}


	/**
	 * 查询全部配置项
	 * @return
	 */
	public HashMap<String, String> queryConfigs() {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT * FROM wx_config ");
		String sql = sb.toString();
		List<Config> list = queryList(sql, null);
		HashMap<String, String> configs = new HashMap<String, String>();
		// If a key appears twice, the later row's value wins.
		for(Config c: list){
			configs.put(c.key, c.value);
		}
		return configs;
	}
	
	/**
	 * 保存配置项，已存在时更新
	 * @param key
	 * @param value
	 */
	public void saveConfig(String key, String value) {
		Config c = new Config();
		c.key = key;
		c.value = value;
		// A negative insert result, which the doc comment ties to an existing key, falls back to
		// updating that key's value.
		if(insert(c) < 0){//更新
			String sql = "UPDATE wx_config SET value = ? where key = ?";
			execute(sql, new String[]{c.value, c.key});
		}
	}
	
	public String queryValue(String key){
		Config c = get(key);
		// A missing key gives null.
		return c == null ? null : c.value;
	}

	public static void destory() {
		if (manager != null) {
			manager.close();
			manager = null;
		}
	}

}
