/*
 * Converts density-independent pixels to screen pixels using the display density.
 */
package com.prinodor.mmbang.hyyys.util;

import android.content.Context;

public final class DisplayUtil {
	public static int dipToPx(Context context, int dip) {
		// Adding 0.5 rounds to the nearest pixel: 10 dip at density 1.5 gives 15.5, which becomes
		// 15.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dip2px(Context context, int dip) {
		return dipToPx(context, dip);
	}
}
