/*
 * Pairs an Android Bitmap icon with an integer type.
 */
package com.garsarel.yunjingnavi.bean;

import android.graphics.Bitmap;

/**
 * 设施点图标
 */

public class MapIconType {
    public Bitmap icon;

    public int type;
}
