/*
 * Holds one nearby feed row; all five private fields are set once in the constructor, and the
 * class offers no accessor for them.
 */
package com.peltara.wx.entity;

/**
 * 附近动态条目（时间、内容、配图、来源、评论数）。
 */
public class Feed {

	private String time;
	private String content;
	private String contentImage; // 可为空
	private String site;
	private int commentCount;

	public Feed(String time, String content, String contentImage, String site, int commentCount) {
		this.time = time;
		this.content = content;
		this.contentImage = contentImage;
		this.site = site;
		this.commentCount = commentCount;
	}
}
