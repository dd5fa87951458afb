/*
 * Response envelope: an error code and message around a list of FloorInfo entries.
 */
package com.garsarel.yunjingnavi.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 楼层信息响应：data 中每项为楼层 id、楼层子区域 id 及其分类信息
 */

public class NetworkFloorInfoResponse implements Serializable {
    public int errcode;
    public String errmsg;
    public List<FloorInfo> data;
}
