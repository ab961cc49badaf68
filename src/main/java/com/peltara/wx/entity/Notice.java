/*
 * Maps one row of the wx_notice table onto public string fields, one per annotated column, with
 * gid as the id. No value is parsed or checked, so times, types and status stay as the stored
 * text.
 */
package com.peltara.wx.entity;

import com.peltara.wx.common.db.annotation.Column;
import com.peltara.wx.common.db.annotation.Id;
import com.peltara.wx.common.db.annotation.Table;

import java.io.Serializable;

@Table(name = "wx_notice")
public class Notice  implements Serializable{

	public static final long serialVersionUID = 1845362556725768545L;
	@Id(name = "gid")
	public String gid;
    @Column(name = "sender")
	public String sender;
    @Column(name = "receiver")
	public String receiver;
    @Column(name = "type")
	public String type;
    @Column(name = "title")
	public String title;
    @Column(name = "content")
	public String content;
    @Column(name = "file")
	public String file;
    @Column(name = "createTime")
	public String createTime;
    @Column(name = "fileType")
	public String fileType;
    @Column(name = "status")
	public String status;

}
