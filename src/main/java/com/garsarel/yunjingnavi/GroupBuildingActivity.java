/*
 * Shows a group of buildings on an outdoor web map loaded from the bundled index.html, with the
 * building JSON taken from the intent. A row of tabs picks sets of POI type codes that are sent to
 * the page's searchPoiByType. A location button sends the current GPS fix to the server and, if
 * the result belongs to the current group building, marks it on the map. Calls back from the page
 * arrive through the Native bridge: success and failure reports are routed through handler to the
 * UI thread, and a navigation request stores the chosen building in app before starting another
 * screen. A GPS service runs for the life of the activity.
 */
package com.garsarel.yunjingnavi;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.garsarel.yunjingnavi.bean.GpsLocation;
import com.garsarel.yunjingnavi.bean.ID;
import com.garsarel.yunjingnavi.bean.NetworkRoomFeaturesSub;
import com.garsarel.yunjingnavi.bean.NetworkRoomResponse;
import com.garsarel.yunjingnavi.bean.Poi;
import com.garsarel.yunjingnavi.fragment.BuildingFragment;
import com.garsarel.yunjingnavi.location.GpsService;
import com.garsarel.yunjingnavi.location.GpsUtil;
import com.garsarel.yunjingnavi.network.NetworkApi;
import com.garsarel.yunjingnavi.view.CustomDialog;
import com.garsarel.yunjingnavi.view.ScrollViewCustom;
import com.garsarel.yunjingnavi.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 集团地图Activity，显示多个建筑的地图
 */
