package com.peltara.wx.register;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * 注册步骤的基类。每一步操作 RegisterUserActivity 中 ViewFlipper 的一个子布局。
 * The constructor calls initViews and initEvents. On 下一步 the activity calls validate(); when it
 * passes, isChange() decides between doNext() (the step's own work, which calls
 * mOnNextActionListener.next() when done) and going straight to the next step.
 */
public abstract class RegisterStep {

	protected RegisterUserActivity mActivity;
	protected Context mContext;
	protected View mContentRootView;
	protected OnNextActionListener mOnNextActionListener;

	public RegisterStep(RegisterUserActivity activity, View contentRootView) {
		mActivity = activity;
		mContext = activity;
		mContentRootView = contentRootView;
		initViews();
		initEvents();
	}

	public abstract void initViews();

	public abstract void initEvents();

	/** 校验本步的输入 */
	public abstract boolean validate();

	/** 输入是否改变过(需要重新提交) */
	public abstract boolean isChange();

	/** 执行本步的操作，完成后进入下一步 */
	public abstract void doNext();

	/** 返回上一步时调用 */
	public void doPrevious() {
	}

	/**
	 * 本步填写的手机号，(区号)手机号 形式；没有手机号的步骤返回null
	 */
	public String getPhoneNumber() {
		return null;
	}

	public View findViewById(int id) {
		return mContentRootView.findViewById(id);
	}

	public void setOnNextActionListener(OnNextActionListener listener) {
		mOnNextActionListener = listener;
	}

	protected void showCustomToast(String text) {
		mActivity.showCustomToast(text);
	}

	protected void showLoadingDialog(String text) {
		mActivity.showLoadingDialog(text);
	}

	protected void dismissLoadingDialog() {
		mActivity.dismissLoadingDialog();
	}

	protected void putAsyncTaskString(AsyncTask<Void, Void, String> asyncTask) {
		mActivity.putAsyncTaskString(asyncTask);
	}

	/**
	 * 输入框去掉首尾空格后是否为空
	 */
	protected boolean isNull(EditText editText) {
		return editText.getText().toString().trim().length() == 0;
	}

	/**
	 * 是否为11位手机号码
	 */
	protected boolean matchPhone(String text) {
		return Pattern.compile("^1[3-9]\\d{9}$").matcher(text).matches();
	}

	public interface OnNextActionListener {
		void next();
	}
}
