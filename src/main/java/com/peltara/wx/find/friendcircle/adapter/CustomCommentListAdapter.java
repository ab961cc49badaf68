/*
 * Shows one row per friend-circle comment, inflating item_circle_message only when no recycled row
 * is given and caching its child views in a ViewHolder stored as the row's tag. Each row's display
 * name, text and reply target come from JSON parsed out of the comment's content string, while the
 * avatar is loaded from a URL built from the comment's account. Only the first row shows the tip
 * image, and reply views appear only for comments of type "1".
 */
package com.peltara.wx.find.friendcircle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltara.wx.R;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.component.image.WebImageView;
import com.peltara.wx.common.util.AppTools;
import com.peltara.wx.entity.FriendCircleComment;

import java.util.ArrayList;
import java.util.List;

public class CustomCommentListAdapter extends BaseAdapter {

    protected Context context;
    protected List<FriendCircleComment> list;

    /**
     * A null list is swapped for an empty one, so getCount returns 0 instead of failing.
     */
    public CustomCommentListAdapter(Context context, List<FriendCircleComment> list) {
        this.context = context;
        if(list == null) {
            this.list = new ArrayList<FriendCircleComment>();
        } else {
            this.list = list;
        }
    }

    public int getCount() {
        return list.size();
    }

    public FriendCircleComment getItem(int arg0) {
        return list.get(arg0);
    }

    /**
     * Every row reports id 0, so row ids cannot tell items apart.
     */
    public long getItemId(int arg0) {
        return 0;
    }

    private static class ViewHolder {
        WebImageView icon;
        TextView name;
        ImageView tip;
        TextView time;
        TextView content;
        TextView reply; //回复
        TextView replyName;
    }

    public View getView(int index, View view, ViewGroup arg2) {
        FriendCircleComment comment = getItem(index);
        //解析content
        JSONObject json = JSON.parseObject(comment.getContent());
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_circle_message, null);
            holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.reply = (TextView) view.findViewById(R.id.reply);
            holder.replyName = (TextView) view.findViewById(R.id.replyName);
            holder.icon = (WebImageView) view.findViewById(R.id.icon);
            holder.content = (TextView) view.findViewById(R.id.content);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.tip=(ImageView) view.findViewById(R.id.tip);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Recycled rows keep the last visibility they were given, so both branches are needed: a
        // row reused from index 0 for index 3 would otherwise keep showing the tip.
        if(index == 0) {
            holder.tip.setVisibility(View.VISIBLE);
        } else {
            holder.tip.setVisibility(View.INVISIBLE);
        }
        holder.icon.load(Constant.BuildIconUrl.getUserIconUrlByAccount(comment.getAccount()), R.drawable.icon_head_default);
        holder.name.setText(json.getString("name"));
        holder.content.setText(json.getString("content"));
        // A null creation time leaves the time blank rather than passing null to Long.valueOf; a
        // non-null value must parse as a long.
        if(comment.getCreateTime() != null) {
            holder.time.setText(AppTools.howTimeAgo(context,Long.valueOf(comment.getCreateTime())));
        } else {
            holder.time.setText("");
        }
        // Type "1" marks a reply, whose replied-to name is read from the same JSON under
        // "replyName"; both reply views are hidden for any other type so that recycled rows do not
        // keep them.
        if("1".equals(comment.getType())){
            //回复
            holder.reply.setVisibility(View.VISIBLE);
            holder.replyName.setVisibility(View.VISIBLE);
            holder.replyName.setText(json.getString("replyName"));
        }else {
            holder.reply.setVisibility(View.GONE);
            holder.replyName.setVisibility(View.GONE);
        }
        return view;
    }

}
