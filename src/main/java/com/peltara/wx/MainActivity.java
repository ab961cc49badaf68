/*
 * Hosts the five bottom tabs as fragments that are swapped by hiding and showing rather than
 * replacing. On creation it restores the current user, runs first-install setup, and, when the
 * network is up, binds the IM account and checks for upgrades. A successful bind reply starts a
 * repeating location alarm once and asks for offline messages after a delay. Incoming messages may
 * play a sound and refresh the unread badge. onResume opens a friend or group chat when the
 * activity was launched from a notification intent. Touch events are fanned out to registered
 * listeners, and the back key sends the task to the background.
 */
package com.peltara.wx;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.github.snowdream.android.util.Log;
import com.peltara.wx.api.ImClient;
import com.peltara.wx.common.app.AppConfig;
import com.peltara.wx.common.app.GlobalMediaPlayer;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.app.UpgradeManger;
import com.peltara.wx.common.component.messagelistener.MessageListenerFragmentActivity;
import com.peltara.wx.common.service.CycleLocateService;
import com.peltara.wx.common.util.MessageUtil;
import com.peltara.wx.common.util.StringUtils;
import com.peltara.wx.config.Config;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.entity.Friends;
import com.peltara.wx.entity.Group;
import com.peltara.wx.find.FindFragment;
import com.peltara.wx.find.contact.manager.ContactsManager;
import com.peltara.wx.find.contact.manager.GroupManager;
import com.peltara.wx.me.ConfigDBManager;
import com.peltara.wx.me.MeFragment;
import com.peltara.wx.me.manager.UserDBManager;
import com.peltara.wx.message.MessageListFragment;
import com.peltara.wx.message.chat.FriendChatActivity;
import com.peltara.wx.message.chat.GroupChatActivity;
import com.peltara.wx.message.manager.FriendDBManager;
import com.peltara.wx.message.manager.GroupDBManager;
import com.peltara.wx.message.manager.MessageDBManager;
import com.peltara.wx.messaging.entity.ReplyBody;
import com.peltara.wx.messaging.entity.SentBody;
import com.peltara.wx.microtrip.MicroTripFragment;
import com.peltara.wx.near.NearListFragment;
import com.peltara.wx.util.NetWorkUtil;

import java.util.ArrayList;

/**
 * 主页面Activity
 */
public class MainActivity extends MessageListenerFragmentActivity {
	protected static final String TAG = "MainActivity";
	private TextView unread_allmsg_count; // 全部新消息（未读消息总数）
	private NearListFragment nearListFragment; //附近的人
	private MessageListFragment messageListFragment; //消息列表
	private FindFragment findFragment; // 发现动态
	private MicroTripFragment microTripFragment; // 微行
	private MeFragment meFragment; // 我
	/**
	 * fragments and mTabs share positions 0 to 4 (microtrip, nearby, message, find, me), and
	 * onTabClicked relies on that order.
	 */
	private Fragment[] fragments;
	private Button[] mTabs;
	/**
	 * index is the tab just clicked and currentTabIndex the tab being shown; they differ only
	 * while onTabClicked is switching.
	 */
	private int index;
	private int currentTabIndex;
	private long firstTime = 0; 
	
