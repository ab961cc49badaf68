/*
 * Builds an app-level Friends from a persistence Friends: friendType is copied directly, and the
 * friend user is passed with the new object to BeanHandle.coverBean2Bean.
 */
package com.peltara.wx.common.util;

import com.peltara.wx.entity.Friends;

public class EntityCovertUtil {
	
	public static Friends toAppFriends(com.peltara.wx.persistence.entity.Friends friends) {
		Friends friends2 = new Friends();
		friends2.friendType = friends.getFriendType();
		BeanHandle.coverBean2Bean(friends.getFriendUser(), friends2);
		return friends2;
	}

	
}
