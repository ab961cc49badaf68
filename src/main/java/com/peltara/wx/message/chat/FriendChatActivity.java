/*
 * Runs a chat screen for one peer account or group. It reads the peer id, name and an optional
 * anchor message id from the launching intent, pages stored history from MessageDBManager into
 * messageList, and shows it through ChatListViewAdapter. Incoming messages arrive in
 * onMessageReceived, while outgoing text, photos, location, map data and voice all go through
 * submitToSendQueue, which appends a status "0" message to the list. Voice recording is driven by
 * press, move and release on voiceButton inside dispatchTouchEvent, with a Timer posting to
 * handler each second. On destroy the newest message is broadcast and
 * MobileApplication.currentChatAccount is cleared.
 */
package com.peltara.wx.message.chat;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.github.snowdream.android.util.Log;
import com.peltara.wx.R;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.app.GlobalMediaPlayer;
import com.peltara.wx.common.app.GlobalVoicePlayer;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.component.chat.ChatListView;
import com.peltara.wx.common.component.input.CustomInputPanelView;
import com.peltara.wx.common.component.input.SimpleInputPanelView;
import com.peltara.wx.common.component.messagelistener.MessageListenerFragmentActivity;
import com.peltara.wx.common.util.AppTools;
import com.peltara.wx.common.util.BitmapUtil;
import com.peltara.wx.common.util.MessageUtil;
import com.peltara.wx.common.util.StringUtils;
import com.peltara.wx.entity.ChatItem;
import com.peltara.wx.entity.Friends;
import com.peltara.wx.entity.Group;
import com.peltara.wx.entity.MessageItemSource;
import com.peltara.wx.entity.User;
import com.peltara.wx.find.contact.groups.GroupDetailActivity;
import com.peltara.wx.message.MessageListFragment;
import com.peltara.wx.message.adapter.ChatListViewAdapter;
import com.peltara.wx.message.comparator.ChatRecordTimeAscComparator;
import com.peltara.wx.message.manager.FriendDBManager;
import com.peltara.wx.message.manager.MessageDBManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

/**
 * 好友、群组聊天界面
 * @see GroupChatActivity
 */
public class FriendChatActivity extends MessageListenerFragmentActivity implements View.OnClickListener, ChatListView.OnPreviouListener, SimpleInputPanelView.OnSendContentActionListener, ChatListView.OnTouchDownListenter {
	public static String tag = "FriendChatActivity";
	public String otherId;// 聊天的账号 ，用户account ，群gid
	public String otherName;// 聊天的昵称
	/**
	 * Id of a message to anchor history on, passed under the extra key "gid"; when set, every
	 * paging query in loadChatRecord starts from it.
	 */
	public String lastMessageId;
	public User self = MobileApplication.self;

	public ChatListViewAdapter adapter;
	public ChatListView chatListView;
	public ArrayList<com.peltara.wx.entity.Message> messageList = new ArrayList<com.peltara.wx.entity.Message>();

	/**
	 * One-based page of history loaded so far; loadChatRecord decrements it when a page comes back
	 * empty, so an empty conversation leaves it at 0, and the send and receive paths put it back
	 * to 1 once the first message appears.
	 */
	public int currentPage = 1;
	/**
	 * Stamped on each outgoing message by submitToSendQueue; GroupChatActivity sets "1".
	 */
	public String messageType = "0";
	public MediaRecorder mediaRecorder;
	public long startTime;
	public long endTime;
	public File voiceFile;
	CustomInputPanelView customInputPanelView;

	/**
	 * The anchor id goes under the extra "gid", which onCreate and onNewIntent read back as
	 * lastMessageId.
	 */
	public static void startActivity(Context context, String account, String name, String lastMessageId) {
		Intent friendChatIntent = new Intent(context, FriendChatActivity.class);
		friendChatIntent.putExtra("otherId", account);
		friendChatIntent.putExtra("otherName", name);
		friendChatIntent.putExtra("gid", lastMessageId);
		context.startActivity(friendChatIntent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_chat);
		ImageLoader.getInstance().clearMemoryCache();
		self = MobileApplication.self;
		otherId = (String) getIntent().getSerializableExtra("otherId");
		otherName = (String) getIntent().getSerializableExtra("otherName");
		lastMessageId = (String) getIntent().getSerializableExtra("gid");
		// Marks this peer as the open conversation; it is set again in onNewIntent and onResume
		// and cleared in onDestroy.
		MobileApplication.currentChatAccount = otherId;
		initViews();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		otherId = (String) intent.getSerializableExtra("otherId");
		otherName = (String) intent.getSerializableExtra("otherName");
		lastMessageId = (String) intent.getSerializableExtra("gid");
		MobileApplication.currentChatAccount = otherId;
		// Resetting to page 1 and loading with false clears messageList, so the new peer's history
		// replaces the old one instead of being appended.
		currentPage = 1;
		loadData(false);
	}

