package com.peltara.wx.message;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.peltara.wx.R;
import com.peltara.wx.common.app.AppConfig;
import com.peltara.wx.common.app.GlobalMediaPlayer;
import com.peltara.wx.common.app.GlobalVibrator;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.component.dialog.CustomDialog;
import com.peltara.wx.common.component.messagelistener.MessageListenerFragment;
import com.peltara.wx.common.util.AppTools;
import com.peltara.wx.common.util.MessageUtil;
import com.peltara.wx.entity.ChatItem;
import com.peltara.wx.entity.Friends;
import com.peltara.wx.entity.Group;
import com.peltara.wx.entity.MessageItemSource;
import com.peltara.wx.entity.SystemMsg;
import com.peltara.wx.entity.User;
import com.peltara.wx.find.contact.AddCenterActivity;
import com.peltara.wx.find.contact.groups.SelectGroupMemberActivity;
import com.peltara.wx.me.manager.UserDBManager;
import com.peltara.wx.message.adapter.MessageListAdapter;
import com.peltara.wx.message.chat.FriendChatActivity;
import com.peltara.wx.message.chat.GroupChatActivity;
import com.peltara.wx.message.chat.SystemMessageActivity;
import com.peltara.wx.message.manager.MessageDBManager;
import com.peltara.wx.message.parser.MessageParser;
import com.peltara.wx.message.parser.MessageParserFactory;
import com.peltara.wx.message.service.MessageNotifyService;
import com.peltara.wx.messaging.entity.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息界面、注意这是消息列表，不是聊天界面
 */
