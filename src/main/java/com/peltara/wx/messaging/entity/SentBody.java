/*
 * Holds a client request's key and its string parameters; get and put go straight to the data map,
 * and toString returns the WireText JSON.
 */
package com.peltara.wx.messaging.entity;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 客户端发给服务端的请求：key为请求类型(Config.RequestKey)，data为请求参数。
 * toString()即报文文本(见WireText)，由MessageEncoder写出。
 */
public class SentBody implements Serializable {

	private static final long serialVersionUID = 2754021640862914417L;

	private String key;

	private HashMap<String, String> data = new HashMap<String, String>();

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String get(String k) {
		return data.get(k);
	}

	public void put(String k, String v) {
		data.put(k, v);
	}

	/**
	 * Package-private, so only code in this package, such as WireText, reads the whole map when
	 * writing the "data" object.
	 */
	HashMap<String, String> getData() {
		return data;
	}

	@Override
	public String toString() {
		return WireText.text(this);
	}
}
