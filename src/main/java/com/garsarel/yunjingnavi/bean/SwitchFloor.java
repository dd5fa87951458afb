/*
 * Groups the floor switches that belong to one building id.
 */
package com.garsarel.yunjingnavi.bean;

import java.io.Serializable;
import java.util.List;

public class SwitchFloor implements Serializable {

	public String bd_id;

	public List<Switch> switches;
}
