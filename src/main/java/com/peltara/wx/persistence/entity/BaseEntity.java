/*
 * Gives every MongoDB document class here a single String id with getter and setter, and makes all
 * subclasses Serializable.
 */
package com.peltara.wx.persistence.entity;

import java.io.Serializable;

/**
 * mongodb 文档基类，id 对应文档的 _id
 */
public class BaseEntity implements Serializable {

	private static final long serialVersionUID = 6913620758453140277L;

	private String id;

	public BaseEntity() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
