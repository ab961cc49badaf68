/*
 * Reads a message's JSON content into an org.w3c.dom Comment object held in a local variable.
 */
package com.peltara.wx.message.handler;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.peltara.wx.entity.Message;

import org.w3c.dom.Comment;

/**
 * 添加评论消息
 */
public class Type801MessageHandler implements MessageHandler {

	@Override
	public void handle(Context context, Message message) {
		Comment comment = JSON.parseObject(message.content, Comment.class);
	}

}