    PendingIntent locatePendingIntent;
	/**
	 * Keeps a second successful bind reply on this instance from scheduling the alarm again.
	 */
	public boolean isLocating = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initData();
		initViews();
		// Without a network, neither the account bind nor the upgrade check happens on this
		// creation.
		if(!NetWorkUtil.netWorkAvailable(this)){
			showLongToast(R.string.network_isnot_available);
		}else{
			ImClient.bindAccount(MobileApplication.getInstance());
			
			UpgradeManger um = new UpgradeManger(this);
			um.checkUpdate(false);
		}
	}
	
	public void initData() {
		// Login sets self directly; if it is still null, the current user is loaded from the local
		// database instead.
		if(MobileApplication.self == null) {
			MobileApplication.self = UserDBManager.getManager().getCurrentUser();
		}
		if(MobileApplication.self != null) {
			MessageDBManager.getManager().resetSendingStatus();
		}
		
		String isFristInstall = ConfigDBManager.getManager().queryValue(CodeConstant.Config.IS_FRIST_INSTALL);
		// An empty stored value marks a first install; saving "true" skips this block on later
		// launches. It reads self.account, so a current user must exist by this point.
		if(StringUtils.isEmpty(isFristInstall)){
			AppConfig.initConfig();
			AppConfig.saveConfig(CodeConstant.Config.IS_FRIST_INSTALL, "true");
			ContactsManager.getInstance().loadAllFriendsFromServer(MobileApplication.self.account);
			GroupManager.getInstance().loadAllGroupsFromServer(MobileApplication.self.account);
		}
	}

	@Override
	protected void initViews() {
		// Only the first two fragments are added here; the others are added the first time their
		// tab is clicked, through the isAdded check.
		microTripFragment = new MicroTripFragment();;
		nearListFragment = new NearListFragment();
		messageListFragment = new MessageListFragment();
		findFragment = new FindFragment();
		meFragment = new MeFragment();
		
		fragments = new Fragment[] { microTripFragment,nearListFragment, messageListFragment, findFragment, meFragment };
		
		// 添加显示第一个fragment
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, microTripFragment)
                .add(R.id.fragment_container, nearListFragment)
				.hide(nearListFragment).show(microTripFragment)
				.commit();

		unread_allmsg_count = (TextView) findViewById(R.id.unread_allmsg_count);
		
		// 底部五个Button
		mTabs = new Button[5];
		mTabs[0] = (Button) findViewById(R.id.btn_microtrip);
		mTabs[1] = (Button) findViewById(R.id.btn_nearby);
		mTabs[2] = (Button) findViewById(R.id.btn_message);
		mTabs[3] = (Button) findViewById(R.id.btn_find);
		mTabs[4] = (Button) findViewById(R.id.btn_me);
		
		// 把第一个tab设为选中状态
		mTabs[0].setSelected(true);
	}
	
	@Override
	protected void initEvents() {
	}
	
	@Override
	public void onReplyReceived(ReplyBody reply) {
		// Only a client_bind reply with code 200 is handled; other replies are ignored.
		if(reply.getKey().equals(Config.RequestKey.client_bind)
				&& reply.getCode().equals(Config.ReturnCode.CODE_200)) {
			if(!isLocating){
				Log.d(TAG, "启动定位服务...");
				Intent locateReceiverIntent = new Intent(this,CycleLocateService.class);
				// The first alarm fires 1000 ms from now and then repeats every 300000 ms (5
				// minutes); ELAPSED_REALTIME_WAKEUP wakes the device to deliver it.
				locatePendingIntent = PendingIntent.getService(this, 0, locateReceiverIntent, 0);
		        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		        alarmManager.setRepeating(
		                AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000,
		                300000L, locatePendingIntent);
		        isLocating = true;
			}
			// Runs on every successful bind reply, even when the location alarm is already
			// running.
			getOfflineMessage();
		}
	}
	@Override
	public void onMessageReceived(com.peltara.wx.messaging.entity.Message message) {
		// Action messages and types starting with "8" neither ring nor update the badge. Type "2"
		// rings only if notifications are enabled for that sender, and type "0" rings only when
		// no-disturb is off and friend notifications are on.
		com.peltara.wx.entity.Message msg = MessageUtil.transform(message);
		if(!msg.isActionMessage() && !msg.type.startsWith("8")){
			if(msg.type.equals("2") && AppConfig.isNoticeWhenGroupMessage(msg.sender)){
				GlobalMediaPlayer.getPlayer().playMessageSound();
			}
			if(msg.type.equals("0") && !AppConfig.isNoDisturb() && AppConfig.isNoticeWhenFriendMessage()){
				GlobalMediaPlayer.getPlayer().playMessageSound();
			}
			showAllUnreadMsgCount();
		}
	}
	
	/**
	 * 显示全部的未读消息数量
	 */
	private void showAllUnreadMsgCount() {
		// Examples: 5 shows "5", 120 shows "99+", and 0 hides the badge.
		int sum = MessageDBManager.getManager().countNewAll();
		if (sum > 0) {
			unread_allmsg_count.setText(sum > 99 ? "99+" : String.valueOf(sum));
			unread_allmsg_count.setVisibility(View.VISIBLE);
		} else {
			unread_allmsg_count.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Built with the default constructor while the activity is constructed on the main thread, so
	 * handleMessage runs on the main looper; it sends the offline-message request for
	 * self.account.
	 */
	Handler offlineMessagehandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			SentBody sent = new SentBody();
			sent.setKey(Config.RequestKey.client_get_offline_message);
			sent.put("account", MobileApplication.self.account);
			ImClient.sendRequest(MobileApplication.getInstance(), sent);
		};
	};
	
	public void getOfflineMessage(){
		// Each call queues its own delayed message, so two bind replies within 3000 ms produce two
		// requests.
		offlineMessagehandler.sendMessageDelayed(offlineMessagehandler.obtainMessage(), 3000);
	}
	
	/**
	 * button点击事件
	 * 
	 * @param view
	 */
	public void onTabClicked(View view) {
		// An id that matches no case leaves index at its previous value.
		switch (view.getId()) {
		case R.id.btn_microtrip: // 微行
			index = 0;
			break;	
		case R.id.btn_nearby: // 附近的人
			index = 1;
			break;
		case R.id.btn_message: // 消息列表
			index = 2;
			break;
		case R.id.btn_find: // 发现动态
			index = 3;
			break;
		case R.id.btn_me: // 我
			index = 4;
			break;
		}
		// Clicking the tab already shown skips the transaction but still refreshes the selected
		// state below.
		if (currentTabIndex != index) {
			FragmentTransaction trx = getSupportFragmentManager()
					.beginTransaction();
			trx.hide(fragments[currentTabIndex]);
			if (!fragments[index].isAdded()) {
				trx.add(R.id.fragment_container, fragments[index]);
			}
			trx.show(fragments[index]).commit();
		}
		mTabs[currentTabIndex].setSelected(false);
		// 把当前tab设为选中状态
		mTabs[index].setSelected(true);
		currentTabIndex = index;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets onResume read the extras of the notification that
		// relaunched this activity.
		setIntent(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		showAllUnreadMsgCount();
		
		Intent notificationIntent = getIntent();
		// The "source" extra marks a launch from a notification; type "0" opens a friend chat and
		// "2" a group chat. Clearing the intent stops a later resume from opening the chat again.
		if(notificationIntent != null){
			if(notificationIntent.hasExtra("source")){
				if("0".equals(notificationIntent.getStringExtra("type"))){
					openFriendChatActivity(notificationIntent);
				}
				if("2".equals(notificationIntent.getStringExtra("type"))){
					openGroupChatActivity(notificationIntent);
				}
				setIntent(null);
			}
		}
		
	}
	
	public void openFriendChatActivity(Intent notificationIntent) {
		
		String friendAccount = notificationIntent.getStringExtra("sender");
        // The sender must exist in the local friends table, because chatFriend is used without a
        // null check.
        Friends chatFriend = FriendDBManager.getManager().queryFriend(friendAccount);
		Intent chatIntent = new Intent(this,FriendChatActivity.class);
		chatIntent.putExtra("otherId",chatFriend.account);
		chatIntent.putExtra("otherName", chatFriend.getShowName());
		startActivity(chatIntent);
	}
	
	private void openGroupChatActivity(Intent notificationIntent) {
		String groupId = notificationIntent.getStringExtra("sender");
		// As with friends, the group must be stored locally, or the next line throws.
		Group group = GroupDBManager.getManager().queryGroup(groupId);
		Intent chatIntent = new Intent(this,GroupChatActivity.class);
		chatIntent.putExtra("otherId",group.groupId);
		chatIntent.putExtra("otherName", group.getShowName());
		startActivity(chatIntent);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every registered listener sees each event before normal dispatch; their return values
		// are ignored.
		for (final MyOnTouchListener listener : onTouchListeners) {
			listener.onTouch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.d(TAG, "dispatchKeyEvent: KeyCode = "+event.getKeyCode() + " ACTION = "+ event.getAction());
	    boolean handled = true;
	    // Only the first down press of back is caught: the task moves to the background instead of
	    // the activity finishing, and handled stays true so super never receives it.
	    if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN){
	      	moveTaskToBack(true);
	    } else {
	      	handled  = super.dispatchKeyEvent(event);
	    }
	    return handled;
	}

	public interface MyOnTouchListener {
		public boolean onTouch(MotionEvent ev);
	}

	/**
	 * The list starts with room for 10 and grows as needed; unregister removes the first equal
	 * entry.
	 */
	private ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<MyOnTouchListener>(
			10);

	
	public void registerMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
		onTouchListeners.add(myOnTouchListener);
	}

	public void unregisterMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
		onTouchListeners.remove(myOnTouchListener);
	}


}
