/*
 * Response envelope with an error code and message around one PoiInfo as data.
 */
package com.garsarel.yunjingnavi.bean;

import java.io.Serializable;

public class NetworkRoomInfoResponse implements Serializable {

    public int errcode;

    public String errmsg;

    /**
     * 当前房间信息（数据域）
     */
    public PoiInfo data;
}
