/*
 * Main map screen: it shows the user's position on a Baidu map, marks open hospitals, and launches
 * turn-by-turn navigation or a hospital's own map. initContent sets up deep-link routing, the map,
 * the views and location updates; the permission callback registered there binds
 * PhoneStatusService and starts the update check, whose result loads the hospital list and adds
 * one marker per hospital. Each location fix is stored in app, may trigger a one-time "nearby
 * hospital" prompt, and may center the map. A marker tap, that prompt, or a hospital chosen on
 * another screen sets selectedIndex, which enterSelectedBuilding then uses to load rooms and open
 * the building or campus screen. The hospitals list, selectedIndex/selectedBuilding and the
 * coordinates held in app are the state these paths share.
 */
package com.garsarel.yunjingnavi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.magicwindow.MLinkAPIFactory;
import cn.magicwindow.MWConfiguration;
import cn.magicwindow.MagicWindowSDK;
import cn.magicwindow.mlink.YYBCallback;
import cn.magicwindow.mlink.annotation.MLinkDefaultRouter;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.garsarel.yunjingnavi.bean.GroupBuilding;
import com.garsarel.yunjingnavi.bean.NetworkOutdoorRoom;
import com.garsarel.yunjingnavi.bean.NetworkRoomFeaturesSub;
import com.garsarel.yunjingnavi.fragment.BuildingFragment;
import com.garsarel.yunjingnavi.location.GpsUtil;
import com.garsarel.yunjingnavi.network.LocalMapLoader;
import com.garsarel.yunjingnavi.network.NetworkApi;
import com.garsarel.yunjingnavi.service.PhoneStatusService;
import com.garsarel.yunjingnavi.utils.MapNavigationUtil;
import com.garsarel.yunjingnavi.utils.PermissionRequester;
import com.garsarel.yunjingnavi.utils.UpdateManager;
import com.garsarel.yunjingnavi.utils.VersionPreferences;
import com.garsarel.yunjingnavi.view.CustomDialog;
import com.garsarel.yunjingnavi.view.TitleBar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Marked as the default router, so the registerWithAnnotation call in initContent makes this
 * activity the target for deep links that match no other route.
 */
@MLinkDefaultRouter
public class BaiduMapActivity extends BaseActivity implements View.OnClickListener {

    private static final String logTag = "BaiduMapActivity";

    /**
     * Its callback sets permissionsGranted; onStart keeps asking on every start until that
     * happens.
     */
    private PermissionRequester permissionRequester = new PermissionRequester();

    //权限是否已经检查过
    private boolean permissionsGranted;

    private MapView mapView;

    /**
     * Taken from mapView in initMap; every marker, info window, location dot and camera move goes
     * through it.
     */
    private BaiduMap baiduMap;
    //更新管理
    private UpdateManager updateManager;
    //信息窗口
    private InfoWindow infoWindow;
    //当前选择的医院
    private GroupBuilding selectedBuilding;
    //列表中医院的索引
    private int selectedIndex;
    //当前选择的医院名字
    private String selectedTitle;
    //当前选择的医院位置
    private LatLng selectedLatLng = null;
    //是否自动跳到当前位置
    private boolean autoCenter = true;
    //是否自动进行附近医院检测
    private boolean nearbyCheckEnabled = true;

    /**
     * Registered in initMap for three action strings and unregistered in onDestroy.
     */
    private SDKReceiver sdkReceiver;
    //定位间隔（毫秒）
    private static final int SCAN_SPAN = 1000;

    /**
     * Passed to the location layer configuration in initMap.
     */
    private MyLocationConfiguration.LocationMode locationMode;

    //显示终点距离和地址的布局
    private RelativeLayout positionLayout;
    //显示终点的距离和地址
    private TextView positionText;


    /**
     * Created in startLocation and stopped in onDestroy; it delivers fixes to myListener about
     * every SCAN_SPAN milliseconds.
     */
    LocationClient locationClient;
    //是否已绑定服务
    boolean serviceBound;
    //到终点的距离（米）
    private double distanceMeters = 0;

    private TitleBar titleBar;

    private ImageView searchIcon;

    private ArrayList<GroupBuilding> hospitals = new ArrayList<GroupBuilding>();

    private ImageView locationButton;

    /**
     * When true, the next fix centers the map, but only while autoCenter is also true; the
     * listener clears it after centering, and onLocation sets it again when no fix is known yet.
     */
    boolean pendingCenter = true;

