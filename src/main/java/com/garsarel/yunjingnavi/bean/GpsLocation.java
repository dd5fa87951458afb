/*
 * Serializable location holding a building-group id and a raw float point.
 */
package com.garsarel.yunjingnavi.bean;

import java.io.Serializable;
import java.util.List;

public class GpsLocation implements Serializable{

	public String bdg_id;

	public List<Float> point;
	
	public  Point getPoint() {
		// Fewer than two values gives null, and values beyond the second are ignored.
		if (point.size() < 2) {
			return null;
		}
		return new Point(point.get(0), point.get(1));
	}
	
}
