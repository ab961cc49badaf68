/*
 * Changes the signed-in user's password. The top right button validates the two fields locally
 * and, if they pass, sends USER_MODIFY_PASSWORD_URL through an HttpAPIRequester that was given
 * this activity as its HttpAPIResponser. The request parameters are read from the fields again,
 * along with the account of the user loaded in initViews. On the ok return code the new password
 * is written to that user row and to MobileApplication.self, and the screen closes. Any other
 * code, or a failure, leaves everything unchanged and shows a toast.
 */
package com.peltara.wx.me.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.peltara.wx.R;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.base.BaseFragmentActivity;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.common.network.HttpAPIResponser;
import com.peltara.wx.common.util.StringUtils;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.entity.Page;
import com.peltara.wx.entity.User;
import com.peltara.wx.me.manager.UserDBManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 修改密码
 * 
 * 
 */
public class ModifyPasswordActivity extends BaseFragmentActivity implements
		HttpAPIResponser, View.OnClickListener {
	HttpAPIRequester requester;
	User user;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_setting_modify_passord);
		initViews();
	}

	@Override
	public void initViews() {
		// Loaded before any click, because both getRequestParams and onSuccess use this user's
		// account and row.
		user = UserDBManager.getManager().getCurrentUser();
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText(R.string.label_modify_password);
		((ImageView) findViewById(R.id.TOP_RIGHT_BUTTON_IMAGE))
				.setVisibility(View.GONE);
		((TextView) findViewById(R.id.TOP_RIGHT_BUTTON_TEXT))
				.setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.TOP_RIGHT_BUTTON))
				.setOnClickListener(this);
		requester = new HttpAPIRequester(this);
	}

	@Override
	protected void initEvents() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			defaultFinish();
			break;
		case R.id.TOP_RIGHT_BUTTON:
			// Both values are trimmed, so leading or trailing spaces never become part of a
			// password.
			String oldPassword = ((EditText) findViewById(R.id.oldPassword))
					.getText().toString().trim();
			String newPassword = ((EditText) findViewById(R.id.newPassword))
					.getText().toString().trim();
			if (check(oldPassword, newPassword)) {
				requester.execute(
						new TypeReference<JSONObject>() {
						}.getType(), null,
						URLConstant.USER_MODIFY_PASSWORD_URL);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 进行验证
	 * 
	 * @param oldPassword
	 * @param newPassword
	 * @return 验证是否通过
	 */
	private boolean check(String oldPassword, String newPassword) {
		boolean result = false;
		// Checks run in order and only the first failure is shown: an empty field, an old password
		// that differs from the one held in MobileApplication.self, a new password equal to the
		// old one, then a new password shorter than six characters. For example, a correct old
		// password with the new password "abc12" fails only the last check, since its length is 5.
		if (StringUtils.isEmpty(oldPassword) || StringUtils.isEmpty(newPassword)) {
			showCustomToast(R.string.tip_password_not_null);
		} else if (!oldPassword.equals(MobileApplication.self.password)) {
			showCustomToast(R.string.tip_oldpassword_error);
		} else if (oldPassword.equals(newPassword)) {
			showCustomToast(R.string.tip_oldpwd_eq_newpwd_error);
		} else if (newPassword.length() < 6) {
			showCustomToast(R.string.tip_password_min_length_error);
		} else {
			result = true;
		}
		return result;
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		dismissLoadingDialog();
		if (CodeConstant.ReturnCode.ret_ok.equals(code)) {
			showCustomToast(R.string.tip_save_complete);
			// The new password is read from the field again when the response arrives, not
			// captured at click time.
			user.password = ((EditText) findViewById(R.id.newPassword))
					.getText().toString().trim();
			UserDBManager.getManager().update(user);
			MobileApplication.self.password = user.password;
			defaultFinish();
		} else {
			// Any code other than ok is reported as a wrong old password.
			showCustomToast(R.string.tip_oldpassword_error);
		}
	}

	@Override
	public void onFailed(Exception ioe) {
		dismissLoadingDialog();
		showCustomToast(getString(R.string.label_done_error, getString(R.string.common_save)));
	}

	@Override
	public Map<String, Object> getRequestParams() {
		Map<String, Object> apiParams = new HashMap<String, Object>();
		apiParams.put("oldPassword",
				((EditText) findViewById(R.id.oldPassword)).getText().toString()
						.trim());
		apiParams.put("password",
				((EditText) findViewById(R.id.newPassword)).getText().toString()
						.trim());
		apiParams.put("account", user.account);
		return apiParams;
	}

	@Override
	public void onRequest() {
		showLoadingDialog(getString(R.string.tip_loading, getString(R.string.common_save)));
	}
}
