/*
 * Maps one account document of the wx_user collection with login data, profile fields, mobile and
 * a location pair. Every profile value, including height, weight and createtime, is a String, so
 * any numeric or date handling has to parse it first. The class exposes getters only.
 */
package com.peltara.wx.persistence.entity;

import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 用户（服务端文档），资料字段与 com.peltara.wx.entity.User 同名
 */
@Document(collection = "wx_user")
public class User extends BaseEntity {

	private static final long serialVersionUID = -4527148290361794458L;

	@Indexed
	private String account;
	private String password;
	private String nick;
	private String icon;
	private String sex;
	private String birthday;
	private String motto;
	private String mottoDistance;
	private String label;
	private String personlabel;
	private String profession;
	private String height;
	private String weight;
	private String hometown;
	private String company;
	private String school;
	private String city;
	private String workarea;
	private String officebuilding;
	private String community;
	private String zone;
	private String photos;
	private String createtime;
	private String userLevel;
	private String location;
	private String locationTime;
	private String mobile;
	/**
	 * Longitude comes before latitude, the coordinate order MongoDB's geospatial queries expect
	 * for legacy coordinate pairs.
	 */
	private double[] geo;// {经度, 纬度}

	public User() {
		super();
	}

	public String getAccount() {
		return account;
	}

	public String getPassword() {
		return password;
	}

	public String getNick() {
		return nick;
	}

	public String getIcon() {
		return icon;
	}

	public String getSex() {
		return sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getMotto() {
		return motto;
	}

	public String getMottoDistance() {
		return mottoDistance;
	}

	public String getLabel() {
		return label;
	}

	public String getPersonlabel() {
		return personlabel;
	}

	public String getProfession() {
		return profession;
	}

	public String getHeight() {
		return height;
	}

	public String getWeight() {
		return weight;
	}

	public String getHometown() {
		return hometown;
	}

	public String getCompany() {
		return company;
	}

	public String getSchool() {
		return school;
	}

	public String getCity() {
		return city;
	}

	public String getWorkarea() {
		return workarea;
	}

	public String getOfficebuilding() {
		return officebuilding;
	}

	public String getCommunity() {
		return community;
	}

	public String getZone() {
		return zone;
	}

	public String getPhotos() {
		return photos;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getUserLevel() {
		return userLevel;
	}

	public String getLocation() {
		return location;
	}

	public String getLocationTime() {
		return locationTime;
	}

	public String getMobile() {
		return mobile;
	}

	/**
	 * Returns the stored array itself, so a caller that writes into it changes this entity.
	 */
	public double[] getGeo() {
		return geo;
	}
}
