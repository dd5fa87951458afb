/*
 * Converts between dp and px using the display density of the application context.
 */
package com.garsarel.yunjingnavi.utils;

import android.content.Context;

import com.garsarel.yunjingnavi.MainApplication;

/**
 * 像素/密度转换
 * 
 */
public class DensityUtil {
	private static Context context = MainApplication.getInstance();

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dpToPx(float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest for positive values: density 1.5 and 9
		// dp give 13.5 + 0.5 = 14 px. Negative results truncate toward zero instead.
		return (int) (scale * dpValue + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int pxToDp(float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

}