    public MyLocationListener myListener = new MyLocationListener();

    /**
     * Position of the last tapped marker, already in map coordinates because markers are placed
     * with converted positions.
     */
    private LatLng markerPosition;

    /**
     * Rebuilt from app's stored fix each time navigation or a selected-hospital refresh needs it.
     */
    private LatLng currentLatLng;

    BitmapDescriptor selectedIcon = null;
    /**
     * One descriptor shared by every hospital marker from initOverlay, recycled in onDestroy.
     */
    BitmapDescriptor hospitalIcon = BitmapDescriptorFactory.fromResource(R.mipmap.icon_hospital);

    /**
     * Init page.
     *
     * @param savedInstanceState the saved instance state
     */
    @Override
    protected void initContent(Bundle savedInstanceState) {
        // The layout must be set first, because initMap and initViews look up views from it.
        setContentView(R.layout.activity_baidu_map);
        //非任务根且由启动器打开时，直接结束本页面
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            if (intent != null) {
                final String action = intent.getAction();
                // A launcher start that lands on a non-root instance means this screen is already
                // running lower in the task, so the new copy closes at once and the existing one
                // stays in front.
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                        && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
        // Nothing network-related starts until every permission is granted: the service bind and
        // the update check (which leads to loadHospitalList) run only from here, so no markers
        // appear before that.
        permissionRequester.setCallback(new PermissionRequester.PermissionCallback() {

            @Override
            public void onAllGranted() {
                permissionsGranted = true;
                bindPhoneService();
                startUpdateCheck();
            }
        });

        // 初始化SDK
        MLinkAPIFactory.createAPI(this).registerWithAnnotation(BaiduMapActivity.this);
        // The SDK is configured with logging on and initialized before the deferred-router and
        // routing calls below use it.
        MWConfiguration config = new MWConfiguration(this);
        config.setLogEnable(true);//是否显示魔窗的日志信息
        MagicWindowSDK.initSDK(config);
        // 获取跳转参数
        MLinkAPIFactory.createAPI(this).deferredRouter();
        // Routing reads the intent delivered at launch; onNewIntent repeats this for later
        // intents.
        handleIntentRouting();

        // The map and views are set up before location starts, so the first fix finds mapView and
        // baiduMap ready; the location listener returns early only if mapView is null.
        initMap();
        initViews();
        startLocation();
    }

    /**
     * With a data URI on the intent, that URI is handed to the MLink router; without one, the
     * app-store check runs with callbacks that do nothing.
     */
    private void handleIntentRouting() {
        if (getIntent().getData() != null) {
            Log.e(logTag, "getIntent为空");
            //router跳转
            MLinkAPIFactory.createAPI(this).router(getIntent().getData());
        } else {
            Log.e(logTag, "getIntent不为空");
            //检测是否安装应用宝
            MLinkAPIFactory.createAPI(this).checkYYB(this, new YYBCallback() {
                @Override
                public void onFailed(Context context) {
                }

                @Override
                public void onSuccess() {
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is needed so handleIntentRouting, which reads getIntent(), sees the new intent
        // instead of the one that first launched the activity.
        super.onNewIntent(intent);
        setIntent(intent);
        //app已在运行中，浏览器或其他app跳转打开
        handleIntentRouting();
    }

    /**
     * Runs after permissions are granted and again from onResume after a network failure; the
     * progress shown here is hidden by onNetworkUnavailable on error, or later by the
     * hospital-list callback on success.
     */
    private void startUpdateCheck() {
        updateManager = new UpdateManager(this);
        showProgress(getResources().getString(R.string.progress_loading));
        updateManager.checkUpdate(new UpdateCheckListener());
    }

    /**
     * BIND_AUTO_CREATE starts the service if needed; serviceConnection then stores the instance,
     * and onDestroy unbinds only if serviceBound was set.
     */
    private void bindPhoneService() {
        Intent bindIntent = new Intent(this, PhoneStatusService.class);
        bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    //保存版本号，版本变化时清空缓存
    private void saveDataVersion(String imgVersion) {
        // A null version leaves both the stored version and the cache untouched, and an unchanged
        // version keeps the cache; for example stored "3" and received "4" stores "4" and clears
        // the cache once.
        if (imgVersion != null) {
            VersionPreferences spUtil = app.getSpUtil();
            if (!imgVersion.equals(spUtil.getImgVersion())) {
                spUtil.setImgVersion(imgVersion);
                cacheManager.clearCache();
            }
        }
    }

    /**
     * Sets up the map and its tap handling; the handlers use positionLayout, which initViews
     * assigns, so taps only work once both have run.
     */
    private void initMap() {
        IntentFilter iFilter = new IntentFilter();
        //Action SDK检查权限成功了
        iFilter.addAction("permission check ok");
        //Action SDK检查权限失败了
        iFilter.addAction("permission check error");
        //Action 网络错误了
        iFilter.addAction("network error");
        sdkReceiver = new SDKReceiver();
        registerReceiver(sdkReceiver, iFilter);

        mapView = findViewById(R.id.bmapView);
        // The view comes from the layout set in initContent; onPause, onResume and onDestroy
        // forward the lifecycle to it.
        baiduMap = mapView.getMap();

        // 开启定位图层
        baiduMap.setMyLocationEnabled(true);

        //地图缩放比例设置
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(13);
        // Starting zoom level 13 is applied before any location fix arrives.
        baiduMap.setMapStatus(mapStatusUpdate);

        // 定位图标配置初始化
        locationMode = MyLocationConfiguration.LocationMode.NORMAL;
        // NORMAL mode does not move the camera on its own, so centering is handled by
        // MyLocationListener and onLocation; null keeps the default location icon.
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(locationMode, true, null));
        //Marker 点击事件监听
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                // initOverlay sets each marker's z-index to its position in hospitals, so the
                // z-index is used here as a list index to find the tapped hospital.
                selectedIndex = marker.getZIndex();
                View v = inflater.inflate(R.layout.layout_window_pop, null);
                TextView hospitalName =  v.findViewById(R.id.window_pop_item);
                selectedTitle = marker.getTitle();
                selectedBuilding = hospitals.get(marker.getZIndex());
                hospitalName.setText(marker.getTitle());
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        baiduMap.hideInfoWindow();
                        positionLayout.setVisibility(View.GONE);
                        enterSelectedBuilding();
                    }
                });
                markerPosition = marker.getPosition();
                // Distance is measured from the last fix stored in app by the location listener,
                // not from a new reading.
                LatLng yourLocation = new LatLng(app.getLatitude(), app.getLongitude());
                // The window is anchored on the marker and shifted by the given vertical offset so
                // it sits clear of the icon; tapping it enters the hospital.
                infoWindow = new InfoWindow(v, markerPosition, -47);
                baiduMap.showInfoWindow(infoWindow);
                distanceMeters = getDistance(yourLocation, markerPosition);
                showDistanceLabel();
                // Returning true marks the tap as handled, so the map does not run its default
                // marker behaviour.
                return true;
            }
        });
        //地图背景点击事件监听
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                // Returning false leaves taps on built-in map points of interest to the map's
                // default handling.
                return false;
            }

            @Override
            public void onMapClick(LatLng latLng) {
                // A tap on empty map closes both the info window and the distance bar, undoing a
                // marker selection on screen.
                baiduMap.hideInfoWindow();
                positionLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The distance bar opens the navigation chooser and the location button recenters the map;
     * both are routed through onClick.
     */
    private void initViews() {
        locationButton = findViewById(R.id.map_location);
        locationButton.setOnClickListener(this);
        positionLayout = findViewById(R.id.rl_map_position);
        positionLayout.setOnClickListener(this);
        positionText = findViewById(R.id.map_position);
        initTitleBar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The distance bar is only visible after a hospital was selected, which is what
            // startNavigation relies on.
            case R.id.rl_map_position:
                startNavigation();
                break;
            case R.id.map_location:
                LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // With GPS off the user is sent to system location settings and the map is not
                // recentered; the next tap tries again.
                if (!GpsUtil.isGpsOpen(mLocationManager)) {
                    showToast(getResources().getString(R.string.open_gps));
                    Intent settingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // 没有打开则跳转到系统定位设置
                    startActivity(settingIntent);
                    return;
                }
                onLocation();
                break;
            default:
                break;
        }

    }

    /**
     * Builds a bottom-sheet chooser for external navigation to hospitals[selectedIndex]; the
     * target is converted from the hospital's GPS pair to Baidu coordinates, and the options shown
     * depend on which map apps are installed.
     */
    private void startNavigation() {
        currentLatLng = new LatLng(app.getLatitude(), app.getLongitude());
        selectedBuilding = hospitals.get(selectedIndex);
        if (selectedBuilding == null) {
            showToast("未找到终点，无法导航");
            return;
        }
        if (currentLatLng == null) {
            showToast("未定位到起点，无法导航");
            return;
        }
        //百度坐标，被导航的位置
        final LatLng target = convertToBaiduCoordinate(selectedBuilding);
        //检查是否安装高德地图APP
        final boolean autoNaviInstalled = MapNavigationUtil.isAppInstalled("com.autonavi.minimap");
        //检查是否安装百度地图APP
        final boolean baiduNaviInstalled = MapNavigationUtil.isAppInstalled("com.baidu.BaiduMap");

        // The dialog uses a custom style; the buttons wired below all dismiss it after launching
        // their target.
        final Dialog dialog = new Dialog(this, R.style.setNaviDialogSytle);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.dialog_navi, null);
        dialog.setContentView(v);


        View tv_navi_baidu = v.findViewById(R.id.baidu);
        tv_navi_baidu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The Baidu app gets the converted target as "latlng:lat,lng|name:…"; for example
                // latitude 34.2 and longitude 108.9 give "latlng:34.2,108.9|name:" followed by the
                // hospital name.
                String intent = "latlng:" + target.latitude + "," + target.longitude + "|name:" + selectedBuilding.name;
                MapNavigationUtil.startBaiduNavigation(BaiduMapActivity.this, intent, "driving", "西安", "西安", "西安", null, null, null);
                dialog.dismiss();
            }
        });
        View tv_navi_autonavi = v.findViewById(R.id.autonavi);
        tv_navi_autonavi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Amap app receives the raw pnt_gps values, latitude from index 1 and
                // longitude from index 0, without the Baidu conversion used by the other two
                // options.
                MapNavigationUtil.startAmapNavigation(BaiduMapActivity.this,"亚米导航",selectedBuilding.pnt_gps.get(1),selectedBuilding.pnt_gps.get(0),selectedBuilding.name,"1","2");
                dialog.dismiss();
            }
        });

        View tv_navi_web = v.findViewById(R.id.web_navi);
        tv_navi_web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Web navigation runs from the stored current fix to the converted target, with
                // both passed as strings.
                MapNavigationUtil.startBaiduWebNavigation(BaiduMapActivity.this, currentLatLng.latitude + "", currentLatLng.longitude + "", "当前位置", target.latitude + "", target.longitude + "", selectedBuilding.name, "西安", null);
                dialog.dismiss();
            }
        });
        View tv_navi_cancel = v.findViewById(R.id.cancel);
        tv_navi_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Neither app installed shows only the web option; Baidu only shows Baidu; Amap only shows
        // Amap; both installed shows both and hides web.
        if (!autoNaviInstalled && !baiduNaviInstalled) {
            tv_navi_autonavi.setVisibility(View.GONE);
            tv_navi_baidu.setVisibility(View.GONE);
            tv_navi_web.setVisibility(View.VISIBLE);
        } else if (!autoNaviInstalled && baiduNaviInstalled) {
            tv_navi_autonavi.setVisibility(View.GONE);
            tv_navi_baidu.setVisibility(View.VISIBLE);
            tv_navi_web.setVisibility(View.GONE);
        } else if (autoNaviInstalled && !baiduNaviInstalled) {
            tv_navi_autonavi.setVisibility(View.VISIBLE);
            tv_navi_baidu.setVisibility(View.GONE);
            tv_navi_web.setVisibility(View.GONE);
        } else {
            tv_navi_autonavi.setVisibility(View.VISIBLE);
            tv_navi_baidu.setVisibility(View.VISIBLE);
            tv_navi_web.setVisibility(View.GONE);
        }
        // The display width is used so the sheet spans the full screen.
        Display d = getWindowManager().getDefaultDisplay(); //获取屏幕宽、高用

        Window dialogWindow = dialog.getWindow();
        // Gravity and width must be set on the window's attributes before show for the sheet to
        // appear at the bottom at full width.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //窗口置于底部居中
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        //设置窗口宽度为充满全屏
        lp.width = d.getWidth();
        dialogWindow.setAttributes(lp);
        dialog.show();
    }


    /**
     * HospitalListCallback hides this progress indicator when the list arrives.
     */
    private void loadHospitalList() {
        showProgress(getResources().getString(R.string.progress_loading));
        networkApi.getGroupBuildings(new HospitalListCallback(), new ErrorCallback());
    }

    /**
     * retryLoad makes onResume run the update check again when the user comes back from the
     * no-network screen.
     */
    @Override
    protected void onNetworkUnavailable() {
        hideProgress();
        retryLoad = true;
        startActivity(new Intent(context, NetworkUnavailableActivity.class));
    }

    private void initTitleBar() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getResources().getString(R.string.app_name));
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setActionTextColor(Color.WHITE);
        // 搜索图标
        searchIcon = titleBar.addAction(new TitleBar.TitleBarAction(R.mipmap.icon_msg_search) {
            @Override
            public void performAction(View v) {
                Intent intent = new Intent(context, SearchHospitalActivity.class);
                // The whole current hospital list is passed to the search screen as an extra, so a
                // search only sees hospitals already loaded.
                intent.putExtra("hospitalList",hospitals);
                startActivity(intent);
            }
        });
    }

    /**
     * pnt_gps holds longitude at index 0 and latitude at index 1, and must have at least two
     * entries; the pair is read as GPS (WGS-84) and converted to Baidu coordinates so it lines up
     * with the map and with bd09ll fixes.
     */
    private LatLng convertToBaiduCoordinate(GroupBuilding building) {
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        LatLng buildingLatLng;
        List<Float> building_gps = building.pnt_gps;
        buildingLatLng = new LatLng(building_gps.get(1), building_gps.get(0));
        converter.coord(buildingLatLng);
        return converter.convert();
    }

    /**
     * One-shot: runs on every onResume but acts only when app's select flag is set and hospitals
     * is loaded, and clears the flag so the same choice is not applied twice.
     */
    private void refreshSelectedHospital() {
        if (app.getSelectHospitalFlag() && hospitals.size() > 0) {
            GroupBuilding selectedHospital = app.getCurrentSelectHospital();
            selectedIndex = indexOfBuilding(selectedHospital);
            selectedBuilding = hospitals.get(selectedIndex);
            app.setSelectHospitalFlag(false);
            selectedLatLng = convertToBaiduCoordinate(selectedHospital);
            // A zero latitude or longitude after conversion skips centering and the info window,
            // even though the flag is already cleared and the selection already made.
            if (selectedLatLng.latitude != 0 && selectedLatLng.longitude != 0) {
                //已选择医院，不再自动居中到当前位置
                autoCenter = false;
                //将地图中心重置到医院
                MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(selectedLatLng);
                baiduMap.animateMapStatus(msu);
                //设置当前医院的信息窗口
                final String hospitalName = selectedHospital.name;
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                View v = inflater.inflate(R.layout.layout_window_pop, null);
                TextView hospitalNameTV =  v.findViewById(R.id.window_pop_item);
                hospitalNameTV.setText(hospitalName);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        baiduMap.hideInfoWindow();
                        positionLayout.setVisibility(View.GONE);
                        enterSelectedBuilding();
                    }
                });
                infoWindow = new InfoWindow(v, selectedLatLng, -47);
                baiduMap.showInfoWindow(infoWindow);
                // The distance uses app's stored fix at the moment the screen resumes, so it is
                // not refreshed by later fixes.
                currentLatLng = new LatLng(app.getLatitude(), app.getLongitude());
                distanceMeters = getDistance(currentLatLng, selectedLatLng);
                showDistanceLabel();
            }
        }
    }

    //开始定位
    private void startLocation() {
        // Coordinates are requested as bd09ll so fixes share the map's coordinate system with the
        // converted hospital positions; with a scan span of 1000 ms, onReceiveLocation is called
        // about once a second.
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(myListener);

        LocationClientOption options = new LocationClientOption();
        options.setOpenGps(true);
        options.setCoorType("bd09ll");
        options.setScanSpan(SCAN_SPAN);
        locationClient.setLocOption(options);
        locationClient.start();
    }

    /**
     * Adds one marker per hospital in list order; the z-index i is what the marker click listener
     * reads back as the index into hospitals.
     */
    public void initOverlay() {
        for (int i = 0; i < hospitals.size(); i++) {
            GroupBuilding groupBuilding = hospitals.get(i);
            LatLng buildingLatLng = convertToBaiduCoordinate(groupBuilding);
            // Marker positions are converted with convertToBaiduCoordinate, so marker positions
            // and distances match the map's coordinates.
            MarkerOptions option = new MarkerOptions()
                    .position(buildingLatLng)
                    .icon(hospitalIcon)
                    .zIndex(i)
                    .title(groupBuilding.name);
            baiduMap.addOverlay(option);
        }
    }

    public void onLocation() {
        // A zero in either stored coordinate means no fix yet; centering is then deferred to the
        // next location callback, which only happens while autoCenter is still true, so after a
        // hospital has been selected the deferred centering does not occur.
        if (app.getLatitude() != 0 && app.getLongitude() != 0) {
            //直接居中到定位位置
            MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(new LatLng(app.getLatitude(), app.getLongitude()));
            baiduMap.animateMapStatus(msu);
        } else {
            //收到下一次定位回调时自动居中
            pendingCenter = true;
        }
    }

    /**
     * Replaces the hospital list with only the entries whose status is 0 and adds their markers; a
     * null result hides the progress and leaves the list and markers as they were.
     */
    private class HospitalListCallback implements NetworkApi.GroupBuildingListener {
        @Override
        public void onGroupBuildings(List<GroupBuilding> buildings) {
            hideProgress();
            if (buildings != null) {
                hospitals.clear();
                //只添加开放的医院
                for (GroupBuilding b : buildings) {
                    // Only status 0 entries are kept, so the status check in enterSelectedBuilding
                    // always passes for loaded hospitals.
                    if (b.status == 0) {
                        hospitals.add(b);
                    }
                }
                initOverlay();
            }
        }
    }

    /**
     * The latest-version and skipped outcomes take the same path: store the data version (clearing
     * the cache if it changed), then load hospitals.
     */
    private class UpdateCheckListener implements UpdateManager.UpdateCallback {
        @Override
        public void onNetworkError() {
            // A failed check is handled as a network failure: progress is hidden and the
            // no-network screen opens.
            onNetworkUnavailable();
        }

        @Override
        public void onLatestVersion(String imgVersion) {
            saveDataVersion(imgVersion);
            loadHospitalList();
        }

        @Override
        public void onSkipped(String imgVersion) {
            saveDataVersion(imgVersion);
            loadHospitalList();
        }
    }

    /**
     * Receives the three action strings registered in initMap and compares the action against each
     * one.
     */
    public class SDKReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String s = intent.getAction();
            if (s.equals("permission check error")) {
            } else if (s.equals("permission check ok")) {
            } else if (s.equals("network error")) {
            }
        }
    }

    /**
     * Called on every fix; once showNearbyPrompt finds a hospital it turns this check off, so the
     * prompt appears at most once per activity instance.
     */
    private void checkNearestHospital() {
        if (nearbyCheckEnabled) {
            GroupBuilding nearestHospital = findNearestBuilding();
            showNearbyPrompt(nearestHospital);
        }
    }

    private GroupBuilding findNearestBuilding() {
        // distance starts at the 1000 m limit, so only hospitals strictly closer than 1 km can be
        // chosen; for example hospitals at 1500 m and 800 m give the 800 m one, and only ones at
        // 1200 m give null.
        double nearDistance, distance = 1000;
        GroupBuilding dst = null;
        double currentLongitude = app.getLongitude();
        double currentLatitude = app.getLatitude();
        if (currentLongitude != 0 && currentLatitude != 0) {
            LatLng currentLatLng = new LatLng(currentLatitude, currentLongitude);
            for (GroupBuilding h : hospitals) {
                LatLng buildingLatlng = convertToBaiduCoordinate(h);
                nearDistance = getDistance(currentLatLng, buildingLatlng);
                if (nearDistance < distance) {
                    dst = h;
                    distance = nearDistance;
                }
            }
        }
        // With no stored fix (a zero coordinate) the loop is skipped and distance stays 1000, so
        // null is returned.
        return distance < 1000 ? dst : null;
    }

    /**
     * Returns the position of the hospital with the same bdg_id; when none matches it returns 0,
     * so the first hospital is used instead of an error value.
     */
    private int indexOfBuilding(GroupBuilding building) {
        for (int i = 0; i < hospitals.size(); ++i) {
            if (hospitals.get(i).bdg_id == building.bdg_id) {
                return i;
            }
        }
        return 0;
    }

    private void showNearbyPrompt(GroupBuilding hospital) {
        if (hospital != null) {
            // The prompt's confirm button opens hospitals[selectedIndex], so the index must be set
            // before the dialog is shown.
            selectedIndex = indexOfBuilding(hospital);
            //只提示一次
            nearbyCheckEnabled = false;
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage("您已在" + hospital.name + "附近,是否查看医院地图?");
            builder.setTitle(R.string.dialog_prompt);
            builder.setConfirmButton(R.string.dialog_confirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            enterSelectedBuilding();
                        }
                    });

            builder.setCancelButton(R.string.dialog_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            builder.create().show();
        }
    }

    private void enterSelectedBuilding() {
        // On success the hospital name and id are stored in app, and loadBuildingRooms reads that
        // id back.
        if (hospitals.get(selectedIndex).status == 0) {
            app.setCurrentGroupBuildingName(hospitals.get(selectedIndex).name);
            app.setCurrentGroupBuildingID(hospitals.get(selectedIndex).bdg_id + "");
            loadBuildingRooms();
        } else {
            showToast(context.getResources().getString(R.string.tip_buiding_not_open));
        }
    }

    /**
     * The room and map data for the building id stored in app are requested; success opens the
     * building or campus screen, and failure shows the retry dialog.
     */
    private void loadBuildingRooms() {
        mapLoader.loadMap(
                app.getCurrentGroupBuildingID(),
                new RoomsLoadCallback(),
                new RoomsErrorCallback()
        );
    }

    /**
     * Confirm retries the same room load and cancel only closes; the dialog cannot be dismissed
     * any other way, so the user must choose.
     */
    public void showErrorDataLoadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String info = getResources().getString(R.string.error_data_loading);
        builder.setMessage(info);
        builder.setTitle(R.string.dialog_prompt);
        builder.setPositiveButton(R.string.dialog_confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        loadBuildingRooms();
                    }
                });
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        //disable the dialog popup outside and cancel by the back button
        dialog.show();
    }

    private void collectRoomIds(NetworkOutdoorRoom outRooms) {
        if (outRooms != null) {
            List<NetworkRoomFeaturesSub.NetworkRoomProperties> buildingList = new ArrayList<NetworkRoomFeaturesSub.NetworkRoomProperties>();
            List<NetworkOutdoorRoom.NetworkRoomFeatures> featureList = outRooms.getFeatures();
            for (NetworkOutdoorRoom.NetworkRoomFeatures feature : featureList) {
                // Only the first sub-feature's properties of each feature are read, which assumes
                // each feature has at least one sub-feature.
                String bdgId = feature.getFeatures().get(0).getProperties().getRm_bd_id();
                //只收集带有大楼Id的房间
                if (bdgId != null && !bdgId.isEmpty()) {
                    buildingList.add(feature.getFeatures().get(0).getProperties());
                    // Building data is requested from the bound PhoneStatusService, once per
                    // feature that carries a building id, so this needs onServiceConnected to have
                    // run.
                    phoneStatusService.requestBuildingData(bdgId);
                }
            }
            // The app's building list is replaced even when no feature had an id, leaving an empty
            // list; a null outRooms leaves it unchanged.
            app.setBuildingIdList(buildingList);
        }
    }

    /**
     * The binder is cast to PhoneStatusService.LocalBinder, which works only for this app's own
     * in-process service; the instance is kept here and in app.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceBound = true;
            PhoneStatusService.LocalBinder binder = (PhoneStatusService.LocalBinder) service;
            phoneStatusService = binder.getService();
            app.setPhoneStatusService(phoneStatusService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private PhoneStatusService phoneStatusService;
    private int pendingState = 1;
    /**
     * Set by onNetworkUnavailable and consumed once by onResume to restart the update check.
     */
    private boolean retryLoad = false;

    private class RoomsLoadCallback implements LocalMapLoader.MapListener {
        @Override
        public void onMapParsed(int hasOdMap, NetworkOutdoorRoom rooms, String mapString) {
            // The building id and name come from the first sub-feature of the first feature, and
            // are saved only for a hospital without a campus map and a non-empty result.
            if (hasOdMap == 0 && rooms != null && rooms.getFeatures() != null && rooms.getFeatures().size() > 0) {
                //保存当前楼的ID和名称
                String bdgID = rooms.getFeatures().get(0).getFeatures().get(0).getProperties().getRm_bd_id();
                app.setSelectBuildingID(bdgID);
                app.setSelectBuildingName(rooms.getFeatures().get(0).getFeatures().get(0).getProperties().getRm_name());
            }
            // Room ids are collected for every result, whichever screen opens afterwards.
            collectRoomIds(rooms);
            // The POI list in app is reset before the next screen opens.
            app.resetPoiList();
            // has_od_map 0 opens the building screen; any other value opens the campus map with
            // the raw map JSON.
            if (hasOdMap == 0) {
                Intent indoor = new Intent(context, BuildingFragment.class);
                startActivity(indoor);
            } else {
                Intent outdoor = new Intent(context, GroupBuildingActivity.class);
                outdoor.putExtra("mapJson", mapString);
                startActivity(outdoor);
            }

        }
    }

    private class RoomsErrorCallback implements LocalMapLoader.FailureListener {
        @Override
        public void onFailure() {
            // Hides the progress indicator, then offers a retry dialog.
            hideProgress();
            showErrorDataLoadDialog();
        }
    }

    /**
     * 定位监听类
     */
    public class MyLocationListener implements BDLocationListener {
        /**
         * Runs on every fix, about once a second: it stores the position in app, updates the
         * location dot, checks for a nearby hospital, and centers the map once if allowed.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // After onDestroy sets mapView to null, late fixes are dropped here instead of
            // touching a released map.
            if (location == null || mapView == null) {
                return;
            }
            //把当前位置传给AppData
            app.setLatitude(location.getLatitude());
            app.setLongitude(location.getLongitude());
            // Accuracy is passed as 0 rather than the fix's own radius, while direction comes from
            // the fix.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(0).direction(location.getDirection())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            // Updates the location dot that was enabled by setMyLocationEnabled in initMap.
            baiduMap.setMyLocationData(locData);
            //检测是否有临近建筑物
            checkNearestHospital();
            //只有当地图没有定位过，且允许自动中心化的时候，才会定位到当前位置
            if (autoCenter && pendingCenter) {
                //设置为false表示当前已经居中完成，不需要自动居中
                pendingCenter = false;
                //直接居中到定位位置
                MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
                baiduMap.animateMapStatus(msu);
            }
        }

        public void handleLocation(BDLocation location) {

        }
    }

    @Override
    protected void onPause() {
        //activity 暂停时同时暂停地图控件
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Permissions are requested on every start until the requester's callback reports them all
        // granted.
        if (!permissionsGranted) {
            Log.e("BaiduMapActivity", "requestPermissions");
            permissionRequester.requestPermissions(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is passed on to the requester so it can call onAllGranted.
        permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        // A retry is only pending after onNetworkUnavailable, so the normal resume path does not
        // repeat the update check.
        if (retryLoad) {
            retryLoad = false;
            startUpdateCheck();
        }
        // Applies a hospital chosen on another screen (the select flag in app) before the map
        // view resumes.
        refreshSelectedHospital();
        //activity 恢复时同时恢复地图控件
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // mapView is released and set to null so the null check in the location listener stops
        // callbacks that arrive after destruction.
        super.onDestroy();

        //防止mapView double release
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        // The shared marker icon is released; markers are not added after this point.
        if (hospitalIcon != null) {
            hospitalIcon.recycle();
        }
        if (sdkReceiver != null) {
            unregisterReceiver(sdkReceiver);
        }
        if (locationClient != null) {
            locationClient.stop();
        }
        // Unbinding only when onServiceConnected set serviceBound means no unbind is attempted if
        // the bind never connected.
        if (serviceBound) {
            unbindService(serviceConnection);
        }
    }

    /**
     * Needs selectedBuilding to be set, because its address follows the distance in the label.
     */
    private void showDistanceLabel() {
        String distanceString;
        DecimalFormat df = new DecimalFormat("######0.00");
        // Above 1000 m the distance is shown in kilometres with two decimals, otherwise in whole
        // metres by truncation; 1534.7 gives "1.53千米", 856.9 gives "856米", and exactly 1000 gives
        // "1000米".
        if (distanceMeters > 1000) {
            distanceString = df.format(distanceMeters / 1000) + "千米";
        } else {
            distanceString = (int) distanceMeters + "米";
        }
        positionText.setText(distanceString + "  " + selectedBuilding.addr);
        positionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 两点之间的距离 单位：m
     */
    public double getDistance(LatLng start, LatLng end) {
        // Degrees are converted to radians first; with the spherical law of cosines and radius
        // 6371000 m, one degree of latitude along a meridian gives π/180 × 6371000 ≈ 111195 m.
        double lat1 = (Math.PI / 180) * start.latitude;
        double lat2 = (Math.PI / 180) * end.latitude;

        double lon1 = (Math.PI / 180) * start.longitude;
        double lon2 = (Math.PI / 180) * end.longitude;

        // The sin term is the second part of the cosine-law sum that is passed to acos on the next
        // line.
        double sinProduct = Math.sin(lat1) * Math.sin(lat2);
        // 球面余弦定理，地球半径 6371 千米
        return Math.acos(Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1) + sinProduct) * 6371 * 1000;
    }
}
