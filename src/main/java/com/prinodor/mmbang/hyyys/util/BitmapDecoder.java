package com.prinodor.mmbang.hyyys.util;

import android.graphics.BitmapFactory;

public final class BitmapDecoder {
	/**
	 * The smallest power-of-two sample size that keeps the decoded width * height within maxPixels.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int maxPixels) {
		int sampleSize = 1;
		while ((long) (options.outWidth / sampleSize) * (options.outHeight / sampleSize) > maxPixels) {
			sampleSize *= 2;
		}
		return sampleSize;
	}
}
