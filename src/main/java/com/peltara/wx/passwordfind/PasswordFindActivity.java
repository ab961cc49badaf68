/*
 * Runs password recovery as an ordered list of step objects, each bound to one child view of a
 * ViewFlipper, with mCurrentStepIndex as the only record of which step is showing. The 下一步 button
 * asks the current step to validate, then either lets it do its own work, which later calls back
 * into next(), or moves on directly when its input is unchanged. System back, the top back button
 * and 上一步 all share previous(), which closes the screen only at the first step. Steps start
 * background tasks through putAsyncTaskString so that onDestroy can cancel all of them.
 */
package com.peltara.wx.passwordfind;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.peltara.wx.R;
import com.peltara.wx.common.base.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 找回密码：手机号(发送验证码) → 短信验证码 → 设置新密码。
 * Each step works on one child of findpassword_flipper. StepUpdatePass closes the screen itself once
 * the password is changed.
 */
public class PasswordFindActivity extends BaseFragmentActivity implements View.OnClickListener,
		PasswordFindStep.OnNextActionListener {

	private ViewFlipper findpassword_flipper;
	private Button findpassword_btn_previous;
	private Button findpassword_btn_next;

	private StepPhone mStepPhone;
	private StepVerify mStepVerify;
	private StepUpdatePass mStepUpdatePass;

	/** 找回密码步骤，按顺序 */
	private List<PasswordFindStep> mSteps = new ArrayList<PasswordFindStep>();
	/**
	 * Index into mSteps, not into the flipper; apart from its initial 0 it is written only by
	 * showStep, which also switches the flipper, so both stay in step.
	 */
	private int mCurrentStepIndex = 0;

	/** 手机号输入框(StepPhone)，后面的步骤提交时读取 */
	EditText findpassword_mobile;

	/** 步骤启动的后台任务，界面销毁时取消 */
	private List<AsyncTask<Void, Void, String>> mAsyncTaskStrings = new ArrayList<AsyncTask<Void, Void, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_find);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		findpassword_flipper = (ViewFlipper) findViewById(R.id.findpassword_flipper);
		findpassword_btn_previous = (Button) findViewById(R.id.findpassword_btn_previous);
		findpassword_btn_next = (Button) findViewById(R.id.findpassword_btn_next);

		findpassword_mobile = (EditText) findViewById(R.id.findpassword_mobile);

		// The steps are built here, before initEvents runs, so each gets its listener afterwards;
		// the order of the adds below is the order of navigation.
		mStepPhone = new StepPhone(this, findViewById(R.id.findpassword_step_phone_root));
		mStepVerify = new StepVerify(this, findViewById(R.id.findpassword_step_verify_root));
		mStepUpdatePass = new StepUpdatePass(this, findViewById(R.id.findpassword_step_updatepass_root));
		mSteps.add(mStepPhone);
		mSteps.add(mStepVerify);
		mSteps.add(mStepUpdatePass);

		showStep(0);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findpassword_btn_previous.setOnClickListener(this);
		findpassword_btn_next.setOnClickListener(this);
		for (PasswordFindStep step : mSteps) {
			step.setOnNextActionListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
		case R.id.findpassword_btn_previous:
			previous();
			break;
		case R.id.findpassword_btn_next:
			PasswordFindStep step = mSteps.get(mCurrentStepIndex);
			if (step.validate()) {
				// When isChange is false, for example after going back a step without editing
				// anything, doNext is skipped and the step's work is not repeated.
				if (step.isChange()) {
					step.doNext();
				} else {
					next();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// System back follows the same rules as the previous button instead of closing the
		// activity at once.
		previous();
	}

	/**
	 * 进入下一步；进入验证码步骤时显示手机号并开始重发倒计时
	 */
	@Override
	public void next() {
		if (mCurrentStepIndex < mSteps.size() - 1) {
			showStep(mCurrentStepIndex + 1);
			// mCurrentStepIndex already holds the new index, so this checks the step just shown;
			// moving from 0 to 1 reaches the verify step.
			if (mSteps.get(mCurrentStepIndex) == mStepVerify) {
				mStepVerify.initPhone();
			}
		}
	}

	/**
	 * 返回上一步，第一步时关闭界面
	 */
	private void previous() {
		if (mCurrentStepIndex > 0) {
			// The step being left gets doPrevious before the flipper switches away from it.
			mSteps.get(mCurrentStepIndex).doPrevious();
			showStep(mCurrentStepIndex - 1);
		} else {
			defaultFinish();
		}
	}

	private void showStep(int index) {
		mCurrentStepIndex = index;
		// The child is found by the step's root view, so the flipper's child order need not match
		// the order of mSteps.
		findpassword_flipper.setDisplayedChild(findpassword_flipper.indexOfChild(mSteps.get(index).mContentRootView));
	}

	/**
	 * 手机号，(区号)手机号 形式
	 */
	public String getPhoneNumber() {
		return mStepPhone.getPhoneNumber();
	}

	void putAsyncTaskString(AsyncTask<Void, Void, String> asyncTask) {
		// AsyncTask.execute starts the task at once and returns the same task, so the list holds
		// tasks that are already running.
		mAsyncTaskStrings.add(asyncTask.execute());
	}

	@Override
	protected void onDestroy() {
		for (AsyncTask<Void, Void, String> asyncTask : mAsyncTaskStrings) {
			if (asyncTask != null && !asyncTask.isCancelled()) {
				// cancel(true) may interrupt a task whose background work is running; a task that
				// has already finished is not affected.
				asyncTask.cancel(true);
			}
		}
		mAsyncTaskStrings.clear();
		super.onDestroy();
	}
}
