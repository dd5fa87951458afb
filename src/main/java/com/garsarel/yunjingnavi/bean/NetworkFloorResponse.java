/*
 * Serializable response envelope carrying an error code, a message, and the list of Floor records
 * as data.
 */
package com.garsarel.yunjingnavi.bean;

import java.io.Serializable;
import java.util.List;

public class NetworkFloorResponse implements Serializable {
    private static final long serialVersionUID = 8185024650057303376L;
    public int errcode;

    public String errmsg;

    public List<Floor> data;
}
