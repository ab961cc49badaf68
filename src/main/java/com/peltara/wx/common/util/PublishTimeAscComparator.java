/*
 * Orders friend-circle comments oldest first by comparing their creation times with compareTo.
 */
package com.peltara.wx.common.util;

import com.peltara.wx.entity.FriendCircleComment;

import java.util.Comparator;

/**
 * 发朋友圈时间排序：升序排列
 * 
 */
public class PublishTimeAscComparator implements Comparator<FriendCircleComment> {

	@Override
	public int compare(FriendCircleComment fc1, FriendCircleComment fc2) {
		return fc1.getCreateTime().compareTo(fc2.getCreateTime());
	}

}
