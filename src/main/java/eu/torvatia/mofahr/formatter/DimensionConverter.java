/*
 * Scales dp values by the display's density factor, giving either a rounded int or an exact float.
 */
package eu.torvatia.mofahr.formatter;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels of the device.
 */
public class DimensionConverter {

	/**
	 * Adding 0.5 before the cast rounds to the nearest pixel, e.g. 3 dp at density 1.5 gives 4.5 +
	 * 0.5, so 5.
	 */
	public static int dpToPx(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static float dpToPxFloat(Context context, float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}
}
