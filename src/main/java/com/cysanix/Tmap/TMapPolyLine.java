package com.cysanix.Tmap;

import java.util.ArrayList;

/**
 * The points of a route, in the order they were added.
 */
public class TMapPolyLine {

	final ArrayList<TMapPoint> mLinePoints = new ArrayList<TMapPoint>();

	public void addLinePoint(TMapPoint point) {
		mLinePoints.add(point);
	}
}
