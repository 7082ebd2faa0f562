/*
 * Runs unsharpMask on packed ARGB pixels and reads back red. In the middle row, index 6 rises from
 * 150 to 162 and index 5 falls from 100 to 87.
 */
package jp.melrara.ImageFilter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JImageFilterTest {
	@Test
	public void unsharpMaskRaisesTheBrightSideOfAnEdgeAndKeepsFlatAreas() {
		// 4x3: 左半分 100、右半分 150 のグレー
		int[] pixels = new int[12];
		for (int i = 0; i < 12; i++) {
			int v = (i % 4 < 2) ? 100 : 150;
			pixels[i] = 0xFF000000 | v << 16 | v << 8 | v;
		}
		int[] out = new JImageFilter().unsharpMask(pixels, 4, 3);
		assertEquals(162, out[6] >> 16 & 0xFF);
		assertEquals(87, out[5] >> 16 & 0xFF);
		// 縁は元のまま
		assertEquals(pixels[0], out[0]);
	}
}
