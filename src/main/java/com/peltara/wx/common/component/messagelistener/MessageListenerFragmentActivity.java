/*
 * Keeps the activity registered with ImMessageReceivedListenerManager while it is alive, and gives
 * subclasses one reusable custom toast and one progress dialog at a time. Registration happens in
 * onCreate and again in onRestart. Removal happens in both finish and onDestroy, so a finishing
 * activity leaves the manager before it is destroyed. The listener callbacks are empty except
 * onNetworkChanged, so subclasses override the ones they need.
 */
package com.peltara.wx.common.component.messagelistener;

import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.peltara.wx.R;
import com.peltara.wx.api.listener.IOnMessageReceivedListener;
import com.peltara.wx.api.listener.ImMessageReceivedListenerManager;
import com.peltara.wx.common.base.BaseFragmentActivity;
import com.peltara.wx.common.component.dialog.CustomProgressDialog;
import com.peltara.wx.messaging.entity.Message;
import com.peltara.wx.messaging.entity.ReplyBody;

public abstract class MessageListenerFragmentActivity extends
		BaseFragmentActivity implements IOnMessageReceivedListener {
	protected View toaskView;
	protected Toast toast;
	private CustomProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle paramBundle) {
		ImMessageReceivedListenerManager.registerMessageListener(this, this);
		super.onCreate(paramBundle);
		// The toast view is inflated once here, and both showToast overloads only change the text
		// of its R.id.toaskMessage child.
		toaskView = LayoutInflater.from(this).inflate(R.layout.toast_view,
				null);
		// The toast is made with null text and then given the custom view, so its default layout
		// is never shown.
		toast = Toast.makeText(this, null, Toast.LENGTH_LONG);
		toast.setView(toaskView);
	}

	public void onDestroy() {
		super.onDestroy();
		ImMessageReceivedListenerManager.removeMessageListener(this);
	}

	public void finish() {
		super.finish();
		ImMessageReceivedListenerManager.removeMessageListener(this);
	}

	public void onRestart() {
		super.onRestart();
		// Registers again each time the activity comes back from the stopped state.
		ImMessageReceivedListenerManager.registerMessageListener(this, this);
	}

	public void showProgressDialog(String content, boolean cancancelable) {
		// Each call dismisses any dialog still showing, then creates a new dialog and replaces the
		// field. Only the latest dialog can be reached by hideProgressDialog and dialogIsShowing.
		hideProgressDialog();
		progressDialog = new CustomProgressDialog(this);
		progressDialog.setMessage(content);
		progressDialog.setCancelable(cancancelable);
		progressDialog.show();
	}

	public void showProgressDialog(String content) {
		showProgressDialog(content, false);
	}

	/**
	 * The field is never cleared, so after a dismiss dialogIsShowing returns false rather than
	 * reaching the null branch.
	 */
	public void hideProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	public boolean dialogIsShowing() {
		if (progressDialog == null) {
			return false;
		} else {
			return progressDialog.isShowing();
		}
	}

	public void showToast(String showInfo) {
		TextView ii = (TextView) toaskView.findViewById(R.id.toaskMessage);
		ii.setText(showInfo);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	public void showToast(int sid) {
		TextView ii = (TextView) toaskView.findViewById(R.id.toaskMessage);
		// Here sid is a string resource id; otherwise this matches the String overload.
		ii.setText(sid);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	public void onReplyReceived(ReplyBody replybody) {
	}

	public void onMessageReceived(Message message) {
	}

	public void onConnectionState(boolean flag) {
	}

	public void onNetworkChanged(NetworkInfo networkinfo) {
		// Only a null NetworkInfo shows the fixed toast text; a non-null one shows nothing,
		// whatever its connection state.
		if (networkinfo == null) {
			showToast("\u7F51\u7EDC\u8FDE\u63A5\u4E0D\u53EF\u7528");
		}
	}
}
