/*
 * One room feature: a geometry with four-level nested float coordinates, and properties holding
 * building id, name, type, room ids and several int fields. Unlike the facility feature types,
 * geometry and properties are public fields as well as having getters and setters. Both routes
 * therefore reach the same objects, and a direct field write is seen by the getter. Both nested
 * types are inner classes bound to an enclosing feature.
 */
package com.garsarel.yunjingnavi.bean;

import java.util.List;

/**
 * 地图房间图层
 */

public class NetworkRoomFeaturesSub {

    /**
     * This public field is the same storage the geometry getter and setter use.
     */
    public NetworkRoomGeometry geometry;

    public NetworkRoomGeometry getGeometry() {
        return geometry;
    }

    public void setGeometry(NetworkRoomGeometry geometry) {
        this.geometry = geometry;
    }

    public NetworkRoomProperties properties;

    public NetworkRoomProperties getProperties() {
        return properties;
    }

    public void setProperties(NetworkRoomProperties properties) {
        this.properties = properties;
    }

    /**
     * Building id, name and type are strings, and the remaining values are ints that read 0 when
     * never set.
     */
    public class NetworkRoomProperties {

        private String rm_bd_id;
        private int rm_click;
        /**
         * rm_fl_og and rm_fl_ug are stored exactly as given; nothing here relates them to
         * Floor.fl_num or checks their range.
         */
        private int rm_fl_og;
        private int rm_fl_ug;
        private int rm_hide;
        /**
         * rm_id and rms_id are ints here, while ID holds fields of the same names as strings, so
         * matching the two needs a conversion.
         */
        private int rm_id;
        private String rm_name;
        private String rm_type;
        private int rms_id;

        public String getRm_bd_id() {
            return rm_bd_id;
        }

        public void setRm_bd_id(String rm_bd_id) {
            this.rm_bd_id = rm_bd_id;
        }

        public int getRm_click() {
            return rm_click;
        }

        public void setRm_click(int rm_click) {
            this.rm_click = rm_click;
        }

        public int getRm_fl_og() {
            return rm_fl_og;
        }

        public void setRm_fl_og(int rm_fl_og) {
            this.rm_fl_og = rm_fl_og;
        }

        public int getRm_fl_ug() {
            return rm_fl_ug;
        }

        public void setRm_fl_ug(int rm_fl_ug) {
            this.rm_fl_ug = rm_fl_ug;
        }

        public int getRm_hide() {
            return rm_hide;
        }

        public void setRm_hide(int rm_hide) {
            this.rm_hide = rm_hide;
        }

        public int getRm_id() {
            return rm_id;
        }

        public void setRm_id(int rm_id) {
            this.rm_id = rm_id;
        }

        public String getRm_name() {
            return rm_name;
        }

        public void setRm_name(String rm_name) {
            this.rm_name = rm_name;
        }

        public String getRm_type() {
            return rm_type;
        }

        public void setRm_type(String rm_type) {
            this.rm_type = rm_type;
        }

        public int getRms_id() {
            return rms_id;
        }

        public void setRms_id(int rms_id) {
            this.rms_id = rms_id;
        }

    }

    /**
     * Because this is an inner class, code that creates one needs an enclosing
     * NetworkRoomFeaturesSub instance.
     */
    public class NetworkRoomGeometry {

        /**
         * Four nested list levels with floats innermost. The depth and the lengths are taken from
         * whatever is set and are not checked here.
         */
        private List<List<List<List<Float>>>> coordinates;

        public List<List<List<List<Float>>>> getCoordinates() {
            return coordinates;
        }

        public void setCoordinates(List<List<List<List<Float>>>> coordinates) {
            this.coordinates = coordinates;
        }

    }

}
