/*
 * Maps a MongoDB document in wx_visitorhistory recording that one account visited another, with
 * the visit time as a string. The visitor is kept twice: as a plain account string and as a DBRef
 * to the User document, which Spring Data resolves when the entry is read.
 */
package com.peltara.wx.persistence.entity;

import org.springframework.data.mongodb.core.mapping.DBRef;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 访客历史
 * 
 *
 */
@Document(collection = "wx_visitorhistory")
public class VisitorHistory extends BaseEntity {
	/*
	 * {_id:ObjectId("xxxx"),account:account,visitorAccount:访问人的account,
	 * }
	 */
	//被访问人的account
	private String account;
	// 访问人的account
	private String visitorAccount;
	// 访问时间
	private String visitTime;
	
	//访问人用户
	@DBRef
	private User visitorUser;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getVisitorAccount() {
		return visitorAccount;
	}

	public void setVisitorAccount(String visitorAccount) {
		this.visitorAccount = visitorAccount;
	}

	public String getVisitTime() {
		return visitTime;
	}

	public void setVisitTime(String visitTime) {
		this.visitTime = visitTime;
	}

	public User getVisitorUser() {
		return visitorUser;
	}

	/**
	 * Spring Data writes only the referenced User's id, so that User needs an id before this entry
	 * is saved.
	 */
	public void setVisitorUser(User visitorUser) {
		this.visitorUser = visitorUser;
	}

}
