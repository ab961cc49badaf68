/*
 * Holds one pushed message as nine plain String fields with getters and setters. toString renders
 * it through WireText as the one-line JSON form, and WireText.parse builds a new instance from
 * that form field by field. Adding a field here takes a matching line in both
 * WireText.text(Message) and parse.
 */
package com.peltara.wx.messaging.entity;

import java.io.Serializable;

/**
 * 服务端推送给客户端的消息。mid为服务端消息id，createTime为毫秒时间串；
 * 由MessageUtil转换为本地的entity.Message/Notice。
 */
public class Message implements Serializable {

	/**
	 * A fixed serialVersionUID keeps Java-serialized instances readable across builds, as long as
	 * the fields stay compatible.
	 */
	private static final long serialVersionUID = 4823158712306049573L;

	private String mid;
	private String sender;
	private String receiver;
	private String type;
	private String title;
	private String content;
	private String file;
	private String fileType;
	private String createTime;

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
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

	@Override
	public String toString() {
		// The result is the one-line JSON from WireText, in which fields holding null are left
		// out.
		return WireText.text(this);
	}
}
