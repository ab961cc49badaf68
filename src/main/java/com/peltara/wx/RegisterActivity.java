/*
 * Collects a registration form (account, name, password typed twice, birthday from a date picker,
 * gender from a radio group, and an avatar picked from the gallery and cropped) and sends it
 * through HttpAPIRequester. The requester is built with this activity as its HttpAPIResponser:
 * onRequest and onSuccess/onFailed open and close a loading dialog, and getRequestParams builds
 * the request fields from newUser. register must fill newUser before it calls execute. On a
 * success code the activity returns newUser to its caller and finishes, then uploads the cropped
 * avatar file under a key built from the account.
 */
package com.peltara.wx;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.TypeReference;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.base.BaseFragmentActivity;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.common.network.HttpAPIResponser;
import com.peltara.wx.common.util.AppTools;
import com.peltara.wx.common.util.FileUtil;
import com.peltara.wx.common.util.PhotoUtils;
import com.peltara.wx.common.util.StringUtils;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.entity.Page;
import com.peltara.wx.entity.User;
import com.peltara.wx.webfile.WebFileHandler;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class RegisterActivity extends BaseFragmentActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, HttpAPIResponser{
	private String TAG = RegisterActivity.class.getSimpleName();
	private EditText reg_account, reg_name, reg_password, reg_confirm_password, reg_birthday;
	private RadioButton reg_male, reg_female;
	private RadioGroup reg_gender;
	private LinearLayout reg_back;
	private RelativeLayout iconSwicth;
	private Map map=null;
	private Calendar c = null;
	int timeFlag;
	/**
	 * These hold a 0-based Calendar month while they seed the picker, but onDateSet stores a
	 * 1-based month in mMonth.
	 */
	int mYear,mMonth,mDay;
	/**
	 * Set to "1" for male or "0" for female by onCheckedChanged; it stays null until a gender
	 * button is checked.
	 */
	String sex ;
	ImageView reg_icon;
	private int result_code;
	private Button btn_register;
	/**
	 * Cropped avatar saved in the cache dir; it stays null until a crop returns, and register will
	 * not send a request while it is null.
	 */
	File file;
	HttpAPIRequester requester;
	User newUser = null;

	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initViews();
		initEvents();
		//隐藏软键盘 
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// The birthday field is a tap target for the date dialog, so the keyboard is hidden and
		// the field's input type is cleared.
		imm.hideSoftInputFromWindow(reg_birthday.getWindowToken(), 0);

		//设置时间文本框不可编辑
		reg_birthday.setInputType(InputType.TYPE_NULL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks or crops are ignored, so an avatar chosen earlier stays in file.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case PhotoUtils.INTENT_REQUEST_CODE_ALBUM:
					// The gallery result is handed to the crop step, which comes back here under
					// INTENT_REQUEST_CODE_CROP.
					AppTools.startPhotoZoom(this, data.getData());
					break;
				case PhotoUtils.INTENT_REQUEST_CODE_CROP:
					if (data != null) {
						Bundle extras = data.getExtras();
						if (extras != null) {
							Bitmap photo = extras.getParcelable("data");
							// A new UUID file name is used for each crop, and the preview is
							// decoded from the saved file rather than the returned bitmap.
							file = FileUtil.saveFile(new File(Constant.CACHE_DIR + "/" + StringUtils.getUUID()),photo);
							Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
							reg_icon.setImageBitmap(bm);
						}
					}
					break;
				default:
					break;
					
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void initViews() {
		reg_account = (EditText) findViewById(R.id.reg_account);
		reg_name = (EditText) findViewById(R.id.reg_name);
		reg_password = (EditText) findViewById(R.id.reg_password);
		reg_confirm_password = (EditText) findViewById(R.id.reg_confirm_password);
		iconSwicth = (RelativeLayout) findViewById(R.id.iconSwicth);
		reg_icon = (ImageView) findViewById(R.id.reg_icon);
		btn_register = (Button) findViewById(R.id.btn_register);
		reg_gender = (RadioGroup) findViewById(R.id.reg_gender_radiogrouup);
		reg_male = (RadioButton) findViewById(R.id.reg_male);
		reg_female = (RadioButton) findViewById(R.id.reg_female);
		reg_birthday = (EditText) findViewById(R.id.reg_birthday);
		reg_back = (LinearLayout) findViewById(R.id.reg_back);
		// newUser and requester are created here, so register and getRequestParams work on one
		// User instance for the life of the screen.
		map=new HashMap();
		newUser = new User();
		requester = new HttpAPIRequester(this);
	}

	@Override
	protected void initEvents() {
		btn_register.setOnClickListener(this);
		iconSwicth.setOnClickListener(this);
		reg_back.setOnClickListener(this);
		reg_gender.setOnCheckedChangeListener(this);
		//点击时间文本框弹出日期选择框
		reg_birthday.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Uses the activity-managed dialog with id 0, which onCreateDialog turns into the
				// date picker.
				showDialog(0);
			}
		});
		// Calendar c is captured once here, and onCreateDialog reads it again later.
		c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}

	public void register() {
		final String account = reg_account.getText().toString().trim();
		String name = reg_name.getText().toString().trim();
		String pwd = reg_password.getText().toString().trim();
		String confirm_pwd = reg_confirm_password.getText().toString().trim();
		String birthday = reg_birthday.getText().toString().trim();

		// Checks run in order and the first failure shows a toast and stops; empty text fields
		// also take focus, so a user fixes one problem at a time.
		if(file == null) {
			showCustomToast("头像不能为空！");
		} else if (TextUtils.isEmpty(account)) {
			showCustomToast("账户不能为空!");
			reg_account.requestFocus();
		} else if (TextUtils.isEmpty(pwd)) {
			showCustomToast("密码不能为空!");
			reg_password.requestFocus();
		} else if (TextUtils.isEmpty(confirm_pwd)) {
			showCustomToast("确认密码不能为空！");
			reg_confirm_password.requestFocus();
		} else if (!pwd.equals(confirm_pwd)) {
			showCustomToast("两次输入的密码不一致，请重新输入！");
		} else if (TextUtils.isEmpty(name)) {
			showCustomToast("姓名不能为空!");
			reg_name.requestFocus();
		} else if (TextUtils.isEmpty(birthday)) {
			showCustomToast("出生日期不能为空！");
		} else if (reg_gender.getCheckedRadioButtonId() < 0) {
			showCustomToast("性别不能为空！");
		} else {
			newUser.account = account;
			newUser.nick = name;
			newUser.birthday = birthday;
			newUser.password = pwd;
			newUser.sex = sex;
			// The TypeReference tells the requester to parse the reply as a User; the fields above
			// must be set first because getRequestParams reads them during the request.
			requester.execute(new TypeReference<User>() {
			}.getType(), null, URLConstant.USER_REGISTER_URL);

		}
	}
	/**
	 * 关闭注册界面
	 * @param view
     */
	public void back(View view) {

		defaultFinish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.reg_back:
				 back(v);
				break;
			case R.id.btn_register:
				register();
				break;
			case R.id.iconSwicth:
				Intent intentFromGallery = new Intent();
				/**调用图库，选择图片*/
				intentFromGallery.setType("image/*");
				intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intentFromGallery, PhotoUtils.INTENT_REQUEST_CODE_ALBUM);
				break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			case R.id.reg_male:
				reg_male.setChecked(true);
				sex = "1";
				break;
			case R.id.reg_female:
				reg_female.setChecked(true);
				sex = "0";
				break;
		}
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
					// The picker gives a 0-based month, so 1 is added and month and day are padded
					// to two digits; for example 2001, monthOfYear 2, day 5 gives "2001-03-05",
					// and monthOfYear 9 gives "10" with no pad.
					String mm = null;
					String dd = null;
					mYear = year;
					if(monthOfYear<9){
						mMonth = (monthOfYear+1);
						mm = "0" + mMonth;
					}else{
						mMonth = (monthOfYear+1);
						mm = String.valueOf(mMonth);
					}
					if (dayOfMonth<=9) {
						mDay = dayOfMonth;
						dd = "0"+mDay;
					}else {
						mDay = dayOfMonth;
						dd = String.valueOf(mDay);
					}

					mDay = dayOfMonth;
					reg_birthday.setText(new StringBuilder().append(mYear).append("-") .append(mm).append("-").append(dd));
				}
			};


	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// The fields are reset from c, which holds the time from initEvents, so the picker is
		// seeded with that date rather than the last chosen one.
		mYear=c.get(Calendar.YEAR);
		mMonth=c.get(Calendar.MONTH);
		mDay=c.get(Calendar.DAY_OF_MONTH);
		switch (id) {
			case 0:
				dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
				break;
			case 1:
				dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
			default:
				break;
		}
		return dialog;
	}

	/**
	 * Hides the keyboard for the view's window only when the view has a window token; any
	 * exception is swallowed.
	 */
	private void hideIM(View edt) {
		try {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			IBinder windowToken = edt.getWindowToken();
			if (windowToken != null) {
				im.hideSoftInputFromWindow(windowToken, 0);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public Map<String, Object> getRequestParams() {
		// The keys here are the request fields; the name value comes from newUser.nick.
		Map<String, Object> apiParams = new HashMap<String, Object>();
		apiParams.put("name",newUser.nick);
		apiParams.put("password",newUser.password);
		apiParams.put("account",newUser.account);
		apiParams.put("birthday",newUser.birthday);
		apiParams.put("sex",newUser.sex);

		// With an avatar chosen, the icon key is "UI_" plus the account, for example "UI_alice";
		// the same key is used later for the upload.
		if(file!=null){
			newUser.icon = "UI_"+newUser.account;
		}
		apiParams.put("icon",newUser.icon);
		return apiParams;
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String resultCode, String url) {
		dismissLoadingDialog();

		// Only these two result codes get a message; any other code just closes the loading
		// dialog.
		if(CodeConstant.ReturnCode.ret_account_existed.equals(resultCode)) {
			showCustomToast("账号已经存在！");
		}

		if(CodeConstant.ReturnCode.ret_ok.equals(resultCode)) {
			showCustomToast("注册成功！");
			Intent intent = new Intent();
			// The caller receives the registered user in the newUser extra with RESULT_OK.
			intent.putExtra("newUser", newUser);
			setResult(Activity.RESULT_OK, intent);
			// The screen finishes before the upload starts; the upload callback touches only the
			// file and newUser, not views.
			defaultFinish();
			if(file!=null){
				WebFileHandler.asyncUpload(WebFileHandler.TYPE_ALIYUN,
						newUser.icon, file, new WebFileHandler.OnFileUploadCallBack() {
					@Override
					public void onSuccess(String key,File file) {
						try {
							// After upload, the local file is moved to the cache path that
							// geIconUrl builds from the icon key; a failed move is only printed.
							FileUtils.moveFile(file,new File(Constant.CACHE_DIR+"/"+Constant.BuildIconUrl.geIconUrl(newUser.icon)));
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onProgress(int bytesWrite, int contentLength) {

					}

					@Override
					public void onFailed(Exception e,String key) {

					}
				});
			}
		}


	}

	@Override
	public void onFailed(Exception e) {
		dismissLoadingDialog();
	}

	@Override
	public void onRequest() {
		// This dialog stays up until onSuccess or onFailed dismisses it.
		showLoadingDialog("正在注册...");
	}
}
