/*
 * Resolves a download source that is either a full http(s) address, used as it is, or a storage
 * key, turned into an address by StringUtils.getOSSFileURI. URI.create throws
 * IllegalArgumentException on malformed input.
 */
package com.peltara.wx.webfile;

import com.peltara.wx.common.util.StringUtils;

import java.net.URI;

/**
 * 待下载的网络文件：文件存储中的key，或http地址。
 */
public class WebFile {

	private String source;

	/**
	 * @param urlOrKey 文件存储中的key，或 http(s) 地址
	 */
	public WebFile(String urlOrKey) {
		this.source = urlOrKey;
	}

	private boolean isUrl() {
		return source.startsWith("http://") || source.startsWith("https://");
	}

	/**
	 * 文件名：key 本身；地址时为路径的最后一段
	 */
	public String getName() {
		if (isUrl()) {
			String path = URI.create(source).getPath();
			return path.substring(path.lastIndexOf('/') + 1);
		}
		return source;
	}

	/**
	 * 下载地址：地址本身；key 时为文件存储中的地址
	 */
	public URI getUri() {
		if (isUrl()) {
			return URI.create(source);
		}
		return URI.create(StringUtils.getOSSFileURI(source));
	}
}
