/*
 * Adds one data field of the app's client-side User type to the fields inherited from
 * BaseResponse.
 */
package com.peltara.wx.register.manager;

import com.peltara.wx.common.base.BaseResponse;
import com.peltara.wx.entity.User;

/**
 * 注册返回，data 为注册成功的用户（含服务器分配的账号）。
 */
public class RegisterResponse extends BaseResponse {

	private User data;

	public User getData() {
		return data;
	}

	public void setData(User data) {
		this.data = data;
	}
}
