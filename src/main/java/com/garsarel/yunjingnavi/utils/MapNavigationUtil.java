/*
 * Hands navigation off to external map apps or a web page. It builds a Baidu Map intent URI, an
 * Amap route URI or a Baidu web direction URL from the given destination and options, then starts
 * an activity with it. It also checks for an installed app by its data directory and approximates
 * GPS coordinates from Baidu ones by reversing the GPS-to-Baidu offset.
 */
package com.garsarel.yunjingnavi.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.io.File;
import java.math.BigDecimal;
import java.net.URISyntaxException;

/**
 * 地图导航封装工具类
 * 
 */
public class MapNavigationUtil {

	/**
	 * <b>功能描述：百度地图导航</b>
	 * 
	 * @param end 格式:lat,lng;
	 * @param mode driving（驾车）、transit（公交）、walking（步行）和riding（骑行）
	 * @param region 如：北京
	 * @param origin_region 起点所在城市
	 * @param destination_region 终点所在城市
	 * @param coord_type 坐标系统（bd09ll(百度经纬度坐标)、gcj02（谷歌坐标）、wgs84（gps坐标））
	 * @param zoom 缩放级别
	 * @param src android包名
	 * 
	 */
	public static void startBaiduNavigation(Context context, String end, String mode, String region,
			String origin_region, String destination_region, String coord_type, String zoom, String src) {
		// origin is left empty, so only a destination is passed. Values are appended as given,
		// without encoding, so they must already be valid inside a URI.
		StringBuffer stringBuffer = new StringBuffer("intent://map/direction?origin=");
		stringBuffer.append("&destination=").append(end).append("&mode=").append(mode);

		// Optional parameters are appended only when non-empty, so a null or empty region is
		// simply left out.
		if (!TextUtils.isEmpty(region)) {
			stringBuffer.append("&region=").append(region);
		}

		if (!TextUtils.isEmpty(origin_region)) {
			stringBuffer.append("&origin_region=").append(origin_region);
		}

		if (!TextUtils.isEmpty(destination_region)) {
			stringBuffer.append("&destination_region=").append(destination_region);
		}

		if (!TextUtils.isEmpty(coord_type)) {
			stringBuffer.append("&coord_type=").append(coord_type);
		}

		if (!TextUtils.isEmpty(zoom)) {
			stringBuffer.append("&zoom=").append(zoom);
		}

		// The "#Intent;scheme=bdapp;package=…;end" tail is the intent-URI form that
		// Intent.getIntent parses into an intent aimed at that package.
		stringBuffer.append("&src=").append(src).append("#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");

		try {
			// A malformed URI only prints the stack trace. If no activity handles the intent,
			// startActivity throws ActivityNotFoundException, which is not caught here.
			context.startActivity(Intent.getIntent(stringBuffer.toString()));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}


	/**
	 * <b>功能描述：高德地图</b>
	 * 
	 * @param sourceApplication 用作高德Api使用，标识调用方的信息
	 * @param lat 目的地纬度
	 * @param lng 目的地经度
	 * @param dev 0代表GPS坐标，1代表经纬度
	 * @param style 用作导航方式（0:速度优先，1:费用优先，2:距离优先，3:高速优先，4:不走高速）默认为0
	 */
	public static void startAmapNavigation(Context context, String sourceApplication, double lat, double lng,
										   String dName, String dev, String style) {

		StringBuffer stringBuffer = new StringBuffer("androidamap://route?sourceApplication=");
		stringBuffer.append(sourceApplication).append("&dlat=").append(lat).append("&dlon=").append(lng)
				.append("&dname=").append(dName).append("&dev=").append(dev).append("&t=").append(style);

		Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(stringBuffer.toString()));
		// setPackage limits the VIEW intent to that one app, so no other handler is offered.
		intent.setPackage("com.autonavi.minimap");
		context.startActivity(intent);
	}

	public static void startBaiduWebNavigation(Context ctx, String startLat, String startLng, String startName,
			String endLat, String endLng, String endName, String region, String src) {
		// Positional %n$s placeholders fill the origin, destination, region and src in that order.
		// Names are inserted without encoding.
		String url = String
				.format("http://api.map.baidu.com/direction?origin=latlng:%1$s,%2$s|name:%3$s&destination=latlng:%4$s,%5$s|name:%6$s&mode=driving&region=%7$s&output=html&src=%8$s",
						startLat, startLng, startName, // origin start
						endLat, endLng, endName, // destination end
						region, src);
		try {
			// For an http URL, Intent.getIntent yields a VIEW intent with that URL as data, so the
			// page opens in a browser.
			ctx.startActivity(Intent.getIntent(url));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	public static boolean isAppInstalled(String packageName) {
		// Returns true only when File.exists can see the app's directory under /data/data from
		// this process.
		File file = new File("/data/data/" + packageName);
		return file.exists();
	}

	/**
	 * 由百度坐标近似反算出GPS坐标
	 */
	public static LatLng toGpsCoordinate(LatLng latLng) {
		// The input is converted as if it were GPS, which gives roughly the Baidu point that a GPS
		// fix at that spot would map to.
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);
		converter.coord(latLng);
		// 转换坐标
		LatLng desLatLng = converter.convert();

		// 计算得出实际位置
		double lat = latLng.latitude * 2 - desLatLng.latitude;
		// Subtracting that offset from the input reverses it: input latitude 30.000000 and
		// converted 30.003000 give 2 × 30.000000 − 30.003000 = 29.997000.
		double lon = latLng.longitude * 2 - desLatLng.longitude;

		BigDecimal bigLat = new BigDecimal(lat);
		// Both values are rounded half-up to six decimal places before the LatLng is built.
		bigLat = bigLat.setScale(6, BigDecimal.ROUND_HALF_UP);

		BigDecimal bigLon = new BigDecimal(lon);
		bigLon = bigLon.setScale(6, BigDecimal.ROUND_HALF_UP);

		return new LatLng(bigLat.doubleValue(), bigLon.doubleValue());
	}
}
