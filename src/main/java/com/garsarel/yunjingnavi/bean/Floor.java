/*
 * Serializable floor record. Its identity is fl_id alone, and its signed fl_num drives the
 * basement check and the display name.
 */
package com.garsarel.yunjingnavi.bean;

import java.io.Serializable;
import java.util.List;

public class Floor implements Serializable {
    private static final long serialVersionUID = 3220881072814258150L;

    public String df_building;

    public String fl_id;

    public int fl_num;

    public List<FloorSub> fl_sub;

    public String getFloorId() {
        return this.fl_id;
    }


    @Override
    public boolean equals(Object o) {
        if (o instanceof Floor) {
            // Equality compares fl_id only, so this call throws NullPointerException when this
            // floor's fl_id is null.
            if (this.fl_id.equals(((Floor) o).fl_id)) {
                return true;
            }

        }
        return false;
    }

    public boolean isBasement() {
        return fl_num < 0;
    }


    public String getFloorName() {
        // Zero yields an empty name; for example, 3 gives "3层" and -2 gives "负2层".
        return fl_num == 0 ? "" : (fl_num > 0 ? fl_num + "层" : "负" + Math.abs
                (fl_num) + "层");
    }

}
