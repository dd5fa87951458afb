package com.garsarel.yunjingnavi.bean;

import java.util.List;

public class NetworkIndoorRoom {

    /**
     * Holds room entries directly, without the outdoor wrapper level.
     */
    private List<NetworkRoomFeaturesSub> features;

    public List<NetworkRoomFeaturesSub> getFeatures() {
        return features;
    }

    public void setFeatures(List<NetworkRoomFeaturesSub> features) {
        this.features = features;
    }
}
