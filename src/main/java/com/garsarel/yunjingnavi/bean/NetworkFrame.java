package com.garsarel.yunjingnavi.bean;

/**
 * 地图外围框架层（geom_frame），由 Gson 解析，应用不读取其内容
 */
public class NetworkFrame {
}
