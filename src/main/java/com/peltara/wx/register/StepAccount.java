/*
 * Registration step that collects a user name, checks locally that it is filled in, and then asks
 * the server whether it is already taken before letting the wizard move on. doNext runs the check
 * in a background AsyncTask while a loading dialog is shown. Only a ret of "0" clears mIsChange
 * and calls the next-step listener. Tapping the linked part of the note text opens the user
 * agreement from a bundled asset in a WebDialog, and that dialog reports load failures through
 * urlError and networkError.
 */
package com.peltara.wx.register;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.peltara.wx.R;
import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.base.BaseResponse;
import com.peltara.wx.common.component.view.HandyTextView;
import com.peltara.wx.common.component.view.WebDialog;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.common.util.TextUtils2;

import java.util.HashMap;
import java.util.Map;

public class StepAccount extends RegisterStep implements View.OnClickListener, WebDialog.OnWebDialogErrorListener {

	private EditText register_account;
	private HandyTextView register_note;
	private WebDialog mWebDialog;

	/**
	 * Starts true and is cleared only once the server accepts the name. The wizard reads it
	 * through isChange.
	 */
	private boolean mIsChange = true;

	public StepAccount(RegisterUserActivity activity, View contentRootView) {
		super(activity, contentRootView);
	}

	@Override
	public void initViews() {
		register_account = (EditText) findViewById(R.id.register_account);
		register_note = (HandyTextView) findViewById(R.id.register_note);

		// Makes the part of the note text between offsets 8 and 15 clickable, with this step as
		// the click handler.
		TextUtils2.addHyperlinks(register_note, 8, 15, this);
	}

	@Override
	public void initEvents() {

	}

	@Override
	public boolean validate() {
		boolean valid = true;
		if (isNull(register_account)) {
			showCustomToast("请填写用户名！");
			register_account.requestFocus();
			valid = false;
		}
		return valid;
	}

	@Override
	public boolean isChange() {
		return mIsChange;
	}

	@Override
	public void urlError() {
		showCustomToast("网页地址错误,请检查");
	}

	@Override
	public void networkError() {
		showCustomToast("当前网络不可用,请检查");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Every click that reaches this method opens the agreement, because no view id gets its
		// own case.
		default:
			// 加载协议
			mWebDialog = new WebDialog(mContext);
			mWebDialog.init("用户协议", "确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mWebDialog.dismiss();
				}
			});
			mWebDialog.setOnWebDialogErrorListener(this);
			mWebDialog.loadUrl("file:///android_asset/mobile.html");// 加载本地资源
			mWebDialog.show();
			break;
		}

	}

	@Override
	public void doPrevious() {
		super.doPrevious();
	}

	@Override
	public void doNext() {

		putAsyncTaskString(new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingDialog("请稍后,正在提交...");
			}

			@Override
			protected String doInBackground(Void... params) {
				// An empty string marks a request that threw, and onPostExecute reports it as a
				// network error.
				String result = "";
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("account", register_account.getText().toString().trim());
					result = HttpAPIRequester.httpPost(URLConstant.USER_ACCOUNT_ISEXIST_URL, map);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				dismissLoadingDialog();

				// The server reply is parsed here on the main thread after the loading dialog is
				// dismissed.
				if ("".equals(result)) {

					showCustomToast("网络异常");

				} else {
					BaseResponse response = JSON.parseObject(result, BaseResponse.class);
					// Any ret other than "0" is reported as a name that is already registered.
					if (response.getRet().equals("0")) {
						// 验证通过,进入下一步
						mIsChange = false;
						mOnNextActionListener.next();
					} else {
						showCustomToast("用户名已被注册");
					}
				}
			}
		});

	}

}
