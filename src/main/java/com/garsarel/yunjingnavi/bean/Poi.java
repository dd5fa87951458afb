/*
 * Holds one room record from the room-list response: its type, name, description and point list,
 * plus the building, floor and area ids that getRooms copies onto it.
 */
package com.garsarel.yunjingnavi.bean;

import com.garsarel.yunjingnavi.utils.MapConfigUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Poi implements Serializable {

	public String rm_id;
	public String rm_type;
	public String rm_name;
	public String rm_desc;
	public List<Float> rm_pnt;
	public String fl_id;
	public int fl_num;
	public String fls_id;
	public String bd_id;
	
	
	public String getFloorName() {
		return MapConfigUtil.formatFloorLabel(fl_num);
	}
	
	/**
	 * Walks buildings, then floors, then areas, copying each level's id and floor number onto
	 * every room, and returns the rooms as one flat list in that order. A null input gives an
	 * empty list.
	 */
	public static List<Poi> getRooms(List<NetworkRoomResponse.Bd> bds) {
		List<Poi> rooms = new ArrayList<Poi>();
		if (bds != null) {
			for (NetworkRoomResponse.Bd bd : bds) {
				String bdId = bd.bd_id;
				for (NetworkRoomResponse.Bd.Fl floor : bd.data_bd) {
					String flId = floor.fl_id;
					int flNum = floor.fl_num;
					for (NetworkRoomResponse.Bd.Fl.Fls area : floor.data_fls) {
						String flsId = area.fls_id;
						for (Poi room : area.rooms) {
							room.bd_id = bdId;
							room.fl_id = flId;
							room.fl_num = flNum;
							room.fls_id = flsId;
							rooms.add(room);
						}
					}
				}
			}
		}
		return rooms;
	}
	
	
}
