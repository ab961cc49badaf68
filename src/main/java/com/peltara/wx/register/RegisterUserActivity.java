/*
 * Drives phone-number registration as an ordered list of step objects, each bound to one
 * ViewFlipper child, with mCurrentStepIndex tracking the visible step. 下一步 validates the current
 * step, then runs its doNext, which later calls back into next(), or advances directly when its
 * input is unchanged; system back, the top back button and 上一步 all go through previous(). Besides
 * navigation it holds the input views and the avatar file that later steps read, and it receives
 * the date-picker and photo results for the base-info step. Background tasks go through
 * putAsyncTaskString and are cancelled in onDestroy.
 */
package com.peltara.wx.register;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ViewFlipper;

import com.peltara.wx.R;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.base.BaseFragmentActivity;
import com.peltara.wx.common.component.view.HandyTextView;
import com.peltara.wx.common.util.AppTools;
import com.peltara.wx.common.util.FileUtil;
import com.peltara.wx.common.util.PhotoUtils;
import com.peltara.wx.common.util.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 手机号注册：用户名 → 基本资料(头像、昵称、生日、性别) → 手机号和密码 → 短信验证码。
 * Each step works on one child of register_flipper. StepSetPassword's check of the mobile makes the
 * server send the SMS code, so it comes right before StepVerify, which registers and finishes with
 * RESULT_OK and the new account.
 */
