/*
 * Extends BaseResponse with a data list of Article, read and replaced through its getter and
 * setter.
 */
package com.peltara.wx.microtrip.manager;

import com.peltara.wx.common.base.BaseResponse;
import com.peltara.wx.entity.Article;

import java.util.List;

/**
 * 文章列表返回，data 为文章列表。
 */
public class ArticleResponse extends BaseResponse {

	private List<Article> data;

	public List<Article> getData() {
		return data;
	}

	public void setData(List<Article> data) {
		this.data = data;
	}
}
