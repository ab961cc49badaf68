package com.peltara.wx.entity;

import com.peltara.wx.R;
import com.peltara.wx.common.db.annotation.Column;
import com.peltara.wx.common.db.annotation.Id;
import com.peltara.wx.common.db.annotation.Table;

import java.io.Serializable;

/**
 * 联系人（好友、粉丝、关注、黑名单），存于wx_friends，以account为主键。
 * 资料字段与 User 同名，以便 BeanHandle.coverBean2Bean(user, friend) 复制。
 */
@Table(name = "wx_friends")
public class Friends implements MessageItemSource, Serializable {

	private static final long serialVersionUID = -6203529937460214553L;

	@Id(name = "account")
	public String account; // 账号

	@Column(name = "nick")
	public String nick; // 昵称

	@Column(name = "icon")
	public String icon; // 头像

	@Column(name = "remark")
	public String remark; // 备注名

	@Column(name = "friendType")
	public String friendType; // 关系 0好友 1粉丝 2关注 3陌生人 4黑名单

	@Column(name = "catalogId")
	public String catalogId; // 所在分组id

	@Column(name = "online")
	public String online; // 在线 1是 0否

	@Column(name = "mobile")
	public String mobile; // 手机号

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

	@Column(name = "geo")
	public double[] geo; // {经度, 纬度}

	public Friends() {
	}

	/**
	 * 显示名：备注 > 昵称 > 账号
	 */
	@Override
	public String getShowName() {
		if (remark != null && remark.length() > 0) {
			return remark;
		}
		if (nick != null && nick.length() > 0) {
			return nick;
		}
		return account;
	}

	@Override
	public String getAccount() {
		return account;
	}

	@Override
	public String getWebIcon() {
		return icon;
	}

	@Override
	public String getSourceType() {
		return SOURCE_USER;
	}

	@Override
	public int getDefaultIconRID() {
		return R.drawable.icon_head_default;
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

	public String getRemark() {
		return remark;
	}

	public String getFriendType() {
		return friendType;
	}

	public void setFriendType(String friendType) {
		this.friendType = friendType;
	}

	public String getCatalogId() {
		return catalogId;
	}

	public void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
	}

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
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
