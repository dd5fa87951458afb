/*
 * Holds one beacon's position, floor and signal strength, all set once by the constructor, with no
 * getters.
 */
package com.garsarel.yunjingnavi.bean;

/**
 * 定位算法（getPos）的输入：beacon 的坐标、楼层和信号强度
 */
public class BeaconInfo {

    private float x;
    private float y;
    private int floor;
    private int rssi;

    public BeaconInfo(float x, float y, int floor, int rssi) {
        this.x = x;
        this.y = y;
        this.floor = floor;
        this.rssi = rssi;
    }
}
