/*
 * Holds a region row mapped to wx_area through the app's annotations; each row points to its
 * parent region through pid, so the rows form a tree.
 */
package com.peltara.wx.entity;

import com.peltara.wx.common.db.annotation.Column;
import com.peltara.wx.common.db.annotation.Id;
import com.peltara.wx.common.db.annotation.Table;

import java.io.Serializable;

/**
 * 地区，存于通用库 imwxcommon.db 的 wx_area，以id为主键；pid 为上级地区id。
 */
@Table(name = "wx_area")
public class Area implements Serializable {

	private static final long serialVersionUID = 3020419584227764813L;

	@Id(name = "id")
	public String id; // 地区id
	@Column(name = "pid")
	public String pid; // 上级地区id
	@Column(name = "name")
	public String name; // 地区名称

	public Area() {
	}
}