public class GroupBuildingActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "GroupBuildingActivity";
    private WebView webView;

    private TitleBar titleBar;
    private ImageView searchButton;

    private ScrollViewCustom scrollView;
    private View leftArrow,rightArrow;
    private String mapJson;
    private ImageView locationButton;//定位按钮
    private TextView vehicleEntranceTab,pedestrianEntranceTab,buildingEntranceTab,carparkTab,inpatientsTab,outpatientTab,emergencyTab;

    private String mapOptions;
    /**
     * Holds the codes for the selected tab; it is replaced on every tab tap and serialised as a
     * JSON array by searchPoiByType.
     */
    private List<Integer> poiTypes = new ArrayList<>();//要搜索的poi类型

    @Override
    protected void initContent(Bundle savedInstanceState) {
        // Order matters: buildMapOptions and initViews must run before readMapJson, because
        // readMapJson calls loadMap, which uses webView, and the page-finished callback reads
        // mapOptions.
        setContentView(R.layout.activity_group_building);
        //初始化poi列表
        getPoiList();
        //构建mapOptions
        buildMapOptions();
        //初始化view
        initViews();
        //读取mapJson
        readMapJson();
        //启动定位服务
        startGpsService();
        //初始化楼层信息
        initFloorInfo();
    }

    /**
     * 初始化楼层信息
     */
    private void initFloorInfo() {
        // Clears the floor list held in the shared app state.
        app.setFloorList(null);
    }


    /**
     * 读取建筑集合Json数据
     */
    private void readMapJson(){
        // Null when the extra is absent; setMapData then sends null to the page.
        mapJson = getIntent().getStringExtra("mapJson");
        loadMap();
    }

    /* 构建MapOpions */
    private void buildMapOptions(){
        mapOptions = "{\"outdoor\":true}";
    }

    /**
     * 启动GPS服务
     */
    private void startGpsService() {
        // Paired with stopService in onDestroy, so the service runs only while this activity
        // exists.
        startService(new Intent(this, GpsService.class));
    }

    @Override
    protected void onRefresh() {
        // A refresh only hides the progress indicator; nothing is reloaded.
        hideProgress();
    }

    private void initViews() {
        initTitleBar();
        initWebView();
        //定位按钮
        locationButton = findViewById(R.id.map_location);
        locationButton.setOnClickListener(this);
        scrollView = findViewById(R.id.scrollview_custom);
        scrollView.setOnScrollStopListner(new ScrollEdgeListener());
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When the finger lifts, the custom scroll view starts checking where scrolling
                // stops, which drives ScrollEdgeListener; returning false leaves the touch to the
                // scroll view's own handling.
                if(event.getAction() == MotionEvent.ACTION_UP)
                    scrollView.startScrollCheck();
                return false;
            }
        });
        leftArrow = findViewById(R.id.left);
        rightArrow = findViewById(R.id.right);
        vehicleEntranceTab = findViewById(R.id.common_mark_vehicle_entrance);
        vehicleEntranceTab.setOnClickListener(this);
        pedestrianEntranceTab = findViewById(R.id.common_mark_pedestrian_entrance);
        pedestrianEntranceTab.setOnClickListener(this);
        buildingEntranceTab = findViewById(R.id.common_mark_building_entrance);
        buildingEntranceTab.setOnClickListener(this);
        carparkTab = findViewById(R.id.common_mark_carpark);
        carparkTab.setOnClickListener(this);
        outpatientTab = findViewById(R.id.common_mark_outpatient_building);
        outpatientTab.setOnClickListener(this);
        inpatientsTab = findViewById(R.id.common_mark_inpatients);
        inpatientsTab.setOnClickListener(this);
        emergencyTab = findViewById(R.id.common_mark_emergency_treatment);
        emergencyTab.setOnClickListener(this);
    }

    private void initWebView(){
        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);//设置缓存大小为最大值
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); //不使用缓存
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.addJavascriptInterface(new PoiJsBridge(),"Native");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // After each page load the options are sent before the map data.
                webView.loadUrl("javascript:setMapOptions("+mapOptions+")");
                setMapData();
            }
        });
    }

    private void initTitleBar(){
        titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftImageResource(R.drawable.base_action_bar_back_bg_selector);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The title comes from the current group building name held in app.
        titleBar.setTitle(app.getCurrentGroupBuildingName());
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setActionTextColor(Color.WHITE);
        searchButton = titleBar.addAction(new TitleBar.TitleBarAction(R.mipmap.icon_msg_search) {
            @Override
            public void performAction(View view) {//跳转到搜索页面
                // Opens the room search screen.
                Intent intent = new Intent(context,SearchRoomActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.map_location:
                onLocation();
                break;
            case R.id.common_mark_vehicle_entrance:
                // A disabled tab is the selected one, so tapping it again does nothing. Otherwise
                // every tab is re-enabled, this one is disabled, and its codes replace poiTypes
                // before the search. For example, the pedestrian tab sends
                // javascript:searchPoiByType([110801,110802]).
                if(vehicleEntranceTab.isEnabled()) {
                    resetTabs();
                    vehicleEntranceTab.setEnabled(false);
                    poiTypes.clear();
                    poiTypes.add(110802);
                    poiTypes.add(531005);
                    poiTypes.add(531006);
                    poiTypes.add(531007);
                    searchPoiByType();
                }
                break;
            case R.id.common_mark_pedestrian_entrance:
                if(pedestrianEntranceTab.isEnabled()) {
                    resetTabs();
                    pedestrianEntranceTab.setEnabled(false);
                    poiTypes.clear();
                    poiTypes.add(110801);
                    // 110802 is also in the vehicle-entrance list, so both tabs include that code.
                    poiTypes.add(110802);
                    searchPoiByType();
                }
                break;
            case R.id.common_mark_building_entrance:
                if(buildingEntranceTab.isEnabled()) {
                    resetTabs();
                    buildingEntranceTab.setEnabled(false);
                    poiTypes.clear();
                    poiTypes.add(110800);
                    searchPoiByType();
                }
                break;
            case R.id.common_mark_carpark:
                if(carparkTab.isEnabled()) {
                    resetTabs();
                    carparkTab.setEnabled(false);
                    poiTypes.clear();
                    poiTypes.add(531008);
                    searchPoiByType();
                }
                break;
            case R.id.common_mark_outpatient_building:
                if(outpatientTab.isEnabled()) {
                    resetTabs();
                    outpatientTab.setEnabled(false);
                    poiTypes.clear();
                    poiTypes.add(510160);
                    searchPoiByType();
                }
                break;
            case R.id.common_mark_inpatients:
                if(inpatientsTab.isEnabled()) {
                    resetTabs();
                    inpatientsTab.setEnabled(false);
                    poiTypes.clear();
                    poiTypes.add(510159);
                    searchPoiByType();
                }
                break;
            case R.id.common_mark_emergency_treatment:
                if(emergencyTab.isEnabled()) {
                    resetTabs();
                    emergencyTab.setEnabled(false);
                    poiTypes.clear();
                    poiTypes.add(510158);
                    searchPoiByType();
                }
                break;
        }
    }

    /**
     * 获取poi列表
     */
    public void getPoiList(){
        // Requests the rooms of the current group building; PoiListListener turns the result into
        // POIs.
        networkApi.getRooms(app.getCurrentGroupBuildingID(),new PoiListListener(),null);
    }


    /**
     * 还原底部iconTab的点击状态
     */
    private void resetTabs(){
        // Re-enables every tab, clearing the selected mark. It also runs when the page reports a
        // POI tap or a finished setMapData.
        vehicleEntranceTab.setEnabled(true);
        pedestrianEntranceTab.setEnabled(true);
        buildingEntranceTab.setEnabled(true);
        carparkTab.setEnabled(true);
        inpatientsTab.setEnabled(true);
        outpatientTab.setEnabled(true);
        emergencyTab.setEnabled(true);
    }

    /**
     * 定位点击事件，点击后判断gps，如果gps开着，用当前gps坐标发送请求开始定位,如果gps没有打开，则提示打开gps
     */
    public void onLocation(){
        Log.e(TAG,"onLocation");
        LocationManager locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
        //没打开gps
        if(!GpsUtil.isGpsOpen(locationManager)){
            showToast(getResources().getString(R.string.open_gps));
            Intent gpsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(gpsIntent);
            return;
        }
        //已有定位结果
        if(app.getCurrentGpsLat() != 0 && app.getCurrentGpsLon() != 0){
            // Longitude is passed before latitude.
            networkApi.getGpsPosition(app.getCurrentGpsLon(),app.getCurrentGpsLat(),new GpsLocationListener(),new ErrorCallback());
        }else{
            Log.e(TAG,"onLocation没有gps定位结果");
        }
    }

    /**
     * 定位的地图id和当前地图id不同，提示用户确认要执行的动作
     */
    private void showLocationMismatchDialog(String id){
        // Receives the building id of the located position; both buttons only dismiss the dialog.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("定位到的医院与您正在查看的医院不一致,是否要切换到定位到的医院?");
        builder.setTitle(R.string.dialog_prompt);
        builder.setConfirmButton(R.string.dialog_confirm,new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog,int which){
                dialog.dismiss();
            }
        });
        builder.setCancelButton(R.string.dialog_cancel,new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog,int which){
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(webView != null){
            // Asks the page to redraw each time the activity returns to the foreground; skipped
            // while webView is still null.
            webView.loadUrl("javascript:refreshMap()");
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the GPS service started in initContent before the activity is torn down.
        stopService(new Intent(this, GpsService.class));//结束gps服务
        super.onDestroy();
    }

    private void searchPoiByType(){
        // Gson turns the list into a JSON array, for example [510158] for the emergency tab.
        String data = gson.toJson(poiTypes);
        webView.loadUrl("javascript:searchPoiByType(" + data + ")");
    }

    private void showPosition(String position){
        // The position is wrapped in double quotes as a string literal, for example
        // showPosition("12.5 30.0") for the "x y" text built in onGps.
        webView.loadUrl("javascript:showPosition(\"" + position + "\")");
    }

    private void setMapData(){
        // The map JSON is re-serialised through toJsonLiteral, so the page gets null when it is
        // missing or malformed.
        webView.loadUrl("javascript:setMapData("+toJsonLiteral(mapJson)+")");
    }

    private String toJsonLiteral(String json){
        // Parses and re-serialises with Gson so the value is embedded as JSON; null input or a
        // parse failure yields the literal null.
        if(json == null){
            return "null";
        }
        try {
            return gson.toJson(new JsonParser().parse(json));
        } catch (JsonParseException e) {
            return "null";
        }
    }

    private void searchPoiById(String id){
        webView.loadUrl("javascript:searchPoiById(" + gson.toJson(id) + ")");
    }

    private void searchPoiByName(String key){
        // gson.toJson on a String gives a quoted, escaped literal, so a key such as ab"c is sent
        // as "ab\"c".
        webView.loadUrl("javascript:searchPoiByName(" + gson.toJson(key) + ")");
    }

    private void loadMap(){
        // The progress stays up until the page reports setMapData, which handler picks up.
        showProgress(getResources().getString(R.string.progress_loading));
        webView.loadUrl("file:///android_asset/js/index.html");
    }

    /**
     * Its methods are called from the page's JavaScript off the UI thread, so UI work is posted
     * with runOnUiThread or sent through handler.
     */
    public class PoiJsBridge {
        @JavascriptInterface
        public void showPoiInfo(String id){//显示poi信息
            Log.e(TAG,"showPoiInfo id="+id);
            runOnUiThread(new Runnable() {
                public void run() {
                    resetTabs();
                }
            });
        }
        @JavascriptInterface
        public void startNavi(String data) {//开始导航
            Log.e(TAG, "startNavi id=" + data);
            // The page sends a JSON object whose rm_id field is read through the ID bean.
            final String rmId = gson.fromJson(data,ID.class).rm_id;
            runOnUiThread(new Runnable() {
                public void run() {
                    Log.e(TAG, "runOnUiThread");
                    NetworkRoomFeaturesSub.NetworkRoomProperties building = app.getBuildingByRmId(rmId);
                    // If no building matches the room id, nothing happens; otherwise the
                    // building's id and name are stored in app before the intent starts.
                    if (building != null) {
                        app.setSelectBuildingID(building.getRm_bd_id());
                        app.setSelectBuildingName(building.getRm_name());
                        Intent intent = new Intent(GroupBuildingActivity.this, BuildingFragment.class);
                        startActivity(intent);
                        Log.e(TAG, "跳转");
                    }
                }
            });
        }
        @JavascriptInterface
        public void success(final String action) {
            // Success and failure both travel as a Message carrying the state and the action name,
            // so handleMessage runs on handler's thread rather than the bridge thread.
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putBoolean("state",true);
            data.putString("name",action);
            msg.setData(data);
            handler.sendMessage(msg);
            Log.e(TAG,"成功");
        }
        @JavascriptInterface
        public void failure(final String action) {
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putBoolean("state",false);
            data.putString("name",action);
            msg.setData(data);
            handler.sendMessage(msg);
            Log.e(TAG,"失败");
        }
    }

    /**
     * Created as a field, so it is bound to the thread that constructs the activity. Only the
     * setMapData action is handled, whether its state is true or false: the tabs are reset and the
     * loading progress is hidden. Other action names are ignored.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            switch (data.getString("name")){
                case "setMapData":
                    resetTabs();
                    hideProgress();
                    break;
            }
        }
    };

    private class GpsLocationListener implements NetworkApi.GpsListener{
        @Override
        public void onGps(GpsLocation gps){
            Log.e(TAG,"获取到定位结果");
            if(gps != null){
                // Compares the server's building id with the current group building. A match
                // stores the fix in app and marks it on the map as "x y"; a mismatch opens the
                // confirmation dialog.
                if(gps.bdg_id.equals(app.getCurrentGroupBuildingID())){
                    Log.e(TAG,"获取到定位结果，在当前医院");
                    app.setGpsLocation(gps);
                    showPosition(gps.getPoint().getX()+" "+gps.getPoint().getY());
                }
                else{
                    Log.e(TAG,"获取到定位结果，不在当前医院");
                    showLocationMismatchDialog(gps.bdg_id);
                }
            }else{
                // A null result from the server is reported as a position outside the current
                // hospital.
                showToast("定位不在当前医院");
            }
        }
    }

    /**
     * Arrow visibility shows which way the tab strip can still scroll: at the left edge only the
     * right arrow shows, at the right edge only the left arrow, and in between both.
     */
    private class ScrollEdgeListener implements ScrollViewCustom.OnScrollStopListener {
        @Override
        public void onScrollStopped() {
            Log.e(TAG,"ScrollStopListner:onScrollStoped");
        }

        @Override
        public void onScrollToLeft() {
            leftArrow.setVisibility(View.GONE);
            rightArrow.setVisibility(View.VISIBLE);
            Log.e(TAG,"ScrollStopListner:onScrollToLeftEdge");
        }

        @Override
        public void onScrollToRight() {
            leftArrow.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.GONE);
            Log.e(TAG,"ScrollStopListner:onScrollToRightEdge");

        }

        @Override
        public void onScrollMiddle() {
            leftArrow.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.VISIBLE);
            Log.e(TAG,"ScrollStopListner:onScrollToMiddle");
        }
    }

    private class PoiListListener implements NetworkApi.RoomsListener{
        @Override
        public void onRooms(final List<NetworkRoomResponse.Bd> rooms) {
            // Converts the room response into POIs and stores them in the shared app state.
            List<Poi> poiList = Poi.getRooms(rooms);
            app.setPoiList(poiList);
        }
    }
}
