/*
 * Serializable position with building id and name, floor id and a raw float point.
 */
package com.garsarel.yunjingnavi.bean;

import java.io.Serializable;
import java.util.List;

public class Location implements Serializable{

    public String bd_id;
    public String bd_name;

    public String fl_id;

    public List<Float>point;
	
	public  Point getPoint() {
		// Needs at least three values. The third is truncated to an int for z, so 2.9 gives 2.
		if (point.size() < 3) {
			return null;
		}
		return new Point(point.get(0), point.get(1),point.get(2).intValue());
	}
	
}
