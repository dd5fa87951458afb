/*
 * Four corner points plus a center. The center takes x from the lt and rt corners and y from the
 * lt and lb corners, so corners (0,0), (10,0) and (0,6) give (5,3).
 */
package com.garsarel.yunjingnavi.bean;

public class Quadrilateral {

    public Point lt;
    public Point lb;
    public Point rb;
    public Point rt;
    public Point center;

    public Quadrilateral(Point lt,Point lb,Point rb,Point rt){
        this.lt = lt;
        this.lb = lb;
        this.rb = rb;
        this.rt = rt;
        this.center = new Point((lt.x+rt.x)/2,(lt.y+lb.y)/2);
    }

}
