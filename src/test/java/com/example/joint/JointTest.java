/*
 * Fills a 40×30 bitmap with random dark and light grey pixels and runs Joint.smooth on it. It then
 * checks that the size is unchanged and that the mean distance from mid-grey falls below half of
 * the input's.
 */
package com.example.joint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JointTest {

	/** Smoothing (the beautify screen's second entry) keeps the size and evens out noise. */
	@Test
	public void smoothKeepsSizeAndEvensOutNoise() {
		Bitmap noisy = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// Seed 1 makes the noise, and so the result, the same on every run.
		Random random = new Random(1);
		for (int y = 0; y < 30; y++) {
			for (int x = 0; x < 40; x++) {
				int v = random.nextBoolean() ? 40 : 215;
				noisy.setPixel(x, y, 0xff000000 | v << 16 | v << 8 | v);
			}
		}

		Bitmap smooth = Joint.smooth(noisy, noisy.getWidth(), noisy.getHeight(), 50, 10);

		assertEquals(40, smooth.getWidth());
		assertEquals(30, smooth.getHeight());
		// Both 40 and 215 are 87.5 from 127.5, so the input's spread is exactly 87.5 and the
		// output must stay under 43.75.
		assertTrue(spread(smooth) < spread(noisy) / 2);
	}

	/** Mean distance of the green channel from mid-grey. */
	private static double spread(Bitmap b) {
		double sum = 0;
		for (int y = 0; y < b.getHeight(); y++) {
			for (int x = 0; x < b.getWidth(); x++) {
				sum += Math.abs(((b.getPixel(x, y) >> 8) & 0xff) - 127.5);
			}
		}
		return sum / (b.getWidth() * b.getHeight());
	}
}
