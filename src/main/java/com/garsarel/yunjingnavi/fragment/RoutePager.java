/*
 * Shows a building route split across one to three floors, each floor in its own WebView running a
 * local HTML map page. The constructor fixes floorCount from the route. createView reads every
 * path floor's map JSON from assets into floorMaps and picks the matching layout. It then assigns
 * floors to the start, middle and end slots (reversed when the route goes down), sets labels and
 * floor-change hints, and starts the page loads. Once every page has finished, counted in loadId,
 * drawRoutes pushes map options, map data and each floor's path points into the pages through
 * javascript: URLs. Clicking a slot opens that floor full screen.
 */
package com.garsarel.yunjingnavi.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.garsarel.yunjingnavi.FullScreenRouteMapActivity;
import com.garsarel.yunjingnavi.R;
import com.garsarel.yunjingnavi.ShowRouteActivity;
import com.garsarel.yunjingnavi.bean.BuildingRoute;
import com.garsarel.yunjingnavi.bean.FloorChange;
import com.garsarel.yunjingnavi.bean.FloorRoute;
import com.garsarel.yunjingnavi.utils.AssetReader;
import com.garsarel.yunjingnavi.utils.MapConfigUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class RoutePager extends BaseFragment implements
        View.OnClickListener {

    private final static String TAG = "RoutePager";

    /**
     * Only the views of the layout chosen by floorCount are bound; the rest stay null, which
     * refreshMap tolerates.
     */
    private WebView endWebView, startWebView, middleWebView;
    /**
     * One options literal, built in createView and sent to every WebView before its map data.
     */
    private String startMapOptions;
    private int startFloorNum;

    private int middleFloorNum;


    private View rootView;

    private TextView startFloorNameView, endFloorNameView;
    private TextView middleFloorNameView;
    private LayoutInflater inflater;

    private View startViewClick;
    private View endViewClick;
    private View middleViewClick;

    /**
     * floorChange drives the hint in the two-floor layout. firstFloorChange and secondFloorChange
     * drive the start-to-middle and middle-to-end hints in the three-floor layout, swapped when
     * the route goes down.
     */
    private FloorChange floorChange;
    private FloorChange firstFloorChange;
    private FloorChange secondFloorChange;

    private TextView startEndText;
    private ImageView startEndImage;

    private TextView startMiddleText;
    private ImageView startMiddleImage;

    private TextView middleEndText;
    private ImageView middleEndImage;


    /**
     * Floor id of each slot, used as the floorMaps key both when drawing and when opening the
     * full-screen map.
     */
    private String startId;
    private String endId;
    private String middleId;
    /**
     * initOneFloor sets startSlotRole to 3, which neither branch of setFloorLabels matches. The
     * one-floor layout never calls setFloorLabels and shows the bare floor label instead.
     */
    private int startSlotRole = 1;
    private int endSlotRole = 2;

    /**
     * Gson JSON of one floor's points, passed to the page's showLine and as the full-screen path
     * extra.
     */
    private String startRoute;
    private String endRoute;
    private String middleRoute;

    private int floorCount = 1; // 路径经过的楼层数，1-单楼层，2-两个楼层，3-三个楼层
    private String prvFloorId = "";
    private int th = 4;

    /**
     * Floor id to raw map JSON text, cleared and refilled on each createView. It holds every floor
     * of the route even when floorCount fell back to 1.
     */
    private Map<String, String> floorMaps = new HashMap<>();
    private Gson gson = new Gson();


    /**
     * Exposed to each page under the name Native, so page scripts can call into it.
     */
    private ShowRouteActivity.RouteJsBridge jsBridge;
    private List<FloorRoute> mFloorRoute;
    private String buildingId;
    private List<FloorChange> mFloorChange;


    /**
     * Counts pages finished across all WebViews of this pager. Drawing starts when it equals the
     * number of WebViews, floorCount.
     */
    private int loadId;

    /**
     * route.paths must hold at least one floor, since index 0 is read right away. With no floor
     * changes, or more floors than the three layouts hold, the pager falls back to the
     * single-floor layout.
     */
    public RoutePager(BuildingRoute route,
                      List<FloorChange> floorChanges,
                      ShowRouteActivity.RouteJsBridge jsBridge) {
        this.jsBridge = jsBridge;

        this.mFloorRoute = route.paths;
        this.buildingId = route.bd_id;
        this.mFloorChange = floorChanges;
        // Example: four paths, or two paths with null floorChanges, give floorCount 1, so only
        // paths[0] is shown.
        floorCount = mFloorRoute.size();
        prvFloorId = mFloorRoute.get(0).fl_id;

        if (this.mFloorChange == null || floorCount > 3) {
            Log.e(TAG, "mFloorChange == null");
            floorCount = 1;
        }
    }

    private void loadMapsData() {
        floorMaps.clear();

        for (FloorRoute route : mFloorRoute) {
            String id = route.fl_id;
            String map = readMapData(id);
            floorMaps.put(id, map);
        }
    }

    // 室外(bd_id 为 -1)读取整个建筑群的地图，否则读取该楼层的地图
    private String readMapData(String floorId) {
        // Example: group G, building B and floor F read maps/G/B/F.json. When bd_id is "-1", every
        // floor reads maps/G/G.json instead and floorPath goes unused.
        String floorPath = "maps/" + app.getCurrentGroupBuildingID() + "/" + buildingId + "/" + floorId + ".json";
        return AssetReader.readAssetFile(buildingId.equals("-1")
                ? "maps/" + app.getCurrentGroupBuildingID() + "/" + app.getCurrentGroupBuildingID() + ".json" : floorPath);
    }


    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {

        // Kept because initOneFloor, initTwoFloors and initThreeFloors inflate rootView with it
        // later in this same call.
        this.inflater = inflater;

        // Concatenating the boolean yields true or false, so an outdoor route gives
        // {"outdoor":true,"mapClickable":false,"mapTouchable":false}.
        startMapOptions = "{\"outdoor\":" + buildingId.equals("-1") + ",\"mapClickable\":false,\"mapTouchable\":false}";

        // 加载所有的MAP数据
        loadMapsData();
        // A new view has new WebViews, whose pages are counted afresh.
        loadId = 0;

        // Must follow loadMapsData and the loadId reset. It starts the page loads, and each finish
        // increments loadId and may call drawRoutes, which reads floorMaps.
        initWebViewLayout();
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners go only on the click views that the chosen layout bound. This relies on
        // createView having run, which the fragment lifecycle does before onActivityCreated.
        if (floorCount == 3) {
            startViewClick.setOnClickListener(this);
            endViewClick.setOnClickListener(this);
            middleViewClick.setOnClickListener(this);
        } else if (floorCount == 2) {
            startViewClick.setOnClickListener(this);
            endViewClick.setOnClickListener(this);
        } else {
            startViewClick.setOnClickListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // refreshMap skips null views, so all three calls hold for the one- and two-floor layouts
        // as well.
        refreshMap(endWebView);
        refreshMap(startWebView);
        refreshMap(middleWebView);
    }

    @Override
    protected void loadData() {
    }


    private void initWebViewLayout() {

        if (floorCount == 3) {
            initThreeFloors();
        } else if (floorCount == 2) {
            // 设置布局
            initTwoFloors();
        } else {
            // 单层路径
            initOneFloor();
        }
    }

    /**
     * Each WebView gets the same settings, the bridge and its own client. This must happen before
     * loadWebView on that view, or its page finish is not counted and drawRoutes never runs.
     */
    private void initWebView(WebView webView) {

        loadWebViewSettings(webView);
        // 添加Javascript 访问
        webView.addJavascriptInterface(jsBridge, "Native");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded in the same WebView, and returning true stops the
                // default handling.
                view.loadUrl(url);
                return true;
            }


            // 加载页面完成才开始初始化地图
            @Override
            public void onPageFinished(WebView view, String url) {
                // One counter is shared by all WebViews of the pager. Example with two floors: the
                // first finish makes loadId 1, which is not floorCount 2; the second makes it 2
                // and triggers drawRoutes for both views.
                loadId++;
                if (loadId == floorCount)
                    drawRoutes();

            }
        });
    }


    /**
     * 设置webview属性.
     */
    private void loadWebViewSettings(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        // 主要是通过设置WebSettings的setJavaScriptEnabled()属性，
        // 如果是判断为false，则取消JavaScript解析执行。
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        // File access from file URLs lets index.html, loaded from android_asset, reach other local
        // files. Universal access lifts the same-origin limit for it.
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
    }


    private void loadRoute(WebView webView, String mapId, String jsonNodes) {
        // The order is options, then map data, then the route line. Map and route JSON are spliced
        // in as JavaScript literals, so they must be valid JSON; a floor id missing from floorMaps
        // passes null.
        webView.loadUrl("javascript:setMapOptions(" + startMapOptions + ")");
        String map = floorMaps.get(mapId);
        Log.e(TAG, map);
        webView.loadUrl("javascript:setMapData(" + map + ")");
        Log.e(TAG, jsonNodes);
        webView.loadUrl("javascript:showLine(" + jsonNodes + ")");
    }

    private void refreshMap(WebView webView) {
        if (webView != null) {
            // Runs the page's own refreshMap function on every resume of the fragment.
            webView.loadUrl("javascript:refreshMap()");
        }
    }


    @Override
    public void onClick(View v) {
        // The slot ids pick which floor opens. When the route goes down, the start slot holds the
        // destination floor, so clicking it opens that floor's map and path.
        switch (v.getId()) {
            case R.id.route_start_click:
                Intent startIntent = new Intent(context, FullScreenRouteMapActivity.class);
                startIntent.putExtra("map", floorMaps.get(startId));
                startIntent.putExtra("outdoor", buildingId.equals("-1"));
                startIntent.putExtra("path", startRoute);
                startActivity(startIntent);
                break;
            case R.id.route_end_click:
                Intent endIntent = new Intent(context, FullScreenRouteMapActivity.class);
                endIntent.putExtra("map", floorMaps.get(endId));
                endIntent.putExtra("outdoor", buildingId.equals("-1"));
                endIntent.putExtra("path", endRoute);
                startActivity(endIntent);
                break;
            case R.id.route_middle_click:
                Intent middleIntent = new Intent(context, FullScreenRouteMapActivity.class);
                middleIntent.putExtra("map", floorMaps.get(middleId));
                middleIntent.putExtra("outdoor", buildingId.equals("-1"));
                middleIntent.putExtra("path", middleRoute);
                startActivity(middleIntent);
                break;

            default:
                break;
        }
    }

    private void initThreeFloors() {
        // webview起点终点设置
        if (mFloorChange.get(0).getFloorStart() < mFloorChange.get(1).getFloorEnd()) {
            firstFloorChange = mFloorChange.get(0);
            secondFloorChange = mFloorChange.get(1);
            // startSlotRole 1 means the start slot is the origin, 2 that it is the destination,
            // and 3 a single floor. endSlotRole 2 means the end slot is the destination, 1 that it
            // is the origin.
            startSlotRole = 1;
            startId = mFloorRoute.get(0).fl_id;
            startFloorNum = mFloorRoute.get(0).fl_num;
            startRoute = gson.toJson(mFloorRoute.get(0).points);
            middleId = mFloorRoute.get(1).fl_id;
            middleFloorNum = mFloorRoute.get(1).fl_num;
            middleRoute = gson.toJson(mFloorRoute.get(1).points);
            endId = mFloorRoute.get(2).fl_id;
            endFloorNum = mFloorRoute.get(2).fl_num;
            endSlotRole = 2;
            endRoute = gson.toJson(mFloorRoute.get(2).points);
        } else {
            firstFloorChange = mFloorChange.get(1);
            secondFloorChange = mFloorChange.get(0);
            startSlotRole = 2;
            startId = mFloorRoute.get(2).fl_id;
            startFloorNum = mFloorRoute.get(2).fl_num;
            startRoute = gson.toJson(mFloorRoute.get(2).points);
            middleId = mFloorRoute.get(1).fl_id;
            middleFloorNum = mFloorRoute.get(1).fl_num;
            middleRoute = gson.toJson(mFloorRoute.get(1).points);
            endId = mFloorRoute.get(0).fl_id;
            endFloorNum = mFloorRoute.get(0).fl_num;
            endSlotRole = 1;
            endRoute = gson.toJson(mFloorRoute.get(0).points);
        }
        // Inflated only after the slot fields are set, since showThreeFloors reads them for labels
        // and hints.
        rootView = inflater.inflate(R.layout.fragment_show_route3, null);
        showThreeFloors();

    }

    private void initTwoFloors() {

        // Only the first change is read for two floors; it decides both slot order and the hint.
        floorChange = mFloorChange.get(0);

        // Going up keeps path order; going down swaps the two floors, as in initThreeFloors.
        if (mFloorChange.get(0).getFloorStart() < mFloorChange.get(0).getFloorEnd()) {
            startSlotRole = 1;
            startId = mFloorRoute.get(0).fl_id;
            startFloorNum = mFloorRoute.get(0).fl_num;
            startRoute = gson.toJson(mFloorRoute.get(0).points);
            endSlotRole = 2;
            endId = mFloorRoute.get(1).fl_id;
            endFloorNum = mFloorRoute.get(1).fl_num;
            endRoute = gson.toJson(mFloorRoute.get(1).points);
        } else {
            startSlotRole = 2;
            startId = mFloorRoute.get(1).fl_id;
            startFloorNum = mFloorRoute.get(1).fl_num;
            startRoute = gson.toJson(mFloorRoute.get(1).points);
            endSlotRole = 1;
            endId = mFloorRoute.get(0).fl_id;
            endFloorNum = mFloorRoute.get(0).fl_num;
            endRoute = gson.toJson(mFloorRoute.get(0).points);
        }
        rootView = inflater.inflate(R.layout.fragment_show_route2, null);
        showTwoFloors();
    }


    private void initOneFloor() {
        // A single floor always uses paths[0] in the start slot.
        startId = mFloorRoute.get(0).fl_id;
        startFloorNum = mFloorRoute.get(0).fl_num;
        startSlotRole = 3;
        startRoute = gson.toJson(mFloorRoute.get(0).points);
        rootView = inflater.inflate(R.layout.fragment_show_route1, null);
        showOneFloor();
    }

    /**
     * fl_num of the floor in the end slot; set only by initTwoFloors and initThreeFloors.
     */
    private int endFloorNum;

    // 起点布局
    private void bindStartWebView() {
        startWebView = rootView.findViewById(R.id.route_start_image);
        startViewClick = rootView.findViewById(R.id.route_start_click);

        initWebView(startWebView);
    }

    private void showOneFloor() {

        bindStartWebView();

        startFloorNameView = rootView
                .findViewById(R.id.route_start_floor_name);
        // One floor needs no origin or destination prefix, so the label is the formatted floor
        // number alone.
        startFloorNameView.setText(MapConfigUtil.formatFloorLabel(startFloorNum));
        loadWebView(startWebView);
    }

    private void bindStartAndEndWebViews() {
        endWebView = rootView.findViewById(R.id.route_end_image);
        endViewClick = rootView.findViewById(R.id.route_end_click);

        startWebView = rootView.findViewById(R.id.route_start_image);
        startViewClick = rootView.findViewById(R.id.route_start_click);

        // Both views are set up before showTwoFloors starts loading either page, so neither finish
        // can be missed.
        initWebView(endWebView);
        initWebView(startWebView);
    }

    // 2层路径布局
    private void showTwoFloors() {
        bindStartAndEndWebViews();

        startFloorNameView = rootView
                .findViewById(R.id.route_start_floor_name);
        endFloorNameView = rootView
                .findViewById(R.id.route_end_floor_name);

        setFloorLabels();

        startEndText = rootView.findViewById(R.id.start_end_text);
        startEndImage = rootView.findViewById(R.id.start_end_image);
        // Picks hint text and icon by how the floor is changed; any mode other than elevator or
        // escalator falls to stairs. Example: an escalator change ending at floor 3 shows 乘坐扶梯抵达3层
        // with the escalator icon.
        if (floorChange.getMode() == FloorChange.MODE_ELEVATOR) {
            startEndText.setText("乘坐电梯抵达" + floorChange.getFloorEnd() + "层");
            startEndImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_elevator));
        } else if (floorChange.getMode() == FloorChange.MODE_ESCALATOR) {
            startEndText.setText("乘坐扶梯抵达" + floorChange.getFloorEnd() + "层");
            startEndImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_escalator));
        } else {
            startEndText.setText("走楼梯抵达" + floorChange.getFloorEnd() + "层");
            startEndImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_stair));
        }


        // Page loads start last, after every label and hint is set.
        loadWebView(endWebView);
        loadWebView(startWebView);
    }

    private void bindAllWebViews() {
        endWebView = rootView.findViewById(R.id.route_end_image);
        endViewClick = rootView.findViewById(R.id.route_end_click);

        startWebView = rootView.findViewById(R.id.route_start_image);
        startViewClick = rootView.findViewById(R.id.route_start_click);

        middleWebView = rootView.findViewById(R.id.route_middle_image);
        middleViewClick = rootView.findViewById(R.id.route_middle_click);

        initWebView(endWebView);
        initWebView(startWebView);
        initWebView(middleWebView);
    }

    // 3层路径布局
    private void showThreeFloors() {

        bindAllWebViews();

        startFloorNameView = rootView
                .findViewById(R.id.route_start_floor_name);
        endFloorNameView = rootView
                .findViewById(R.id.route_end_floor_name);

        setFloorLabels();


        startMiddleText = rootView.findViewById(R.id.start_middle_text);
        middleEndText = rootView.findViewById(R.id.middle_end_text);
        middleFloorNameView = rootView
                .findViewById(R.id.route_middle_floor_name);

        // 中点名称
        middleFloorNameView.setText(MapConfigUtil.formatFloorLabel(middleFloorNum));


        startMiddleImage = rootView.findViewById(R.id.start_middle_image);
        middleEndImage = rootView.findViewById(R.id.middle_end_image);

        // firstFloorChange labels the step from the start slot to the middle slot and
        // secondFloorChange the step from middle to end, with the same three-way mode choice as
        // showTwoFloors.
        if (firstFloorChange.getMode() == FloorChange.MODE_ELEVATOR) {
            startMiddleText.setText("乘坐电梯抵达" + firstFloorChange.getFloorEnd() + "层");
            startMiddleImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_elevator));
        } else if (firstFloorChange.getMode() == FloorChange.MODE_ESCALATOR) {
            startMiddleText.setText("乘坐扶梯抵达" + firstFloorChange.getFloorEnd() + "层");
            startMiddleImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_escalator));
        } else {
            startMiddleText.setText("走楼梯抵达" + firstFloorChange.getFloorEnd() + "层");
            startMiddleImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_stair));
        }

        if (secondFloorChange.getMode() == FloorChange.MODE_ELEVATOR) {
            middleEndText.setText("乘坐电梯抵达" + secondFloorChange.getFloorEnd() + "层");
            middleEndImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_elevator));
        } else if (secondFloorChange.getMode() == FloorChange.MODE_ESCALATOR) {
            middleEndText.setText("乘坐扶梯抵达" + secondFloorChange.getFloorEnd() + "层");
            middleEndImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_escalator));
        } else {
            middleEndText.setText("走楼梯抵达" + secondFloorChange.getFloorEnd() + "层");
            middleEndImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_stair));
        }

        loadWebView(endWebView);
        loadWebView(startWebView);
        loadWebView(middleWebView);
    }

    private void loadWebView(WebView webView) {
        // Every slot loads the same asset page; the floor's own map and path arrive later through
        // loadRoute.
        webView.loadUrl("file:///android_asset/js/index.html");
    }

    // 按起点/终点给楼层名称加上彩色前缀
    private void setFloorLabels() {
        Resources r = getResources();
        ForegroundColorSpan startSpan = new ForegroundColorSpan(r.getColor(R.color.navi_start));
        ForegroundColorSpan endSpan = new ForegroundColorSpan(r.getColor(R.color.navi_end));
        // startSlotRole and endSlotRole, set by initTwoFloors or initThreeFloors, decide whether
        // each slot is labelled origin or destination.
        if (startSlotRole == 2) {
            SpannableStringBuilder startLabel = new SpannableStringBuilder("终点  "
                    + MapConfigUtil.formatFloorLabel(startFloorNum));
            // The span covers characters 0 to 2, the two-character prefix 起点 or 终点, in the origin
            // or destination color. The two spaces and the floor label keep the view's default
            // color.
            startLabel.setSpan(endSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            startFloorNameView.setText(startLabel);
        } else if (startSlotRole == 1) {
            SpannableStringBuilder startLabel = new SpannableStringBuilder("起点  "
                    + MapConfigUtil.formatFloorLabel(startFloorNum));
            startLabel.setSpan(startSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            startFloorNameView.setText(startLabel);
        }
        // Example: a route going down has endSlotRole 1, so the end slot reads 起点 followed by its
        // floor label, colored as the origin.
        if (endSlotRole == 2) {
            SpannableStringBuilder endLabel = new SpannableStringBuilder("终点  "
                    + MapConfigUtil.formatFloorLabel(endFloorNum));
            endLabel.setSpan(endSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            endFloorNameView.setText(endLabel);
        } else if (endSlotRole == 1) {
            SpannableStringBuilder endLabel = new SpannableStringBuilder("起点  "
                    + MapConfigUtil.formatFloorLabel(endFloorNum));
            endLabel.setSpan(startSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            endFloorNameView.setText(endLabel);
        }
    }


    private void drawRoutes() {
        // loadId now equals the number of WebViews, so it selects which ones exist. This
        // relies on each WebView finishing its page once.
        if (loadId == 1) {
            loadRoute(startWebView, startId, startRoute);
        }
        if (loadId == 2) {
            loadRoute(endWebView, endId, endRoute);
            loadRoute(startWebView, startId, startRoute);
        }
        if (loadId == 3) {
            loadRoute(endWebView, endId, endRoute);
            loadRoute(startWebView, startId, startRoute);
            loadRoute(middleWebView, middleId, middleRoute);
        }
    }
}
