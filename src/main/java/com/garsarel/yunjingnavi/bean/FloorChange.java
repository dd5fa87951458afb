/*
 * Describes one move between floors. The constructor stores the start floor, end floor and
 * facility code, then derives mode and direction from them. The derived fields are computed once,
 * so changing the public start, end or facility fields later leaves mode and direction unchanged.
 */
package com.garsarel.yunjingnavi.bean;

import java.io.Serializable;

public class FloorChange implements Serializable {
    public final static String DIRECTION_UP = "up";
    public final static String DIRECTION_DOWN = "down";
    public final static int MODE_STAIR = 1;
    public final static int MODE_ELEVATOR_SINGLE = 2;
    public final static int MODE_ELEVATOR_DOUBLE = 3;
    public final static int MODE_ESCALATOR = 4;
    public final static int MODE_ELEVATOR = 0;

    public int floorStart;

    public int floorEnd;

    public int facility;

    public int mode;

    public String direction;

    public FloorChange(int floorStart, int floorEnd, int facility) {
        this.floorStart = floorStart;
        this.floorEnd = floorEnd;
        this.facility = facility;
        mode = initMode();
        direction = initDirection();
    }


    /**
     * Maps the facility code to a mode, and any code other than the three listed keeps the stair
     * default. MODE_ELEVATOR_SINGLE and MODE_ELEVATOR_DOUBLE are never returned here.
     */
    public int initMode() {
        int mode = MODE_STAIR;
        if (facility == 110100) {
            mode = MODE_STAIR;
        } else if (facility == 110200) {
            mode = MODE_ESCALATOR;
        } else if (facility == 110300) {
            mode = MODE_ELEVATOR;
        }
        return mode;
    }

    public String initDirection() {
        // Equal floors count as down; for example, 2 to 5 is up and 5 to 5 is down.
        return floorStart < floorEnd ? DIRECTION_UP : DIRECTION_DOWN;
    }

    public String getDirection() {
        return direction;
    }

    public int getMode() {
        return mode;
    }

    public int getFloorStart() {
        return floorStart;
    }

    public int getFloorEnd() {
        return floorEnd;
    }
}