public class RegisterUserActivity extends BaseFragmentActivity implements View.OnClickListener,
		RegisterStep.OnNextActionListener {

	private ViewFlipper register_flipper;
	private Button register_btn_previous;
	private Button register_btn_next;

	private StepAccount mStepAccount;
	private StepBaseInfo mStepBaseInfo;
	private StepSetPassword mStepSetPassword;
	private StepVerify mStepVerify;

	/** 注册步骤，按顺序 */
	private List<RegisterStep> mSteps = new ArrayList<RegisterStep>();
	/**
	 * Index into mSteps; apart from its initial 0 only showStep writes it, and showStep switches
	 * the flipper at the same time.
	 */
	private int mCurrentStepIndex = 0;

	/** 步骤中的输入项，StepVerify 组装注册参数时读取 */
	EditText register_mobile;
	EditText register_password;
	EditText register_nick;
	HandyTextView register_birthday;
	RadioButton register_radiobutton_male;
	RadioButton register_radiobutton_female;

	/** 头像文件，注册成功后以 UI_账号 上传；未选择时为null */
	File file;

	/** 步骤启动的后台任务，界面销毁时取消 */
	private List<AsyncTask<Void, Void, String>> mAsyncTaskStrings = new ArrayList<AsyncTask<Void, Void, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_user);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		register_flipper = (ViewFlipper) findViewById(R.id.register_flipper);
		register_btn_previous = (Button) findViewById(R.id.register_btn_previous);
		register_btn_next = (Button) findViewById(R.id.register_btn_next);

		register_mobile = (EditText) findViewById(R.id.register_mobile);
		register_password = (EditText) findViewById(R.id.register_password);
		register_nick = (EditText) findViewById(R.id.register_nick);
		register_birthday = (HandyTextView) findViewById(R.id.register_birthday);
		register_radiobutton_male = (RadioButton) findViewById(R.id.register_radiobutton_male);
		register_radiobutton_female = (RadioButton) findViewById(R.id.register_radiobutton_female);

		// The steps are built here, before initEvents runs, so each gets its listener afterwards;
		// the add order below defines the order of navigation.
		mStepAccount = new StepAccount(this, findViewById(R.id.register_step_account_root));
		mStepBaseInfo = new StepBaseInfo(this, findViewById(R.id.register_step_baseinfo_root));
		mStepSetPassword = new StepSetPassword(this, findViewById(R.id.register_step_setpassword_root));
		mStepVerify = new StepVerify(this, findViewById(R.id.register_step_verify_root));
		mSteps.add(mStepAccount);
		mSteps.add(mStepBaseInfo);
		mSteps.add(mStepSetPassword);
		mSteps.add(mStepVerify);

		showStep(0);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		register_btn_previous.setOnClickListener(this);
		register_btn_next.setOnClickListener(this);
		for (RegisterStep step : mSteps) {
			step.setOnNextActionListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
		case R.id.register_btn_previous:
			previous();
			break;
		case R.id.register_btn_next:
			RegisterStep step = mSteps.get(mCurrentStepIndex);
			if (step.validate()) {
				// An unchanged step skips doNext, so going back and forward again without edits
				// does not repeat that step's work.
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
		// System back walks back one step like the previous button, and closes the screen only
		// from the first step.
		previous();
	}

	/**
	 * 进入下一步；进入验证码步骤时显示手机号并开始重发倒计时
	 */
	@Override
	public void next() {
		if (mCurrentStepIndex < mSteps.size() - 1) {
			showStep(mCurrentStepIndex + 1);
			// The index already points at the new step, so this fires only when moving from index
			// 2 to index 3.
			if (mSteps.get(mCurrentStepIndex) == mStepVerify) {
				mStepVerify.initPhone();
			}
		}
	}

	/**
	 * 返回上一步，第一步时关闭注册界面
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
		// mSteps.
		register_flipper.setDisplayedChild(register_flipper.indexOfChild(mSteps.get(index).mContentRootView));
	}

	/**
	 * 手机号，(区号)手机号 形式
	 */
	public String getPhoneNumber() {
		return mStepSetPassword.getPhoneNumber();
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
				// cancel(true) may interrupt running background work; a task that has already
				// finished is not affected.
				asyncTask.cancel(true);
			}
		}
		mAsyncTaskStrings.clear();
		super.onDestroy();
	}

	/**
	 * 选择出生日期，结果以 yyyy-MM-dd 写入 register_birthday
	 */
	@SuppressWarnings("deprecation")
	public void showDateDialog(int id) {
		// showDialog hands the id to onCreateDialog, where only id 0 builds a dialog; Android's
		// managed dialogs are created once per id and then reused, so the preselected date is the
		// day of the first call.
		showDialog(id);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			Calendar c = Calendar.getInstance();
			// The picker opens preset to today's year, month and day.
			return new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					Calendar date = Calendar.getInstance();
					// monthOfYear is zero-based like Calendar.MONTH, so it passes through
					// unchanged: 5 March 1990 arrives as (1990, 2, 5) and is written as
					// 1990-03-05.
					date.set(year, monthOfYear, dayOfMonth);
					register_birthday.setText(new SimpleDateFormat("yyyy-MM-dd").format(date.getTime()));
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		default:
			// Any other id falls back to the Activity default, which returns null.
			return super.onCreateDialog(id);
		}
	}

	/**
	 * 头像：相册选择后裁剪；拍照则读取照片文件。得到的图片保存到缓存目录作为 file，并显示在基本资料步骤中
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results skip all handling below but still reach super.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PhotoUtils.INTENT_REQUEST_CODE_ALBUM:
				if (data != null && data.getData() != null) {
					// Only the picked image's URI is passed to AppTools.startPhotoZoom here; no
					// photo is set in this case.
					AppTools.startPhotoZoom(this, data.getData());
				}
				break;
			case PhotoUtils.INTENT_REQUEST_CODE_CAMERA:
				// The picture is read from the path StepBaseInfo reports, not from the result
				// intent.
				String path = mStepBaseInfo.getTakePicturePath();
				Bitmap picture = null;
				if (path != null) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The first decode fills only the size fields of options; computeSampleSize
					// derives inSampleSize from them, so the second decode loads a scaled-down
					// bitmap instead of the full photo.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, options);
					options.inSampleSize = AppTools.computeSampleSize(options, -1, 480 * 480);
					options.inJustDecodeBounds = false;
					picture = BitmapFactory.decodeFile(path, options);
				}
				// A null path leaves picture null, and setUserPhoto is still called with it.
				setUserPhoto(picture);
				break;
			case PhotoUtils.INTENT_REQUEST_CODE_CROP:
				Bitmap photo = null;
				if (data != null && data.getExtras() != null) {
					// The cropped bitmap comes back in the extras under the key data.
					photo = data.getExtras().getParcelable("data");
				}
				setUserPhoto(photo);
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setUserPhoto(Bitmap photo) {
		// Only a non-null photo replaces file; a null one keeps any earlier file, while the step
		// still receives null.
		if (photo != null) {
			// Each photo gets a new UUID file name in the cache directory, so an earlier avatar
			// file is not overwritten.
			file = FileUtil.saveFile(new File(Constant.CACHE_DIR + "/" + StringUtils.getUUID()), photo);
		}
		mStepBaseInfo.setUserPhoto(photo);
	}
}
