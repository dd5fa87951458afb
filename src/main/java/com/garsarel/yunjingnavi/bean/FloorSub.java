/*
 * Plain holder of a floor sub-area's id, name and description strings.
 */
package com.garsarel.yunjingnavi.bean;

public class FloorSub {

    public String fls_id;

    public String fls_name;

    public String fls_desc;
}
