package com.peltara.wx.entity;

import com.peltara.wx.common.db.annotation.Column;
import com.peltara.wx.common.db.annotation.Id;
import com.peltara.wx.common.db.annotation.Table;

import java.io.Serializable;

/**
 * 附近的人列表中的一行，存于wx_near_people，以account为主键。
 * geo 为 {经度, 纬度}，以JSON文本存储；genderId、genderBgId 为性别图标资源id，不是列。
 */
@Table(name = "wx_near_people")
public class NearPeople implements Serializable {

	private static final long serialVersionUID = -7718930553164086242L;

	@Id(name = "account")
	public String account; // 账号
	@Column(name = "nick")
	public String nick; // 昵称
	@Column(name = "icon")
	public String icon; // 头像
	@Column(name = "sex")
	public String sex; // 性别 1男 0女
	@Column(name = "birthday")
	public String birthday; // 生日 yyyy-MM-dd
	@Column(name = "motto")
	public String motto; // 签名
	@Column(name = "userLevel")
	public String userLevel; // 用户等级
	@Column(name = "location")
	public String location; // 位置
	@Column(name = "locationTime")
	public String locationTime; // 定位时间(毫秒)
	@Column(name = "geo")
	public double[] geo; // {经度, 纬度}

	public int genderId; // 性别图标
	public int genderBgId; // 性别背景

	public NearPeople() {
	}

	/**
	 * 显示名：有昵称用昵称，否则用账号
	 */
	public String getShowName() {
		if (nick != null && nick.length() > 0) {
			return nick;
		}
		return account;
	}

	/**
	 * 未定位时返回 {0, 0}
	 */
	public double[] getGeo() {
		if (geo == null || geo.length < 2) {
			return new double[] { 0, 0 };
		}
		return geo;
	}

	public void setGeo(double[] geo) {
		this.geo = geo;
	}

	public String getAccount() {
		return account;
	}

	public String getSex() {
		return sex;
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
