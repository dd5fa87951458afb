/*
 * Response envelope wrapping one NaviData with an error code and message.
 */
package com.garsarel.yunjingnavi.bean;

import java.io.Serializable;

public class NetworkNaviResponse implements Serializable {
	public int errcode;

	public String errmsg;

	public NaviData data;

}
