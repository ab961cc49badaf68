/*
 * Base screen that gives each subclass one shared loading dialog, several kinds of toast, a
 * two-button alert and a list of background tasks tied to the screen's lifetime. onCreate
 * registers the activity with MobileApplication, and onDestroy cancels the tasks, closes the
 * dialog and then unregisters it, so subclasses that override either method must call super. Tasks
 * started through putAsyncTask stay in mAsyncTasks until clearAsyncTask cancels them when the
 * screen is destroyed.
 */
package com.peltara.wx.common.base;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.peltara.wx.R;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.component.dialog.CustomProgressDialog;
import com.peltara.wx.common.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面基类：提示、加载对话框、后台任务。
 * Subclasses call initViews and initEvents themselves after setContentView; onCreate here does
 * not. Every activity is tracked by MobileApplication while it exists, so finishAllActivity can
 * close it.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	/** 加载对话框，只有一个 */
	protected CustomProgressDialog mLoadingDialog;

	/** 本界面启动的后台任务，界面销毁时取消 */
	protected List<AsyncTask<Void, Void, Boolean>> mAsyncTasks = new ArrayList<AsyncTask<Void, Void, Boolean>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy, so the application's list only holds screens
		// that have not been destroyed.
		MobileApplication.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// A cancelled AsyncTask runs onCancelled instead of onPostExecute, so tasks stopped here
		// do not report results into this finished screen.
		clearAsyncTask();
		// A dialog still showing when its activity is destroyed leaks its window, so it is closed
		// before the activity goes.
		dismissLoadingDialog();
		MobileApplication.removeActivity(this);
		super.onDestroy();
	}

	/** 初始化视图 */
	protected abstract void initViews();

	/** 初始化事件 */
	protected abstract void initEvents();

	/**
	 * 执行一个后台任务，并记下它以便界面销毁时取消
	 */
	public void putAsyncTask(AsyncTask<Void, Void, Boolean> asyncTask) {
		// execute() returns the same task, which is the instance that gets stored; a task that has
		// already run throws IllegalStateException here and is not added.
		mAsyncTasks.add(asyncTask.execute());
	}

	protected void clearAsyncTask() {
		for (AsyncTask<Void, Void, Boolean> asyncTask : mAsyncTasks) {
			// Tasks that have already finished are still cancelled, which does nothing; null
			// entries are skipped.
			if (asyncTask != null && !asyncTask.isCancelled()) {
				asyncTask.cancel(true);
			}
		}
		// Emptying the list drops the references to the tasks, so a later clearAsyncTask call
		// finds nothing to cancel.
		mAsyncTasks.clear();
	}

	/**
	 * 显示加载对话框。Reuses the one dialog, so a second call only changes its text.
	 */
	public void showLoadingDialog(String text) {
		if (mLoadingDialog == null) {
			mLoadingDialog = new CustomProgressDialog(this);
		}
		// A null text keeps the message that is already set, so showLoadingDialog(null) only
		// brings the dialog back.
		if (text != null) {
			mLoadingDialog.setMessage(text);
		}
		// Prevents a second show() call while the dialog is already on screen.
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
		// With a null parent, the layout params of the root view in common_toast are not applied.
		View toastRoot = LayoutInflater.from(this).inflate(R.layout.common_toast, null);
		((TextView) toastRoot.findViewById(R.id.toast_text)).setText(text);
		Toast toast = new Toast(this);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastRoot);
		toast.show();
	}

	public void showCustomToast(int resId) {
		showCustomToast(getString(resId));
	}

	public void showLongToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	public void showLongToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}

	public void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showShortToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 两个按钮的提示对话框。Either button closes the dialog, then calls its listener.
	 */
	public BaseDialog showAlertDialog(String title, String message,
			String positiveText, final DialogInterface.OnClickListener onPositiveClickListener,
			String negativeText, final DialogInterface.OnClickListener onNegativeClickListener) {
		// Each wrapper closes the dialog before calling the caller's listener, so a null listener
		// leaves the button with the single job of closing it.
		BaseDialog dialog = BaseDialog.getDialog(this, title, message, positiveText,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (onPositiveClickListener != null) {
							onPositiveClickListener.onClick(dialog, which);
						}
					}
				}, negativeText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (onNegativeClickListener != null) {
							onNegativeClickListener.onClick(dialog, which);
						}
					}
				});
		dialog.show();
		return dialog;
	}

	/** 关闭界面（经过子类覆盖的 finish） */
	public void defaultFinish() {
		finish();
	}
}
