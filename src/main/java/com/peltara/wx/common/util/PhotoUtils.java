package com.peltara.wx.common.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.peltara.wx.common.app.Constant;

import java.io.File;

/**
 * 选择头像：从相册选一张图片，或拍照。
 * The result comes to the activity's onActivityResult with the request codes below; the crop
 * that follows (AppTools.startPhotoZoom) uses INTENT_REQUEST_CODE_CROP.
 */
public class PhotoUtils {

	/** 相册选择，结果的 getData() 是图片的Uri */
	public static final int INTENT_REQUEST_CODE_ALBUM = 9;
	/** 拍照，照片写入 takePicture 返回的路径 */
	public static final int INTENT_REQUEST_CODE_CAMERA = 10;
	/** 裁剪（AppTools.startPhotoZoom），结果是 extra "data" 中的Bitmap */
	public static final int INTENT_REQUEST_CODE_CROP = 11;

	/**
	 * 打开相册选择一张图片
	 */
	public static void selectPhoto(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, INTENT_REQUEST_CODE_ALBUM);
	}

	/**
	 * 打开相机拍照，照片保存到缓存目录下的新文件
	 * 
	 * @return 照片文件的绝对路径
	 */
	public static String takePicture(Activity activity) {
		File file = new File(Constant.CACHE_DIR, StringUtils.getUUID() + ".jpg");
		file.getParentFile().mkdirs();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, INTENT_REQUEST_CODE_CAMERA);
		return file.getAbsolutePath();
	}
}
