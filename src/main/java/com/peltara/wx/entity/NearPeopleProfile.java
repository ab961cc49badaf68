package com.peltara.wx.entity;

import com.peltara.wx.common.db.annotation.Column;
import com.peltara.wx.common.db.annotation.Id;
import com.peltara.wx.common.db.annotation.Table;

import java.io.Serializable;

/**
 * 用户资料（文章作者、个人信息），存于wx_near_people_profile，以account为主键。
 * genderId、genderBgId 为性别图标资源id，不是列。
 */
@Table(name = "wx_near_people_profile")
public class NearPeopleProfile implements Serializable {

	private static final long serialVersionUID = 8870391264503318127L;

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

	@Column(name = "mottoDistance")
	public String mottoDistance;

	@Column(name = "label")
	public String label; // 标签

	@Column(name = "personlabel")
	public String personlabel; // 个人标签(JSON数组)

	@Column(name = "profession")
	public String profession; // 职业(a|b)

	@Column(name = "height")
	public String height; // 身高

	@Column(name = "weight")
	public String weight; // 体重

	@Column(name = "hometown")
	public String hometown; // 家乡

	@Column(name = "company")
	public String company; // 公司

	@Column(name = "school")
	public String school; // 学校

	@Column(name = "city")
	public String city; // 城市

	@Column(name = "workarea")
	public String workarea; // 工作区域

	@Column(name = "officebuilding")
	public String officebuilding; // 办公楼

	@Column(name = "community")
	public String community; // 小区

	@Column(name = "zone")
	public String zone; // 地区

	@Column(name = "photos")
	public String photos; // 相册(JSON数组)

	@Column(name = "createtime")
	public String createtime; // 注册时间

	@Column(name = "userLevel")
	public String userLevel; // 用户等级

	@Column(name = "location")
	public String location; // 位置

	@Column(name = "locationTime")
	public String locationTime; // 定位时间(毫秒)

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

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getSex() {
		return sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getMotto() {
		return motto;
	}

	public void setMotto(String motto) {
		this.motto = motto;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getPersonlabel() {
		return personlabel;
	}

	public void setPersonlabel(String personlabel) {
		this.personlabel = personlabel;
	}

	public String getProfession() {
		return profession;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getHometown() {
		return hometown;
	}

	public void setHometown(String hometown) {
		this.hometown = hometown;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getWorkarea() {
		return workarea;
	}

	public void setWorkarea(String workarea) {
		this.workarea = workarea;
	}

	public String getOfficebuilding() {
		return officebuilding;
	}

	public void setOfficebuilding(String officebuilding) {
		this.officebuilding = officebuilding;
	}

	public String getCommunity() {
		return community;
	}

	public void setCommunity(String community) {
		this.community = community;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public String getPhotos() {
		return photos;
	}

	public void setPhotos(String photos) {
		this.photos = photos;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getUserLevel() {
		return userLevel;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLocationTime() {
		return locationTime;
	}
}
