/*
 * Binds a conversation's messages into list rows, each row holding an own-message view, a
 * peer-message view, a system text and a timestamp. The constructor fixes the local user from
 * MobileApplication.self and the peer from FriendDBManager. getView passes both, with each
 * message, into the chat item views and registers the adapter as their delete listener. A delete
 * comes back through onDelete, which removes the message from the database and from the shared
 * list before refreshing.
 */
package com.peltara.wx.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.peltara.wx.R;
import com.peltara.wx.common.app.AppConfig;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.component.chat.ChatItemView;
import com.peltara.wx.common.component.chat.ChatListView;
import com.peltara.wx.common.component.chat.OthersChatItemView;
import com.peltara.wx.common.util.AppTools;
import com.peltara.wx.entity.Friends;
import com.peltara.wx.entity.Message;
import com.peltara.wx.entity.User;
import com.peltara.wx.message.manager.FriendDBManager;
import com.peltara.wx.message.manager.MessageDBManager;
import com.peltara.wx.message.parser.MessageParser;
import com.peltara.wx.message.parser.MessageParserFactory;

import java.util.List;

/**
 * 
 * <p>
 * Adapter for the chat msg list
 * </p>
 * 
 */
public class ChatListViewAdapter extends BaseAdapter implements ChatListView.OnMessageDeleteListenter {

    protected Context context;

    protected List<Message> list;
    /**
     * Peer looked up once in the constructor by otherId; rows of type "2" swap in another friend
     * locally without touching this field.
     */
    private Friends friends;
    private User self;
    long lastTime;
    

    /**
     * The list is kept by reference, so changes by the caller or by onDelete appear here after
     * notifyDataSetChanged.
     */
    public ChatListViewAdapter(Context context, List<Message> list,
            String otherId) {
        this.context = context;
        this.self = MobileApplication.self;
        this.friends = FriendDBManager.getManager().queryFriend(otherId);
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

    /**
     * Every row reports id 0, so the id cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Message msg = getItem(position);

        ViewHolder holder = null;
        View myMsgView = null;
        // Rows are recycled: a fresh row caches its four child views in a ViewHolder tag and a
        // reused row reads them back, so the branches below set each visibility again.
        if (convertView == null) {
            myMsgView = LayoutInflater.from(context).inflate(
                    R.layout.item_chat_record, null);
            holder = new ViewHolder();
            holder.myChatItemView = (ChatItemView) myMsgView
                    .findViewById(R.id.myMsgBox);
            holder.othersChatItemView = (OthersChatItemView) myMsgView
                    .findViewById(R.id.othersMsgBox);
            holder.systemItemView = (TextView) myMsgView
                    .findViewById(R.id.systemItemView);
            holder.datetime = (TextView) myMsgView
                    .findViewById(R.id.datetime);
            myMsgView.setTag(holder);
        } else {
            myMsgView = convertView;
            holder = (ViewHolder) myMsgView.getTag();
        }
        // Called on every bind, so a font size change in AppConfig reaches recycled rows the next
        // time they are drawn.
        setFontSize(holder);

        // For type "2" the content comes from the stored message with the same gid. Its "sender"
        // is used as the friend for this row only. msg.content is
        // overwritten in the list item itself.
        Friends rowFriends = friends;
        if (msg.type.equals("2")) {
            Message temp = MessageDBManager.getManager().queryMessageById(msg.gid);
            rowFriends = JSON.parseObject(JSON.parseObject(temp.content).getString("sender"), Friends.class);
            msg.content = JSON.parseObject(temp.content).getString("content");
        }

        // System messages get their text from the parser chosen by message type instead of from
        // the chat item views.
        if (msg.isSystemMessage()) {
            // System message
            holder.myChatItemView.setVisibility(View.GONE);
            holder.othersChatItemView.setVisibility(View.GONE);
            holder.systemItemView.setVisibility(View.VISIBLE);

            MessageParser parser = MessageParserFactory.getFactory()
                    .getMessageParser(msg.getMsgType());

            holder.systemItemView.setText(parser.decodeContentToString(msg));

        } else {

            // my
            if (msg.sender.equals(self.account)) {
                // Sent by the local user: only the own-message view stays visible, filled with
                // this message, the user and the row's friend.
                holder.othersChatItemView.setVisibility(View.GONE);
                holder.myChatItemView.setVisibility(View.VISIBLE);
                holder.systemItemView.setVisibility(View.GONE);
                holder.myChatItemView.sendMessage(msg, self, rowFriends);
                holder.myChatItemView.setOnMessageDeleteListenter(this);
            }

            // others
            if (msg.receiver.equals(self.account)) {
                // Received by the local user. The two checks run independently, so a message whose
                // sender and receiver are both the local account ends with the peer view shown.
                holder.myChatItemView.setVisibility(View.GONE);
                holder.othersChatItemView.setVisibility(View.VISIBLE);
                holder.systemItemView.setVisibility(View.GONE);

                holder.othersChatItemView.initMessage(msg, self, rowFriends);
                holder.othersChatItemView.setOnMessageDeleteListenter(this);

            }
        }

        // A timestamp shows on the first row and on any row more than 60 seconds from the row
        // above; with times in milliseconds, a gap of 125000 gives 125 and shows, while 60999
        // gives 60 under integer division and stays hidden.
        if (position > 0) {
            Message beforeMsg = getItem(position - 1);
            long nowTime = Long.parseLong(msg.createTime);
            long beforeTime = Long.parseLong(beforeMsg.createTime);
            if ((Math.abs(nowTime - beforeTime)) / (1000) > 60) {
                holder.datetime.setVisibility(View.VISIBLE);
                holder.datetime.setText(AppTools.howTimeAgo(context,
                        Long.parseLong(msg.createTime)));
            } else {
                holder.datetime.setVisibility(View.GONE);
            }

        } else {
            holder.datetime.setVisibility(View.VISIBLE);
            holder.datetime.setText(AppTools.howTimeAgo(context,
                    Long.parseLong(msg.createTime)));
        }

        return myMsgView;
    }

    /**
     * @return the list
     */
    public List<Message> getList() {
        return list;
    }

    /**
     * @param list
     *            the list to set
     */
    public void setList(List<Message> list) {
        this.list = list;
    }

    @Override
    public void onDelete(Message msg) {
        // Deletes by gid in the database first, then removes the same object from the list and
        // redraws.
        MessageDBManager.getManager().deleteById(msg.gid);
        list.remove(msg);
        this.notifyDataSetChanged();
    }

    /**
     * 设置字体大小
     */
    private void setFontSize(ViewHolder holder) {
        int fontSizeCode = AppConfig.getFontSizeCode();
        float fontSize= MobileApplication.getFontSize(fontSizeCode);
        
        // 为了让时间字体小于聊天内容的大小
        holder.datetime.setTextSize(fontSize - (int) (fontSize * 0.3));
        holder.myChatItemView.setFontSize(fontSize);
        holder.othersChatItemView.setFontSize(fontSize);
    }

    /**
     * Caches a row's child views so findViewById runs only when a row is first inflated.
     */
    private static class ViewHolder {
        ChatItemView myChatItemView;
        OthersChatItemView othersChatItemView;
        TextView systemItemView;
        TextView datetime;
    }

}
