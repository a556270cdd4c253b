/*
 * Scales dp by the screen density and rounds: 3 dp at density 1.5 gives 5.
 */
package com.obdaren.zjkb.lottery;

import android.content.Context;

public class DensityUtil {

	public static int DipToPixels(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
