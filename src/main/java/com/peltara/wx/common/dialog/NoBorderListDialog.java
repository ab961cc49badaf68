/*
 * Shows a ListView in BaseDialog's content area with no border. The caller supplies the adapter
 * and an item listener. A tap passes the item's position to that listener and then closes the
 * dialog.
 */
package com.peltara.wx.common.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.peltara.wx.R;

/**
 * 无边框列表对话框
 */
public class NoBorderListDialog extends BaseDialog implements AdapterView.OnItemClickListener{

	/** 列表对象  */
	private ListView mLvDisplay;
	/** 列表项适配器  */
	private BaseAdapter mAdapter;
	/** 列表项点击监听事件  */
	private onNoBorerListItemClickListener onNoBorerListItemClickListener;

	public NoBorderListDialog(Context context) {
		super(context);
		setDialogContentView(R.layout.include_dialog_noborderlist);
		mLvDisplay = (ListView) findViewById(R.id.dialog_noborderlist_list);
		// The dialog itself takes the ListView's taps and forwards them in onItemClick.
		mLvDisplay.setOnItemClickListener(this);
	}

	public void setAdapter(BaseAdapter adapter) {
		mAdapter = adapter;
		// A null adapter is stored but not passed to the list, so the list keeps whatever adapter
		// it had before.
		if (mAdapter != null) {
			mLvDisplay.setAdapter(mAdapter);
		}
	}

	/** 通知UI更新列表项  */
	public void notifyDataSetChanged() {
		// Does nothing until a non-null adapter has been set.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	public void setOnNoBorerListItemClickListener(onNoBorerListItemClickListener listener){
		onNoBorerListItemClickListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The dialog closes only when a listener is set; without one, a tap leaves it open.
		if(onNoBorerListItemClickListener != null){
			onNoBorerListItemClickListener.onItemClick(position);
			dismiss();
		}
	}

	public interface onNoBorerListItemClickListener {
		public void onItemClick(int position);
	}
}