	@Override
	public void initViews() {
		chatListView = (ChatListView) findViewById(R.id.chat_list);
		chatListView.setOnPreviouListener(this);

		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_RIGHT_BUTTON).setOnClickListener(this);
		customInputPanelView = (CustomInputPanelView) findViewById(R.id.customInputPanelView);
		customInputPanelView.setOnOperationListener(this);
		adapter = new ChatListViewAdapter(this, messageList, otherId);
		chatListView.setAdapter(adapter);
		chatListView.setOnTouchDownListenter(this);
		voiceButton = (Button) findViewById(R.id.voiceButton);
		// isReload true keeps messageList, false clears it first; on the first load the list is
		// empty either way.
		loadData(true);
	}

	@Override
	protected void initEvents() {
	}

	protected void loadData(boolean isReload) {
		((TextView) findViewById(R.id.TITLE_TEXT)).setText(otherName);
		loadChatRecord(isReload);
	}

	@Override
	public void onResume() {
		super.onResume();
		// getOthers returns null when no stored record matches otherId; lastMessage is dropped so
		// onDestroy sends no broadcast before the screen finishes.
		if (getOthers() == null) {
			Log.w(tag, "朋友信息为空，不能聊天");
			lastMessage = null;
			defaultFinish();
		} else {
			MobileApplication.currentChatAccount = otherId;
		}
	}

	/**
	 * Newest message sent or received while the screen is open; onDestroy broadcasts it.
	 */
	com.peltara.wx.entity.Message lastMessage;

	// 加载聊天记录
	public void loadChatRecord(boolean isReload) {
		MessageDBManager.getManager().updateMessageToReaded(otherId);
		List<com.peltara.wx.entity.Message> queryMessage = null;
		if (StringUtils.isEmpty(lastMessageId)) {
			queryMessage = MessageDBManager.getManager().queryMessage(otherId, currentPage);
		} else {
			if (currentPage == 1) {
				queryMessage = MessageDBManager.getManager().queryMessage(otherId, lastMessageId);
			} else {
				queryMessage = MessageDBManager.getManager().queryMessage(otherId, lastMessageId, currentPage - 1);
			}
		}
		if (!isReload) {
			messageList.clear();
		}
		// Rolling the page back makes the next onPreviou request the same page again, e.g. page 2
		// empty leaves currentPage at 1.
		if (queryMessage == null || queryMessage.isEmpty()) {
			currentPage--;
		} else {
			messageList.addAll(queryMessage);
			// Sorting by time after appending puts an older page ahead of the messages already
			// shown.
			Collections.sort(messageList, new ChatRecordTimeAscComparator());
			if (StringUtils.isEmpty(lastMessageId)) {
				if (currentPage == 1) {
					// Page 1 scrolls to the end; an older page selects index queryMessage.size(),
					// so with 20 older messages added the view stays on the message that was on
					// top before.
					chatListView.setSelection(messageList.size());
				} else {
					chatListView.setSelection(queryMessage.size());
				}
			} else {
				chatListView.setSelection(0);
			}
		}
		adapter.notifyDataSetChanged();
		// Tells ChatListView the pull for older messages has finished, also when nothing was
		// found.
		chatListView.previousComplete();
	}

	@Override
	public void onMessageReceived(com.peltara.wx.messaging.entity.Message message) {
		com.peltara.wx.entity.Message msg = MessageUtil.transform(message);
		String targetSender = msg.sender;
		if (msg.isSystemMessage()) {
			targetSender = msg.sender.substring(msg.sender.indexOf("#") + 1);
		}
		if (targetSender.equals(otherId)) {
			lastMessage = msg;
			messageList.add(lastMessage);
			adapter.notifyDataSetChanged();
			chatListView.setSelection(chatListView.getBottom());
			MessageDBManager.getManager().updateStatusById(msg.gid, "4");
			// An empty history left currentPage at 0; the first live message makes paging start
			// from page 1 again.
			if (messageList.size() == 1 && currentPage == 0) {
				currentPage = 1;
			}
		}
	}

	@Override
	public void onPreviou() {
		currentPage++;
		loadChatRecord(true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {// 拍照
				// Two-pass decode: read only the bounds, let computeSampleSize pick inSampleSize
				// for a limit of 480 * 1000 pixels, then decode the scaled bitmap.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(Constant.CACHE_DIR + "/" + customInputPanelView.photoFile.getName(), options);
				options.inSampleSize = AppTools.computeSampleSize(options, -1, 480 * 1000);
				options.inJustDecodeBounds = false;
				Bitmap bitmap = BitmapFactory.decodeFile(Constant.CACHE_DIR + "/" + customInputPanelView.photoFile.getName(), options);
				compressThenToSend(bitmap, customInputPanelView.photoFile);
			} else if (requestCode == 2) {// 相册
				try {
					// Each path gets a fresh UUID-named file in CACHE_DIR before compressing;
					// because the try wraps the loop, an IOException stops the remaining paths.
					ArrayList<String> paths = data.getExtras().getStringArrayList("paths");
					for (String path : paths) {
						Bitmap bitmap = BitmapUtil.loadImage(path);
						customInputPanelView.photoFile = new File(Constant.CACHE_DIR + "/" + StringUtils.getUUID());
						customInputPanelView.photoFile.createNewFile();
						compressThenToSend(bitmap, customInputPanelView.photoFile);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (requestCode == 3) {// 位置
				// Location text comes from the "info" extra and its file name from "file", sent as
				// type "3".
				submitToSendQueue((String) data.getSerializableExtra("info"), data.getStringExtra("file"), "3");
			} else if (requestCode == 4) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> hashMap = (HashMap<String, Object>) data.getSerializableExtra("data");
				// The file name is taken out of the map so the JSON content carries the other
				// fields and the file travels separately as type "4".
				String mapFilename = hashMap.get("file").toString();
				hashMap.remove("file");
				submitToSendQueue(JSON.toJSONString(hashMap), mapFilename, "4");
			}
		}
	}

	boolean isVoiceRecording = false;
	Button voiceButton;
	View voiceRecordingPanel;
	TextView recordTime;
	TextView recordingHint;
	Timer voiceRecordingTimer;

	RecordBroadcastReceiver recordBroadcastReceiver;
	PendingIntent recordPendingIntent;
	Intent recordReceiverIntent;
	/**
	 * Handles what 1 from RecodingTimerTask: whole seconds since startTime are shown padded to two
	 * digits, e.g. 7 gives "00:07" and 42 gives "00:42"; at 60 seconds recording ends and is sent.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					Log.d(tag, "正在录音...");
					long systemTime = System.currentTimeMillis();
					int recordTimes = (int) ((systemTime - startTime) / 1000);
					if (recordTimes >= 60) {
						endTime = systemTime;
						recordCompleted(true);
					} else {
						if (recordTimes < 10) {
							recordTime.setText("00:0" + recordTimes);
						} else {
							recordTime.setText("00:" + recordTimes);
						}
					}
					break;
			}
		}
	};

	@Override
	public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
		if (voiceButton.getVisibility() == View.VISIBLE) {
			// Filled as left, top, right, bottom of voiceButton in window coordinates for
			// AppTools.contains.
			int[] clientLocation = new int[4];
			boolean isShowRecordBtn = false;
			voiceButton.getLocationInWindow(clientLocation);
			clientLocation[2] = clientLocation[0] + voiceButton.getWidth();
			clientLocation[3] = clientLocation[1] + voiceButton.getHeight();
			// The recording panel views are looked up on the first touch and reused.
			if (voiceRecordingPanel == null) {
				voiceRecordingPanel = findViewById(R.id.recordingPanelView);
				recordTime = (TextView) findViewById(R.id.recordingTime);
				recordingHint = (TextView) findViewById(R.id.recordingHint);
			}
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A press inside the button plays the start sound, starts the one-second timer
					// and records AMR narrowband audio to a new UUID file in CACHE_DIR; startTime
					// is taken just before start.
					isShowRecordBtn = AppTools.contains(clientLocation, ev);
					if (isShowRecordBtn) {
						GlobalMediaPlayer.getPlayer().start(R.raw.startrecord);

						voiceRecordingTimer = new Timer();
						voiceRecordingTimer.schedule(new RecodingTimerTask(), 1000, 1000);

						isVoiceRecording = true;
						voiceButton.setSelected(true);
						voiceButton.setText(R.string.label_chat_soundrecord_pressed);
						recordingHint.setText(R.string.label_chat_soundcancle);
						try {
							voiceRecordingPanel.setVisibility(View.VISIBLE);

							mediaRecorder = new MediaRecorder();
							voiceFile = new File(Constant.CACHE_DIR + "/" + UUID.randomUUID().toString());
							voiceFile.createNewFile();
							mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
							mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
							mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
							mediaRecorder.setOutputFile(voiceFile.getAbsolutePath());
							mediaRecorder.prepare();
							startTime = System.currentTimeMillis();
							mediaRecorder.start();

						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					endTime = System.currentTimeMillis();
					isShowRecordBtn = AppTools.contains(clientLocation, ev);
					// Valid only when released inside the button after at least one whole second,
					// e.g. 900 ms gives 0 and the file is discarded.
					boolean isValid = isShowRecordBtn && (endTime - startTime) / 1000 > 0;
					recordCompleted(isValid);
					break;
				case MotionEvent.ACTION_MOVE:
					// Dragging outside the button switches to the release-to-cancel hint and
					// highlights the banner; moving back restores the normal state.
					if (isVoiceRecording) {
						if (!AppTools.contains(clientLocation, ev)) {
							recordingHint.setText(R.string.label_chat_unlashcancle);
							findViewById(R.id.recordingBanner).setSelected(true);
							voiceButton.setSelected(false);
						} else {
							recordingHint.setText(R.string.label_chat_soundcancle);
							findViewById(R.id.recordingBanner).setSelected(false);
							voiceButton.setSelected(true);
						}
					}
					break;
			}
			return super.dispatchTouchEvent(ev);
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	/**
	 * 录音结束
	 * 
	 * @param isValid
	 */
	private void recordCompleted(boolean isValid) {
		// Acts only while recording, so a release that follows a 60-second auto stop just resets
		// the flag. Stop errors are swallowed and the recorder is always released; a valid
		// recording sends its whole-second length as content with the file name as type "2",
		// otherwise the file is deleted.
		if (isVoiceRecording) {
			Log.d(tag, "录音结束");
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			if (recordPendingIntent != null) {
				alarmManager.cancel(recordPendingIntent);
			}
			voiceRecordingTimer.cancel();
			voiceRecordingTimer = null;
			try {
				mediaRecorder.stop();
			} catch (Exception e) {
			} finally {
				mediaRecorder.release();
			}
			voiceButton.setSelected(false);
			voiceRecordingPanel.setVisibility(View.GONE);
			voiceButton.setText(R.string.label_chat_soundrecord_normal);
			if (isValid) {
				submitToSendQueue(String.valueOf((endTime - startTime) / 1000), voiceFile.getName(), "2");
			} else {
				FileUtils.deleteQuietly(voiceFile);
			}
		}
		isVoiceRecording = false;
	}

	/**
	 * Friend record for otherId, or null when none is stored; GroupChatActivity looks up a group
	 * instead.
	 */
	public MessageItemSource getOthers() {
		return FriendDBManager.getManager().queryFriend(otherId);
	}

	@Override
	public void onSendContent(String itemContent) {
		// Plain text is sent as type "0" with no file, then the input box is emptied.
		submitToSendQueue(itemContent, null, "0");
		((EditText) findViewById(R.id.messageEditText)).getText().clear();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.TOP_BACK_BUTTON:
				defaultFinish();
				break;
			case R.id.TOP_RIGHT_BUTTON:
				// Opens group details or chat settings depending on the record type; nothing
				// happens for a null record.
				MessageItemSource others = getOthers();
				if (others instanceof Group) {
					GroupDetailActivity.startActivity(this, (Group) others);
				}
				if (others instanceof Friends) {
					ChatSettingActivity.startActivity(this, (Friends) others);
				}
				break;
		}
	}

	/**
	 * Builds an outgoing message from self to otherId with status "0", appends it, scrolls to the
	 * end and hides the emoticon and tool panels. The parameter named context holds the message
	 * content.
	 */
	public void submitToSendQueue(String context, String fileName, String fileType) {
		com.peltara.wx.entity.Message message = new com.peltara.wx.entity.Message();
		// gid and createTime come from two separate clock reads, so they can differ by a
		// millisecond.
		message.setGid(String.valueOf(System.currentTimeMillis()));
		message.setContent(context);
		message.setSender(self.account);
		message.setReceiver(otherId);
		message.setFileType(fileType);
		message.setFile(fileName);
		message.setMsgType(messageType);
		message.setCreateTime(String.valueOf(System.currentTimeMillis()));
		message.setStatus("0");
		lastMessage = message;
		messageList.add(message);
		adapter.notifyDataSetChanged();
		chatListView.setSelection(adapter.getCount());
		if (messageList.size() == 1 && currentPage == 0) {
			currentPage = 1;
		}
		findViewById(R.id.emoticoPanelView).setVisibility(View.GONE);
		findViewById(R.id.panelAioTool).setVisibility(View.GONE);
	}

	/**
	 * Compresses with 800, renames the photo to a new UUID and records compressed and thumbnail
	 * sizes. When getThumbnail returns the same bitmap no thumbnail file exists, so "thumbnail"
	 * points at the original and the file field holds one name; otherwise it is
	 * "original,thumbnail". Sent as type "1".
	 */
	public void compressThenToSend(Bitmap bitmap, File photo) {
		Bitmap compressed = BitmapUtil.compressionAndSavePhoto(800, bitmap, photo);
		StringBuffer stringBuffer = new StringBuffer();
		String orgImage = StringUtils.getUUID();
		photo.renameTo(new File(Constant.CACHE_DIR + "/" + orgImage));
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ow", compressed.getWidth());// original width
		map.put("oh", compressed.getHeight());// original height
		map.put("image", orgImage);// original image
		String thumbnailFile = StringUtils.getUUID();
		stringBuffer.append(orgImage);
		Bitmap thumbnail = BitmapUtil.getThumbnail(compressed, thumbnailFile);// thumbnail
																				// image
		map.put("tw", thumbnail.getWidth());// thumbnail width
		map.put("th", thumbnail.getHeight());// thumbnail height
		if (thumbnail != compressed) {
			map.put("thumbnail", thumbnailFile);
			stringBuffer.append("," + thumbnailFile);
		} else {
			map.put("thumbnail", orgImage);
		}
		submitToSendQueue(JSON.toJSONString(map), stringBuffer.toString(), "1");
		compressed.recycle();
	}

	@Override
	public void onDestroy() {
		Log.d(tag, "注销页面");
		messageList.clear();
		messageList = null;
		lastMessageId = null;
		GlobalVoicePlayer.getPlayer().stop();
		// 通过广播把最后一条消息通知给MessageListFragment
		if (lastMessage != null) {
			ChatItem chatItem = new ChatItem();
			// The peer record is looked up again here to go with the last message.
			chatItem.source = getOthers();
			chatItem.message = lastMessage;
			Intent broadcastIntent = new Intent();
			broadcastIntent.putExtra("data", chatItem);
			broadcastIntent.setAction(MessageListFragment.ACTION_APPEND_CHAT);
			sendBroadcast(broadcastIntent);
		}
		MobileApplication.currentChatAccount = null;
		super.onDestroy();
	};

	/**
	 * Runs on the Timer's own thread, so it only posts what 1 to handler, which updates the views.
	 */
	class RecodingTimerTask extends TimerTask {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Repeats handler's elapsed-time logic when an ACTION_RECORDING broadcast arrives;
	 * getIntentFilter matches that action only.
	 */
	public class RecordBroadcastReceiver extends BroadcastReceiver {
		public static final String ACTION_RECORDING = "ACTION_RECORDING";

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(tag, "正在录音...");
			long systemTime = System.currentTimeMillis();
			int recordTimes = (int) ((systemTime - startTime) / 1000);
			if (recordTimes >= 60) {
				endTime = systemTime;
				recordCompleted(true);
			} else {
				if (recordTimes < 10) {
					recordTime.setText("00:0" + recordTimes);
				} else {
					recordTime.setText("00:" + recordTimes);
				}
			}
		}

		public IntentFilter getIntentFilter() {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ACTION_RECORDING);
			return intentFilter;
		}
	}

	@Override
	public void onTouchDown() {
		customInputPanelView.reset();
	}
}
