/*
 * Stand-in for Google Play services' maps CircleOptions: what a new circle looks like and where.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public class CircleOptions {
	LatLng mCenter;
	double mRadius;
	/**
	 * Zero by default here; the real defaults are a black stroke 10 pixels wide.
	 */
	int mStrokeColor;
	float mStrokeWidth;
	List<PatternItem> mStrokePattern;

	public CircleOptions center(LatLng center) {
		mCenter = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		mRadius = radius;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		mStrokeColor = color;
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		mStrokeWidth = width;
		return this;
	}

	public CircleOptions strokePattern(List<PatternItem> pattern) {
		mStrokePattern = pattern;
		return this;
	}
}
