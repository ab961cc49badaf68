/*
 * A result row filled from query columns by name. It carries @Column on each field but no @Table,
 * so it maps query output rather than a table. All values, including the count, arrive as strings.
 */
package com.peltara.wx.entity;

import com.peltara.wx.common.db.annotation.Column;

import java.io.Serializable;

/**
 * 搜索结果行（无对应的表），由 SearchDBManager 的查询按列别名填充。
 * type: 0联系人 1群组 2聊天记录；subType 见 CodeConstant.SearchResultType。
 */
public class SearchResult implements Serializable {

	private static final long serialVersionUID = -4380512364218720516L;

	@Column(name = "type")
	public String type;
	@Column(name = "subType")
	public String subType;
	@Column(name = "account")
	public String account;
	@Column(name = "otheraccount")
	public String otheraccount;
	@Column(name = "nick")
	public String nick;
	@Column(name = "content")
	public String content;
	@Column(name = "icon")
	public String icon;
	@Column(name = "count")
	public String count; // 匹配的条数
	@Column(name = "gid")
	public String gid;

	public SearchResult() {
	}
}
