/*
 * Registration step that gathers a profile photo, nickname, birthday and gender, and requires the
 * agreement box to be ticked. The photo comes from the caller: setUserPhoto accepts the picked or
 * captured image, and getTakePicturePath exposes where the camera was told to save its shot.
 * validate checks the fields in a fixed order and stops at the first gap. doNext simply advances,
 * with no server call. The first gender pick shows a one-time warning that gender cannot be
 * changed later.
 */
package com.peltara.wx.register;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.peltara.wx.R;
import com.peltara.wx.common.adapter.SimpleListDialogAdapter;
import com.peltara.wx.common.component.view.HandyTextView;
import com.peltara.wx.common.component.view.WebDialog;
import com.peltara.wx.common.dialog.BaseDialog;
import com.peltara.wx.common.dialog.NoBorderListDialog;
import com.peltara.wx.common.util.PhotoUtils;
import com.peltara.wx.common.util.TextUtils2;

public class StepBaseInfo extends RegisterStep implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,

		WebDialog.OnWebDialogErrorListener {

	private ImageView register_icon;
	private EditText register_nick;
	private HandyTextView register_birthday;
	private RadioGroup register_radiogroup_gender;
	private RadioButton register_radiobutton_male;
	private RadioButton register_radiobutton_female;
	private HandyTextView register_note;
	private CheckBox register_protocol;

	private BaseDialog mBaseDialog;

	private WebDialog mWebDialog;

	/**
	 * Starts true and is set again on each gender change. Nothing in this class clears it.
	 */
	private boolean mIsChange = true;

	private LinearLayout register_layout_birthday_root;// 出生日期的选择布局(dialog)
	/**
	 * Set on the first gender pick, so the warning dialog shows at most once per instance.
	 */
	private boolean mIsGenderAlert;
	/**
	 * Null until setUserPhoto receives an image. validate refuses to continue while it is null.
	 */
	private Bitmap mUserPhoto;

	private String mTakePicturePath;// 拍照后文件路径

	public StepBaseInfo(RegisterUserActivity activity, View contentRootView) {
		super(activity, contentRootView);
	}

	@Override
	public void initViews() {
		register_icon = (ImageView) findViewById(R.id.register_icon);
		register_nick = (EditText) findViewById(R.id.register_nick);
		register_layout_birthday_root = (LinearLayout) findViewById(R.id.register_layout_birthday_root);
		register_birthday = (HandyTextView) findViewById(R.id.register_birthday);
		register_radiogroup_gender = (RadioGroup) findViewById(R.id.register_radiogroup_gender);
		register_radiobutton_male = (RadioButton) findViewById(R.id.register_radiobutton_male);
		register_radiobutton_female = (RadioButton) findViewById(R.id.register_radiobutton_female);
		register_note = (HandyTextView) findViewById(R.id.register_note);
		register_protocol = (CheckBox) findViewById(R.id.register_protocol);

		// Uses the same link setup as the account step. Taps on the linked note text land in the
		// default branch of onClick.
		TextUtils2.addHyperlinks(register_note, 8, 15, this);

	}

	@Override
	public void initEvents() {
		register_radiogroup_gender.setOnCheckedChangeListener(this);
		findViewById(R.id.selectHead).setOnClickListener(this);
		findViewById(R.id.register_icon).setOnClickListener(this);
		// validate reads register_birthday, so whatever handles date dialog 0 has to put the
		// chosen date into that view.
		register_layout_birthday_root.setOnClickListener(new View.OnClickListener() {// 出生日期的选择布局(dialog)
					@Override
					public void onClick(View arg0) {
						// 弹出日期对话框
						mActivity.showDateDialog(0);

					}

				});
	}

	@Override
	public boolean validate() {
		boolean valid = true;
		// The order of these checks sets which single message the user sees: the photo first, then
		// the nickname, birthday, gender and agreement.
		if (mUserPhoto == null) {
			showCustomToast("请添加头像");
			valid = false;
		} else if (TextUtils.isEmpty(register_nick.getText())) {
			showCustomToast("请输入昵称");
			valid = false;
		} else if (TextUtils.isEmpty(register_birthday.getText())) {
			showCustomToast("请选择出生日期");
			valid = false;
		} else if (register_radiogroup_gender.getCheckedRadioButtonId() < 0) {
			showCustomToast("请选择性别");
			valid = false;
		} else if (!register_protocol.isChecked()) {
			showCustomToast("必须同意协议才可注册");
			valid = false;
		}
		return valid;
	}

	@Override
	public boolean isChange() {
		return mIsChange;
	}

	/*
	 * 性别选择框
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		mIsChange = true;
		if (!mIsGenderAlert) {
			mIsGenderAlert = true;
			mBaseDialog = BaseDialog.getDialog(mContext, "提示", "注册成功后性别将不可更改", "确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			mBaseDialog.show();
		}
		switch (checkedId) {
		case R.id.register_radiobutton_male:
			register_radiobutton_male.setChecked(true);
			break;
		case R.id.register_radiobutton_female:
			register_radiobutton_female.setChecked(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void doNext() {
		// No server check is made here, and mIsChange is left as it is.
		mOnNextActionListener.next();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_icon:
		// The photo and the select button both open the same chooser.
		case R.id.selectHead:
			/**
			 * 头像选择
			 */
			final NoBorderListDialog mSimpleListDialog = new NoBorderListDialog(mActivity);
			mSimpleListDialog.setTitle("请选择操作");
			mSimpleListDialog.setTitleLineVisibility(View.GONE);
			mSimpleListDialog.setAdapter(new SimpleListDialogAdapter(mActivity, "相册选择", "现在拍摄"));
			mSimpleListDialog.setOnNoBorerListItemClickListener(new NoBorderListDialog.onNoBorerListItemClickListener() {

				@Override
				public void onItemClick(int position) {
					// Position 0 is the album entry and position 1 the camera entry, matching the
					// order given to the adapter.
					switch (position) {
					case 0:
						// 选择图片
						PhotoUtils.selectPhoto(mActivity);
						break;
					case 1:
						// 拍照
						 mTakePicturePath = PhotoUtils.takePicture(mActivity);
						break;
					default:
						break;
					}
				}
			});
			mSimpleListDialog.show();
			break;
		default:
			// 加载协议
			mWebDialog = new WebDialog(mContext);
			mWebDialog.init("用户协议", "确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mWebDialog.dismiss();
				}
			});
			mWebDialog.setOnWebDialogErrorListener(this);
			mWebDialog.loadUrl("file:///android_asset/mobile.html");// 加载本地资源
			mWebDialog.show();
			break;
		}

	}

	/**
	 * A null photo clears mUserPhoto and restores the default header image, so validate will ask
	 * for a photo again.
	 */
	public void setUserPhoto(Bitmap photo) {
		if (photo != null) {
			this.mUserPhoto = photo;
			register_icon.setImageBitmap(mUserPhoto);
		} else {
			showCustomToast("未获取到图片");
			mUserPhoto = null;
			register_icon.setImageResource(R.drawable.ic_common_def_header);
		}
	}

	public String getTakePicturePath() {
		return mTakePicturePath;
	}

	@Override
	public void urlError() {
		showCustomToast("网页地址错误,请检查");
	}

	@Override
	public void networkError() {
		showCustomToast("当前网络不可用,请检查");
	}

}
