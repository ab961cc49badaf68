/*
 * Shows a list in BaseDialog's content area and reports the tapped row's position to one listener,
 * then closes the dialog. The list view comes from the replacement layout, and rows appear only
 * once an adapter is set.
 */
package com.peltara.wx.common.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.peltara.wx.R;

/**
 * 简单列表对话框：标题加一个列表，点中一项后回调位置并关闭
 */
public class SimpleListDialog extends BaseDialog implements AdapterView.OnItemClickListener {

	/** 列表对象  */
	private ListView mLvDisplay;
	/** 列表项适配器  */
	private BaseAdapter mAdapter;
	/** 列表项点击监听事件  */
	private onSimpleListItemClickListener mOnSimpleListItemClickListener;

	public SimpleListDialog(Context context) {
		super(context);
		// Must precede findViewById, since the list exists only after its layout is inflated into
		// the dialog.
		setDialogContentView(R.layout.dialog_simplelist);
		mLvDisplay = (ListView) findViewById(R.id.dialog_simplelist_list);
		mLvDisplay.setOnItemClickListener(this);
	}

	public void setAdapter(BaseAdapter adapter) {
		mAdapter = adapter;
		if (mAdapter != null) {
			mLvDisplay.setAdapter(mAdapter);
		}
	}

	public void setOnSimpleListItemClickListener(onSimpleListItemClickListener listener) {
		mOnSimpleListItemClickListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Without a listener, a tap still closes the dialog.
		if (mOnSimpleListItemClickListener != null) {
			mOnSimpleListItemClickListener.onItemClick(position);
		}
		// 回调之后关闭
		dismiss();
	}

	public interface onSimpleListItemClickListener {
		public void onItemClick(int position);
	}
}
