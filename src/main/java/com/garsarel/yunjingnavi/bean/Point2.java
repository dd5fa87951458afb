/*
 * Only getters are present, and no Java code assigns the fields, so they stay zero until set from
 * outside.
 */
package com.garsarel.yunjingnavi.bean;

/**
 * 定位算法（getPos）的计算结果，由本地代码写入
 */
public class Point2 {

    private double x;
    private double y;
    private float z;

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public float getZ() {
        return z;
    }
}
