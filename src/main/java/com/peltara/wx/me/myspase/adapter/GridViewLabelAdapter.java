/*
 * Binds a list of label strings to grid cells, each showing the text on a background picked at
 * random from a resource array of drawable names, plus a delete icon. The constructor reads those
 * names once. Each getView call reuses the cell's ViewHolder, shows or hides the delete icon
 * according to flag, and wires the icon so a click passes the row position to the registered
 * OnDeleteLabelClickListener.
 */
package com.peltara.wx.me.myspase.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peltara.wx.R;
import com.peltara.wx.common.component.view.HandyTextView;
import com.peltara.wx.common.util.BitmapUtil;
import com.peltara.wx.common.util.DrwableUtils;

import java.util.ArrayList;

public class GridViewLabelAdapter extends BaseAdapter{
	private ArrayList<String> arrayList;
	private Context context;
	/**
	 * When this is "1", every row shows its delete icon; any other value, null included, hides the
	 * icon on all rows.
	 */
	private String flag;
	private String [] labelBackground = null;
	int labelPadding;
	private int mPosition;
	
	public GridViewLabelAdapter(Context context, ArrayList<String> arrayList, String flag) {
		this.context = context;
		this.arrayList = arrayList;
		this.flag = flag;
		this.labelPadding = context.getResources().getDimensionPixelOffset(R.dimen.inputpanel_label_padding);
		this.labelBackground = context.getResources().getStringArray(R.array.label_background);
	}
	
	/**
	 * Must be set before any delete icon is clicked, because the click handler calls it without a
	 * null check.
	 */
	protected OnDeleteLabelClickListener onDeleteLabelClickListener;
	public void setOnDeleteLabelClickListener(OnDeleteLabelClickListener onDeleteLabelClickListener) {
		this.onDeleteLabelClickListener = onDeleteLabelClickListener;
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public String getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final String target = getItem(position);
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.label_item, null);
			 viewHolder = new ViewHolder();
			viewHolder.layout_root = (LinearLayout) convertView.findViewById(R.id.layout_root);
			viewHolder.label = (HandyTextView) convertView.findViewById(R.id.htv);
			viewHolder.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);
			// The cell is inflated without a parent, so it gets no layout params from its XML;
			// WRAP_CONTENT sizes each cell to its label.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
			viewHolder.layout_root.setLayoutParams(params);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if("1".equals(flag)){
			viewHolder.iv_del.setVisibility(View.VISIBLE);
		}else{
			viewHolder.iv_del.setVisibility(View.GONE);
		}
		viewHolder.label.setText(target);
		// A new background is picked on every bind, so a label scrolled away and back may come
		// back in a different colour.
		int random = DrwableUtils.getRandom(labelBackground.length);
		Drawable background = context.getResources().getDrawable(BitmapUtil.getBigIconResourceId(labelBackground[random]));
		viewHolder.label.setBackgroundDrawable(background);
		viewHolder.label.setTextColor(context.getResources().getColor(R.color.white));
		// A fresh listener is attached on each bind and captures this call's position, so a
		// recycled cell reports the row it currently shows.
		viewHolder.iv_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPosition = position;
				onDeleteLabelClickListener.onDelete(mPosition);
			}
		});
		return convertView;
	}
	
	public interface OnDeleteLabelClickListener{
		void onDelete(int position);
	}
	
	class ViewHolder {
		private LinearLayout layout_root;
		private HandyTextView label;
		private ImageView iv_del;
	}
}
