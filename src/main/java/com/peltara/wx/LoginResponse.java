/*
 * Response body of a login request: the common BaseResponse fields plus data, the logged-in User.
 */
package com.peltara.wx;

import com.peltara.wx.common.base.BaseResponse;
import com.peltara.wx.entity.User;

/**
 * 登录返回，data 为登录用户。
 */
public class LoginResponse extends BaseResponse {

	private User data;

	public User getData() {
		return data;
	}

	public void setData(User data) {
		this.data = data;
	}
}
