/*
 * Extends BaseResponse with a data list of ArticleComment, read and replaced through its getter
 * and setter.
 */
package com.peltara.wx.microtrip.manager;

import com.peltara.wx.common.base.BaseResponse;
import com.peltara.wx.entity.ArticleComment;

import java.util.List;

/**
 * 评论、点赞、回复等操作的返回，data 为评论列表。
 */
public class ReplyResponse extends BaseResponse {

	private List<ArticleComment> data;

	public List<ArticleComment> getData() {
		return data;
	}

	public void setData(List<ArticleComment> data) {
		this.data = data;
	}
}
