/*
 * Checks the server for a newer build, offers it in a dialog, downloads the package and hands it
 * to the system installer. checkUpdate records the notify flag and sends the installed
 * versionCode. onSuccess parses the JSON reply into updateCheckResult and shows the dialog; on a
 * null result it shows a toast, but only when notify was set. The dialog's upgrade button starts
 * an async download from the stored downloadUrl, and the download's progress and completion
 * callbacks update the progress dialog and launch installation. One instance serves as both HTTP
 * responder and download callback, so the two onSuccess/onFailed pairs differ only by their
 * parameters.
 */
package com.peltara.wx.common.app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.github.snowdream.android.util.Log;
import com.peltara.wx.R;
import com.peltara.wx.common.base.BaseFragmentActivity;
import com.peltara.wx.common.component.dialog.CustomDialog;
import com.peltara.wx.common.component.dialog.CustomProgressDialog;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.common.network.HttpAPIResponser;
import com.peltara.wx.common.util.AppTools;
import com.peltara.wx.entity.Page;
import com.peltara.wx.webfile.WebFile;
import com.peltara.wx.webfile.WebFileHandler;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 升级管理类
 */
public class UpgradeManger implements HttpAPIResponser,
		CustomDialog.OnOperationListener,WebFileHandler.OnFileDownloadCallBack {

	/** 日志TAG */
	private static String tag = "UpgradeManger";

	HttpAPIRequester requester=new HttpAPIRequester(this);
	CustomDialog customDialog;
	CustomProgressDialog progressDialog;
	
	static UpgradeManger upgradeManger;
	
	Context context;
	
	/**
	 * Holds the last check result. onRightClick reads downloadUrl from it, which works because the
	 * upgrade dialog is shown only after onSuccess has set it.
	 */
	JSONObject updateCheckResult;
	
	/** 格式化进度百分比字符串 */
	final DecimalFormat format = new DecimalFormat("0.00");
	
	/**
	 * The dialog is built once with the cancel and upgrade labels in that order and this object as
	 * its listener. onLeftClick therefore only dismisses it, and onRightClick starts the upgrade.
	 */
	public UpgradeManger(Context ctx) {
		context=ctx;
		customDialog=new CustomDialog(ctx);
		customDialog.setButtonsText(context.getString(R.string.common_cancel),context.getString(R.string.common_upgrade));
		customDialog.setTitle(context.getString(R.string.tip_find_newversion_title));
		customDialog.setOperationListener(this);
		
		progressDialog=new CustomProgressDialog(ctx);
	}

	/**
	 * Set by checkUpdate and read by onRequest and by the no-update branch of onSuccess. A later
	 * checkUpdate call overwrites it for every callback still pending.
	 */
	boolean flag;
	/**
	 * 检查应用是否需要更新
	 * 
	 * @param notify
	 *            是否显示检查进度及无新版本提示
	 */
	public void checkUpdate(boolean notify){
		Log.d(tag, "正在检查是否有新版本...");
		flag=notify;
		requester.execute(new TypeReference<String>() {}.getType(), null,URLConstant.SETTING_APP_UPDATE_CHECK_URL);
	}
	
	/* (non-Javadoc)
	 * @see com.peltara.wx.common.network.HttpAPIResponser#onSuccess(java.lang.Object, java.util.List, com.peltara.wx.entity.Page, java.lang.String, java.lang.String)
	 */
	@Override
	public void onSuccess(Object t, List<?> l, Page p, String errorCode,
			String msg) {
		progressDialog.dismiss();
		if(t!=null){
			String str=(String)t;
			updateCheckResult=JSONObject.parseObject(str);
			Log.d(tag, "发现新新版本:"+updateCheckResult.toJSONString());
			
			StringBuilder sb=new StringBuilder();
			sb.append(context.getString(R.string.tip_find_newversion_desc,updateCheckResult.getString("versionName"))).append("\n\n")
			.append(updateCheckResult.getString("description"));
			
			SpannableStringBuilder style=new SpannableStringBuilder(sb.toString());
			// Both spans start at offset 6 of the formatted text and run for the version name's
			// length. For example, versionName 2.1.0 covers characters 6 to 11. They land on the
			// name only when the tip text places it at that offset.
			style.setSpan(new ForegroundColorSpan(Color.parseColor("#3C568B")),6,6+updateCheckResult.getString("versionName").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
			style.setSpan(new StyleSpan(Typeface.BOLD_ITALIC),6,6+updateCheckResult.getString("versionName").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  

			customDialog.setMessage(style);
			customDialog.show();
		}else{
			Log.d(tag, "没有新新版本！");
			// The context must be a BaseFragmentActivity whenever notify was true, or this cast
			// fails.
			if(flag){
				((BaseFragmentActivity)context).showCustomToast(context.getString(R.string.tip_no_new_version));
			}
	 	}
	}

	/* (non-Javadoc)
	 * @see com.peltara.wx.common.network.HttpAPIResponser#onFailed(java.lang.Exception)
	 */
	@Override
	public void onFailed(Exception e) {
		Log.d(tag, "检查新版本失败！");
		progressDialog.dismiss();
	}

	/* (non-Javadoc)
	 * @see com.peltara.wx.common.network.HttpAPIResponser#getRequestParams()
	 */
	@Override
	public Map<String, Object> getRequestParams() {
		int versionCode=AppTools.getVersionCode(context);
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("versionCode", versionCode);
		return map;
	}

	/* (non-Javadoc)
	 * @see com.peltara.wx.common.network.HttpAPIResponser#onRequest()
	 */
	@Override
	public void onRequest() {
		// The loading dialog appears only for a user-requested check, so a silent check shows
		// nothing unless an update is found.
		if(flag){
			progressDialog.setMessage(context.getString(R.string.tip_loading, context.getString(R.string.common_detection)));
			progressDialog.show();
		}
	}

	/* (non-Javadoc)
	 * @see com.peltara.wx.common.component.dialog.CustomDialog.OnOperationListener#onLeftClick()
	 */
	@Override
	public void onLeftClick() {
		customDialog.dismiss();
	}

	/* (non-Javadoc)
	 * @see com.peltara.wx.common.component.dialog.CustomDialog.OnOperationListener#onRightClick()
	 */
	@Override
	public void onRightClick() {
		Log.d(tag, "开始下载新版本...");
		customDialog.dismiss();
		progressDialog.show();
		progressDialog.setMessage(context.getString(R.string.tip_begin_download));
		// The file is saved under Constant.DOWNLOAD_DIR. Progress and completion arrive through
		// this object's OnFileDownloadCallBack methods.
		WebFile webFile=new WebFile((String)updateCheckResult.get("downloadUrl"));
		WebFileHandler.asyncDownload(WebFileHandler.TYPE_HTTP,webFile, Constant.DOWNLOAD_DIR, this);
	}

	/* (non-Javadoc)
	 * @see com.peltara.wx.webfile.WebFileHandler.OnFileDownloadCallBack#onSuccess(java.lang.String, java.io.File)
	 */
	@Override
	public void onSuccess(String fileName, File localRefFile) {
		Log.d(tag, "新版本下载完成，开始安装...");
		
		progressDialog.dismiss();
		
		// 安装新版本
        Intent newVersionIntent = new Intent(Intent.ACTION_VIEW);
        newVersionIntent.setDataAndType(Uri.fromFile(localRefFile),"application/vnd.android.package-archive");
        newVersionIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // NEW_TASK is needed because the context is not guaranteed to be an Activity.
        newVersionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The platform installer activity is targeted directly. If it is missing, the catch clears
        // the component and lets the system pick any activity that handles the intent.
        newVersionIntent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
        try {
            context.startActivity(newVersionIntent);
        } catch (ActivityNotFoundException e) {
            newVersionIntent.setComponent(null);
            context.startActivity(newVersionIntent);
        }
	}

	/* (non-Javadoc)
	 * @see com.peltara.wx.webfile.WebFileHandler.OnFileDownloadCallBack#onFailed(java.lang.Exception, java.lang.String)
	 */
	@Override
	public void onFailed(Exception e, String fileName) {
		Log.d(tag, "新版本下载异常，升级失败");
		progressDialog.dismiss();
		e.printStackTrace();
	}

	/* (non-Javadoc)
	 * @see com.peltara.wx.webfile.WebFileHandler.OnFileDownloadCallBack#onProgress(int, int)
	 */
	@Override
	public void onProgress(int total, int count) {
		// Divides the first argument by the second, multiplies by 100 and formats the result to
		// two decimals. For example, total 50 and count 200 give 25.00%. Because the division is
		// done in double, a count of zero produces non-numeric text rather than an exception.
		String p=format.format((double)total/count*100)+"%";
		Log.d(tag, "正在下载新版本，进度："+p);
		
		//以下是显示在Dialog中
		
		progressDialog.setMessage(context.getString(R.string.label_file_download, p));
	}
}
