/*
 * Outdoor room layer holding groups of room features. Each group is itself a list of
 * NetworkRoomFeaturesSub, reached through two getter levels.
 */
package com.garsarel.yunjingnavi.bean;

import java.util.List;

public class NetworkOutdoorRoom {

    private List<NetworkRoomFeatures> features;

    public List<NetworkRoomFeatures> getFeatures() {
        return features;
    }

    public void setFeatures(List<NetworkRoomFeatures> features) {
        this.features = features;
    }


    /**
     * Because this is an inner, non-static class, code that creates one needs an enclosing
     * NetworkOutdoorRoom instance.
     */
    public class NetworkRoomFeatures {

        private List<NetworkRoomFeaturesSub> features;

        public List<NetworkRoomFeaturesSub> getFeatures() {
            return features;
        }

        public void setFeatures(List<NetworkRoomFeaturesSub> features) {
            this.features = features;
        }
    }

}
