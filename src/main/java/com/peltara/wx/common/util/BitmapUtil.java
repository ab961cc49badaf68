package com.peltara.wx.common.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.peltara.wx.R;
import com.peltara.wx.common.app.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具：解码、压缩保存、缩略图、按名字取图标资源
 */
public class BitmapUtil {

	/** loadImage 解码后的最大像素数 */
	private static final int MAX_DECODE_PIXELS = 1024 * 1024;
	/** 缩略图最长边（像素） */
	private static final int THUMBNAIL_MAX_SIDE = 240;
	/** 保存JPEG的质量 */
	private static final int JPEG_QUALITY = 85;

	/**
	 * 按采样率解码图片文件，解码后不超过约100万像素。Returns null when the file cannot be
	 * decoded.
	 */
	public static Bitmap loadImage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = AppTools.computeSampleSize(options, -1, MAX_DECODE_PIXELS);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 由图库返回的Uri得到图片文件的路径（MediaStore的DATA列）；file:// 的Uri直接取路径
	 */
	public static String getImagePath(ContentResolver resolver, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = resolver.query(uri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			return null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 压缩并保存：缩放到最长边不超过maxSide，以JPEG写入file。
	 * Always returns a new bitmap (a copy when no scaling is needed), so the caller recycles the
	 * source and the result separately.
	 */
	public static Bitmap compressionAndSavePhoto(int maxSide, Bitmap bitmap, File file) {
		Bitmap result = scaleToMaxSide(bitmap, maxSide);
		if (result == bitmap) {
			result = bitmap.copy(bitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmap.getConfig(), false);
		}
		save(result, file);
		return result;
	}

	/**
	 * 缩略图：最长边不超过240像素的副本，保存为 CACHE_DIR/thumbName。
	 * When the bitmap is already that small, nothing is written and the bitmap itself is
	 * returned; callers test for that with ==.
	 */
	public static Bitmap getThumbnail(Bitmap bitmap, String thumbName) {
		Bitmap thumbnail = scaleToMaxSide(bitmap, THUMBNAIL_MAX_SIDE);
		if (thumbnail != bitmap) {
			save(thumbnail, new File(Constant.CACHE_DIR, thumbName));
		}
		return thumbnail;
	}

	/**
	 * 按名字取drawable资源id（数组 industry_pic、label_background 中的名字）；没有这个名字时返回0
	 */
	public static int getBigIconResourceId(String drawableName) {
		if (StringUtils.isEmpty(drawableName)) {
			return 0;
		}
		try {
			return R.drawable.class.getField(drawableName).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 用 ImageLoader 同步加载一张网络图片（先查它的缓存），加载完成前不返回；失败时返回null
	 */
	public static Bitmap getImageLoaderBitmap(String url) {
		return ImageLoader.getInstance().loadImageSync(url);
	}

	/**
	 * Returns bitmap itself when its longest side is already within maxSide.
	 */
	private static Bitmap scaleToMaxSide(Bitmap bitmap, int maxSide) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int longest = Math.max(width, height);
		if (longest <= maxSide) {
			return bitmap;
		}
		float scale = (float) maxSide / longest;
		int w = Math.max(1, Math.round(width * scale));
		int h = Math.max(1, Math.round(height * scale));
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	private static void save(Bitmap bitmap, File file) {
		FileOutputStream out = null;
		try {
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
