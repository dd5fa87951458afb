/*
 * A serializable map point with public coordinates and z as the floor. The two-argument
 * constructor leaves z at 0, so such points count as floor 0.
 */
package com.garsarel.yunjingnavi.bean;

import java.io.Serializable;

/**
 * 地图上的点，z 为楼层
 */
public class Point implements Serializable {

    public float x;
    public float y;
    public int z;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Point(float x, float y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getZ() {
        return z;
    }
}
