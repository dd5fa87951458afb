/*
 * Stand-in for the Baidu map SDK's MapView (a renderer is not rebuilt): a FrameLayout made from
 * the layout, with a plain background. Marker icons and the info window are child views, placed
 * by a linear projection around the map's centre; a click on the empty map reports its LatLng.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap(this);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX = -1, lastY = -1;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
        setWillNotDraw(false);
        dotPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (map.mapClickListener != null) {
                    map.mapClickListener.onMapClick(lastX < 0 ? map.center : fromScreen(lastX, lastY));
                }
            }
        });
    }

    static LayoutParams wrap() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.hideInfoWindow();
        removeAllViews();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        lastX = event.getX();
        lastY = event.getY();
        return super.onTouchEvent(event);
    }

    /** Pixels per degree at the map's zoom level (256 pixels span the world at zoom 0). */
    private double scale() {
        return 256 * Math.pow(2, map.zoom) / 360.0;
    }

    public float[] toScreen(LatLng p) {
        return new float[]{(float) (getWidth() / 2.0 + (p.longitude - map.center.longitude) * scale()),
                (float) (getHeight() / 2.0 - (p.latitude - map.center.latitude) * scale())};
    }

    public LatLng fromScreen(float x, float y) {
        return new LatLng(map.center.latitude - (y - getHeight() / 2.0) / scale(),
                map.center.longitude + (x - getWidth() / 2.0) / scale());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (Marker marker : map.markers) {
            place(marker.view, marker.options.position, 0);
        }
        if (map.infoWindow != null) {
            place(map.infoWindow.view, map.infoWindow.position, map.infoWindow.yOffset);
        }
    }

    /** Centres the view horizontally on the point, with its bottom edge at the point plus yOffset. */
    private void place(View child, LatLng position, int yOffset) {
        float[] xy = toScreen(position);
        int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
        int x = (int) xy[0] - w / 2, y = (int) xy[1] + yOffset - h;
        child.layout(x, y, x + w, y + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (map.myLocationData != null) {
            float[] xy = toScreen(map.myLocationData.position);
            canvas.drawCircle(xy[0], xy[1], 12, dotPaint);
        }
    }
}
