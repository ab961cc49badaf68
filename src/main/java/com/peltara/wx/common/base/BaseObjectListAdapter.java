/*
 * Holds the adapter's rows in mDatas and maps each position straight onto that list. The list
 * passed in is kept rather than copied, so later changes to it appear after notifyDataSetChanged.
 */
package com.peltara.wx.common.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.peltara.wx.common.app.MobileApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：数据放在 mDatas 中，子类只需实现 getView
 */
public abstract class BaseObjectListAdapter extends BaseAdapter {

	protected List mDatas = new ArrayList();

	protected LayoutInflater mInflater;

	protected MobileApplication mApplication;

	protected Context mContext;

	public BaseObjectListAdapter(MobileApplication application, Context context, List datas) {
		mApplication = application;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// A null list keeps the empty default, so getCount returns 0.
		if (datas != null) {
			mDatas = datas;
		}
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		// A position outside 0..size-1 throws IndexOutOfBoundsException from List.get.
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change when rows are added or removed above an item.
		return position;
	}
}
