/*
 * Reuses the chat screen for a group. After the base onCreate has loaded history it sets
 * messageType "1" for outgoing messages and swaps the header icon, looks the peer up with
 * GroupDBManager, and accepts only incoming messages of type "2" sent by this group id.
 */
package com.peltara.wx.message.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.peltara.wx.R;
import com.peltara.wx.common.util.MessageUtil;
import com.peltara.wx.entity.MessageItemSource;
import com.peltara.wx.message.manager.GroupDBManager;
import com.peltara.wx.message.manager.MessageDBManager;
import com.peltara.wx.messaging.entity.Message;

public class GroupChatActivity extends FriendChatActivity implements View.OnClickListener {
	public static void startActivity(Context context, String account, String name, String lastMessageId) {
		Intent intent = new Intent(context, GroupChatActivity.class);
		intent.putExtra("otherId", account);
		intent.putExtra("otherName", name);
		intent.putExtra("gid", lastMessageId);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		messageType = "1";
		((ImageView) findViewById(R.id.TOP_RIGHT_BUTTON_IMAGE)).setImageResource(R.drawable.skin_header_icon_group_selector);
	}

	@Override
	public MessageItemSource getOthers() {
		return GroupDBManager.getManager().queryGroup(otherId);
	}

	@Override
	public void onMessageReceived(Message message) {
		com.peltara.wx.entity.Message msg = MessageUtil.transform(message);
		if ("2".equals(msg.type) && msg.sender.equals(otherId)) {// 群消息，只处理当前群的消息
			// lastMessage is reloaded from the database by gid, while the list shows the
			// transformed message.
			lastMessage = MessageDBManager.getManager().queryMessageById(msg.gid);
			messageList.add(msg);
			adapter.notifyDataSetChanged();
			chatListView.setSelection(chatListView.getBottom());
			MessageDBManager.getManager().updateStatusById(msg.gid, "4");
		}
	}

	/**
	 * No "gid" extra is set, so lastMessageId stays null and history pages from the newest
	 * message.
	 */
	public static void startActivity(Context context, String groupId, String groupShowName) {
		Intent groupChatActivity = new Intent(context, GroupChatActivity.class);
		groupChatActivity.putExtra("otherId", groupId);
		groupChatActivity.putExtra("otherName", groupShowName);
		context.startActivity(groupChatActivity);
	}
}
