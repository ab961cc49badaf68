/*
 * Writes crash details to crash.log in Constant.LOG_DIR and later uploads that file through
 * WebFileHandler. The class is a per-account singleton. saveErrorLogToFile formats entries and
 * stack traces and appends them. uploadCrashLogFile records the file size before it starts an
 * async upload. When the upload succeeds, onSuccess uses that size to cut the sent bytes from the
 * file. The shared uploadLength field therefore links each upload to the trimming that follows it.
 */
package com.peltara.wx.common.exception;

import android.annotation.SuppressLint;
import android.content.Context;

import com.github.snowdream.android.util.Log;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.util.AppTools;
import com.peltara.wx.webfile.WebFileHandler;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * 应用程序异常崩溃日志管理
 */
@SuppressLint("SimpleDateFormat") 
public class AppCrashLogManager implements WebFileHandler.OnFileUploadCallBack{

	private final static String tag = AppCrashLogManager.class.getSimpleName();
	
	private static SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat time = new SimpleDateFormat("HHmmss");
	/**
	 * A single shared instance, rebuilt whenever a different account is requested.
	 */
	private static AppCrashLogManager crashLogManager;
	private String account = "";
	/**
	 * Set when an upload starts and read back in onSuccess to find where the sent data ends.
	 */
	private long uploadLength;// 本次上传的日志长度

	private AppCrashLogManager(String account) {
		this.account = account;
	}

	public static AppCrashLogManager getInstace(String account) {
		if (crashLogManager == null) {
			crashLogManager = new AppCrashLogManager(account);
		} else {
			// A new account replaces the instance, so later uploads name their files with the
			// current account.
			if (!crashLogManager.account.equals(account)) {
				crashLogManager = new AppCrashLogManager(account);
			}
		}
		return crashLogManager;
	}

	/**
	 * 保存崩溃日志详细信息到文件
	 * 
	 * @param infos
	 * @param ex
	 */
	public void saveErrorLogToFile(Map<String, String> infos, Throwable ex) {
		StringBuilder sb = new StringBuilder();
		// Each entry is written as key=value followed by File.separator; both infos and ex must be
		// non-null.
		for (Map.Entry<String, String> entry : infos.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			sb.append(key + "=" + value + File.separator);
		}
		Writer writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		ex.printStackTrace(pw);
		Throwable cause = ex.getCause();
		// Prints every cause in the chain after the top trace, so a wrapped root cause also
		// reaches the log.
		while (cause != null) {
			cause.printStackTrace(pw);
			cause = cause.getCause();
		}
		pw.close();
		String result = writer.toString();
		sb.append(File.separator);
		sb.append(result);
		String log = sb.toString();
		saveTologFile(log);
	}
	
	/**
	 * 保存软件日志到规定的文件
	 * @param log
	 */
	private void saveTologFile(String log){
		FileWriter fw = null;
		PrintWriter pw = null;
		// Any failure while writing is swallowed, so a crash report can be lost with no sign; the
		// caller gets no error.
		try {
			File logFile = new File(Constant.LOG_DIR, "crash.log");
			if (!logFile.exists()) {
				logFile.createNewFile();
			}
			// Append mode keeps earlier crashes; each log ends with CRLF so entries stay apart.
			fw = new FileWriter(logFile, true);// true 是为了append
			pw = new PrintWriter(fw);
			pw.print(log + "\r\n");
			pw.flush();
			fw.flush();
		} catch (Exception e) {
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
				}
			}
			if (pw != null) {
				pw.close();
			}
		}
	}
	
	/**
	 * 上传软件崩溃日志文件
	 */
	public void uploadCrashLogFile(Context ctx){
		File log = new File(Constant.LOG_DIR, "crash.log");
		// Nothing is uploaded when no crash has been logged.
		if(log.exists()){
			uploadLength = log.length();
			StringBuilder key = new StringBuilder();
			Date date_now = new Date();
			// Builds keys of the form
			// logs/<yyyy-MM-dd>/<HHmmss>_crash_<account>_v<versionCode>.log, so uploads are
			// grouped by day and split by time, account and app version.
			key.append("logs").append("/").append(date.format(date_now)).append("/").append(time.format(date_now)).append("_crash_").append(this.account).append("_v").append(AppTools.getVersionCode(ctx)).append(".log");
			Log.d(tag, "上传APP异常崩溃日志,日志文件名："+ key);
			WebFileHandler.asyncUpload(WebFileHandler.TYPE_ALIYUN, key.toString(), log, this);
		}
	}

	
	// ----------------------------------------------------------------------------------------
	// WebFileHandler 文件上传回调
	// ----------------------------------------------------------------------------------------
	/**
	 * 文件上传完成回调接口
	 * @param fileKey
	 * @param file
	 */
	@Override
	public void onSuccess(String fileKey, File file) {
		// Only the uploaded part is deleted; entries written during the upload stay for the next one.
		Log.d(tag, "上传APP异常崩溃日志成功,日志文件名："+ fileKey);
		try {
			byte[] all = FileUtils.readFileToByteArray(file);
			//删除原有的日志文件
			FileUtils.deleteQuietly(file);
			// Example: uploadLength 1000 and a file now 1500 bytes long rewrite bytes 1000 to
			// 1499; at 1000 bytes or fewer, the file stays deleted.
			if (all.length > uploadLength) {
				FileUtils.writeByteArrayToFile(file, Arrays.copyOfRange(all, (int) uploadLength, all.length));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailed(Exception e, String fileKey) {
		Log.d(tag, "上传APP异常崩溃日志失败,日志文件名："+ fileKey);
		e.printStackTrace();
	}

	@Override
	public void onProgress(int byteCount, int totalSize) {
		// Integer percentage: 512 of 2048 bytes logs 25%.
		Log.d(tag, "上传APP异常崩溃日志进度："+(byteCount * 100 / totalSize)+ "%");
	}

}
