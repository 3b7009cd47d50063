/*
 * Converts dp to pixels and reads the screen width from the display metrics.
 */
package com.brameria.oldmanstore.util;

import android.content.Context;

public class DensityUtil {

	/** dp转为像素 */
	public static int dip2px(Context ct, float dp) {
		// Example: 7dp at density 1.5 is 10.5, and adding 0.5 gives 11.0, which truncates to 11.
		return (int) (dp * ct.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 屏幕宽度（像素） */
	public static int getScreenWidth(Context ct) {
		return ct.getResources().getDisplayMetrics().widthPixels;
	}
}
