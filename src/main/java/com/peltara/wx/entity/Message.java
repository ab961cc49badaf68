/*
 * A locally stored chat message whose fields map one-to-one onto wx_message columns. Besides plain
 * accessors, it classifies a message by the prefix of its type string: three predicates each test
 * a different prefix, and all return false when type is null.
 */
package com.peltara.wx.entity;

import com.peltara.wx.common.db.annotation.Column;
import com.peltara.wx.common.db.annotation.Id;
import com.peltara.wx.common.db.annotation.Table;
import com.peltara.wx.constant.CodeConstant;

import java.io.Serializable;

/**
 * 本地消息记录，存于wx_message，以gid为主键；所有字段均为字符串。
 * msgType 与 type 是同一个值（getMsgType/setMsgType 读写 type）。
 */
@Table(name = "wx_message")
public class Message implements Serializable {

	private static final long serialVersionUID = -3912468750134258467L;

	/**
	 * Intent 中传递消息对象时使用的键
	 */
	public static final String NAME = "message";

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
	@Column(name = "fileType")
	public String fileType;
	@Column(name = "createTime")
	public String createTime;
	@Column(name = "status")
	public String status;

	public Message() {
	}

	/**
	 * 系统提示消息：类型以 "4" 开头（4、40、41、42 及 4101 等）
	 */
	public boolean isSystemMessage() {
		// Prefix matching means any longer code starting with the constant also qualifies; the
		// constant's value comes from CodeConstant.MessageType.
		return type != null && type.startsWith(CodeConstant.MessageType.TYPE_SYSTEM);
	}

	/**
	 * 动作消息：类型以 "9" 开头（足迹/上线等 900、901、902，断线 999），不入库、不提醒
	 */
	public boolean isActionMessage() {
		// Unlike the other two checks, this prefix is written inline rather than taken from
		// CodeConstant, so changing the constants there leaves this check unaffected.
		return type != null && type.startsWith("9");
	}

	/**
	 * 无需显示的消息：禁言类系统消息（类型以 "40" 开头，如 4025、4026），入库即为已读，不提醒
	 */
	public boolean isNoNeedShow() {
		// A type can satisfy more than one predicate if one constant is a prefix of another, so
		// callers should not treat the checks as exclusive.
		return type != null && type.startsWith(CodeConstant.MessageType.TYPE_SYSTEM_SILENT);
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * 与 getType() 相同
	 */
	public String getMsgType() {
		// Code using the msgType property name still reaches the single type field; there is no
		// separate msgType storage.
		return type;
	}

	/**
	 * 与 setType() 相同
	 */
	public void setMsgType(String msgType) {
		this.type = msgType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
