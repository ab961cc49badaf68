/*
 * Shows the file attached to a chat message and lets the user download it, stop the download, or
 * open it. The message content is JSON that gives the name, size and stored key. initViews looks
 * for a local copy, first in the download directory and then in the cache, and otherwise offers a
 * download. The file field is shared: it is set in initViews or when a download starts, and it is
 * read by open, progress, success and failure. Download callbacks update the progress panel and
 * then switch the screen to the open button.
 */
package com.peltara.wx.message.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltara.wx.R;
import com.peltara.wx.common.app.ActionSheet;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.app.FileViewHelper;
import com.peltara.wx.common.base.BaseFragmentActivity;
import com.peltara.wx.common.util.FileTypeIconBuilder;
import com.peltara.wx.common.util.FileUtil;
import com.peltara.wx.entity.Message;
import com.peltara.wx.webfile.WebFile;
import com.peltara.wx.webfile.WebFileHandler;
import com.peltara.wx.webfile.handler.HttpFileHandler;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件信息界面
 */
public class FileViewerActivity extends BaseFragmentActivity implements View.OnClickListener, WebFileHandler.OnFileDownloadCallBack {

	/**
	 * Read from the intent extra "message"; its content must be JSON with "name", "size" and
	 * "file" keys.
	 */
	Message message;
	File file;
	String threadKey;
	JSONObject orgFileinfo=null;
	/**
	 * Byte size from the JSON; if it is 0, the first progress callback replaces it with the size
	 * reported by the download.
	 */
	int mFileSize;
	
	/**
	 * Id of the confirm cell in the stop sheet; the sheet reports cell clicks to onClick, which
	 * matches this id in its switch.
	 */
	final int ACTION_SHEET_STOP_BUTTON=1;
	
