/*
 * Lists system messages from the local message database in a list view with a "more" footer. On
 * creation it calls updateMessageToReaded for "system" and binds an adapter to a list this
 * activity owns. Each onResume, and each incoming system message meant to be shown, reloads that
 * list from the database.
 */
package com.peltara.wx.message.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltara.wx.R;
import com.peltara.wx.common.component.messagelistener.MessageListenerFragmentActivity;
import com.peltara.wx.common.component.view.PullFooterMoreListView;
import com.peltara.wx.common.util.MessageUtil;
import com.peltara.wx.entity.Message;
import com.peltara.wx.message.adapter.SystemMsgListViewAdapter;
import com.peltara.wx.message.manager.MessageDBManager;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageActivity extends MessageListenerFragmentActivity implements
		View.OnClickListener, PullFooterMoreListView.OnRefreshListener {

	/**
	 * Callers open this screen through this helper without building the intent themselves.
	 */
	public static void startActivity(Context context) {
		Intent intent = new Intent(context, SystemMessageActivity.class);
		context.startActivity(intent);
	}

	protected PullFooterMoreListView messageListView;

	protected SystemMsgListViewAdapter adapter;

	private ArrayList<Message> list;// 消息集合

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_message);
		initViews();
	}

	@Override
	public void initViews() {
		// The adapter keeps this same list object, so later loads change its contents in place
		// instead of replacing it.
		this.list = new ArrayList<Message>();// 系统消息集合
		this.messageListView = (PullFooterMoreListView) findViewById(R.id.messageListView);
		messageListView.setOnRefreshListener(this);// 设置滚动加载监听器
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.TITLE_TEXT))
				.setText(R.string.common_sysmessage);
		((ImageView) findViewById(R.id.TOP_RIGHT_BUTTON_IMAGE)).setVisibility(View.GONE);
		MessageDBManager.getManager().updateMessageToReaded("system"); // 取消系统消息Num
		adapter = new SystemMsgListViewAdapter(this, list);// 系统消息适配器
		messageListView.setAdapter(adapter);// 设置适配器
	}

	@Override
	protected void initEvents() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on each resume picks up messages stored while the screen was hidden.
		loadMessageRecord();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			defaultFinish();
			break;
		}
	}

	/**
	 * 加载系统消息记录数据
	 */
	public void loadMessageRecord() {
		List<Message> messages = MessageDBManager.getManager().queryMessage(
				"system");
		// A null or empty query result leaves the shown rows as they were; they are not cleared.
		if (messages != null && !messages.isEmpty()) {
			list.clear();// 清空原数据
			list.addAll(messages);// 导入新数据
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onMessageReceived(com.peltara.wx.messaging.entity.Message msg) {
		// The incoming message is converted to the local entity before its system and display
		// flags are checked.
		Message message = MessageUtil.transform(msg);
		if (message.isSystemMessage() && !message.isNoNeedShow()) {
			loadMessageRecord();
			MessageDBManager.getManager().updateStatusById(message.gid, "4"); // 修改状态为已读
		}
	}

	public void onHandleButtonClick(Message message) {

	}

	@Override
	public void onShowNextPage() {
		// No further page is fetched; this only ends the footer's loading state.
		messageListView.showMoreComplete();
	}
}
