/*
 * Handles the verification-code step. It shows the phone number, runs a 60-second resend countdown
 * on a Handler, and submits the entered code with the mobile number from the activity's field.
 * validate must run before doNext, because validate stores the trimmed code that doNext sends. A
 * "0" reply clears the change flag and advances. The resend button starts a request on its own
 * thread and a new countdown, and a failed resend stops the countdown early.
 */
package com.peltara.wx.passwordfind;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.peltara.wx.R;
import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.base.BaseResponse;
import com.peltara.wx.common.component.view.HandyTextView;
import com.peltara.wx.common.dialog.BaseDialog;
import com.peltara.wx.common.network.HttpAPIRequester;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码验证手机号码
 */
public class StepVerify extends PasswordFindStep implements
		View.OnClickListener, TextWatcher {
	/** 验证码输入 */
	private EditText findpassword_validation;
	private HandyTextView findpassword_text_mobile;
	private Button findpassword_verify_btn_resend;
	private boolean mIsChange = true;
	/**
	 * Set by validate and read in doInBackground; it stays null until a validate call succeeds.
	 */
	private String mVerifyCode;
	private BaseDialog mBaseDialog;

	public StepVerify(PasswordFindActivity activity, View root) {
		super(activity, root);
	}

	@Override
	public void initViews() {
		findpassword_text_mobile = (HandyTextView) findViewById(R.id.findpassword_text_mobile);
		findpassword_validation = (EditText) findViewById(R.id.findpassword_validation);
		findpassword_verify_btn_resend = (Button) findViewById(R.id.findpassword_verify_btn_resend);
		// Starts disabled with the full count shown; the handler enables it when a countdown ends.
		findpassword_verify_btn_resend.setEnabled(false);
		findpassword_verify_btn_resend.setText("重发(60)");
	}

	@Override
	public void initEvents() {
		findpassword_verify_btn_resend.setOnClickListener(this);
		findpassword_validation.addTextChangedListener(this);
	}

	@Override
	public boolean validate() {
		boolean flag = false;
		if (isNull(findpassword_validation)) {
			showCustomToast("请输入验证码");
			findpassword_validation.requestFocus();
		} else {
			flag = true;
			mVerifyCode = findpassword_validation.getText().toString().trim();
		}
		return flag;
	}

	@Override
	public boolean isChange() {
		return mIsChange;
	}

	String icon = "";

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
				String strResult = "";
				try {
					Map<String, String> parmas = new HashMap<String, String>();
					parmas.put("mobile", mActivity.findpassword_mobile.getText().toString().trim());
					parmas.put("verifyCode", mVerifyCode);
					strResult = HttpAPIRequester.httpPost(URLConstant.USER_VALIDATEMOBILE_FINDPASSWORD_URL, parmas);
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
					BaseResponse response = JSON.parseObject(result, BaseResponse.class);
					// Only a ret of "0" advances; a later edit sets the change flag again.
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

	/**
	 * Seconds left in the countdown; 60 means idle or just restarted.
	 */
	private int mReSendTime = 60;
	/** 重发按钮倒计时 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each tick with more than one second left decrements the count, shows it and
			// schedules the next tick in 1000 ms. Starting from 60, the labels run from 59 down to
			// 1. The tick after 1 resets the count to 60 and enables the button, about 59 seconds
			// after the start.
			if (mReSendTime > 1) {
				mReSendTime--;
				findpassword_verify_btn_resend.setEnabled(false);
				findpassword_verify_btn_resend.setText("重发" + "("
						+ mReSendTime + ")");
				handler.sendEmptyMessageDelayed(0, 1000);
			} else {
				mReSendTime = 60;
				findpassword_verify_btn_resend.setEnabled(true);
				findpassword_verify_btn_resend.setText("重发");
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.findpassword_verify_btn_resend:
			// The resend request runs on its own thread. A failure or rejection is shown to the
			// user and ends the countdown.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String strResult = "";
					try {
						Map<String, String> tmpmap = new HashMap<String, String>();
						tmpmap.put("mobile", mActivity.findpassword_mobile.getText().toString()
								.trim());
						strResult = HttpAPIRequester.httpPost(URLConstant.USER_MOBILE_FINDPASSWORD_URL,tmpmap);
					} catch (Exception e) {
						e.printStackTrace();
					}
					final String result = strResult;
					// Posting to the button moves onResendResult onto the UI thread, since it
					// changes views.
					findpassword_verify_btn_resend.post(new Runnable() {
						@Override
						public void run() {
							onResendResult(result);
						}
					});
				}
			}).start();
			// The countdown starts at once and is stopped if the request fails. The button is only
			// clickable after a countdown has ended, so two tick chains never overlap here.
			handler.sendEmptyMessage(0);
			break;
		}
	}

	private void onResendResult(String result) {
		String msg = null;
		// Null or empty means the request failed or threw. A reply whose ret is not "0" uses the
		// server's message. A "0" reply leaves msg null, and the countdown runs on.
		if (result == null || "".equals(result)) {
			msg = "网络异常";
		} else {
			BaseResponse response = JSON.parseObject(result, BaseResponse.class);
			if (!"0".equals(response.getRet())) {
				msg = response.getMsg();
			}
		}
		if (msg != null) {
			// Removing pending what-0 messages stops the tick chain before the button is reset, so
			// no late tick disables it again.
			handler.removeMessages(0);
			mReSendTime = 60;
			findpassword_verify_btn_resend.setEnabled(true);
			findpassword_verify_btn_resend.setText("重发");
			showCustomToast(msg);
		}
	}

	public void initPhone() {
		// Cancelling pending ticks first keeps a second call from starting a parallel chain that
		// would count down twice as fast.
		handler.removeMessages(0);
		findpassword_text_mobile.setText(mActivity.getPhoneNumber());
		mReSendTime = 60;
		handler.sendEmptyMessage(0);
	}
}
