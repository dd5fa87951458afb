/*
 * Wraps the geom_fc_pass layer as a list of features. The getter and setter store and return that
 * list reference unchanged.
 */
package com.garsarel.yunjingnavi.bean;

import java.util.List;

/**
 *  地图设施过渡层数据 返回的geom_fc_pass
 */
public class NetworkFacilityPass {

    private List<NetworkFacilityPassFeatures> features;

    public List<NetworkFacilityPassFeatures> getFeatures() {
        return features;
    }

    public void setFeatures(List<NetworkFacilityPassFeatures> features) {
        this.features = features;
    }

}
