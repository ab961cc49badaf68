package com.peltara.wx.common.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.peltara.wx.common.util.FileTypeIconBuilder;

import org.apache.commons.io.FilenameUtils;

import java.io.File;

/**
 * 打开本地文件：按扩展名选择MIME类型，交给系统中能查看它的应用。
 * The extension lists are the ones FileTypeIconBuilder loads for the file icons.
 */
public class FileViewHelper {

	private FileViewHelper() {
	}

	public static FileViewHelper create(Context context) {
		// Loads the extension lists on the first call.
		FileTypeIconBuilder.create(context);
		return new FileViewHelper();
	}

	/**
	 * An ACTION_VIEW intent for the file, e.g. "a.PDF" gives "application/pdf". An unknown
	 * extension gives the wildcard type, so the system offers every app.
	 */
	public Intent openFile(String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), getMimeType(filePath));
		return intent;
	}

	private String getMimeType(String filePath) {
		String type = FilenameUtils.getExtension(filePath).toLowerCase();
		if (FileTypeIconBuilder.fileTypesOfDoc.contains(type)) {
			return "application/msword";
		} else if (FileTypeIconBuilder.fileTypesOfPPT.contains(type)) {
			return "application/vnd.ms-powerpoint";
		} else if (FileTypeIconBuilder.fileTypesOfExcel.contains(type)) {
			return "application/vnd.ms-excel";
		} else if (FileTypeIconBuilder.fileTypesOfPDF.contains(type)) {
			return "application/pdf";
		} else if (FileTypeIconBuilder.fileTypesOfAPK.contains(type)) {
			return "application/vnd.android.package-archive";
		} else if (FileTypeIconBuilder.fileTypesOfHtml.contains(type)) {
			return "text/html";
		} else if (FileTypeIconBuilder.fileTypesOfZIP.contains(type)) {
			return "application/zip";
		} else if (FileTypeIconBuilder.fileTypesOfImage.contains(type)) {
			return "image/*";
		} else if (FileTypeIconBuilder.fileTypesOfVoice.contains(type)) {
			return "audio/*";
		} else if (FileTypeIconBuilder.fileTypesOfVideo.contains(type)) {
			return "video/*";
		} else if (FileTypeIconBuilder.fileTypesOfText.contains(type)) {
			return "text/plain";
		}
		return "*/*";
	}
}
