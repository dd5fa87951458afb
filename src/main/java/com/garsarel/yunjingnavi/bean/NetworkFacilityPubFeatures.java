/*
 * One feature of the public facility layer, shaped like the pass layer but with fcp_-prefixed
 * properties. The geometry holds a flat float coordinate list. The properties hold name, type, id,
 * click and hide values. Both parts are private fields behind plain accessors. Both nested types
 * are inner, non-static classes bound to an enclosing feature.
 */
package com.garsarel.yunjingnavi.bean;

import java.util.List;

public class NetworkFacilityPubFeatures {

    private NetworkFacilityPubGeometry geometry;

    public NetworkFacilityPubGeometry getGeometry() {
        return geometry;
    }

    public void setGeometry(NetworkFacilityPubGeometry geometry) {
        this.geometry = geometry;
    }

    private NetworkFacilityPubProperties properties;

    public NetworkFacilityPubProperties getProperties() {
        return properties;
    }

    public void setProperties(NetworkFacilityPubProperties properties) {
        this.properties = properties;
    }

    /**
     * Because this is an inner class, code that constructs one needs an enclosing
     * NetworkFacilityPubFeatures instance.
     */
    public class NetworkFacilityPubGeometry{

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
    public class NetworkFacilityPubProperties{

        private String fcp_name; // 名称
        private String fcp_type; // 类型
        /**
         * fcp_id, fcp_click and fcp_hide are plain ints with no range checks; setters keep any
         * value given.
         */
        private int fcp_id;
        private int fcp_click;
        private int fcp_hide;

        public String getFcp_name() {
            return fcp_name;
        }

        public void setFcp_name(String fcp_name) {
            this.fcp_name = fcp_name;
        }

        public String getFcp_type() {
            return fcp_type;
        }

        public void setFcp_type(String fcp_type) {
            this.fcp_type = fcp_type;
        }

        public int getFcp_id() {
            return fcp_id;
        }

        public void setFcp_id(int fcp_id) {
            this.fcp_id = fcp_id;
        }

        public int getFcp_click() {
            return fcp_click;
        }

        public void setFcp_click(int fcp_click) {
            this.fcp_click = fcp_click;
        }

        public int getFcp_hide() {
            return fcp_hide;
        }

        public void setFcp_hide(int fcp_hide) {
            this.fcp_hide = fcp_hide;
        }
    }

}
