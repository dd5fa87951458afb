/*
 * Stand-in for the Baidu map SDK's BaiduMap (a renderer is not rebuilt): keeps the map's centre
 * and zoom, turns each marker into an icon view on the MapView, shows one info window and hands
 * marker and map clicks to the app's listeners.
 */
package com.baidu.mapapi.map;

import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        /**
         * Never called in this stub, which has no base-map points of interest.
         */
        boolean onMapPoiClick(MapPoi mapPoi);
    }

    private final MapView mapView;
    LatLng center = new LatLng(34.26, 108.94);
    float zoom = 12;
    final List<Marker> markers = new ArrayList<>();
    InfoWindow infoWindow;
    MyLocationData myLocationData;
    private boolean myLocationEnabled;
    private OnMarkerClickListener markerClickListener;
    OnMapClickListener mapClickListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /**
     * Ignored here; the Baidu SDK uses the configuration to set how the own position is shown.
     */
    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
    }

    public void setMyLocationData(MyLocationData data) {
        if (myLocationEnabled) {
            myLocationData = data;
            mapView.invalidate();
        }
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.center != null) {
            center = update.center;
        }
        if (update.zoom > 0) {
            zoom = update.zoom;
        }
        mapView.requestLayout();
        mapView.invalidate();
    }

    /**
     * Jumps straight to the new status; the Baidu SDK animates the change.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public Overlay addOverlay(MarkerOptions options) {
        ImageView icon = new ImageView(mapView.getContext());
        if (options.icon != null && options.icon.getBitmap() != null) {
            icon.setImageBitmap(options.icon.getBitmap());
        }
        icon.setContentDescription(options.title);
        final Marker marker = new Marker(options, icon);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick(marker);
                }
            }
        });
        markers.add(marker);
        mapView.addView(icon, MapView.wrap());
        return marker;
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        mapView.addView(window.view, MapView.wrap());
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            mapView.removeView(infoWindow.view);
            infoWindow = null;
        }
    }
}
