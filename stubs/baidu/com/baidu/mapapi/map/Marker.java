/* Stand-in for the Baidu map SDK's Marker: an icon at a position, with a title and z-index. */
package com.baidu.mapapi.map;

import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

    final MarkerOptions options;
    final ImageView view;

    Marker(MarkerOptions options, ImageView view) {
        this.options = options;
        this.view = view;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public int getZIndex() {
        return options.zIndex;
    }
}
