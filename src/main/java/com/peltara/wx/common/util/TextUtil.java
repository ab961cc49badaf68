/*
 * Reads a whole asset file into a String, decoding it as UTF-8.
 */
package com.peltara.wx.common.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文本工具
 */
public class TextUtil {

	/**
	 * 以UTF-8读出assets中的一个文件，文件不存在时返回null
	 */
	public static String getJson(Context context, String assetPath) {
		InputStream in = null;
		try {
			in = context.getAssets().open(assetPath);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			// Decoding once over all collected bytes keeps a multi-byte character that was split
			// across two reads intact.
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
