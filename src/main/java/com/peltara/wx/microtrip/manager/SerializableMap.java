/*
 * Wraps a String-to-Object map in a Serializable holder; serializing it succeeds only when the map
 * and every value are serializable.
 */
package com.peltara.wx.microtrip.manager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 在 Intent/Bundle 中传递查询条件 Map 的包装。
 */
public class SerializableMap implements Serializable {

	private static final long serialVersionUID = -2384613372917428461L;

	private Map<String, Object> map;

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
}
