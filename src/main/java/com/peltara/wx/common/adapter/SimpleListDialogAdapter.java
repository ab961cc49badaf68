/*
 * List adapter with one string per row; rows reuse convertView and only their text is set again.
 */
package com.peltara.wx.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltara.wx.R;

/**
 * 列表对话框的适配器：每行一段文字（SimpleListDialog、NoBorderListDialog 共用）
 */
public class SimpleListDialogAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private String[] mDatas;

	public SimpleListDialogAdapter(Context context, String... datas) {
		mInflater = LayoutInflater.from(context);
		// A null array, as when null is passed for the varargs, becomes empty so getCount returns
		// 0 instead of throwing.
		mDatas = datas == null ? new String[0] : datas;
	}

	@Override
	public int getCount() {
		return mDatas.length;
	}

	@Override
	public String getItem(int position) {
		return mDatas[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// attachToRoot is false because the list adds the row itself; passing parent still
			// applies the row's layout params.
			convertView = mInflater.inflate(R.layout.dialog_simplelist_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.dialog_simplelist_item_text)).setText(mDatas[position]);
		return convertView;
	}
}
