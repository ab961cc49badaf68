/*
 * Handles the last password-recovery step. validate checks the two password fields, then doNext
 * posts the new password with the mobile number read from the activity's field. On a "0" reply the
 * mobile number is stored through ImClientConfig under Config.cacheData.memory and the activity
 * finishes; any other reply shows the server message. An edit to either field sets the change flag
 * again.
 */
package com.peltara.wx.passwordfind;

import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.peltara.wx.R;
import com.peltara.wx.api.ImClientConfig;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.base.BaseResponse;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.config.Config;

import java.util.HashMap;
import java.util.Map;

public class StepUpdatePass extends PasswordFindStep implements TextWatcher {
	/**
	 * Cleared only after a successful update; any keystroke in either field sets it back to true.
	 */
	private boolean mIsChange = true;
	private EditText findpassword_password, findpassword_password2;

	public StepUpdatePass(PasswordFindActivity activity, View root) {
		super(activity, root);
	}

	@Override
	public void initViews() {
		findpassword_password = (EditText) findViewById(R.id.findpassword_password);
		findpassword_password2 = (EditText) findViewById(R.id.findpassword_password2);
	}

	@Override
	public void initEvents() {
		findpassword_password.addTextChangedListener(this);
		findpassword_password2.addTextChangedListener(this);
	}

	@Override
	public boolean validate() {
		boolean flag = false;
		// Checks run in order and stop at the first failure: first field empty, first field under
		// six characters after trimming, second field empty, then a mismatch of the trimmed
		// values.
		if (isNull(findpassword_password)) {
			showCustomToast("请输入密码");
			findpassword_password.requestFocus();
		} else if (findpassword_password.getText().toString().trim().length() < 6) {
			showCustomToast("密码不能小于6位");
			findpassword_password.requestFocus();
		} else if (isNull(findpassword_password2)) {
			showCustomToast("请输入密码");
			findpassword_password2.requestFocus();
		} else if (!findpassword_password.getText().toString().trim()
				.equals(findpassword_password2.getText().toString().trim())) {
			showCustomToast("两次输入密码不一致");
			findpassword_password.requestFocus();
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	public boolean isChange() {
		return mIsChange;
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		mIsChange = true;
	}

	@Override
	public void doNext() {
		putAsyncTaskString(new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingDialog("正在进行修改密码操作,请稍后...");
			}

			@Override
			protected String doInBackground(Void... params) {
				String strResult = "";
				try {
					Map<String, String> parmas = new HashMap<String, String>();
					// The mobile comes from the activity's field, not from this step, so it
					// reflects whatever that field holds when the request runs.
					parmas.put("mobile",
							mActivity.findpassword_mobile.getText().toString()
									.trim());
					parmas.put("password", findpassword_password.getText()
							.toString().trim());
					strResult = HttpAPIRequester.httpPost(
							URLConstant.USER_UPDATEPASSORD_URL, parmas);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return strResult;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				dismissLoadingDialog();
				if ("".equals(result)) {
					showCustomToast("网络异常");
				} else {
					BaseResponse response = JSON.parseObject(result,
							BaseResponse.class);
					if (response.getRet().equals("0")) {

						ImClientConfig.putString(
								MobileApplication.getInstance(),
								Config.cacheData.memory, mActivity
										.findpassword_mobile.getText()
										.toString().trim());

						mIsChange = false;
						// This final step ends the activity instead of calling the next-action
						// listener.
						mActivity.finish();
					} else {
						showCustomToast(response.getMsg());
					}
				}

			}
		});
	}

}
