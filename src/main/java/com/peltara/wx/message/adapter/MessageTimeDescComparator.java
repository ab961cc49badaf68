/*
 * Orders chat items newest first by swapping the operands of compareTo on their messages' creation
 * times, so later times sort before earlier ones.
 */
package com.peltara.wx.message.adapter;

import com.peltara.wx.entity.ChatItem;

import java.util.Comparator;

/**
 * 日期聊天降序列排序
 */
public class MessageTimeDescComparator implements Comparator<ChatItem> {

    @Override
    public int compare(ChatItem item1, ChatItem item2) {
        return item2.message.getCreateTime().compareTo(item1.message.getCreateTime());
    }

}
