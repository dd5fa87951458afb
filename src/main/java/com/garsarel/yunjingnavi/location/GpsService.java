/*
 * On creation the service subscribes to the GPS provider and copies each fix's latitude and
 * longitude into the MainApplication instance for other code to read. onBind returns null, so
 * binding yields no interface.
 */
package com.garsarel.yunjingnavi.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.garsarel.yunjingnavi.MainApplication;

/**
 * GPS定位服务，把每次定位结果写入MainApplication
 */
public class GpsService extends Service {

	private static final String TAG = "GpsService";
	private LocationManager locationManager;

	private final LocationListener gpsListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			MainApplication app = MainApplication.getInstance();
			app.setCurrentGpsLat(location.getLatitude());
			app.setCurrentGpsLon(location.getLongitude());
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			// Asks for updates at most every 1000 ms with no minimum distance. Without location
			// permission this throws SecurityException, and the service then receives no fixes.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, gpsListener);
			Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// The last known fix, if any, goes through the same listener, so the application has a
			// position before the first new update arrives.
			if (last != null) {
				gpsListener.onLocationChanged(last);
			}
		} catch (SecurityException e) {
			Log.e(TAG, "no location permission", e);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		locationManager.removeUpdates(gpsListener);
		super.onDestroy();
	}
}
