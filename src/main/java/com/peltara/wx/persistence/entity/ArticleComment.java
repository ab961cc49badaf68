/*
 * Maps article comment documents to the wx_article_comment MongoDB collection, adding no fields
 * beyond the inherited id.
 */
package com.peltara.wx.persistence.entity;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 文章评论（服务端文档）
 */
@Document(collection = "wx_article_comment")
public class ArticleComment extends BaseEntity {

	private static final long serialVersionUID = -2648301157730945326L;

	public ArticleComment() {
		super();
	}
}
