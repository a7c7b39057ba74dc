/*
 * Immutable coordinate pair: both fields are final and set only in the constructor, so a point can
 * be shared without copying.
 */
package com.cysanix.Tmap;

/**
 * A WGS84 point; built latitude first.
 */
public class TMapPoint {

	private final double mLatitude;
	private final double mLongitude;

	public TMapPoint(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}
}
