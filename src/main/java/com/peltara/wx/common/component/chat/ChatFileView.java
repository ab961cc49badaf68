/*
 * Shows one file message as a row with its name, formatted size and a type icon, read from the
 * message content parsed as JSON. initView must run before any click, since onClick reads the
 * message it stores.
 */
package com.peltara.wx.common.component.chat;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltara.wx.R;
import com.peltara.wx.common.util.FileTypeIconBuilder;
import com.peltara.wx.common.util.FileUtil;
import com.peltara.wx.entity.Message;
import com.peltara.wx.message.chat.FileViewerActivity;

public class ChatFileView extends RelativeLayout implements View.OnClickListener {

    Context _context;
    Message message;

    public ChatFileView(Context context) {
        super(context);
        this._context = context;
    }

    public ChatFileView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this._context = context;
    }

    public ChatFileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this._context = context;
    }

    public void initView(Message message) {
        this.message = message;
        removeAllViews();
        // Each call drops the previous children and inflates a fresh copy of the layout, so
        // rebinding this view to another message leaves no stale row behind.
        addView(LayoutInflater.from(_context).inflate(R.layout.layout_chat_file_item, null), 0);
        // The content must parse as a JSON object; its "name" value drives both the label and the
        // icon lookup, and "size" the formatted size text.
        JSONObject json = JSON.parseObject(message.content);
        ((TextView) findViewById(R.id.fileSize)).setText(_context.getString(
                R.string.label_file_size,
                FileUtil.formatFileSize(json.getLong("size"))));
        ((TextView) findViewById(R.id.fileName)).setText(json.getString("name"));
        ((ImageView) findViewById(R.id.fileIcon)).setImageResource(FileTypeIconBuilder.create(_context)
                .getFileIcon(json.getString("name"), false));
    }


    @Override
    public void onClick(View v) {
        // Statuses "1" and "-2" are the ones ChatItemView shows with a progress bar and an error
        // icon, so no viewer opens for a file still being sent or whose send failed.
        if (!message.status.equals("1") && !message.status.equals("-2")) {
            Intent intent = new Intent(_context, FileViewerActivity.class);
            intent.putExtra("message", message);
            _context.startActivity(intent);
        }
    }
}
