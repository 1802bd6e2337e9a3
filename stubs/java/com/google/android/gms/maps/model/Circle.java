/*
 * Stand-in for Google Play services' maps Circle: a circle on the GoogleMap stand-in.
 */
package com.google.android.gms.maps.model;

public class Circle {
	private LatLng mCenter;
	private final double mRadius;
	private final int mStrokeColor;

	public Circle(CircleOptions options) {
		mCenter = options.mCenter;
		mRadius = options.mRadius;
		// Stroke width and pattern are dropped here; the real circle keeps them.
		mStrokeColor = options.mStrokeColor;
	}

	public LatLng getCenter() {
		return mCenter;
	}

	public void setCenter(LatLng center) {
		mCenter = center;
	}

	public double getRadius() {
		return mRadius;
	}

	public int getStrokeColor() {
		return mStrokeColor;
	}
}
