/*
 * Checks the two image helpers. compressionAndSavePhoto returns a new bitmap scaled to the given
 * maximum side and writes a file. getThumbnail returns the very source object, writing nothing,
 * when it is already small; otherwise it returns a smaller copy saved under the given name in
 * Constant.CACHE_DIR.
 */
package com.peltara.wx.common.util;

import android.graphics.Bitmap;

import com.peltara.wx.common.app.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * 发送和发布图片时的压缩与缩略图：调用者用 == 判断缩略图是否就是原图
 */
@RunWith(RobolectricTestRunner.class)
public class BitmapUtilTest {

	@Test
	public void compressedCopyIsScaledSavedAndSeparateFromTheSource() {
		File big = new File(Constant.CACHE_DIR, "compress-big");
		Bitmap src = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
		// With 800 as the limit, 1600x1200 keeps its 4:3 ratio and becomes 800x600.
		Bitmap result = BitmapUtil.compressionAndSavePhoto(800, src, big);
		assertNotSame(src, result);
		assertEquals(800, result.getWidth());
		assertEquals(600, result.getHeight());
		assertTrue(big.exists());

		// 不需要缩放时也是一个新的Bitmap，调用者分别回收原图和结果
		File small = new File(Constant.CACHE_DIR, "compress-small");
		Bitmap smallSrc = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		Bitmap smallResult = BitmapUtil.compressionAndSavePhoto(800, smallSrc, small);
		assertNotSame(smallSrc, smallResult);
		assertEquals(300, smallResult.getWidth());
		// Recycling the source must leave the result usable, so the two bitmaps can be freed
		// separately.
		smallSrc.recycle();
		assertFalse(smallResult.isRecycled());
	}

	@Test
	public void thumbnailIsTheSourceItselfWhenAlreadySmall() {
		Bitmap small = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		// At 200x100 the same instance comes back, and no file is written under its name.
		assertSame(small, BitmapUtil.getThumbnail(small, "thumb-small"));
		assertFalse(new File(Constant.CACHE_DIR, "thumb-small").exists());

		Bitmap big = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		Bitmap thumb = BitmapUtil.getThumbnail(big, "thumb-big");
		assertNotSame(big, thumb);
		assertTrue(Math.max(thumb.getWidth(), thumb.getHeight()) < 800);
		assertTrue(new File(Constant.CACHE_DIR, "thumb-big").exists());
	}
}
