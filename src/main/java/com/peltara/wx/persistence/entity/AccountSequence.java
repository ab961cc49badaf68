/*
 * Maps a MongoDB document in the wx_account_sequence collection that pairs an account type with an
 * integer value, which holds 10000001 on every newly created instance until set otherwise.
 */
package com.peltara.wx.persistence.entity;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * mongodb 账号自增值
 * 
 *
 */
@Document(collection = "wx_account_sequence")
public class AccountSequence extends BaseEntity {
	// 类型
	private String accoutType;
	// 账号
	private Integer accoutValue = 10000001;// 从10000001 start

	public String getAccoutType() {
		return accoutType;
	}

	public void setAccoutType(String accoutType) {
		this.accoutType = accoutType;
	}

	public Integer getAccoutValue() {
		return accoutValue;
	}

	public void setAccoutValue(Integer accoutValue) {
		this.accoutValue = accoutValue;
	}

}
