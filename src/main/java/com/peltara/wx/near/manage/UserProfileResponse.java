/*
 * Parse target for a profile response: the inherited ret code plus a single profile object in
 * data.
 */
package com.peltara.wx.near.manage;

import com.peltara.wx.common.base.BaseResponse;
import com.peltara.wx.entity.NearPeopleProfile;

public class UserProfileResponse extends BaseResponse{

	private NearPeopleProfile data;

	public NearPeopleProfile getData() {
		return data;
	}

	public void setData(NearPeopleProfile data) {
		this.data = data;
	}
}
