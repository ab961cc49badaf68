/*
 * Shows system messages as plain text. The trimmed content goes into the content view under the
 * system icon, all other item views are hidden, and the preview text is the raw content. Packing
 * does nothing, and decodeContentToDataSet returns null.
 */
package com.peltara.wx.message.parser;

import android.view.View;

import com.peltara.wx.R;
import com.peltara.wx.entity.Message;
import com.peltara.wx.message.adapter.SystemMsgListViewAdapter;

import java.util.HashMap;

public class SystemMessageParser extends MessageParser{

	@Override
	public void displayInItemView(SystemMsgListViewAdapter.MessageViewHolder holder, Message message) {
		// The content is trimmed only for display; decodeContentToString returns it untrimmed.
		holder.content.setText(message.content.trim());
		holder.content.setVisibility(View.VISIBLE);
		holder.requestMsg.setVisibility(View.GONE);
		holder.name.setVisibility(View.GONE);
		holder.result_show.setVisibility(View.GONE);
		holder.handleButton.setVisibility(View.GONE);
		//设置的图标为系统消息的图标
		holder.headImageView.setImageResource(R.drawable.icon_recent_sysmsg);
	}

	@Override
	public void encodeContentToJson(HashMap<String, Object> inputDateSet) {
		//系统消息未定义设置
	}

	@Override
	public HashMap<String, Object> decodeContentToDataSet(Message msg) {
		return null;
	}

	@Override
	public String decodeContentToString(Message msg) {

		return msg.content;
	}

}
