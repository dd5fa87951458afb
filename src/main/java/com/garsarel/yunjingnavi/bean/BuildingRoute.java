/*
 * Route part within one building: the building id plus its list of per-floor paths.
 */
package com.garsarel.yunjingnavi.bean;

import java.util.List;

public class BuildingRoute {
    public String bd_id;

    public List<FloorRoute> paths;
}
