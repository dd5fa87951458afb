/*
 * Indoor map payload with an error code and message plus four geometry layers: pass facilities,
 * public facilities, frame and rooms. Each is a private field behind a plain getter and setter
 * that store and return the reference unchanged.
 */
package com.garsarel.yunjingnavi.bean;

public class NetworkIndoorMapData {

    private int errcode;

    private String errmsg;

    private NetworkFacilityPass geom_fc_pass;

    private NetworkFacilityPub geom_fc_pub;

    private NetworkFrame geom_frame;

    /**
     * The indoor room layer is a flat feature list. The outdoor payload's room layer nests feature
     * lists one level deeper.
     */
    private NetworkIndoorRoom geom_room;

    /**
     * Getters add no defaults, so a layer that was never set reads null.
     */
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

    public NetworkIndoorRoom getGeom_room() {
        return geom_room;
    }

    public void setGeom_room(NetworkIndoorRoom geom_room) {
        this.geom_room = geom_room;
    }
}
