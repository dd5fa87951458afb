/*
 * Serializable building-group record: int id, name, icon, area code, address, GPS point as raw
 * floats, and an integer status.
 */
package com.garsarel.yunjingnavi.bean;

import java.io.Serializable;
import java.util.List;

public class GroupBuilding implements Serializable {
    private static final long serialVersionUID = -6888815552822212025L;

    public int bdg_id;

    public String name;

    public String icon;

    public String ad_code;

    public String addr;

    public List<Float> pnt_gps;

    public int status;


}
