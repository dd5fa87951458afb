/*
 * One feature of the facility pass layer. It splits into a geometry holding a flat float
 * coordinate list and properties holding name, type, id, click and hide values. Both parts are
 * private fields behind plain accessors that store and return references unchanged. Both nested
 * types are inner, non-static classes, so each instance is bound to an enclosing feature.
 */
package com.garsarel.yunjingnavi.bean;

import java.util.List;

public class NetworkFacilityPassFeatures {

    private NetworkFacilityPassGeometry geometry;

    public NetworkFacilityPassGeometry getGeometry() {
        return geometry;
    }

    public void setGeometry(NetworkFacilityPassGeometry geometry) {
        this.geometry = geometry;
    }

    private NetworkFacilityPassProperties properties;

    public NetworkFacilityPassProperties getProperties() {
        return properties;
    }

    public void setProperties(NetworkFacilityPassProperties properties) {
        this.properties = properties;
    }

    /**
     * Because this is an inner class, code that constructs one needs an enclosing
     * NetworkFacilityPassFeatures instance.
     */
    public class NetworkFacilityPassGeometry{

        /**
         * Flat float list; no length or pairing of values is enforced here.
         */
        private List<Float> coordinates;

        public List<Float> getCoordinates() {
            return coordinates;
        }

        public void setCoordinates(List<Float> coordinates) {
            this.coordinates = coordinates;
        }
    }

    /**
     * Every getter returns the stored field as is, so ints never set read 0 and strings never set
     * read null.
     */
    public class NetworkFacilityPassProperties{

        private String fcs_name; // 名称
        private String fcs_type; // 类型
        /**
         * fcs_id, fcs_click and fcs_hide are plain ints and carry no range checks; any value
         * passed to a setter is kept.
         */
        private int fcs_id;
        private int fcs_click;
        private int fcs_hide;

        public String getFcs_name() {
            return fcs_name;
        }

        public void setFcs_name(String fcs_name) {
            this.fcs_name = fcs_name;
        }

        public String getFcs_type() {
            return fcs_type;
        }

        public void setFcs_type(String fcs_type) {
            this.fcs_type = fcs_type;
        }

        public int getFcs_id() {
            return fcs_id;
        }

        public void setFcs_id(int fcs_id) {
            this.fcs_id = fcs_id;
        }

        public int getFcs_click() {
            return fcs_click;
        }

        public void setFcs_click(int fcs_click) {
            this.fcs_click = fcs_click;
        }

        public int getFcs_hide() {
            return fcs_hide;
        }

        public void setFcs_hide(int fcs_hide) {
            this.fcs_hide = fcs_hide;
        }
    }

}
