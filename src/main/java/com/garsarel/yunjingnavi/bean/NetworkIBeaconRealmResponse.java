/*
 * Response carrying a string array as data, a uuid string, an error code and message, an int
 * update flag and an update time string.
 */
package com.garsarel.yunjingnavi.bean;

import java.io.Serializable;

public class NetworkIBeaconRealmResponse implements Serializable {
    private static final long serialVersionUID = 3399529612571211573L;

    public String[] data;
    public int errcode;
    public String uuid;
    public String errmsg;

    public int is_update;
    public String update_time;
}
