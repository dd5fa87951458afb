/*
 * Response envelope with an error code and message around one Location.
 */
package com.garsarel.yunjingnavi.bean;

import java.io.Serializable;

public class NetworkPositionResponse implements Serializable {
	public int errcode;

	public String errmsg;
	public Location data;
	
}
