/*
 * Reads the display metrics that the context's resources report, for the screen width in pixels
 * and for turning pixels into scale-independent units.
 */
package com.melvatia.jds.util;

import android.content.Context;

/**
 * Screen size and unit conversions.
 */
public class ScreenUtils {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Divides by the scaled density and adds 0.5 before truncating, which rounds non-negative
	 * values to the nearest whole sp: 31 px at a scaled density of 2.0 gives 15.5 + 0.5 = 16.0, so
	 * 16.
	 */
	public static int px2sp(Context context, float px) {
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (px / scaledDensity + 0.5f);
	}
}
