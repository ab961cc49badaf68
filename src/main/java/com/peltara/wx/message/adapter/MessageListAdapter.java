/*
 * Builds the recent-conversation list, where each ChatItem pairs a MessageItemSource with its
 * latest Message. The source supplies the name, icon and account; the message supplies the
 * preview, status and time. notifyDataSetChanged reorders the shared list newest first with
 * MessageTimeDescComparator and drops entries without a source, leaving only entries with a source
 * when the rows are drawn. The unread badge is counted from MessageDBManager on every bind.
 */
package com.peltara.wx.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltara.wx.R;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.component.emotico.EmoticonsTextView;
import com.peltara.wx.common.component.image.WebImageView;
import com.peltara.wx.common.component.view.HandyTextView;
import com.peltara.wx.common.util.AppTools;
import com.peltara.wx.entity.ChatItem;
import com.peltara.wx.entity.Message;
import com.peltara.wx.entity.MessageItemSource;
import com.peltara.wx.message.manager.MessageDBManager;

import java.util.Collections;
import java.util.List;

/**
 * 
 * <p>Adapter for the recent message list</p>
 * 
 */
public class MessageListAdapter extends BaseAdapter {

    protected Context context;

    protected List<ChatItem> list;
    

    public MessageListAdapter(Context context, List<ChatItem> messageList) {
        this.context = context;
        this.list = messageList;
    
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ChatItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids here are simply the row positions.
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        Collections.sort(list,
				new MessageTimeDescComparator());
        // After a removal the next entry shifts into index i, so i is stepped back to check that
        // index again; sources A, null, null, B leave A, B.
        for (int i = 0; i < list.size(); i++) {
            if(list.get(i).source == null){
                list.remove(i);
                i--;
            }
        }
		super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       
        MessageItemSource  session =  getItem(position).source;
        Message msg= list.get(position).message;
        View localView = null;
        ViewHolder holder;
        
        // Fresh rows cache their six child views in a ViewHolder tag; recycled rows read them
        // back.
        if (convertView == null) {
        	 localView = LayoutInflater.from(context).inflate(R.layout.item_message, null);
        	 holder= new ViewHolder();
        	 holder.icon= (WebImageView) localView.findViewById(R.id.itemMsgHead);
        	 holder.senderName=(HandyTextView) localView.findViewById(R.id.senderName);
        	 holder.status= (ImageView) localView.findViewById(R.id.static_icon);
        	 holder.newMsgSumLabel= (TextView) localView.findViewById(R.id.item_newmsg_label);
        	 holder.msgPreview= (EmoticonsTextView) localView.findViewById(R.id.msgPreview);
        	 holder.timeText= (HandyTextView) localView.findViewById(R.id.timeText);
        	 localView.setTag(holder);
        }else {
        	 localView = convertView;
             holder = (ViewHolder)localView.getTag();
        }
      
        
        holder.senderName.setText(session.getShowName());
    	// Without a web icon the source's default drawable is shown; otherwise the icon URL is
    	// loaded with that drawable as fallback.
    	if(session.getWebIcon()==null){
    		holder.icon.setImageDrawable(context.getResources().getDrawable(session.getDefaultIconRID()));
    	}else{
    		holder.icon.load(Constant.BuildIconUrl.geIconUrl(session.getWebIcon()),session.getDefaultIconRID());
    	}

    	holder.senderName.setText(session.getShowName());
        if(session.getWebIcon()==null){
    		holder.icon.setImageDrawable(context.getResources().getDrawable(session.getDefaultIconRID()));
    	}else{
    		holder.icon.load(Constant.BuildIconUrl.geIconUrl(session.getWebIcon()),session.getDefaultIconRID());
    	}

        // Unread count is queried on each bind by the source's account; 0 hides the badge, and
        // anything over 99, such as 120, shows as 99+.
        int noReadSum = MessageDBManager.getManager().countNewBySender(session.getAccount());
        if (noReadSum > 0) {
            holder.newMsgSumLabel.setVisibility(View.VISIBLE);
            holder.newMsgSumLabel.setText(noReadSum > 99 ? "99+" : String
                    .valueOf(noReadSum));
        } else {
            holder.newMsgSumLabel.setVisibility(View.GONE);
        }
        
        holder.msgPreview.setText(msg.content);
        // The status icon starts hidden on each bind so a recycled row drops an old icon; status
        // "1" shows the sending icon and "-2" the failed-resend icon.
        holder.status.setVisibility(View.GONE);
        if("1".equals(msg.status)){
        	holder.status.setVisibility(View.VISIBLE);
        	holder.status.setImageResource(R.drawable.msg_state_sending);
        }
        if("-2".equals(msg.status)){
        	holder.status.setVisibility(View.VISIBLE);
        	holder.status.setImageResource(R.drawable.msg_state_fail_resend);
        }
        holder.timeText.setText(AppTools.getTimeString(Long.valueOf(msg.createTime)));
        
       
        return localView;
    }
    
  
    /**
     * Holds the row's views between binds so lookups happen once per inflated row.
     */
    private static class ViewHolder {  
        
    	WebImageView icon;
        HandyTextView senderName;
        EmoticonsTextView msgPreview;
        ImageView status;
        TextView newMsgSumLabel;
        HandyTextView timeText;
    }

}
