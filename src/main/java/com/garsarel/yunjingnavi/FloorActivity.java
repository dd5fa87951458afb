/*
 * Hosts an indoor floor map in a WebView and drives it from native controls: a floor picker, five
 * common-place marks, a locate button and a navigation button. Floor data comes from app, while
 * each floor's map JSON is read from assets and pushed into the page with javascript: calls. The
 * page reports back through the JsBridge object registered as "Native", and sets the navigation
 * destination in endPoiId. Navigation first checks Bluetooth, then picks an indoor, outdoor or
 * stored-POI start and opens ShowRouteActivity. Searches and positions that arrive before the page
 * is ready are held in fields until applyPendingSearch runs.
 */
package com.garsarel.yunjingnavi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.garsarel.yunjingnavi.bean.Floor;
import com.garsarel.yunjingnavi.bean.GpsLocation;
import com.garsarel.yunjingnavi.bean.ID;
import com.garsarel.yunjingnavi.bean.Location;
import com.garsarel.yunjingnavi.bean.NetworkIndoorMapData;
import com.garsarel.yunjingnavi.bean.NetworkRoomFeaturesSub;
import com.garsarel.yunjingnavi.bean.Poi;
import com.garsarel.yunjingnavi.bean.Point;
import com.garsarel.yunjingnavi.utils.AssetReader;
import com.garsarel.yunjingnavi.utils.MapConfigUtil;
import com.garsarel.yunjingnavi.view.CustomDialog;
import com.garsarel.yunjingnavi.view.LoopView;
import com.garsarel.yunjingnavi.view.OnFloorChangeListener;
import com.garsarel.yunjingnavi.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Most map actions are asynchronous javascript: calls, so native state (floorIndex, endPoiId,
 * naviEnabled) is kept here and pushed to the page rather than read back from it.
 */
