/*
 * Response type whose data field carries a NearPeopleProfile on top of whatever BaseResponse
 * holds.
 */
package com.peltara.wx.me.manager;

import com.peltara.wx.common.base.BaseResponse;
import com.peltara.wx.entity.NearPeopleProfile;

public class MeInfoResponse extends BaseResponse {
	private NearPeopleProfile data;

	public NearPeopleProfile getData() {
		return data;
	}

	public void setData(NearPeopleProfile data) {
		this.data = data;
	}

}