	ActionSheet actionDialog;
	/**
	 * Percent text with two decimals, e.g. 45.6789 becomes "45.68".
	 */
	final DecimalFormat format = new DecimalFormat("0.00");
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_viewer);
		message = (Message) getIntent().getSerializableExtra("message");
		initViews();
	}

	@Override
	public void initViews() {	
		orgFileinfo = JSON.parseObject(message.content);
		// A missing "size" key throws here, because the Integer result is unboxed into an int.
		mFileSize = orgFileinfo.getInteger("size");
		
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.openFileButton).setOnClickListener(this);
		findViewById(R.id.downLoadButton).setOnClickListener(this);
		findViewById(R.id.stopDownLoadButton).setOnClickListener(this);

		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_RIGHT_BUTTON).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.TITLE_TEXT)).setText(R.string.label_file_info);
		
		((TextView)findViewById(R.id.currentFileName)).setText(orgFileinfo.getString("name"));
		((TextView)findViewById(R.id.currentFileSize)).setText(FileUtil.formatFileSize(orgFileinfo.getLong("size")));
		
		((ImageView)findViewById(R.id.currentFileIcon)).setImageResource(FileTypeIconBuilder.create(this).getFileIcon(orgFileinfo.getString("name"), true));
		
		actionDialog = ActionSheet.create(this);
		actionDialog.setOnCellClickListener(this);
		actionDialog.setTitle(R.string.tip_stop_download);
		actionDialog.addButton(getString(R.string.common_confirm), R.layout.action_sheet_red_button, ACTION_SHEET_STOP_BUTTON);		
		// The download directory is searched by the bare name before the cache is searched by the
		// stored key; only one of the two buttons is shown.
		if(FileUtil.isFileExist(Constant.DOWNLOAD_DIR+"/"+getDownloadFileName())){
			file=new File(Constant.DOWNLOAD_DIR+"/"+getDownloadFileName());
			findViewById(R.id.openFileButton).setVisibility(View.VISIBLE);
		}else if(FileUtil.isFileExist(Constant.CACHE_DIR+"/"+orgFileinfo.getString("file"))){
			file=new File(Constant.CACHE_DIR+"/"+orgFileinfo.getString("file"));
			findViewById(R.id.openFileButton).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.downLoadButton).setVisibility(View.VISIBLE);	
		}
	}

	@Override
	protected void initEvents() {

	}

	/**
	 * Drops any directory part of the name, e.g. "docs/a.pdf" gives "a.pdf", so the target stays
	 * directly inside DOWNLOAD_DIR.
	 */
	private String getDownloadFileName() {
		return new File(String.valueOf(orgFileinfo.get("name"))).getName();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			defaultFinish();
			break;
		case R.id.downLoadButton:
			findViewById(R.id.downLoadButton).setVisibility(View.GONE);	
			findViewById(R.id.downloadPanel).setVisibility(View.VISIBLE);
			// The target is created before the download starts, so onSuccess can rename onto it
			// and onFailed can delete it.
			file = FileUtil.creatSDFile(Constant.DOWNLOAD_DIR+"/"+getDownloadFileName());
			WebFileHandler.asyncDownload(WebFileHandler.TYPE_ALIYUN, new WebFile(message.getFile()), Constant.DOWNLOAD_DIR, this);
			break;
		case R.id.openFileButton:
			startActivity(FileViewHelper.create(this).openFile(file.getAbsolutePath()));
			break;
		case R.id.stopDownLoadButton:
			actionDialog.show();
			break;
		// Confirming the stop puts the screen back in its pre-download state and clears the
		// progress.
		case ACTION_SHEET_STOP_BUTTON:
			actionDialog.dismiss();
			HttpFileHandler.getInstance().stop(threadKey);
			findViewById(R.id.downloadPanel).setVisibility(View.GONE);
			findViewById(R.id.downLoadButton).setVisibility(View.VISIBLE);
			findViewById(R.id.openFileButton).setVisibility(View.GONE);
			((TextView)findViewById(R.id.progressSizeText)).setText(null);
			((TextView)findViewById(R.id.progressTxt)).setText(null);
			((ProgressBar) findViewById(R.id.fileProgressBar)).setProgress(0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onProgress(final int downloadSize, final int fileSize) {
		// the file store calls back on its own thread; the views are changed on the UI thread
		runOnUiThread(new Runnable() { public void run() {
		// A size of 0 would make both percent calculations below divide by zero, so the size
		// reported by the download is used instead.
		if(mFileSize==0){
			mFileSize = fileSize;
		}
	
		((TextView)findViewById(R.id.progressSizeText)).setText(getString(R.string.label_file_download, FileUtil.formatFileSize(downloadSize))+"/"+FileUtil.formatFileSize(mFileSize));
		((TextView)findViewById(R.id.progressTxt)).setText(format.format((downloadSize/(double)mFileSize)*100)+"%");
		((ProgressBar) findViewById(R.id.fileProgressBar)).setProgress((int)((downloadSize*100L)/mFileSize));
		// Completion counts either when the JSON size is reached or when the size reported by the
		// callback is reached.
		if(downloadSize == mFileSize){
			showLongToast(getString(R.string.tip_file_download_complete,file.getAbsolutePath()));
			findViewById(R.id.downloadPanel).setVisibility(View.GONE);
			findViewById(R.id.openFileButton).setVisibility(View.VISIBLE);
		}else if(downloadSize == fileSize){
			showLongToast(getString(R.string.tip_file_download_complete,file.getAbsolutePath()));
			findViewById(R.id.downloadPanel).setVisibility(View.GONE);
			findViewById(R.id.openFileButton).setVisibility(View.VISIBLE);
		}	
		}});
	}

	@Override
	public void onSuccess(String key, File file) {
		// saved under its key: give it the name the screen opens (DOWNLOAD_DIR/<name>)
		file.renameTo(FileViewerActivity.this.file);
	}

	@Override
	public void onFailed(Exception e, String threadKey) {
		// The UI is reset, and the partly written file at the download path is removed.
		runOnUiThread(new Runnable() { public void run() {
		findViewById(R.id.downloadPanel).setVisibility(View.GONE);
		findViewById(R.id.downLoadButton).setVisibility(View.VISIBLE);
		findViewById(R.id.openFileButton).setVisibility(View.GONE);
		((TextView)findViewById(R.id.progressSizeText)).setText(null);
		((TextView)findViewById(R.id.progressTxt)).setText(null);
		((ProgressBar) findViewById(R.id.fileProgressBar)).setProgress(0);
		showLongToast(getString(R.string.tip_file_download_failed));
		file.delete();		
		}});
	}
	
}
