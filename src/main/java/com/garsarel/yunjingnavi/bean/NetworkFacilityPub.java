/*
 * Wraps the public facility layer as a list of features. The getter and setter store and return
 * that list reference unchanged.
 */
package com.garsarel.yunjingnavi.bean;

import java.util.List;

/**
 * 地图公共设施
 */

public class NetworkFacilityPub {

    private List<NetworkFacilityPubFeatures> features;

    public List<NetworkFacilityPubFeatures> getFeatures() {
        return features;
    }

    public void setFeatures(List<NetworkFacilityPubFeatures> features) {
        this.features = features;
    }

}
