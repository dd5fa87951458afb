/*
 * Response envelope carrying one GpsLocation with an error code and message.
 */
package com.garsarel.yunjingnavi.bean;

import java.io.Serializable;

public class NetworkGpsPositionResponse implements Serializable {
	public int errcode;

	public String errmsg;

	public GpsLocation data;

}
