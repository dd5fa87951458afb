/* Stand-in for the Baidu map SDK's MyLocationData: the phone's own position on the map. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MyLocationData {

    final LatLng position;

    private MyLocationData(LatLng position) {
        this.position = position;
    }

    public static class Builder {
        private double latitude, longitude;

        /**
         * Accuracy and direction are dropped here; the Baidu SDK keeps and draws them.
         */
        public Builder accuracy(float accuracy) {
            return this;
        }

        public Builder direction(float direction) {
            return this;
        }

        public Builder latitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData(new LatLng(latitude, longitude));
        }
    }
}
