/*
 * Parse target for the nearby-people response: the inherited ret code plus a data list of people
 * filled through setData.
 */
package com.peltara.wx.near.manage;

import com.peltara.wx.common.base.BaseResponse;
import com.peltara.wx.entity.NearPeople;

import java.util.List;

public class NearResponse extends BaseResponse{

	private List<NearPeople> data;

	public List<NearPeople> getData() {
		return data;
	}

	public void setData(List<NearPeople> list) {
		this.data = list;
	}
	
}
