/*
 * Carries a server reply as two strings, key and code, and prints itself as wire JSON through
 * WireText.
 */
package com.peltara.wx.messaging.entity;

import java.io.Serializable;

/**
 * 服务端对客户端请求的应答：key为所应答的请求类型，code为结果码(Config.ReturnCode)。
 */
public class ReplyBody implements Serializable {

	private static final long serialVersionUID = -5211873745460187232L;

	private String key;

	private String code;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return WireText.text(this);
	}
}
