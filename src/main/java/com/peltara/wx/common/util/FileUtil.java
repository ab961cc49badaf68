/*
 * Helpers for files: size text for display, an existence check, creating a file with its parent
 * folders, and writing a bitmap as JPEG. The create and save methods report failure as null.
 */
package com.peltara.wx.common.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * 文件大小的显示文字，如 "512B"、"1.50KB"、"2.00MB"
	 */
	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Each step divides by 1024 and shows two decimals, e.g. 1536 gives 1.50KB; sizes below 1
		// KB show as whole bytes.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}

	/**
	 * 创建文件及其上级目录，失败时返回null
	 */
	public static File creatSDFile(String path) {
		File file = new File(path);
		try {
			file.getParentFile().mkdirs();
			// createNewFile returns false when the file already exists; that result is ignored, so
			// an existing file is returned as is.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return file;
	}

	/**
	 * 把图片以JPEG保存到文件，失败时返回null
	 */
	public static File saveFile(File file, Bitmap bitmap) {
		FileOutputStream out = null;
		try {
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			// Quality 100 is the highest JPEG setting, above the 85 used by BitmapUtil.save.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		return file;
	}
}
