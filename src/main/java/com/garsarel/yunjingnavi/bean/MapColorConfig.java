/*
 * Plain holder of fill and path color strings, a path width string and an int type.
 */
package com.garsarel.yunjingnavi.bean;

/**
 * 地图颜色配置
 */

public class MapColorConfig {
    public String fill_color;

    public String path_color;

    public String path_widthr;

    public int type;
}
