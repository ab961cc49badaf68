/*
 * Checks the cell layout of the combined group avatar for one to nine members, on a 120-unit
 * square with a 4-unit gap. Every cell must be square, lie inside the margin, overlap no other
 * cell and leave equal room on both sides. The second test pins the cell size for each group count
 * and the three-cell arrangement.
 */
package com.peltara.wx.common.util;

import com.peltara.wx.common.util.CombineBitmapUtil.MyBitmapEntity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 群组头像的格子：1~9个头像都在方图内、大小相同、互不重叠、左右对称
 */
public class CombineBitmapUtilTest {

	private static final float SIZE = 120f;
	private static final float GAP = 4f;
	/**
	 * EPS absorbs float rounding in the layout arithmetic.
	 */
	private static final float EPS = 0.01f;

	@Test
	public void cellsFitTheSquareWithoutOverlapForOneToNine() {
		for (int count = 1; count <= 9; count++) {
			List<MyBitmapEntity> cells = CombineBitmapUtil.getBitmapEntitys(count, SIZE, GAP);
			assertEquals("count " + count, count, cells.size());
			float minLeft = Float.MAX_VALUE;
			// minLeft and maxRight collect the outermost left and right cell edges over all cells.
			float maxRight = 0;
			for (int i = 0; i < count; i++) {
				MyBitmapEntity a = cells.get(i);
				// SelectGroupMemberActivity scales avatar i to the width of entry i / 3
				assertEquals(a.width, cells.get(i / 3).width, EPS);
				assertEquals(a.width, a.height, EPS);
				assertTrue(a.width > 0);
				assertTrue("count " + count, a.x >= GAP - EPS && a.y >= GAP - EPS);
				assertTrue("count " + count, a.x + a.width <= SIZE - GAP + EPS && a.y + a.height <= SIZE - GAP + EPS);
				minLeft = Math.min(minLeft, a.x);
				maxRight = Math.max(maxRight, a.x + a.width);
				for (int j = i + 1; j < count; j++) {
					MyBitmapEntity b = cells.get(j);
					// Two cells are apart when one lies wholly left of, right of, above or below
					// the other; touching edges count as apart.
					boolean apart = a.x + a.width <= b.x + EPS || b.x + b.width <= a.x + EPS
							|| a.y + a.height <= b.y + EPS || b.y + b.height <= a.y + EPS;
					assertTrue("count " + count + " cells " + i + "," + j, apart);
				}
			}
			// getCombineBitmaps takes the square's side from the cells as maxRight + minLeft
			assertEquals("count " + count, SIZE, maxRight + minLeft, EPS);
		}
	}

	@Test
	public void gridHasTwoColumnsUpToFourAndThreeFromFive() {
		// One cell is 120 - 8 = 112 wide. Two to four cells are each (120 - 12) / 2 = 54, and five
		// to nine are each (120 - 16) / 3, about 34.67.
		assertEquals(SIZE - 2 * GAP, CombineBitmapUtil.getBitmapEntitys(1, SIZE, GAP).get(0).width, EPS);
		for (int count = 2; count <= 4; count++) {
			assertEquals((SIZE - 3 * GAP) / 2, CombineBitmapUtil.getBitmapEntitys(count, SIZE, GAP).get(0).width, EPS);
		}
		for (int count = 5; count <= 9; count++) {
			assertEquals((SIZE - 4 * GAP) / 3, CombineBitmapUtil.getBitmapEntitys(count, SIZE, GAP).get(0).width, EPS);
		}
		// 3个：上面一个居中，下面两个
		List<MyBitmapEntity> three = CombineBitmapUtil.getBitmapEntitys(3, SIZE, GAP);
		// The single top cell is centred, so its middle lands at 60.
		assertEquals(SIZE / 2, three.get(0).x + three.get(0).width / 2, EPS);
		assertEquals(three.get(1).y, three.get(2).y, EPS);
		assertTrue(three.get(0).y < three.get(1).y);
	}
}
