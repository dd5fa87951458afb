/*
 * Serializable pair of a depart string and its list of detail strings.
 */
package com.garsarel.yunjingnavi.bean;

import java.io.Serializable;
import java.util.List;

public class FloorDepart implements Serializable {
    public String depart;

    public List<String> depart_detail;
}
