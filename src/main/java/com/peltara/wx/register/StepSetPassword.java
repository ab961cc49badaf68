/*
 * Registration step that takes a country area code, a mobile number and a password, checks them
 * locally, then asks the server whether the number is free. The area code is picked from a list
 * dialog fed by the country_codes string array and parsed out of the brackets in the chosen entry.
 * validate copies the trimmed number into mPhone, and getPhoneNumber combines the two for display.
 * doNext posts only the mobile number, not the area code, and advances only when the server
 * answers ret "0", which also clears mIsChange.
 */
package com.peltara.wx.register;

import android.content.Context;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.peltara.wx.R;
import com.peltara.wx.common.adapter.SimpleListDialogAdapter;
import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.base.BaseResponse;
import com.peltara.wx.common.dialog.SimpleListDialog;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.common.util.TextUtils2;

import java.util.HashMap;
import java.util.Map;

public class StepSetPassword extends RegisterStep implements TextWatcher, View.OnClickListener,
		SimpleListDialog.onSimpleListItemClickListener {

	/**
	 * 手机号
	 */
	private String mPhone;
	/**
	 * 国家区号 (+86)
	 */
	private String mAreaCode = "+86";
	private EditText register_areacode;
	/**
	 * 国家区号列表
	 */
	private String[] mCountryCodes;

	private EditText register_mobile;

	private EditText register_password;

	private boolean mIsChange = true;

	private SimpleListDialog mSimpleListDialog;

	/**
	 * 返回 (区号)手机号 形式的号码,用于显示到界面上
	 */
	@Override
	public String getPhoneNumber() {
		// For example, area code +86 and number 12345678 give (+86)12345678. Before validate or a
		// text change has set mPhone, the number part reads "null".
		return "(" + mAreaCode + ")" + mPhone;
	}

	public void setmPhone(String mPhone) {
		this.mPhone = mPhone;
	}

	public void setmAreaCode(String mAreaCode) {
		this.mAreaCode = mAreaCode;
	}

	public StepSetPassword(RegisterUserActivity activity, View contentRootView) {
		super(activity, contentRootView);
	}

	@Override
	public void initViews() {
		register_areacode = (EditText) findViewById(R.id.register_areacode);
		// Not focusable, so the field takes no typed input and taps go to onClick, which opens the
		// code list.
		register_areacode.setFocusable(false);
		register_mobile = (EditText) findViewById(R.id.register_mobile);
		register_password = (EditText) findViewById(R.id.register_password);
	}

	@Override
	public void initEvents() {
		register_areacode.setOnClickListener(this);
		register_password.addTextChangedListener(this);
	}

	@Override
	public boolean validate() {
		boolean valid = true;
		if (isNull(register_mobile)) {
			showCustomToast("请填写手机号码");
			register_mobile.requestFocus();
			return false;
		}
		String phone = register_mobile.getText().toString().trim();
		if (!matchPhone(phone)) {
			showCustomToast("手机号码格式不正确");
			register_mobile.requestFocus();
			return false;
		}
		setmAreaCode(mAreaCode);
		// The number is saved into mPhone only after it passes the format check.
		setmPhone(phone);

		if (isNull(register_password)) {
			showCustomToast("请输入密码");
			register_password.requestFocus();
			return false;
		}
		String password = register_password.getText().toString().trim();
		// Length is counted after trimming, so leading and trailing spaces don't count toward the
		// six-character minimum.
		if (password.length() < 6) {
			showCustomToast("密码不能小于6位");
			register_password.requestFocus();
			return false;
		}

		return valid;
	}

	@Override
	public boolean isChange() {
		return mIsChange;
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Fires on password edits. It re-reads the mobile field into mPhone and marks the step as
		// changed.
		String phone = register_mobile.getText().toString().trim();
		this.mPhone = phone;
		mIsChange = true;

	}

	@Override
	public void doNext() {

		putAsyncTaskString(new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingDialog("正在验证手机号,请稍后...");
			}

			@Override
			protected String doInBackground(Void... params) {
				// An empty string marks a request that threw, and onPostExecute reports it as a
				// network error.
				String result = "";
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("mobile", register_mobile.getText().toString().trim());
					result = HttpAPIRequester.httpPost(URLConstant.USER_MOBILE_ISEXIST_URL, map);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				dismissLoadingDialog();

				if ("".equals(result)) {

					showCustomToast("网络异常");

				} else {
					// A reply that cannot be parsed leaves response null and is reported the same
					// way as a network failure.
					BaseResponse response = null;
					try {
						response = JSON.parseObject(result, BaseResponse.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (response == null) {
						showCustomToast("网络异常");
					} else if ("0".equals(response.getRet())) {
						// 验证通过,进入下一步
						mIsChange = false;
						// A ret of "0" means the number is available. Comparing from the literal
						// side also covers a null ret.
						mOnNextActionListener.next();
					} else {
						showCustomToast("手机号码不可用或已被注册");
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_areacode:
			hideIM(v);
			// The list is reloaded on every tap and kept in mCountryCodes so that onItemClick can
			// index it by position.
			mCountryCodes = mContext.getResources().getStringArray(R.array.country_codes);
			mSimpleListDialog = new SimpleListDialog(mContext);
			mSimpleListDialog.setTitle("选择国家区号");
			mSimpleListDialog.setTitleLineVisibility(View.GONE);
			mSimpleListDialog.setAdapter(new SimpleListDialogAdapter(mContext, mCountryCodes));
			mSimpleListDialog.setOnSimpleListItemClickListener(this);
			mSimpleListDialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(int position) {
		// 从所选项的括号中取出区号
		String text = TextUtils2.getCountryCodeBracketsInfo(mCountryCodes[position], mAreaCode);
		this.mAreaCode = text;
		// The field shows the whole entry, while mAreaCode keeps only the extracted code.
		register_areacode.setText(mCountryCodes[position]);
	}

	/**
	 * Hides the soft keyboard before the dialog opens. A view not attached to a window has no
	 * token and is skipped, and any exception is ignored.
	 */
	private void hideIM(View edt) {
		try {
			InputMethodManager im = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			IBinder windowToken = edt.getWindowToken();
			if (windowToken != null) {
				im.hideSoftInputFromWindow(windowToken, 0);
			}

		} catch (Exception e) {
		}
	}

}
