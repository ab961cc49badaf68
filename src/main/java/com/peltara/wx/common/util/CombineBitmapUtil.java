package com.peltara.wx.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 群组头像：把最多9个成员头像拼成一张方图。
 * Up to 4 avatars sit in a 2-column grid, 5 to 9 in a 3-column grid, one alone fills the
 * square. All rows but the first are full; the first row holds the remainder and is centred,
 * and the block of rows is centred vertically. Every cell is a square of the same size.
 */
public class CombineBitmapUtil {

	/** 组合头像的边长（dp） */
	private static final int SIZE_DP = 80;
	/** 头像之间及四周的间隔（dp） */
	private static final int GAP_DP = 3;
	/** 背景色 */
	private static final int BACKGROUND_COLOR = 0xFFDDDDDD;

	/**
	 * 每个头像在组合图中的位置和大小
	 */
	public static class MyBitmapEntity {
		public float x;
		public float y;
		public float width;
		public float height;
	}

	/**
	 * count个头像（1~9）的格子，按头像顺序从上到下、从左到右
	 */
	public static List<MyBitmapEntity> getBitmapEntitys(Context context, int count) {
		float density = context.getResources().getDisplayMetrics().density;
		return getBitmapEntitys(count, SIZE_DP * density, GAP_DP * density);
	}

	static List<MyBitmapEntity> getBitmapEntitys(int count, float size, float gap) {
		List<MyBitmapEntity> entities = new ArrayList<MyBitmapEntity>();
		if (count <= 0) {
			return entities;
		}
		int columns = count == 1 ? 1 : (count <= 4 ? 2 : 3);
		int rows = (count + columns - 1) / columns;
		float cell = (size - (columns + 1) * gap) / columns;
		float top = (size - (rows * cell + (rows - 1) * gap)) / 2;
		// 第一行放余下的几个，居中
		int firstRowCount = count - (rows - 1) * columns;
		for (int row = 0; row < rows; row++) {
			int inRow = row == 0 ? firstRowCount : columns;
			float left = (size - (inRow * cell + (inRow - 1) * gap)) / 2;
			for (int column = 0; column < inRow; column++) {
				MyBitmapEntity entity = new MyBitmapEntity();
				entity.x = left + column * (cell + gap);
				entity.y = top + row * (cell + gap);
				entity.width = cell;
				entity.height = cell;
				entities.add(entity);
			}
		}
		return entities;
	}

	/**
	 * 按格子把头像画到一张方图上。bitmaps[i] goes into entity i; a null entry leaves its
	 * cell as background. The side of the square is taken from the cells, whose layout is
	 * symmetric: rightmost edge plus leftmost margin.
	 */
	public static Bitmap getCombineBitmaps(List<MyBitmapEntity> entities, Bitmap[] bitmaps) {
		float minLeft = Float.MAX_VALUE;
		float maxRight = 0;
		for (MyBitmapEntity entity : entities) {
			minLeft = Math.min(minLeft, entity.x);
			maxRight = Math.max(maxRight, entity.x + entity.width);
		}
		int size = Math.round(maxRight + minLeft);
		Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawColor(BACKGROUND_COLOR);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		for (int i = 0; i < entities.size() && i < bitmaps.length; i++) {
			if (bitmaps[i] == null) {
				continue;
			}
			MyBitmapEntity entity = entities.get(i);
			canvas.drawBitmap(bitmaps[i], null, new RectF(entity.x, entity.y,
					entity.x + entity.width, entity.y + entity.height), paint);
		}
		return result;
	}

	/**
	 * 以PNG保存为 dir/name；失败时返回null
	 */
	public static File saveMyBitmap(Context context, Bitmap bitmap, String name, String dir) {
		File file = new File(dir, name);
		FileOutputStream out = null;
		try {
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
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
