/*
 * Version-check response: error code, message and a has_new flag. It also carries the current and
 * minimum version strings, a download url, a change log, a support flag and a map image version
 * string.
 */
package com.garsarel.yunjingnavi.bean;

import java.io.Serializable;

/**
 * 监测app是否需要更新
 */
public class NetworkNewVersionResponse implements Serializable {

    public int errcode;
    public String errmsg;
    public boolean has_new;

    // 当前版本
    public String current;
    // 下载地址
    public String url;
    // 更新日志
    public String change_log;
    // 最低版本
    public String min_version;
    // 是否向下兼容
    public boolean is_supported;
    // 地图图片更新版本
    public String img_version;
}
