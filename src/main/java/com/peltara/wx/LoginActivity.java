/*
 * Handles sign-in by posting the typed account and password to the login URL on a background task.
 * On success it caches the account and the trimmed username, sets the in-memory current user,
 * stores the user locally and starts MainActivity. The cached username is read back in both
 * initViews and onResume to prefill the field and pick which box gets focus. Registration and
 * password recovery are started for a result, and a successful registration result shows the
 * returned account in a dialog. Touches outside a focused EditText hide the soft keyboard.
 */
package com.peltara.wx;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.peltara.wx.api.ImClientConfig;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.base.BaseFragmentActivity;
import com.peltara.wx.common.base.BaseResponse;
import com.peltara.wx.common.component.view.HandyTextView;
import com.peltara.wx.common.dialog.BaseDialog;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.config.Config;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.entity.User;
import com.peltara.wx.me.manager.AreaDBManager;
import com.peltara.wx.me.manager.AreaHandler;
import com.peltara.wx.me.manager.UserDBManager;
import com.peltara.wx.passwordfind.PasswordFindActivity;
import com.peltara.wx.register.RegisterUserActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户登录的操作Activity类
 */
public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener{
    /**
     * Assigned in initViews; used later as the owner of the registration dialog and by the area
     * loader.
     */
    private Context context;
    private EditText usernameEditText;
    private EditText passwordEditText;
    private Button btn_login_register;
    private Button btn_login_login;
    private HandyTextView login_tv_forgotpassword;
    
    private boolean progressShow; 
    private BaseDialog mBaseDialog;
    
    /**
     * Both register() and findPassword() start their screens with REGISTER_CODE, so
     * onActivityResult handles either one's RESULT_OK the same way.
     */
    public static final int REGISTER_CODE = 0; // 注册标识code值
    public static final int REQUEST_CODE = 1;  // 请求标识code值
    
    /**
     * The same raw map is reused on every login attempt; the "account" and "password" keys are
     * overwritten each time and the whole map is sent as the POST parameters.
     */
    private Map map;  // 用于存储用户登录配置信息的map

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        map = new HashMap();
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        usernameEditText = (EditText) this.findViewById(R.id.username); // 用户名文本编辑框
        passwordEditText = (EditText) this.findViewById(R.id.password); // 密码文本编辑框
        btn_login_register = (Button) this.findViewById(R.id.btn_login_register); // 注册Button
        btn_login_login = (Button) this.findViewById(R.id.btn_login_login); // 登录Button
        login_tv_forgotpassword = (HandyTextView) this.findViewById(R.id.login_tv_forgotpassword); // 忘记密码TextView
        context = LoginActivity.this;
        // 设置登录界面默认显示帐号,光标定位到密码默认值位置
        if (!TextUtils.isEmpty(ImClientConfig.getString(MobileApplication.getInstance(), Config.cacheData.memory))) {
			usernameEditText.setText(ImClientConfig.getString(MobileApplication.getInstance(), Config.cacheData.memory));
		}
        // The cached "memory" value is the trimmed username saved on the last successful login, so
        // a returning user lands in the password box.
        if (TextUtils.isEmpty(usernameEditText.getText().toString().trim())) { // 默认帐号为空
        	usernameEditText.requestFocus();  // 光标停留在帐号文本编辑框
		} else {
			passwordEditText.requestFocus();
		}
    }

    @Override
    protected void initEvents() {
    	btn_login_register.setOnClickListener(this);  // 注册按钮
    	btn_login_login.setOnClickListener(this);     // 登录按钮
    	login_tv_forgotpassword.setOnClickListener(this); // 找回密码按钮
    }
    
    /**
     * 登录Button的onClick事件
     * 
     * @param view
     */
    public void login(final View view) {
        // Not trimmed: TextUtils.isEmpty only checks for null or zero length, so a username made
        // only of spaces passes this check.
        final String username = usernameEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        if(TextUtils.isEmpty(username)) {  // 用户名为空！
        	showCustomToast("用户名不能为空!");
        	usernameEditText.requestFocus();
        } else if(TextUtils.isEmpty(password)) {  // 密码为空！
        	showCustomToast("密码不能为空!");
        	passwordEditText.requestFocus();
        } else if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {  // 如果两个字符串都不为空
            // 往map存放登录数据
        	map.put("account", username);
        	map.put("password", password);
			// onPreExecute and onPostExecute run on the UI thread around doInBackground, which
			// returns one of four status strings: "longin_ok", "longin_error:" plus the server
			// message, "network_error" or "process_error".
			new AsyncTask<Void, Void, String>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					showLoadingDialog("正在登录……");
				}

				@Override
				protected String doInBackground(Void... params) {
					try {
						String result = HttpAPIRequester.httpPost(URLConstant.USER_LOGIN_URL, map); // 这里放入参数即键值对
						// An empty response means network failure; a null result throws here and
						// is turned into "process_error" by the catch.
						if(!result.equals("")) {
							// The response is parsed twice: first as a generic BaseResponse to
							// test the return code, then as LoginResponse only on success to read
							// the user data.
							BaseResponse res = JSON.parseObject(result, BaseResponse.class);
							if (CodeConstant.ReturnCode.ret_ok.equals(res.getRet())) {
								LoginResponse response= JSON.parseObject(result,LoginResponse.class);
								User u = response.getData();
								// The memory entry written here is what initViews and onResume use
								// to prefill the username next time.
								ImClientConfig.putString(MobileApplication.getInstance(),Config.cacheData.account,u.account);
								ImClientConfig.putString(MobileApplication.getInstance(),Config.cacheData.memory,usernameEditText.getText().toString().trim());
								// MainActivity.initData only falls back to the database user when
								// this field is still null.
								MobileApplication.self = u; // 设置用户为登录用户
								UserDBManager.getManager().saveUser(u); // 保存用户信息到本地数据库
								return "longin_ok";
							} else {
								return "longin_error:"+res.getMsg();
							}
						} else {
							return "network_error";
						}
					} catch (Exception e) {
						e.printStackTrace();
						return "process_error";
					}
				}

				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if ("longin_ok".equals(result)) {
						startActivity(new Intent(LoginActivity.this, MainActivity.class)); // 开启主Activity
						dismissLoadingDialog();
						defaultFinish();
					} else if (result.startsWith("longin_error")) {
						dismissLoadingDialog();
						// Only the first colon splits the string, so "longin_error:a:b" shows
						// "a:b" and any colons inside the server message are kept.
						showCustomToast(result.substring(result.indexOf(":")+1));
					} else if (result.startsWith("network_error")) { // 网络异常
						dismissLoadingDialog();
						showCustomToast("网络异常");
					} else {
						dismissLoadingDialog();
						showCustomToast("程序异常");
					}
				};
			}.execute();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returning activity must put an "account" extra; without data or that extra, the
        // toString call throws.
        if (resultCode == RESULT_OK && requestCode == REGISTER_CODE) { // 接收注册后的返回码
        	  mBaseDialog = BaseDialog.getDialog(context, "提示", data.getStringExtra("account").toString(), "确认", new DialogInterface.OnClickListener() {
					 
        		        @Override
        		        public void onClick(DialogInterface dialog, int which) {
        		        	dialog.dismiss();
				}
        	});
        	mBaseDialog.show();
		}
	}
    
    /**
     * 初始化地区
     */
    private void initAreaData() {
    	// Runs off the UI thread and fills wx_area only when its row count is zero or less, so
    	// repeated calls don't insert the areas twice.
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				AreaHandler areaHandler = new AreaHandler(context);
				// 判断是否有地区数据
				int areaCount = AreaDBManager.getManager().count("select count(1) from wx_area", null);
				if (areaCount <= 0) {
					AreaDBManager.getManager().saveAreas(areaHandler.getAllAreas());
				}
			}
    	}).start();
	}

    /**
     * 转向注册Button的onClick事件
     */
    public void register() {
        // Started for a result so that onActivityResult receives the registration outcome; the
        // zoom animation replaces the default transition.
        startActivityForResult(new Intent(this, RegisterUserActivity.class), REGISTER_CODE);
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }
    
    /**
     * 转向忘记密码Button的onClick事件
     */
    public void findPassword() {
    	startActivityForResult(new Intent(this, PasswordFindActivity.class), REGISTER_CODE);
    	overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}
    
	@Override
    protected void onResume() {
    	super.onResume();
		// 光标默认停留在密码文本编辑框
		if (!TextUtils.isEmpty(ImClientConfig.getString(MobileApplication.getInstance(), Config.cacheData.memory))) {
			// Repeats the prefill from initViews so that returning from another screen refreshes
			// the field, for example after onClick cleared it before opening registration.
			usernameEditText.setText(ImClientConfig.getString(MobileApplication.getInstance(), Config.cacheData.memory));
		}
		if (TextUtils.isEmpty(usernameEditText.getText().toString().trim())) { // 默认帐号为空
			usernameEditText.requestFocus();
		} else {
			passwordEditText.requestFocus();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_login_register: // 注册
			// onResume refills the username from the cache when the user comes back, so only a
			// never-logged-in install returns to empty fields.
			usernameEditText.setText(""); // 清空登录界面的帐号
			passwordEditText.setText(""); // 清空登录界面的密码
			register();
			break;
		case R.id.btn_login_login:  // 登录
			login(view);
			break;
		case R.id.login_tv_forgotpassword:  // 忘记密码
			findPassword();
			break;
		default:
			break;
		}
	}
	
	/*
	 * 获取触屏事件隐藏软键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
		// Only a new touch (ACTION_DOWN) is checked, and the event is always passed on to super so
		// views still receive it.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			View v=getCurrentFocus();
			if(isShouldHideInput(v, ev)){
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	 
	  /**
	   * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
	   * @param v
	   * @param event
	   * @return 
	   */
	  private  boolean isShouldHideInput(View v, MotionEvent event){
			 // Compares the touch point with the focused EditText's bounds in the window. Example:
			 // an EditText at left 40, top 200, 600 wide and 100 high; a tap at (50,250) is inside
			 // and keeps the keyboard, a tap at (50,350) hides it. Edges are strict, so a tap
			 // exactly on a border counts as outside.
			 if(v!=null &&(v instanceof EditText)){
				  int[] l={0,0};
				  v.getLocationInWindow(l);
				  int left=l[0],
					  top=l[1],
				   bottom=top+v.getHeight(),
				   right=left+v.getWidth();
				  if(event.getX()>left && event.getX()<right && event.getY()>top && event.getY()<bottom){
					  //点击EditText的事件，忽略它。
				       return false;
				  }else{
				       return true;
				  }
			 }
			  // 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditText上，和用户用轨迹球选择其他的焦点
			 return false;
			}
	  /**
	   * 隐藏软键盘
	   * @param token
	   */
	  private  void hideSoftInput(IBinder token){
			 // A view without a window token cannot be used to hide the keyboard; HIDE_NOT_ALWAYS
			 // leaves it open when it was shown with SHOW_FORCED.
			 if(token!=null){
				  InputMethodManager manager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				  manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
			 }
		}
}
