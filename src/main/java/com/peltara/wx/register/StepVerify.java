/*
 * Final registration step: the user enters an SMS verification code, and the step submits it to
 * the register endpoint together with the fields gathered on the hosting activity. validate must
 * run before doNext, because it copies the trimmed code into mVerifyCode, which getRequestParams
 * reads. A Handler drives a one-second resend countdown, which initPhone starts and the resend
 * button restarts; a failed resend request stops it early. After a successful registration the
 * activity returns the new account and finishes, and any chosen avatar file is uploaded under a
 * key built from that account.
 */
package com.peltara.wx.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.peltara.wx.R;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.base.BaseResponse;
import com.peltara.wx.common.component.view.HandyTextView;
import com.peltara.wx.common.dialog.BaseDialog;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.register.manager.RegisterResponse;
import com.peltara.wx.webfile.WebFileHandler;
import com.peltara.wx.webfile.WebFileHandler.OnFileUploadCallBack;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * 验证码
 */
public class StepVerify extends RegisterStep implements OnClickListener, TextWatcher {
	private HandyTextView register_text_mobile;
    private EditText register_validation;
    private Button register_verify_btn_resend;
    /**
     * Starts true. Any edit of the code field sets it true, and only a successful registration
     * sets it false; the value is reported through isChange.
     */
    private boolean mIsChange = true;
    private BaseDialog mBaseDialog;
    /**
     * Trimmed code copied in by validate; it stays null until validate has succeeded once.
     */
    private String mVerifyCode;
    /**
     * Object key of the uploaded avatar, "UI_" plus the trimmed account. It is kept in a field so
     * the upload callback can name the cached copy.
     */
    String icon = "";
    public StepVerify(RegisterUserActivity activity, View contentRootView) {
        super(activity, contentRootView);
    }


	@Override
	public void initViews() {
		register_text_mobile = (HandyTextView)findViewById(R.id.register_text_mobile);
		register_validation = (EditText)findViewById(R.id.register_validation);
		register_verify_btn_resend = (Button)findViewById(R.id.register_verify_btn_resend);
		// Stays disabled until the countdown reaches its end or a resend request fails.
		register_verify_btn_resend.setEnabled(false);
	}
	@Override
	public void initEvents() {
		register_verify_btn_resend.setOnClickListener(this);
		register_validation.addTextChangedListener(this);
	}
	/**
     * 校验
     * @return
     */
	@Override
    public boolean validate() {
    	// On an empty field the step shows a toast, focuses the field and reports failure, leaving
    	// mVerifyCode unchanged.
    	if (isNull(register_validation)) {
			showCustomToast("请输入验证码");
			register_validation.requestFocus();
			return false;
		} else {
			mVerifyCode = register_validation.getText().toString().trim();
		}
		return true;
    }

    @Override
    public boolean isChange() {
        return mIsChange;
    }

