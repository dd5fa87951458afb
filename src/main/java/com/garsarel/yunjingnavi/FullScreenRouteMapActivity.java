/*
 * Shows one route on a full-screen web map. The launching intent supplies the map data, the route
 * and an outdoor flag, and these are injected into the bundled index.html page once it finishes
 * loading. A progress indicator stays up until the page reports, through the Native bridge, either
 * that showLine succeeded or that any action failed; a failure also closes the screen. Touches on
 * the web view pass through a gesture detector, so a single tap closes the page while other
 * gestures still reach the map.
 */
package com.garsarel.yunjingnavi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 全屏地图页
 */
public class FullScreenRouteMapActivity extends BaseActivity implements GestureDetector.OnGestureListener, View.OnTouchListener{

    private static String TAG = "FullScreenMapActivity";
    private WebView webView;
    private String mapData,mapOptions,path;
    private boolean outdoor;
    /**
     * Built with the activity as its listener, so it only sees the events that onTouch forwards
     * from the web view.
     */
    private GestureDetector gestureDetector = new GestureDetector(this);

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_full_screen_route_map);
        // Extras must be read before buildMapOptions, which uses outdoor, and the web view must be
        // set up before loadMap uses it.
        readIntentExtras();
        buildMapOptions();
        initWebView();
        loadMap();
    }

    private void loadMap(){
        showProgress(getResources().getString(R.string.progress_loading));
        webView.loadUrl("file:///android_asset/js/index.html");
    }

    private void buildMapOptions(){
        // Plain string concatenation: with outdoor true this yields
        // {"outdoor":true,"mapClickable":false,"mapTouchable":true}, which is passed to
        // setMapOptions as a JavaScript object literal.
        mapOptions = "{\"outdoor\":" + outdoor + ",\"mapClickable\":false,\"mapTouchable\":true}";
    }

    private void readIntentExtras(){
        Intent intent = getIntent();
        mapData = intent.getStringExtra("map");
        outdoor = intent.getBooleanExtra("outdoor",false);
        path = intent.getStringExtra("path");
    }

    @Override
    protected void onRefresh() {

    }

    private void initWebView(){
        webView = findViewById(R.id.webView);
        // Touches go to onTouch first; any touch the gesture detector does not consume falls
        // through to the web view's own handling.
        webView.setOnTouchListener(this);
        webView.setFocusable(true); //当触屏的时候，需要让焦点对向webview本身
        webView.setClickable(true);
        webView.setLongClickable(true);
        gestureDetector.setIsLongpressEnabled(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);//设置缓存大小为最大值
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); //不使用缓存
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webView.addJavascriptInterface(new RouteMapJsBridge(),"Native");
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after each page load and sends options, then map data, then the route, in
                // that order; a missing or unparseable map or path is sent as null.
                webView.loadUrl("javascript:setMapOptions(" + mapOptions + ")");
                webView.loadUrl("javascript:setMapData(" + toJsonLiteral(mapData) + ")");
                webView.loadUrl("javascript:showLine(" + toJsonLiteral(path) + ")");
            }
        });
    }

    /**
     * Parses the text with Gson and serialises it back, so it is embedded as a JSON value in the
     * javascript: URL; null input, or text that fails to parse, gives the literal null.
     */
    private String toJsonLiteral(String json){
        if(json == null){
            return "null";
        }
        try {
            return gson.toJson(new JsonParser().parse(json));
        } catch (JsonParseException e) {
            return "null";
        }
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
    public boolean onTouch(View v,MotionEvent event){
        // The detector's result decides whether the touch is consumed; the other gesture callbacks
        // here return false, so drags are left to the web view.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A tap anywhere on the map closes the full-screen page.
        finish();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public class RouteMapJsBridge {
        @JavascriptInterface
        public void success(final String action) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if(action.equals("showLine")){
                        hideProgress();
                    }
                }
            });
            Log.e(TAG,"成功");
        }
        @JavascriptInterface
        public void failure(final String action) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // Any failed action hides the progress and closes the page.
                    hideProgress();
                    finish();
                }
            });
            Log.e(TAG,"失败");
        }
    }
}
