/*
 * Handles the phone step of password recovery. The user picks a country code from a list dialog
 * and types a mobile number, validate checks the number, and doNext posts it to the server on a
 * background task. A success reply clears the change flag and advances through the next-action
 * listener, and failures are shown as toasts. Any later edit to the number sets the flag again, so
 * isChange reports whether the step must be sent again.
 */
package com.peltara.wx.passwordfind;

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

public class StepPhone extends PasswordFindStep implements TextWatcher,
		View.OnClickListener, SimpleListDialog.onSimpleListItemClickListener {
	private SimpleListDialog mSimpleListDialog;
	/**
	 * Cleared only when the server accepts the number; any keystroke sets it back to true.
	 */
	private boolean mIsChange = true;
	private EditText findpassword_areacode, findpassword_mobile;
	private String mAreaCode = "+86";
	private String[] mCountryCodes;
	private String mPhone;

	public StepPhone(PasswordFindActivity activity, View root) {
		super(activity, root);
	}

	@Override
	public String getPhoneNumber() {
		// Wraps the area code in brackets before the number, e.g. code +86 and number 12345 give
		// (+86)12345.
		return "(" + mAreaCode + ")" + mPhone;
	}

	public void setmPhone(String phone) {
		this.mPhone = phone;
	}

	public void setmAreaCode(String mAreaCode) {
		this.mAreaCode = mAreaCode;
	}

	@Override
	public void initViews() {
		findpassword_areacode = (EditText) findViewById(R.id.findpassword_areacode);
		// 不可输入时，必须改为不可获取焦点
		findpassword_areacode.setFocusable(false);
		findpassword_mobile = (EditText) findViewById(R.id.findpassword_mobile);
	}

	@Override
	public void initEvents() {
		findpassword_areacode.setOnClickListener(this);
		findpassword_mobile.addTextChangedListener(this);
	}

	@Override
	public boolean validate() {
		boolean flag = false;
		if (isNull(findpassword_mobile)) {
			showCustomToast("请填写手机号码");
			findpassword_mobile.requestFocus();
		} else {
			String phone = findpassword_mobile.getText().toString().trim();
			if (!matchPhone(phone)) {
				flag = false;
				showCustomToast("手机号码格式不正确");
				findpassword_mobile.requestFocus();
			} else {
				setmAreaCode(mAreaCode);
				setmPhone(phone);
				flag = true;
			}
		}
		return flag;
	}

	@Override
	public boolean isChange() {
		return mIsChange;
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
				// An empty string stands for any failure, including a thrown exception, and
				// onPostExecute reports it as a network error.
				String strResult = "";
				try {
					Map<String, String> parmas = new HashMap<String, String>();
					parmas.put("mobile",
							findpassword_mobile.getText().toString().trim());
					strResult = HttpAPIRequester.httpPost(
							URLConstant.USER_MOBILE_FINDPASSWORD_URL, parmas);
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
					// Only a ret of "0" counts as success; any other value shows the server's msg.
					if (response.getRet().equals("0")) {
						mIsChange = false;
						mOnNextActionListener.next();
					} else {
						showCustomToast(response.getMsg());
					}
				}

			}
		});
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String phone = findpassword_mobile.getText().toString().trim();
		// Keeps mPhone in step with the field on every keystroke, not only after validation.
		mPhone = phone;
		mIsChange = true;
	}

	@Override
	public void onItemClick(int position) {
		// The whole list entry is shown in the field, while mAreaCode becomes what TextUtils2
		// derives from that entry and the previous code.
		String zeroTo = mCountryCodes[position];
		String areaCode = TextUtils2.getCountryCodeBracketsInfo(zeroTo,
				mAreaCode);
		mAreaCode = areaCode;
		findpassword_areacode.setText(mCountryCodes[position]);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.findpassword_areacode:
			// 获取系统的InputMethodManager服务
			hideIM(v);
			// The code list and the dialog are rebuilt on every click, and this step receives the
			// chosen position in onItemClick.
			mCountryCodes = mContext.getResources().getStringArray(
					R.array.country_codes);
			mSimpleListDialog = new SimpleListDialog(mContext);
			mSimpleListDialog.setTitle("选择国家区号");
			mSimpleListDialog.setTitleLineVisibility(View.GONE);
			mSimpleListDialog.setAdapter(new SimpleListDialogAdapter(mContext,
					mCountryCodes));
			mSimpleListDialog.setOnSimpleListItemClickListener(this);
			mSimpleListDialog.show();
			break;
		}
	}

	/** 关闭输入法 **/
	private void hideIM(View edt) {
		try {
			InputMethodManager im = (InputMethodManager) mActivity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			IBinder windowToken = edt.getWindowToken();
			// The token is null when the view is not attached to a window, so hiding is skipped
			// then; any exception is swallowed.
			if (windowToken != null) {
				im.hideSoftInputFromWindow(windowToken, 0);
			}

		} catch (Exception e) {

		}
	}

}