    @Override
    public void doNext() {
        putAsyncTaskString(new AsyncTask<Void, Void, String>() {
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingDialog("请稍后,正在提交...");
            };
            @Override
            protected String doInBackground(Void... params) {
                // Any exception leaves result empty, and onPostExecute reports that as a network
                // error.
                String result = "";
                try {
                	Map<String, Object> params1 = getRequestParams();
                    result = HttpAPIRequester.httpPost(URLConstant.USER_REGISTER_URL, params1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
            
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                dismissLoadingDialog();
                if ("".equals(result)) {
                    showCustomToast("网络异常");
                } else {
                    RegisterResponse vcr=JSON.parseObject(result, RegisterResponse.class);
                    // Only ret "0" counts as success; any other value shows the server's message
                    // and keeps the activity open.
                    if(vcr.getRet().equals("0")){
                        mIsChange = false;
                        Intent i=new Intent();
                        //把返回数据存入Intent
                        i.putExtra("account",vcr.getData().getAccount());
                        //设置返回数据
                        mActivity.setResult(Activity.RESULT_OK, i);
                        //关闭Activity
                        mActivity.finish();
                        // The upload starts after finish and runs on the WebFileHandler pool; its
                        // progress and failure callbacks do nothing.
                        if(mActivity.file!=null){
                            	icon="UI_"+vcr.getData().getAccount().trim();
                            	WebFileHandler.asyncUpload(WebFileHandler.TYPE_ALIYUN, icon, mActivity.file,new OnFileUploadCallBack(){
        							@Override
        							public void onSuccess(String arg0, File file) {
        								try {
        									// On success the uploaded file is moved into the cache
        									// directory under the name geIconUrl builds from the
        									// key. A failed move is only logged.
        									FileUtils.moveFile(file ,new File(Constant.CACHE_DIR + "/" + Constant.BuildIconUrl.geIconUrl(icon)));
        								} catch (IOException e) {
        									e.printStackTrace();
        								}
        							}
        							@Override
        							public void onProgress(int arg0, int arg1) {
        								
        							}
        							@Override
        							public void onFailed(Exception arg0, String arg1) {
        								
        							}
        						});
                        }
                    }else{
                        showCustomToast(vcr.getMsg());
                    }
                }
            }
        });
    }
    /**
     * 组装注册请求参数
     * @return
     */
    public Map<String, Object> getRequestParams(){
    	 Map<String, Object> apiParams = new HashMap<String, Object>();
         apiParams.put("password", mActivity.register_password.getText().toString().trim());
         apiParams.put("birthday", mActivity.register_birthday.getText().toString().trim());
         // Male sends "1" and female sends "0"; with neither checked, the sex parameter is left
         // out.
         if(mActivity.register_radiobutton_male.isChecked()){
        	 apiParams.put("sex", "1");
         }else if(mActivity.register_radiobutton_female.isChecked()){
        	 apiParams.put("sex", "0");
         }
         apiParams.put("mobile", mActivity.register_mobile.getText().toString().trim());
         apiParams.put("name", mActivity.register_nick.getText().toString().trim());
         apiParams.put("verifyCode", mVerifyCode);
         return apiParams;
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
		// Editing the code marks the step changed again, even after a successful submit.
		mIsChange = true;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_verify_btn_resend:
			//初始化60s
			new Thread(new Runnable() {
				@Override
				public void run() {
					//初始化Map
					String strResult = "";
					try {
						Map<String, Object> tmpmap = new HashMap<String, Object>();
						tmpmap.put("mobile", mActivity.register_mobile.getText().toString().trim());
						//数据接口返回String类型数据
						strResult = HttpAPIRequester.httpPost(URLConstant.USER_MOBILE_ISEXIST_URL, tmpmap);
					} catch (Exception e) {
						e.printStackTrace();
					}
					final String result = strResult;
					register_verify_btn_resend.post(new Runnable() {
						@Override
						public void run() {
							onResendResult(result);
						}
					});
				}
			}).start();
			
			// The countdown starts at once, without waiting for the request; onResendResult
			// cancels it if the request fails.
			handler.sendEmptyMessage(0);
			break;
	
		default:
			break;
		}
	}

	private void onResendResult(String result) {
		String msg = null;
		// A null or empty result means the request threw or returned nothing, and a non-"0" ret
		// uses the server message; both cases leave msg non-null.
		if (result == null || "".equals(result)) {
			msg = "网络异常";
		} else {
			BaseResponse response = JSON.parseObject(result, BaseResponse.class);
			if (!"0".equals(response.getRet())) {
				msg = response.getMsg();
			}
		}
		if (msg != null) {
			// Cancels pending ticks and resets the count to 60 so the user can retry at once.
			handler.removeMessages(0);
			mReSendTime = 60;
			register_verify_btn_resend.setEnabled(true);
			register_verify_btn_resend.setText("重发");
			showCustomToast(msg);
		}
	}
    //重发时间
	private int mReSendTime = 60;
    /**
     * Each message is one tick. From 60 the first tick shows 重发(59), and ticks repeat every 1000
     * ms down to 重发(1). The next tick finds 1, resets the count to 60 and enables the button, so
     * the countdown lasts about 59 seconds.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mReSendTime > 1) {
                mReSendTime--;
                register_verify_btn_resend.setEnabled(false);
                register_verify_btn_resend.setText("重发(" + mReSendTime + ")");
                handler.sendEmptyMessageDelayed(0, 1000);
            } else {
                mReSendTime = 60;
                register_verify_btn_resend.setEnabled(true);
                register_verify_btn_resend.setText("重发");
            }
        };
    };
	public void initPhone(){
		// Removing pending ticks first stops a second call from running two tick chains that would
		// each decrement the count.
		handler.removeMessages(0);
    	register_text_mobile.setText(mActivity.getPhoneNumber());
    	mReSendTime = 60;
        handler.sendEmptyMessage(0);
	}
	@SuppressWarnings("unused")
	private void hideIM(){
    	try {
    		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    	} catch (Exception e) {
		}
    }
}
