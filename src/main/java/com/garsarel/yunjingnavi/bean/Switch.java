/*
 * Describes one floor-to-floor link: a facility type plus start and end floor, area, facility ids
 * and floor numbers.
 */
package com.garsarel.yunjingnavi.bean;

import java.io.Serializable;

public class Switch implements Serializable {
	
	public int facility_type;
	public String end_fl;
	public String end_fls;
	public String start_fl;
	public String start_fls;
	public int end_fl_num;
	public int start_fl_num;
	public String start_fcs;
	public String end_fcs;

}
