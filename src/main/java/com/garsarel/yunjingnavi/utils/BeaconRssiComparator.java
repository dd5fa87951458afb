/*
 * Orders iBeacon records by signal strength, strongest first.
 */
package com.garsarel.yunjingnavi.utils;

import com.garsarel.yunjingnavi.bean.iBeaconClass;

import java.util.Comparator;

/**
 * Beacon信号强度排序比较器
 * 
 */
public class BeaconRssiComparator implements Comparator {
	@Override
	public int compare(Object o1, Object o2) {
		// Both arguments must be iBeacon objects or the cast throws. With rssi -60 and -80 the
		// result is -80 - (-60) = -20, so -60 sorts first.
		iBeaconClass.iBeacon beacon1 = (iBeaconClass.iBeacon) o1;
		iBeaconClass.iBeacon beacon2 = (iBeaconClass.iBeacon) o2;

		// 按rssi降序排列
		return beacon2.rssi - beacon1.rssi;
	}
}