public class FloorActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "FloorActivity";
    /**
     * Part of the asset path of the floor JSON. It is compared in onNewIntent to decide whether
     * the map must be reloaded.
     */
    private String buildingId;
    /**
     * Index into floors. It must be in range whenever loadFloorMap, showFloorName,
     * syncFloorSelection or findPoiByRoomId runs, because they call floors.get(floorIndex) without
     * checking.
     */
    private int floorIndex;
    private BluetoothAdapter bluetoothAdapter;
    private TitleBar titleBar;
    private ImageView searchButton;

    private WebView webView;
    private ImageView locationButton;
    private TextView floorSelectText;
    private TextView naviButton;
    private TextView restroomMark;
    private TextView registryMark;
    private TextView elevatorMark;
    private TextView shroffMark;
    private TextView stairMark;
    private TextView descriptionText;
    private TextView labelNumText;
    private TextView labelConsultText;
    private LoopView floorLoop;
    private Drawable routeDrawableNormal;
    private Drawable routeDrawablePressed;

    private boolean naviEnabled = false;
    /**
     * Room id waiting to be searched once the page is ready. applyPendingSearch consumes it and
     * resets it to "".
     */
    private String searchPoiId = "";
    private List<Floor> floors = new ArrayList<>();

    /**
     * Set together with location, this asks the next applyPendingSearch to call showPositionOnMap
     * once.
     */
    private boolean showLocation = false;
    /**
     * Position text handed to the page's showPosition. onLocationClick builds it as "x y".
     */
    private String location;
    /**
     * Destination room id used by startNavi. An empty string means no destination, and the
     * clearing paths reset it to "" rather than null.
     */
    private String endPoiId = "";
    /**
     * A JSON object literal pasted unquoted into the setMapOptions call, so it must stay valid
     * JavaScript.
     */
    private String mapOptions;
    private boolean needPhoneStatusStart;
    private boolean needReload = false;
    /**
     * Room features parsed from the current floor's JSON. findPoiByRoomId scans this list to turn
     * a room id into a Poi.
     */
    private List<NetworkRoomFeaturesSub> rooms;

    /**
     * Created on the activity's main thread, so messages sent from JsBridge.success and failure
     * are handled there, where views may be touched.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The switch below acts only on the name key. A "setMapData" report therefore hides
            // the progress whether it came from success or failure.
            Bundle bundle = msg.getData();
            String name = bundle.getString("name");
            switch (name) {
                case "setMapData":
                    hideProgress();
                    hideFloorLoop();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Any loss of network opens a separate screen instead of degrading the map in place.
     */
    @Override
    protected void onNetworkUnavailable() {
        startActivity(new Intent(context, NetworkUnavailableActivity.class));
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        // Order matters here. Views and drawables must exist before the page load and the floor
        // list setup use them, and the floor list is read from app and checked before anything
        // indexes into it.
        setContentView(R.layout.activity_floor);
        // This is the shared list from app, and floorIndex indexes into it throughout this class.
        floors = app.getFloorList();
        initMapOptions();
        initRouteDrawables();
        initViews();
        // Without floors (such as when the screen is restored in a new process) there is no floor
        // page to load or pick.
        if (floors == null || floors.size() <= 0) {
            // Returning here skips both the page load and the floor picker setup, so the screen
            // stays empty.
            Log.e(TAG, "\u6570\u636e\u5f02\u5e38");
            return;
        }
        // The floor map itself is loaded later, in onPageFinished. That means floorIndex and
        // buildingId from loadIntentExtras are normally in place before loadFloorMap reads them.
        loadIndexPage();
        setupFloorLoop();
        // With a negative index in the intent, the intent extras are not read.
        if (getIntent().getIntExtra("floorIndex", -1) < 0) {
            // The page and floor picker are already set up at this point; only the extras are
            // skipped.
            Log.e(TAG, "\u6570\u636e\u5f02\u5e38");
            return;
        }
        loadIntentExtras();
    }

    /**
     * Copies the navigation request from the current intent into fields. It then aligns the picker
     * with it and re-enables every mark. Nothing is sent to the page here: the pending search and
     * position wait for applyPendingSearch.
     */
    private void loadIntentExtras() {
        Intent intent = getIntent();
        showLocation = intent.getBooleanExtra("showLocation", false);
        location = intent.getStringExtra("location");
        floorIndex = intent.getIntExtra("floorIndex", -1);
        searchPoiId = intent.getStringExtra("poiId");
        Log.e(TAG, "searchPoiId = " + searchPoiId);
        buildingId = intent.getStringExtra("buildingId");
        // syncFloorSelection reads floors.get(floorIndex), so it relies on the floorIndex just
        // read being a valid index.
        syncFloorSelection();
        hideFloorLoop();
        resetMarkEnabled();
    }

    /**
     * Runs after the page has finished loading and after every new intent. Each pending request is
     * handled once because its field is cleared here.
     */
    private void applyPendingSearch() {
        // A pending search selects that room as the destination and enables navigation before
        // asking the page to find it.
        if (searchPoiId != null && !searchPoiId.isEmpty()) {
            naviEnabled = true;
            endPoiId = searchPoiId;
            updateNaviButton();
            searchPoiOnMap();
            searchPoiId = "";
        }
        // A pending position wins over a search handled just above: the destination is dropped and
        // the navigation button turned off again.
        if (showLocation) {
            showLocation = false;
            showPositionOnMap();
            naviEnabled = false;
            endPoiId = "";
            updateNaviButton();
        }
    }

    /**
     * Sent to the page in onPageFinished before any map data.
     */
    private void initMapOptions() {
        mapOptions = "{\"outdoor\":false}";
    }

    /**
     * setIntent must come first, because loadIntentExtras reads getIntent() and would otherwise
     * see the old extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Compared against the current floor and building before loadIntentExtras overwrites them,
        // so the map is cleared and reloaded only when the floor really changes.
        int newFloorIndex = getIntent().getIntExtra("floorIndex", 0);
        // A missing extra becomes "null" through String.valueOf below. That text differs from a
        // null field, so such an intent always reloads the map.
        String newBuildingId = getIntent().getStringExtra("buildingId");
        // Example: current floor 2 of building "A", new intent floor 3 of "A" gives a floor
        // change, so the map is cleared and the new floor JSON loaded. Floor 2 of "A" again loads
        // nothing.
        if (floorIndex != newFloorIndex || !String.valueOf(newBuildingId).equals(buildingId)) {
            floorIndex = newFloorIndex;
            buildingId = newBuildingId;
            cleanMap();
            loadFloorMap();
        }
        loadIntentExtras();
        applyPendingSearch();
    }

    /**
     * Sets up the X5 WebView and its two callbacks. The page must call back through "Native", and
     * onPageFinished starts the map data flow.
     */
    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // 允许WebView使用JavaScript
        webSettings.setJavaScriptEnabled(true);
        // The page's scripts may keep data in localStorage.
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        // Resources are not taken from the cache, so the asset page is read fresh on each load.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);

        webView.setWebChromeClient(new WebChromeClient());
        // JavaScript reaches JsBridge as window.Native. Its methods are called from the page and
        // hop to the UI thread themselves.
        webView.addJavascriptInterface(new JsBridge(), "Native");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Order matters: the options go first, then the floor data, then any pending
                // search or position that needs the map present.
                webView.loadUrl("javascript:setMapOptions(" + mapOptions + ")");
                loadFloorMap();
                applyPendingSearch();
            }
        });
    }

    /**
     * The position text goes through toJsString, so it reaches the page as a quoted JavaScript
     * string literal.
     */
    private void showPositionOnMap() {
        webView.loadUrl("javascript:showPosition(" + toJsString(location) + ")");
    }

    private static String toJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length() + 2);
        sb.append('"');
        // The loop works per UTF-16 char, so a character outside the BMP comes out as two escaped
        // surrogates, which JavaScript joins back into one character.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == ' ' || c == '.' || c == '-' || c == '_') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        sb.append('"');
        return sb.toString();
    }

    /**
     * Shows the loading progress, which the handler hides when the page reports "setMapData".
     */
    private void loadFloorMap() {
        hideLabels();
        showFloorName();
        showProgress(getResources().getString(
                R.string.progress_loading));
        // Example: group "g1", building "b2" and fl_id "f3" give maps/g1/b2/f3.json.
        String jsonFilePath = "maps/" + app.getCurrentGroupBuildingID() + "/"
                + buildingId + "/"
                + floors.get(floorIndex).fl_id + ".json";
        Log.e(TAG, jsonFilePath);
        String data = AssetReader.readAssetFile(jsonFilePath);
        // The room list is parsed before the data is sent, so a room picked in the page can be
        // found by findPoiByRoomId.
        initRoomList(data);
        // The JSON text is pasted into the call unquoted as a JavaScript object literal, so the
        // asset must hold valid JSON.
        webView.loadUrl("javascript:setMapData(" + data + ")");
    }

    private void initRoomList(String data) {
        NetworkIndoorMapData indoorMapData = gson.fromJson(data, NetworkIndoorMapData.class);
        // Gson returns null for null or empty input. In that case rooms keeps whatever it held
        // before.
        if (indoorMapData != null) {
            rooms = indoorMapData.getGeom_room().getFeatures();
        } else {
            Log.e(TAG, "initRoomList() roomList = null");
        }
    }

    /**
     * Searches the pending room id. Callers clear searchPoiId only after this call.
     */
    private void searchPoiOnMap() {
        Log.e(TAG, "showSearchPoi() = " + searchPoiId);
        webView.loadUrl("javascript:searchPoiById(" + toJsString(searchPoiId) + ")");
    }

    /**
     * Each button registers this activity as its click listener, and onClick tells them apart by
     * view id.
     */
    private void initViews() {
        initWebView();
        locationButton = findViewById(R.id.map_location);
        locationButton.setOnClickListener(this);

        floorSelectText = findViewById(R.id.map_floor_select);
        floorSelectText.setOnClickListener(this);

        naviButton = findViewById(R.id.map_navi);
        naviButton.setOnClickListener(this);

        restroomMark = findViewById(R.id.common_mark_restroom);
        restroomMark.setOnClickListener(this);
        registryMark = findViewById(R.id.common_mark_registry);
        registryMark.setOnClickListener(this);
        elevatorMark = findViewById(R.id.common_mark_elevator);
        elevatorMark.setOnClickListener(this);
        shroffMark = findViewById(R.id.common_mark_shroff);
        shroffMark.setOnClickListener(this);
        stairMark = findViewById(R.id.common_mark_stair);
        stairMark.setOnClickListener(this);

        descriptionText = findViewById(R.id.description);
        labelNumText = findViewById(R.id.map_label_num);
        labelConsultText = findViewById(R.id.map_label_consult);
        floorLoop = findViewById(R.id.floor_loop);

        initTitleBar();

    }

    private void showFloorName() {
        descriptionText.setText(floors.get(floorIndex).getFloorName());
    }

    private void hideLabels() {
        labelNumText.setVisibility(View.GONE);
        labelConsultText.setVisibility(View.GONE);
    }

    /**
     * Needs floorIndex to be valid for floors. At this point it still holds its initial value, and
     * loadIntentExtras moves the selection later.
     */
    private void setupFloorLoop() {
        floorLoop.setItems(floors);
        floorLoop.setInitPosition(floorIndex);
        floorSelectText.setText(floors.get(floorIndex).getFloorName());
        floorLoop.refresh();
        floorLoop.setListener(new OnFloorChangeListener() {
            @Override
            public void onFloorChange(int position) {
                // Reselecting the current floor does nothing. Any real change drops the
                // destination and mark selection, because both belong to the old floor's rooms.
                if (floorIndex != position) {
                    floorIndex = position;
                    resetMarkEnabled();
                    clearNaviState();
                    floorSelectText.setText(floors.get(position).getFloorName());
                    endPoiId = "";
                    hideLabels();
                    showFloorName();
                    cleanMap();
                    loadFloorMap();
                }
            }
        });
    }

    /**
     * Moves the picker's selection and label without reloading the map.
     */
    private void syncFloorSelection() {
        floorSelectText.setText(floors.get(floorIndex).getFloorName());
        floorLoop.setSelected(floorIndex);
    }

    /**
     * Back closes the screen. The search action opens SearchRoomActivity without a history entry,
     * so it is not kept on the back stack.
     */
    private void initTitleBar() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftImageResource(R.drawable.base_action_bar_back_bg_selector);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitle(app.getSelectBuildingName());
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setActionTextColor(Color.WHITE);
        searchButton = titleBar.addAction(new TitleBar.TitleBarAction(R.mipmap.icon_msg_search) {
            @Override
            public void performAction(View view) {
                Intent intent = new Intent(context, SearchRoomActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
        });
    }

    /**
     * Only emptiness is checked, so a cleared destination must be stored as "".
     */
    private boolean hasEndPoi() {
        return !endPoiId.isEmpty();
    }

    /**
     * A point is treated as invalid when any coordinate equals MainApplication.NULL_VALUE.
     */
    private boolean isValidPoint(Point position) {
        // A null point counts as invalid too.
        return position != null
                && position.x != MainApplication.NULL_VALUE
                && position.y != MainApplication.NULL_VALUE
                && position.z != MainApplication.NULL_VALUE;
    }

    private boolean isValidGpsLocation(GpsLocation location) {
        // Besides the coordinates, the fix must belong to the current group building, so a GPS fix
        // from another site does not count.
        return location != null
                && location.getPoint().x != MainApplication.NULL_VALUE
                && location.getPoint().y != MainApplication.NULL_VALUE
                && location.getPoint().z != MainApplication.NULL_VALUE
                && location.bdg_id.equals(app.getCurrentGroupBuildingID());
    }

    // 0: enabled, 1: disabled, 2: not supported
    private int checkBluetoothState() {
        // A toast is shown only for the not-supported result; a disabled adapter is left to the
        // caller's dialog.
        int result = 0;

        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            showToast(getResources().getString(
                    R.string.ble_not_supported));
            result = 2;
        } else {
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            // Stored in the field because enableBluetooth uses it later. It is set only when this
            // method reaches this branch.
            bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter == null) {
                showToast(getResources().getString(
                        R.string.ble_not_supported));
                result = 2;
            } else if (!bluetoothAdapter.isEnabled()) {
                result = 1;
            }
        }
        return result;
    }

    /**
     * Switches the adapter on directly, without a system prompt. It relies on checkBluetoothState
     * having set bluetoothAdapter.
     */
    private void enableBluetooth() {
        bluetoothAdapter.enable();
    }

    /**
     * Cannot be dismissed by back or an outside touch. Its only button turns Bluetooth on and does
     * not start navigation itself.
     */
    private void showEnableBluetoothDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(getResources().getString(
                R.string.open_ble));
        builder.setTitle(R.string.dialog_prompt);
        builder.setConfirmButton(R.string.dialog_confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        enableBluetooth();
                    }
                });
        final CustomDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Passes selectStart on to SearchRoomActivity: startNavi sends 1 and onLocationClick sends 2.
     * Cancel just closes the dialog.
     */
    private void showSelectStartDialog(final int selectStart) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(getResources().getString(
                R.string.tip_select_start_pos));
        builder.setTitle(R.string.dialog_prompt);
        builder.setConfirmButton(R.string.dialog_confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(context, SearchRoomActivity.class);
                        intent.putExtra("selectStart", selectStart);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                    }
                });
        builder.setCancelButton(R.string.dialog_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
        CustomDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Navigation starts only when checkBluetoothState returns 0. Result 1 asks the user to turn
     * Bluetooth on, and result 2 stops here after its toast.
     */
    private void tryStartNavi() {
        int status = checkBluetoothState();
        if (status != 2) {
            if (status == 1) {
                showEnableBluetoothDialog();
            } else {
                startNavi();
            }
        }
    }

    // start navigation
    private void startNavi() {
        Log.e(TAG, "startNavi()");
        // Start points are tried in order: indoor location on a known floor, outdoor GPS fix,
        // stored start POI, and finally asking the user to pick one.
        if (hasEndPoi()) {
            app.setNaviEndBuildingName(app.getSelectBuildingName());
            // The destination must be a room of the current floor's list, because findPoiByRoomId
            // scans only that list.
            app.setEndPoi(findPoiByRoomId(endPoiId));
            Location location = app.getCurrentLocation();
            // No location at all until the positioning service has published one.
            if (location != null) {
                Log.e(TAG, "\u5bfc\u822a\u5b9a\u4f4d: location.fl_id = " + location.fl_id
                        + ", location.Z = " + location.point.get(2));
            }
            if (location != null && isValidPoint(location.getPoint())) {
                // A valid indoor fix on a floor that is not in the floor list is not used, and the
                // GPS and start-POI fallbacks are skipped.
                if (app.getCurrentFloorIndex(location.fl_id) >= 0) {
                    app.setNaviStartBuildingName(location.bd_name);
                    Intent intent = new Intent(context, ShowRouteActivity.class);
                    intent.putExtra("buildingId", location.bd_id);
                    intent.putExtra("start_fl_id", location.fl_id);
                    intent.putExtra("startPos", location.getPoint());
                    startActivity(intent);
                } else {
                    showSelectStartDialog(1);
                }
            } else {
                GpsLocation gpsLocation = app.getGpsLocation();
                if (isValidGpsLocation(gpsLocation)) {
                    app.setNaviStartBuildingName("\u5ba4\u5916");
                    Intent intent = new Intent(context, ShowRouteActivity.class);
                    // "-1" and NO_FLOOR_ID mark an outdoor start for ShowRouteActivity.
                    intent.putExtra("buildingId", "-1");
                    intent.putExtra("start_fl_id", MapConfigUtil.NO_FLOOR_ID);
                    intent.putExtra("startPos", gpsLocation.getPoint());
                    startActivity(intent);
                } else if (app.getStartPoi() != null) {
                    // Used only when neither an indoor nor a GPS position is usable.
                    navigateFromPoi(app.getStartPoi());
                } else {
                    showSelectStartDialog(1);
                }
            }
        } else {
            showToast(context
                    .getResources().getString(R.string.tip_can_not_navi));
        }

    }

    private void navigateFromPoi(Poi startPoi) {
        // At least two coordinates are required. A shorter or missing rm_pnt shows an error toast
        // and opens nothing.
        if (startPoi.rm_pnt == null || startPoi.rm_pnt.size() < 2) {
            showToast(context.getResources().getString(
                    R.string.tip_start_pos_error));
            return;
        }
        // The start building name comes from the POI's own building id, which may differ from the
        // selected building.
        app.setNaviStartBuildingName(app.getBuildingNameByBdId(startPoi.bd_id));
        Intent intent = new Intent(context, ShowRouteActivity.class);
        intent.putExtra("poiInfo", startPoi);
        startActivity(intent);
    }

    /**
     * Bounds are set here because setCompoundDrawables draws with the bounds already on the
     * drawable, and an unbounded drawable would not show.
     */
    private void initRouteDrawables() {
        routeDrawableNormal = getResources().getDrawable(
                R.mipmap.footer_route_normal);
        routeDrawableNormal.setBounds(0, 0, routeDrawableNormal.getMinimumWidth(),
                routeDrawableNormal.getMinimumHeight());
        routeDrawablePressed = getResources().getDrawable(
                R.mipmap.footer_route_pressl);
        routeDrawablePressed.setBounds(0, 0, routeDrawablePressed.getMinimumWidth(),
                routeDrawablePressed.getMinimumHeight());
    }

    /**
     * The button's enabled state follows naviEnabled. A disabled button gets no clicks, so
     * tryStartNavi via the button needs naviEnabled to be true.
     */
    private void updateNaviButton() {
        if (naviEnabled) {
            naviButton.setCompoundDrawables(routeDrawablePressed, null, null, null);
            naviButton.setTextColor(0xFF0A7FFF);
            naviButton.setEnabled(true);
        } else {
            naviButton.setCompoundDrawables(routeDrawableNormal, null, null, null);
            naviButton.setTextColor(0xFF000000);
            naviButton.setEnabled(false);
        }
    }

    /**
     * Toggles the floor picker and swaps the arrow icon to match. The icon needs bounds for the
     * same reason as in initRouteDrawables.
     */
    public void onSelectFloor() {
        if (floorLoop.getVisibility() == View.VISIBLE) {
            floorLoop.setVisibility(View.GONE);
            Drawable drawable = getResources().getDrawable(
                    R.mipmap.icon_floor_select_normal);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            floorSelectText.setCompoundDrawables(null, null, drawable, null);
        } else {
            floorLoop.setVisibility(View.VISIBLE);
            Drawable drawable = getResources().getDrawable(
                    R.mipmap.icon_floor_press);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            floorSelectText.setCompoundDrawables(null, null, drawable, null);
        }
    }

    private void onLocationClick() {

        // Until a location has been published, the click does nothing at all.
        Location location = app.getCurrentLocation();
        if (location != null) {
            Log.e(TAG, "\u70b9\u51fb\u5b9a\u4f4d: location.fl_id = " + location.fl_id
                    + ", location.Z = " + location.point.get(2));
            if (isValidPoint(location.getPoint())) {
                // A negative index means the located floor is not in the list, so the user is
                // asked for a start point instead.
                int index = app.getCurrentFloorIndex(location.fl_id);
                if (index < 0) {
                    showSelectStartDialog(2);
                } else {
                    if (floorIndex != index) {
                        floorIndex = index;
                        floorLoop.setSelected(floorIndex);
                        floorSelectText.setText(floors.get(floorIndex).getFloorName());
                        // The destination was a room of the old floor.
                        clearNaviState();
                        endPoiId = "";
                        hideLabels();
                        showFloorName();
                        cleanMap();
                        loadFloorMap();
                        // The flag is set so a later applyPendingSearch shows the position again,
                        // for example once the new floor's map has been loaded.
                        showLocation = true;
                        // Example: coordinates printing as 12.5 and -3.0 give "12.5 -3.0", which
                        // toJsString passes through unchanged.
                        this.location = location.getPoint().x + " "
                                + location.getPoint().y;
                        showPositionOnMap();
                    } else {
                        // On the same floor only the marker moves. The destination is dropped
                        // because the user is now looking at their own position.
                        this.location = location.getPoint().x + " "
                                + location.getPoint().y;
                        showPositionOnMap();
                        naviEnabled = false;
                        endPoiId = "";
                        updateNaviButton();
                        hideFloorLoop();
                        resetMarkEnabled();
                    }
                    resetMarkEnabled();
                }

            } else {
                showSelectStartDialog(2);
            }
        }
    }

    /**
     * Mark buttons act as a single choice: a disabled mark is the one currently searched, and
     * pressing it again only hides the picker and turns off navigation.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.map_navi:
                hideFloorLoop();
                tryStartNavi();
                break;
            case R.id.map_floor_select:
                onSelectFloor();
                break;
            case R.id.map_location:
                onLocationClick();
                break;
            case R.id.common_mark_restroom:
                hideFloorLoop();
                clearNaviState();
                // resetMarkEnabled re-enables all five marks before this one is disabled, so at
                // most one mark is disabled at a time.
                if (restroomMark.isEnabled()) {
                    resetMarkEnabled();
                    restroomMark.setEnabled(false);
                    searchPoiByName(getResources().getString(
                            R.string.floor_mark_restroom));
                }
                break;
            case R.id.common_mark_registry:
                hideFloorLoop();
                clearNaviState();
                if (registryMark.isEnabled()) {
                    resetMarkEnabled();
                    registryMark.setEnabled(false);
                    searchPoiByName(getResources().getString(
                            R.string.floor_mark_registry));
                }
                break;
            case R.id.common_mark_elevator:
                hideFloorLoop();
                clearNaviState();
                if (elevatorMark.isEnabled()) {
                    resetMarkEnabled();
                    elevatorMark.setEnabled(false);
                    searchPoiByName(getResources().getString(
                            R.string.floor_mark_elevator));
                }
                break;
            case R.id.common_mark_shroff:
                hideFloorLoop();
                clearNaviState();
                if (shroffMark.isEnabled()) {
                    resetMarkEnabled();
                    shroffMark.setEnabled(false);
                    searchPoiByName(getResources().getString(
                            R.string.floor_mark_shroff));
                }
                break;
            case R.id.common_mark_stair:
                hideFloorLoop();
                clearNaviState();
                if (stairMark.isEnabled()) {
                    resetMarkEnabled();
                    stairMark.setEnabled(false);
                    searchPoiByName(getResources().getString(
                            R.string.floor_mark_stair));
                }
                break;
            // Reached only if the WebView has this activity registered as its click listener.
            case R.id.webView:
                hideFloorLoop();
                break;
            default:
                break;
        }
    }

    private void resetMarkEnabled() {
        registryMark.setEnabled(true);
        elevatorMark.setEnabled(true);
        restroomMark.setEnabled(true);
        shroffMark.setEnabled(true);
        stairMark.setEnabled(true);
    }

    /**
     * Turns off navigation but leaves endPoiId as it is, so callers that also want no destination
     * reset it themselves.
     */
    private void clearNaviState() {
        naviEnabled = false;
        updateNaviButton();
    }

    /**
     * Unlike onSelectFloor, this only ever closes the picker, so it is safe to call when the
     * picker is already hidden.
     */
    private void hideFloorLoop() {
        if (floorLoop.getVisibility() == View.VISIBLE) {
            floorLoop.setVisibility(View.GONE);
            Drawable drawable = getResources().getDrawable(
                    R.mipmap.icon_floor_select_normal);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            floorSelectText.setCompoundDrawables(null, null, drawable, null);
        }
    }

    /**
     * The mark's label text is sent as the search term, so the page matches names in the current
     * string resources' language.
     */
    private void searchPoiByName(String name) {
        webView.loadUrl("javascript:searchPoiByName(" + toJsString(name) + ")");
    }

    /**
     * The page's onPageFinished then loads the current floor's data. Calling this again reloads
     * the whole map.
     */
    private void loadIndexPage() {
        showProgress(getResources()
                .getString(R.string.progress_loading));
        Log.d("jsLog", "jsLog  mWebView load start");
        webView.loadUrl("file:///android_asset/js/index.html");
    }

    /**
     * Callers follow this with loadFloorMap to draw the new floor.
     */
    private void cleanMap() {
        webView.loadUrl("javascript:cleanMap()");
        Log.e(TAG, "cleanMap()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the page once per request, because the flag is cleared before the load.
        if (needReload) {
            needReload = false;
            loadIndexPage();
        }
        // The flag stays set while coarse-location permission is missing, so every later resume
        // tries again.
        if (needPhoneStatusStart) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                app.getPhoneStatusService().restartBluetooth();
                needPhoneStatusStart = false;
            }

        }
        // Sent on every resume, and the null check covers a resume before the WebView exists.
        if (webView != null) {
            webView.loadUrl("javascript:refreshMap()");
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView must be destroyed by hand to release its resources.
        if (webView != null)
            webView.destroy();
    }

    /**
     * Back closes the screen even while the floor picker is open or the page could go back in its
     * own history.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Does a linear scan of rooms and builds a Poi from the first room whose id, written as
     * decimal text, equals roomId. It returns null when nothing matches, such as for "". rooms
     * must already be parsed by loadFloorMap.
     */
    private Poi findPoiByRoomId(String roomId) {
        String floorId = floors.get(floorIndex).fl_id;
        Poi poi = null;
        for (NetworkRoomFeaturesSub roomFeature : rooms) {
            NetworkRoomFeaturesSub.NetworkRoomProperties properties = roomFeature.getProperties();
            if (roomId.equals(String.valueOf(properties.getRm_id()))) {
                poi = new Poi();
                poi.bd_id = app.getSelectBuildingID();
                poi.fl_id = floorId;
                // Every Poi built here gets the same fls_id, whatever the room.
                poi.fls_id = "1";
                poi.rm_id = String.valueOf(properties.getRm_id());
                poi.rm_name = properties.getRm_name();
                break;
            }
        }
        return poi;
    }

    /**
     * Methods called from the page's JavaScript. They update fields directly and post view changes
     * with runOnUiThread, so views are touched only on the main thread.
     */
    public class JsBridge {

        /**
         * Called when the user picks a room in the page. An id of "-1" clears the selection, which
         * also sets app's end POI to null.
         */
        @JavascriptInterface
        public void showPoiInfo(String data) {
            naviEnabled = true;
            endPoiId = gson.fromJson(data, ID.class).rm_id;
            if (endPoiId.equals("-1")) {
                naviEnabled = false;
                endPoiId = "";
            }
            Log.e(TAG, "showPoiInfo endPoiId=" + endPoiId);
            // A room missing from rooms still sets endPoiId and enables navigation, but leaves
            // app's end POI null.
            Poi poi = findPoiByRoomId(endPoiId);
            if (poi == null) {
                Log.e(TAG, "endPoi = null");
            }
            app.setEndPoi(poi);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Log.e(TAG, "showPoiInfo runOnUiThread endPoiId=" + endPoiId);
                    updateNaviButton();
                    hideFloorLoop();
                    resetMarkEnabled();
                }
            });
        }

        /**
         * Navigation asked for from inside the page. Unlike showPoiInfo it leaves naviEnabled
         * untouched and goes straight to the Bluetooth check.
         */
        @JavascriptInterface
        public void startNavi(String data) {
            endPoiId = gson.fromJson(data, ID.class).rm_id;
            Log.e(TAG, "startNavi endPoiId=" + endPoiId);
            Poi poi = findPoiByRoomId(endPoiId);
            app.setEndPoi(poi);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Log.e(TAG, "startNavi runOnUiThread endPoiId=" + endPoiId);
                    hideFloorLoop();
                    tryStartNavi();
                }
            });
        }

        // JS打印日志
        @JavascriptInterface
        public void javascriptlog(String msg) {
            // Forwards the page's log text to logcat under the jsLog tag.
            Log.d("jsLog", "jsLog = " + msg);
        }

        /**
         * The page reports a finished step by name through the handler, so this method makes no
         * view changes itself.
         */
        @JavascriptInterface
        public void success(String description) {
            Message msg = new Message();
            Bundle b = new Bundle();// 存放数据
            b.putBoolean("state", true);
            b.putString("name", description);
            msg.setData(b);
            handler.sendMessage(msg);
            Log.e(TAG, "\u6210\u529f");
        }

        /**
         * Same message shape as success with state false. The handler reacts only to the name.
         */
        @JavascriptInterface
        public void failure(String description) {
            Message msg = new Message();
            Bundle b = new Bundle();// 存放数据
            b.putBoolean("state", false);
            b.putString("name", description);
            msg.setData(b);
            handler.sendMessage(msg);
            Log.e(TAG, "\u5931\u8d25");
        }

    }

}
