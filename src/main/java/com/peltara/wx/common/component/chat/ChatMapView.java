package com.peltara.wx.common.component.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltara.wx.R;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.component.image.WebImageView;
import com.peltara.wx.common.util.StringUtils;
import com.peltara.wx.entity.Message;
import com.peltara.wx.message.chat.MapViewActivity;

import java.io.File;

/**
 * Chat bubble body for a location message: the map snapshot (the message file) with the address
 * from the content JSON (address, latitude, longitude) over its bottom edge. A click opens the
 * location on MapViewActivity, which reads the content JSON from the "data" extra.
 */
public class ChatMapView extends RelativeLayout implements View.OnClickListener {

	Context _context;
	Message message;

	public ChatMapView(Context context) {
		super(context);
		this._context = context;
	}

	public ChatMapView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		this._context = context;
	}

	public ChatMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this._context = context;
	}

	public void initViews(Message message) {
		this.message = message;
		// Clears the views of an earlier message, as rows are reused.
		removeAllViews();
		float density = getResources().getDisplayMetrics().density;
		JSONObject json = JSON.parseObject(message.content);

		FrameLayout frame = new FrameLayout(_context);
		addView(frame, new RelativeLayout.LayoutParams((int) (180 * density), (int) (120 * density)));
		WebImageView snapshot = new WebImageView(_context);
		snapshot.setScaleType(ImageView.ScaleType.CENTER_CROP);
		frame.addView(snapshot, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		snapshot.load(getSnapshotUri(message.file), R.drawable.icon_location);

		// 地址，显示在截图底部
		TextView address = new TextView(_context);
		address.setText(json.getString("address"));
		address.setTextColor(Color.WHITE);
		address.setBackgroundColor(0x88000000);
		address.setSingleLine(true);
		address.setEllipsize(TextUtils.TruncateAt.END);
		int padding = (int) (4 * density);
		address.setPadding(padding, padding, padding, padding);
		frame.addView(address, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	/**
	 * The snapshot is read from the local file while it is still a path or a name in the cache
	 * directory (before upload), otherwise from the file store.
	 */
	private String getSnapshotUri(String file) {
		if (TextUtils.isEmpty(file)) {
			return null;
		}
		File local = new File(file);
		if (local.isFile()) {
			return "file://" + local.getAbsolutePath();
		}
		local = new File(Constant.CACHE_DIR, file);
		if (local.isFile()) {
			return "file://" + local.getAbsolutePath();
		}
		return StringUtils.getOSSFileURI(file);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(_context, MapViewActivity.class);
		intent.putExtra("data", message.content);
		_context.startActivity(intent);
	}
}
