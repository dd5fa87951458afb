/*
 * Plane geometry helpers for map drawing: turning a point, or the four corners of a quadrilateral,
 * about a center; testing whether a point lies inside a polygon by counting ray crossings for even
 * or odd; and deriving a signed heading angle from one point to another. All work on float
 * coordinates and keep no state.
 */
package com.garsarel.yunjingnavi.utils;

import android.util.Log;

import com.garsarel.yunjingnavi.bean.Point;
import com.garsarel.yunjingnavi.bean.Quadrilateral;

import java.util.List;

/**
 * 几何计算的工具类
 * 
 */
public class GeometryUtil {

	public static final String TAG = "MathUtil";

	/**
	 * 旋转四边形
	 */
	public static Quadrilateral rotateQuadrilateral(Quadrilateral quadrilateral, float rotateZ) {
		// Every corner turns about the same center, so the shape and size stay the same and only
		// the orientation changes.
		Point lt = rotatePoint(quadrilateral.lt, quadrilateral.center, rotateZ);
		Point lb = rotatePoint(quadrilateral.lb, quadrilateral.center, rotateZ);
		Point rb = rotatePoint(quadrilateral.rb, quadrilateral.center, rotateZ);
		Point rt = rotatePoint(quadrilateral.rt, quadrilateral.center, rotateZ);
		return new Quadrilateral(lt, lb, rb, rt);
	}

	/**
	 * 旋转点
	 */
	public static Point rotatePoint(Point point, Point center, float rotateAngle) {
		float xLatlon, yLatlon, xRotated, yRotated;
		// Here xLatlon and yLatlon hold the center, while xCenter and yCenter hold the point being
		// turned.
		xLatlon = center.x;
		yLatlon = center.y;

		float xCenter = point.x;
		float yCenter = point.y;
		// Rotating by minus the angle in this form works out to x' = dx·cos a − dy·sin a and y' =
		// dy·cos a + dx·sin a. For example, (1, 0) turned about (0, 0) by 90 becomes (0, 1).
		xRotated = (float) ((xCenter - xLatlon) * Math.cos(Math.toRadians(-rotateAngle))
				+ (yCenter - yLatlon) * Math.sin(Math.toRadians(-rotateAngle)) + xLatlon);
		yRotated = (float) (yLatlon + ((yCenter - yLatlon) * Math.cos(Math.toRadians(-rotateAngle))
				- (xCenter - xLatlon) * Math.sin(Math.toRadians(-rotateAngle))));
		return new Point(xRotated, yRotated);
	}

	/**
	 * 判断点是否在多边形内
	 * 射线法
	 */
	public static boolean isPointInPolygon(List<Float> xList, List<Float> yList, float px, float py) {
		// 交点个数的奇偶
		boolean iscross = false;
		// The last list entry is never read. Edges run from j to i, with j starting at size − 1,
		// so the ring closes back to index 0 and the lists are expected to repeat the first vertex
		// at the end.
		int size = xList.size() - 1;
		// 循环每条边的曲线，
		for (int i = 0, j = size - 1; i < size; j = i, i++) {
			// Counts an edge only when it straddles the line y = py, with the lower end strict, so
			// a vertex lying on that line is counted once.
			if (((yList.get(i) < py) && (yList.get(j) >= py)) || ((yList.get(j) < py) && (yList.get(i) >= py))) {
				if ((xList.get(i) <= px) || (xList.get(j) <= px)) {
					// d is the x at which the edge crosses y = py. For an edge from (0,0) to
					// (0,10) and py = 5, d = 0, so a point with px = 3 flips the parity.
					float d = xList.get(i) + ((py - yList.get(i)) / (yList.get(j) - yList.get(i))) * (xList.get(j)
							- xList.get(i));
					if (d < px) {
						iscross = !iscross;
					}
				}
			}
		}
		return iscross;
	}

	/**
	 * 计算转过的角度
	 */
	public static float calculateRotationAngle(Point beaconLocation,Point userLocation){
		float x1 = beaconLocation.getX();
		float y1 = beaconLocation.getY();
		float x2 = userLocation.getX();
		float y2 = userLocation.getY();

		Log.e(TAG, "totalRotateZ x1 = " + x1 + ", x2 = " + x2);
		Log.e(TAG, "totalRotateZ y1 = " + y1 + ", y2 = " + y2);
		
		// The cosine is the y drop from beacon to user divided by their distance: beacon (0,0) and
		// user (10,0) give acos(0) = 90 degrees. Identical points divide 0 by 0 and yield NaN.
		float radian = (float) Math
				.acos((float) ((y1 - y2) / Math.sqrt((y2 - y1) * (y2 - y1) + (x2 - x1) * (x2 - x1))));

		Log.e(TAG, "totalRotateZ radian = " + radian);

		float newAngle = (float) Math.toDegrees(radian);

		// acos only returns 0 to 180, so the sign comes from x: a user left of the beacon gets a
		// negative angle, e.g. user (−10, 0) gives −90.
		if ((x2 - x1) < 0) {
			newAngle = -newAngle;
		}else{
			Log.e(TAG, "totalRotateZ angle = " + newAngle);
		}
		return newAngle;
	}
}
