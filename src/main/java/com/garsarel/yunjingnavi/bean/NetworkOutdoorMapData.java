/*
 * Outdoor map payload with the same four layers as the indoor one, plus an int has_od_map. All
 * fields are private behind getters and setters that store and return references unchanged.
 */
package com.garsarel.yunjingnavi.bean;

/**
 * 室外地图
 */

public class NetworkOutdoorMapData {

    private int errcode;

    private String errmsg;

    private NetworkFacilityPass geom_fc_pass; // 地图设施显示过渡层

    private NetworkFacilityPub geom_fc_pub; // 地图公共设施

    private NetworkFrame geom_frame; // 外围框架层

    /**
     * Outdoor rooms nest twice: NetworkOutdoorRoom holds NetworkRoomFeatures entries, and each
     * entry holds its own list of NetworkRoomFeaturesSub.
     */
    private NetworkOutdoorRoom geom_room; // 地图房间图层

    /**
     * This is held as an int, not a boolean, so any number given is kept as is and an unset value
     * reads 0.
     */
    private int has_od_map;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public NetworkFacilityPass getGeom_fc_pass() {
        return geom_fc_pass;
    }

    public void setGeom_fc_pass(NetworkFacilityPass geom_fc_pass) {
        this.geom_fc_pass = geom_fc_pass;
    }

    public NetworkFacilityPub getGeom_fc_pub() {
        return geom_fc_pub;
    }

    public void setGeom_fc_pub(NetworkFacilityPub geom_fc_pub) {
        this.geom_fc_pub = geom_fc_pub;
    }

    public NetworkFrame getGeom_frame() {
        return geom_frame;
    }

    public void setGeom_frame(NetworkFrame geom_frame) {
        this.geom_frame = geom_frame;
    }

    public NetworkOutdoorRoom getGeom_room() {
        return geom_room;
    }

    public void setGeom_room(NetworkOutdoorRoom geom_room) {
        this.geom_room = geom_room;
    }

    public int getHas_od_map() {
        return has_od_map;
    }

    public void setHas_od_map(int has_od_map) {
        this.has_od_map = has_od_map;
    }

}
