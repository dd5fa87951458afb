/*
 * Checks whether the GPS provider is enabled, returning false for a null LocationManager instead
 * of throwing.
 */
package com.garsarel.yunjingnavi.location;

import android.location.LocationManager;

/**
 * GPS 工具类
 */
public class GpsUtil {

	/**
	 * 判断GPS是否打开
	 */
	public static boolean isGpsOpen(LocationManager locationManager) {
		return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
}
