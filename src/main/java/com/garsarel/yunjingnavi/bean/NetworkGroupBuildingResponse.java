/*
 * Response envelope with an error code and message, whose data is the list of GroupBuilding
 * records.
 */
package com.garsarel.yunjingnavi.bean;

import java.io.Serializable;
import java.util.List;

public class NetworkGroupBuildingResponse implements Serializable {
    private static final long serialVersionUID = 3399529612571211573L;
    public int errcode;

    public String errmsg;

    public List<GroupBuilding> data;

}
