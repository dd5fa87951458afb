/*
 * Navigation result: inside-out and indoor building routes, an outdoor path as raw float lists,
 * and a list of floor switches.
 */
package com.garsarel.yunjingnavi.bean;

import java.io.Serializable;
import java.util.List;

public class NaviData implements Serializable {

    public List<BuildingRoute> inside_out;

    public List<BuildingRoute> paths_inside;

    public List<List<Float>> paths_outside;

    public List<SwitchFloor> switches;

}
