/*
 * One floor's part of a route. The raw coordinates are kept as lists of floats and turned into a
 * fresh list of Point objects on each call.
 */
package com.garsarel.yunjingnavi.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FloorRoute implements Serializable{
    public int fl_num;

    public String fl_id;

    public String fls_id;

    public List<List<Float>> points;

    public ArrayList<Point> getPointList(){
        ArrayList<Point> points = new ArrayList<>();
        for (List<Float> p :this.points) {
            // Only the first two values are read and z is fixed at 0. Each inner list needs at
            // least two values or get throws.
            points.add(new Point(p.get(0), p.get(1),0));
        }

        return points;
    }

    /**
     * As getPointList, with z taken from a third value where a point has one.
     */
    public ArrayList<Point> getPointList3d(){
        ArrayList<Point> points = new ArrayList<>();
        for (List<Float> p :this.points) {
            // A third value is rounded to the nearest int, so 2.6 becomes 3.
            points.add(new Point(p.get(0), p.get(1), p.size() > 2 ? Math.round(p.get(2)) : 0));
        }

        return points;
    }

}
