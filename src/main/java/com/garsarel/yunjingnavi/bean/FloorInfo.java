/*
 * Floor entry carrying floor and sub-area ids with their depart lists. The floor name is looked up
 * by fl_id through MapConfigUtil.
 */
package com.garsarel.yunjingnavi.bean;

import com.garsarel.yunjingnavi.utils.MapConfigUtil;

import java.io.Serializable;
import java.util.List;

public class FloorInfo implements Serializable {

    public String fl_id;

    public String fls_id;

    public List<FloorDepart> info;

    public String getFloorName() {
        return MapConfigUtil.getFloorNameById(fl_id);
    }

}
