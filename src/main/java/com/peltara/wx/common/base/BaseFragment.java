package com.peltara.wx.common.base;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.peltara.wx.R;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.component.dialog.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment基类。
 * A subclass puts its inflated layout into mView and then returns super.onCreateView, which runs
 * initViews, initEvents and init on it. A subclass that builds its view some other way calls
 * them itself.
 */
public abstract class BaseFragment extends Fragment {

	protected MobileApplication mApplication;
	protected Activity mActivity;
	protected Context mContext;

	/** 本Fragment的根视图 */
	protected View mView;

	/** 加载对话框 */
	private CustomProgressDialog mLoadingDialog;

	/** 本Fragment启动的后台任务，销毁时取消 */
	protected List<AsyncTask<Void, Void, Boolean>> mAsyncTasks = new ArrayList<AsyncTask<Void, Void, Boolean>>();

	public BaseFragment() {
		super();
	}

	public BaseFragment(MobileApplication application, Activity activity, Context context) {
		mApplication = application;
		mActivity = activity;
		mContext = context;
	}

	/**
	 * Runs initViews, initEvents and init when the subclass has set mView, and returns mView
	 * (null when it has not).
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mView != null) {
			initViews();
			initEvents();
			init();
		}
		return mView;
	}

	@Override
	public void onDestroy() {
		clearAsyncTask();
		super.onDestroy();
	}

	/** 初始化视图 */
	protected abstract void initViews();

	/** 初始化事件 */
	protected abstract void initEvents();

	/** 初始化数据 */
	protected abstract void init();

	/** 在根视图中查找（mView，没有时用 getView()） */
	public View findViewById(int id) {
		View root = mView != null ? mView : getView();
		return root == null ? null : root.findViewById(id);
	}

	/**
	 * 执行一个后台任务，并记下它以便销毁时取消
	 */
	public void putAsyncTask(AsyncTask<Void, Void, Boolean> asyncTask) {
		mAsyncTasks.add(asyncTask.execute());
	}

	protected void clearAsyncTask() {
		for (AsyncTask<Void, Void, Boolean> asyncTask : mAsyncTasks) {
			if (asyncTask != null && !asyncTask.isCancelled()) {
				asyncTask.cancel(true);
			}
		}
		mAsyncTasks.clear();
	}

	/**
	 * 显示加载对话框。Reuses the one dialog, so a second call only changes its text.
	 */
	public void showLoadingDialog(String text) {
		if (mLoadingDialog == null) {
			mLoadingDialog = new CustomProgressDialog(getActivity());
		}
		if (text != null) {
			mLoadingDialog.setMessage(text);
		}
		if (!mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
	}

	public void showLoadingDialog(int resId) {
		showLoadingDialog(getString(resId));
	}

	/** 关闭加载对话框；没有显示时什么也不做 */
	public void dismissLoadingDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * 屏幕中间的短提示，使用 common_toast 布局
	 */
	public void showCustomToast(String text) {
		// a request that ends after the page was closed has no screen to tell
		if (getActivity() == null) {
			return;
		}
		View toastRoot = LayoutInflater.from(getActivity()).inflate(R.layout.common_toast, null);
		((TextView) toastRoot.findViewById(R.id.toast_text)).setText(text);
		Toast toast = new Toast(getActivity());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastRoot);
		toast.show();
	}

	public void showCustomToast(int resId) {
		if (getActivity() != null) {
			showCustomToast(getString(resId));
		}
	}
}
