/*
 * Same shape as a nearby-people row but tied to wx_near_people_profile. The User columns are
 * inherited, and the two gender drawable ids are plain ints that default to 0 and are not stored.
 */
package com.peltara.wx.entity;

import com.peltara.wx.common.db.annotation.Table;

/**
 * 用户资料（文章作者、个人信息），存于wx_near_people_profile，以account为主键；资料字段继承自 User。
 * genderId、genderBgId 为性别图标资源id，不是列。
 */
@Table(name = "wx_near_people_profile")
public class NearPeopleProfile extends User {

	private static final long serialVersionUID = 8870391264503318127L;

	public int genderId; // 性别图标
	public int genderBgId; // 性别背景

	public NearPeopleProfile() {
	}

	public int getGenderId() {
		return genderId;
	}

	public void setGenderId(int genderId) {
		this.genderId = genderId;
	}

	public int getGenderBgId() {
		return genderBgId;
	}

	public void setGenderBgId(int genderBgId) {
		this.genderBgId = genderBgId;
	}
}
