/*
 * Adapts the system-message list to listitem_system_message rows. getView reuses a
 * MessageViewHolder kept in the row's tag and sets the time itself. It wires the handle button to
 * the hosting SystemMessageActivity, then passes the holder to the MessageParser registered for
 * the message type. The Context given to the constructor must be a SystemMessageActivity, because
 * the button's click handler casts it.
 */
package com.peltara.wx.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.peltara.wx.R;
import com.peltara.wx.common.component.image.WebImageView;
import com.peltara.wx.common.util.AppTools;
import com.peltara.wx.entity.Message;
import com.peltara.wx.message.chat.SystemMessageActivity;
import com.peltara.wx.message.parser.MessageParser;
import com.peltara.wx.message.parser.MessageParserFactory;

import java.util.List;

/**
 * 
 * <p>系统消息列表的适配器</p>
 * 行内的头像、名称、内容等由各消息类型的解析器（MessageParser.displayInItemView）填写，适配器只负责时间。
 */
public class SystemMsgListViewAdapter extends BaseAdapter {

	protected Context context;

	protected List<Message> list;

	/**
	 * The list is kept by reference, not copied. SystemMessageActivity refills it in place and then
	 * calls notifyDataSetChanged.
	 */
	public SystemMsgListViewAdapter(Context context, List<Message> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Message getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row index; nothing ties it to the message's own identity.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Message msg = getItem(position);
		MessageViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listitem_system_message, null);
			holder = new MessageViewHolder();
			holder.headImageView = (WebImageView) convertView
					.findViewById(R.id.headImageView);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.requestMsg = (TextView) convertView
					.findViewById(R.id.requestMsg);
			holder.result_show = (TextView) convertView
					.findViewById(R.id.result_show);
			holder.handleButton = (Button) convertView
					.findViewById(R.id.handleButton);
			convertView.setTag(holder);
		} else {
			holder = (MessageViewHolder) convertView.getTag();
		}

		// createTime 为毫秒数，必须能解析为long
		holder.time.setText(AppTools.getTimeString(Long.valueOf(msg.createTime)));

		// 处理按钮交给系统消息页面；目前各解析器都隐藏了该按钮
		holder.handleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((SystemMessageActivity) context).onHandleButtonClick(msg);
			}
		});

		// 其余内容按消息类型由解析器显示；没有对应解析器的类型只显示原文
		MessageParser parser = MessageParserFactory.getFactory()
				.getMessageParser(msg.type);
		if (parser != null) {
			parser.displayInItemView(holder, msg);
		} else {
			holder.content.setText(msg.content);
		}
		return convertView;
	}

	/**
	 * 系统消息行的通用View，由消息解析器按类型设置内容和可见性
	 */
	public static class MessageViewHolder {
		public WebImageView headImageView;
		public TextView name;
		public TextView time;
		public TextView content;
		public TextView requestMsg;
		public TextView result_show;
		public Button handleButton;
	}
}
