package com.peltara.wx.common.util;

import com.peltara.wx.entity.Friends;
import com.peltara.wx.entity.User;

import java.util.Comparator;

/**
 * 好友距离排序：升序排列
 * 
 */
public class DistanceAscComparator implements Comparator<Friends> {

	User _self;

	public DistanceAscComparator(User self) {
		_self = self;
	}

	@Override
	public int compare(Friends f1, Friends f2) {
		double d1 = 0, d2 = 0;
		try {
			d1 = AppTools.getDistance(_self.getGeo()[0], _self.getGeo()[1], f1.getGeo()[0], f1.getGeo()[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			d2 = AppTools.getDistance(_self.getGeo()[0], _self.getGeo()[1], f2.getGeo()[0], f2.getGeo()[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Compared as doubles, so any gap orders the two friends, and a failed lookup leaves
		// distance 0.
		return Double.compare(d1, d2);
	}

}
