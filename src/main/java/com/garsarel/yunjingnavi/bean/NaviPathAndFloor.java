package com.garsarel.yunjingnavi.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *  导航绘制线路Path 和 对应楼层floorId
 */
public class NaviPathAndFloor implements Serializable {

    /**
     * 室内
     */
    public static final int NAVI_FLOOR_TYPE_INDOOR = 0;
    /**
     *  室外
     */
    public static final int NAVI_FLOOR_TYPE_OUTDOOR = 1;
    /**
     * 楼层Id
     */
    public String floorId;

    /**
     * 导航轨迹点
     */
    public List<Point> path = new ArrayList<>();

    // 室内或室外（NAVI_FLOOR_TYPE_INDOOR / NAVI_FLOOR_TYPE_OUTDOOR）
    public int type;

}