public class MessageListFragment extends MessageListenerFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    public static String ACTION_APPEND_CHAT = "com.peltara.wx.ACTION_APPEND_CHAT";
    public static String ACTION_SEND_STATUS = "com.peltara.wx.ACTION_SEND_STATUS";
    public static String ACTION_DELETE_CHAT = "com.peltara.wx.ACTION_DELETE_CHAT";
    public static String ACTION_REFRESH = "com.peltara.wx.ACTION_REFRESH";

    private MessageListAdapter adapter;
    private List<ChatItem> dataList = new ArrayList<ChatItem>();
    private ListView listView;
    private TextView unread_allmsg_count;
    private User self;
    ChatBroadcastReceiver chatBroadcastReceiver;
    LinearLayout ll_search_button;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_messagelist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        self = MobileApplication.self;
        if (self == null) { // application已经为空了
            self = UserDBManager.getManager().getCurrentUser();
        }
        unread_allmsg_count =(TextView) getActivity().findViewById(R.id.unread_allmsg_count);
        listView = (ListView) getView().findViewById(R.id.conversationList);
        ll_search_button = (LinearLayout)getView().findViewById(R.id.ll_common_serach);
        adapter = new MessageListAdapter(getActivity(), dataList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        ll_search_button.setOnClickListener(this);
        findViewById(R.id.TOP_RIGHT_BUTTON_ADD).setOnClickListener(this);
        if(!AppTools.netWorkAvailable(getActivity())){
            findViewById(R.id.networkWarnPanel).setVisibility(View.VISIBLE);
        }
        loadMessageList();

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void init() {

    }

    public void loadMessageList(){
        new loadMessageListDataTask().execute();
    }

    public void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
        showAllUnreadMsgCount();
        getActivity().stopService(new Intent(getActivity(), MessageNotifyService.class));
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MessageItemSource data = dataList.get(position).source;
        if(data instanceof Group){
            GroupChatActivity.startActivity(getActivity(), ((Group)data).groupId,((Group)data).getShowName(), null);
        }
        if(data instanceof Friends){
            FriendChatActivity.startActivity(getActivity(), ((Friends)data).account,((Friends)data).getShowName(), null);
        }
        if(data instanceof  SystemMsg){
            SystemMessageActivity.startActivity(getActivity());
        }
    }

    private void showAllUnreadMsgCount() {
        int sum = MessageDBManager.getManager().countNewAll();
        if (sum > 0) {
            unread_allmsg_count
                    .setText(sum > 99 ? "99+" : String.valueOf(sum));
            unread_allmsg_count.setVisibility(View.VISIBLE);
        } else {
            unread_allmsg_count.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
        ChatItem item = dataList.get(index);
        clearChatMessage(item.source.getAccount());
        return true;
    }

    public void clearChatMessage(String chatAccout) {
        final CustomDialog customDialog = new CustomDialog(getActivity());
        customDialog.setTitle(getString(R.string.title_delete_message));
        customDialog.setMessage(getString(R.string.tip_delete_message));
        customDialog.setButtonsText(getString(R.string.common_cancel),
                getString(R.string.common_confirm));
        customDialog.setTag(chatAccout);
        customDialog.setOperationListener(new CustomDialog.OnOperationListener() {
            public void onRightClick() {
                customDialog.dismiss();
                // the tag is the account: remove the row of that conversation
                for (int i = dataList.size() - 1; i >= 0; i--) {
                    if (dataList.get(i).source.getAccount().equals(customDialog.getTag())) {
                        dataList.remove(i);
                    }
                }
                adapter.notifyDataSetChanged();
                String chatAccout = (String) customDialog.getTag();
                if (chatAccout != null)
                    MessageDBManager.getManager().deleteByAccount(chatAccout);
            }

            public void onLeftClick() {
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }

    /**
     * 获取list消息数据
     */
    public List<ChatItem> getList(){
        return MessageDBManager.getManager().getRecentMessage(self.account);
    }

    @Override
    public void onMessageReceived(Message message) {
        com.peltara.wx.entity.Message msg = MessageUtil.transform(message);
        if (!msg.isActionMessage() && !msg.type.startsWith("8")) {// 不接收动作消息
            if (msg.type.equals("2")) {
                if (AppConfig.isNoticeWhenGroupMessage(msg.sender)) {
                    GlobalMediaPlayer.getPlayer().playMessageSound();
                    GlobalVibrator.shake();
                }
            }
            if (msg.type.equals("0")) {
                if (!AppConfig.isNoDisturb()
                        && AppConfig.isNoticeWhenFriendMessage())
                    GlobalMediaPlayer.getPlayer().playMessageSound();
                if (!AppConfig.isNoDisturb()
                        && AppConfig.isShakeWhenNewMessage())
                    GlobalVibrator.shake();
            }
            appendMessage(msg);
        }
    }

    /**
     * 消息增加到界面
     */
    public void appendMessage(Object obj) {
        ChatItem chatItem = null;
        if (obj instanceof com.peltara.wx.entity.Message) {
            com.peltara.wx.entity.Message msg = (com.peltara.wx.entity.Message) obj;
            chatItem = new ChatItem();
            chatItem.message = msg;
            MessageParser messageParser = MessageParserFactory.getFactory().getMessageParser(msg.type);
            chatItem.source = messageParser.decodeMessageSource(msg);
        }
        if (obj instanceof ChatItem) {
            chatItem = (ChatItem) obj;
        }

        // 将发过来的消息转化成文字
        MessageParser messageParser = MessageParserFactory.getFactory().getMessageParser(chatItem.message.type);
        if (messageParser != null) {
            chatItem.message.content = messageParser.decodeContentToString(chatItem.message);
            dataList.remove(chatItem);
            dataList.add(0, chatItem);
            adapter.notifyDataSetChanged();
        }
    }


    public class ChatBroadcastReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (ACTION_APPEND_CHAT.equals(intent.getAction())) {
                // 添加消息到页面
                appendMessage(intent.getSerializableExtra("data"));
            }
            if (ACTION_SEND_STATUS.equals(intent.getAction())) {
                // 更新页面中已有的消息
                com.peltara.wx.entity.Message message = (com.peltara.wx.entity.Message) intent.getSerializableExtra(com.peltara.wx.entity.Message.NAME);
                MessageParser messageParser = MessageParserFactory.getFactory().getMessageParser(message.type);
                ChatItem chatItem = new ChatItem();
                message.content = messageParser.decodeContentToString(message);
                chatItem.message = message;
                chatItem.source = messageParser.decodeMessageSource(message);
                int index = dataList.indexOf(chatItem);
                if (index >= 0) {
                    dataList.set(index, chatItem);
                    adapter.notifyDataSetChanged();
                }
            }
            if (ACTION_DELETE_CHAT.equals(intent.getAction())) {
                String sender = intent.getStringExtra("sender");
                String type = intent.getStringExtra("type");
                for (int i = 0; i < dataList.size(); i++) {
                    if (dataList.get(i).source.getAccount().equals(sender) && type.equals(dataList.get(i).source.getSourceType())) {
                        dataList.remove(i);
                        adapter.notifyDataSetChanged();
                        //显示未读消息条数
                        MessageListFragment.this.showAllUnreadMsgCount();
                        break;
                    }
                }
            }
            if(ACTION_REFRESH.equals(intent.getAction())){
                loadMessageList();
            }
        }

        public IntentFilter getIntentFilter() {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_APPEND_CHAT);
            filter.addAction(ACTION_SEND_STATUS);
            filter.addAction(ACTION_DELETE_CHAT);
            filter.addAction(ACTION_REFRESH);
            return filter;
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        chatBroadcastReceiver = new ChatBroadcastReceiver();
        getActivity().registerReceiver(chatBroadcastReceiver,
                chatBroadcastReceiver.getIntentFilter());
    }

    @Override
    public void onNetworkChanged(NetworkInfo networkInfo) {
        if(networkInfo!=null){
            findViewById(R.id.networkWarnPanel).setVisibility(View.GONE);
        }else{
            findViewById(R.id.networkWarnPanel).setVisibility(View.VISIBLE);
        }
    }


    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(chatBroadcastReceiver);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.ll_common_serach:
                SearchFragmentActivity.startActivity(getActivity(), "all",null);
                break;
            case R.id.TOP_RIGHT_BUTTON_ADD:
                showPopupMenu(view);
                break;
            default:
                break;
        }
    }

    /**
     * 显示右上角菜单列表
     */
    public void showPopupMenu(View view) {
        try {
            PopupMenu popMenu = new PopupMenu(getActivity(), view);
            popMenu.getMenuInflater().inflate(R.menu.contact_topbar_menu2, popMenu.getMenu());
            popMenu.setOnMenuItemClickListener(this);
            popMenu.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_friend://添加好友
                Intent intent = new Intent();
                intent.setClass(getActivity(), AddCenterActivity.class);
                startActivity(intent);
                break;
            case R.id.action_create_group://发起群聊
                SelectGroupMemberActivity.startActivity(getActivity(), null, SelectGroupMemberActivity.ACTION_CREATE);
                break;
        }
        return false;
    }

    public static void refresh(Context context){
        Intent intent = new Intent();
        intent.setAction(MessageListFragment.ACTION_REFRESH);
        context.sendBroadcast(intent);
    }

    // 加载列表数据
    private class loadMessageListDataTask extends
            AsyncTask<Void, Void, List<ChatItem>> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<ChatItem> doInBackground(Void... params) {
            // 从数据库中加载消息
            return getList();
        }

        @Override
        protected void onPostExecute(List<ChatItem> messageList) {
            dataList.clear();
            if (messageList.size() > 0) {
                dataList.addAll(messageList);
                adapter.notifyDataSetChanged();
            }else {
                findViewById(R.id.noChatBgImage).setVisibility(View.VISIBLE);
            }
        }
    }
}
