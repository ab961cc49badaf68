/*
 * Orders messages by createTime ascending, using that field's own compareTo, so smaller values
 * sort first.
 */
package com.peltara.wx.message.comparator;

import com.peltara.wx.entity.Message;

import java.util.Comparator;

/**
 * @类描述：聊天消息时间排序---升序
 */
public class ChatRecordTimeAscComparator implements Comparator<Message> {

	@Override
	public int compare(Message first, Message second) {
		return first.createTime.compareTo(second.createTime);
	}

}
