/*
 * Holds the server endpoints as string constants, a table from server status codes to message
 * text, and static helpers that query the Android ConnectivityManager. Each endpoint is built when
 * the class loads by joining a path onto one of two base addresses. The helpers share no state and
 * are called independently. Each takes a Context and asks about the active network, the Wi-Fi
 * network or the mobile network. When the context or the network info is null they answer false,
 * -1 or 0.
 */
package com.garsarel.yunjingnavi.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.HashMap;

/**
 * Define all interface addresses and methods of network access
 */

public class NetworkUtils {
    // Main Addresses
    public static final String baseUrl = "https://api.example/";
    /**
     * Each endpoint below is built from either this address or baseUrl, so the choice of prefix
     * fixes which server that request goes to.
     */
    public static final String backupBaseUrl = "https://api2.example/";
    public static final String backupStaticUrl = "https://api2.example/static/";

    // Works Map
    public static final String worksMapUrl = baseUrl + "maps/works/?fl_id=";

    // Hospitals
    public static final String hospitalsUrl = backupBaseUrl + "hospitals/";

    // Outdoor Map
    public static final String outdoorMapUrl = baseUrl + "building/outdoor/map/";

    // Building Group
    public static final String buildingGroupsUrl = baseUrl + "building/groups/";
    public static final String buildingFloorsUrl = baseUrl + "building/floors/";
    public static final String mapFloorsUrl = backupBaseUrl + "map/floors/";
    public static final String floorInfoUrl = baseUrl + "building/floor/info/";
    public static final String floorDepartmentsUrl = backupBaseUrl + "map/floor/departments/";
    public static final String floorMapUrl = baseUrl + "building/floor/map/";

    // Building
    public static final String buildingRoomsUrl = baseUrl + "building/rooms/";
    public static final String roomListUrl = backupBaseUrl + "map/room/list/";
    public static final String roomInfoUrl = baseUrl + "building/room/info/";
    public static final String beaconsUrl = baseUrl + "building/beacons/";
    public static final String backupBeaconsUrl = backupBaseUrl + "beacons/";

    // Positioning
    public static final String navigationPathUrl = baseUrl + "navigation/navigation/";
    public static final String backupNavigationUrl = backupBaseUrl + "navigation/";
    public static final String ibeaconPositionUrl = baseUrl + "position/ibeacon/";
    public static final String gpsPositionUrl = baseUrl + "position/gps/";
    public static final String gpsLocationUrl = backupBaseUrl + "location/gps/";

    // Other
    public static final String versionCheckUrl = backupBaseUrl + "version/check/";

    // Status Code, All Status, HashMap Object
    public static final int successCode = 0, unknownErrorCode = -1;
    /**
     * Built with double-brace initialization, which creates an anonymous HashMap subclass and
     * fills it once when the class loads. Several codes share one text: 1140 and 1111 both give a
     * bd_id error, and 1302 and 1311 both give a decode error. A code missing from the table makes
     * get return null.
     */
    public static final HashMap<Integer, String> errorMessages = new HashMap<Integer, String>() {
        {
            put(1101, "bd_group_id error");
            put(1140, "bd_id error");
            put(1150, "fl_id error");
            put(1111, "bd_id error");
            put(1121, "bdg_id error");
            put(1122, "bdg_id not exist");
            put(1131, "poi_id error");
            put(1132, "poi_id not exist");
            put(1201, "bdg_id error");
            put(1202, "start_pos error");
            put(1203, "start_bd error");
            put(1204, "end_poi error");
            put(1205, "can not match nav method");
            // ibeacon positioning
            put(1301, "beacon_info is invalid dict");
            put(1302, "json body decode error");
            put(1303, "no beacon_infos");
            put(1304, "beacon_infos not a list type");
            put(1305, "beacon_info not a list type");
            put(1310, "no valid beacon");
            put(2300, "location error");
            put(2301, "location result Null because No valid info");
            put(1311, "json body decode error");
            put(1312, "input coordinate error");
            // Other
            put(unknownErrorCode, "网络异常");
            put(3001, "没有路径,无法导航");
            put(3002, "定位位置不在当前医院");
        }
    };

    /**
     * Returns true only when there is an active network and it reports itself available. A null
     * context gives false, and so does having no active network.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 判断WIFI网络是否可用
     */
    public static boolean isWifiAvailable(Context context) {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Looks up the Wi-Fi network by its type rather than taking the active network, so the
            // answer does not depend on which network currently carries traffic.
            NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 判断MOBILE网络是否可用
     */
    public static boolean isMobileAvailable(Context context) {
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Same lookup as the Wi-Fi check, but for the mobile network type.
            NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }


    /**
     * 获取当前活动的网络类型
     *
     * @return -1 为无网络连接
     */
    public static int getActiveNetworkType(Context context) {
        if (context != null) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
            // An active network that is not available is treated like no network. Otherwise the
            // result is a ConnectivityManager TYPE_ constant, such as TYPE_WIFI or TYPE_MOBILE.
            if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                return activeNetInfo.getType();
            }
        }
        return -1;
    }

    /**
     * 判断当前网络类型
     *
     * @return 0 为无网络 1 2 3 分别代表不同网络
     */
    public static int getNetworkClass(Context context) {
        // Unlike the helpers above, this one uses the context without a null check. With no active
        // network the initial value 0 is returned.
        int networkClass = 0;
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            int nType = mNetworkInfo.getType();
            if (nType == ConnectivityManager.TYPE_WIFI) {
                /* WIFI */
                networkClass = 1;
            } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                /* MOBILE */
                int nSubType = mNetworkInfo.getSubtype();
                TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Mobile connections are split by subtype and roaming. UMTS while not roaming
                // gives 2. Any other subtype, or UMTS while roaming, gives 3. The TelephonyManager
                // is only looked up in this branch.
                networkClass = nSubType == TelephonyManager.NETWORK_TYPE_UMTS && !mTelephonyManager.isNetworkRoaming() ? 2 : 3;
            } else {
                // An active network that is neither Wi-Fi nor mobile also gives 0.
                networkClass = 0;
            }
        }

        return networkClass;
    }
}
