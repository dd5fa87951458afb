/*
 * Holds one entry with building, group and floor ids, a name, a description, a numeric type and a
 * coordinate list.
 */
package com.garsarel.yunjingnavi.bean;

import java.io.Serializable;
import java.util.List;

public class PoiInfo implements Serializable {

	public String dr_bd_id;
	public String dr_bd_name;
	public String dr_id;
	public String dr_name;
	public String dr_desc;
	public int dr_type;
	public List<Float> dr_coord;	
	public String dr_bdg_id;
	public String dr_bdg_name;
	public String dr_fl_id;
	
}
