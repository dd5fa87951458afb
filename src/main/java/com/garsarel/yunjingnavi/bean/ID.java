/*
 * Plain holder of two string ids, rm_id and rms_id.
 */
package com.garsarel.yunjingnavi.bean;

public class ID {

    public String rm_id;
    public String rms_id;
}
