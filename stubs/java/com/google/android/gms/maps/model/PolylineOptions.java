/*
 * Stand-in for Google Play services' maps PolylineOptions: the points and look of a new line.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
	final List<LatLng> mPoints = new ArrayList<>();
	/**
	 * Zero by default here; the real line defaults to black, 10 pixels wide.
	 */
	int mColor;
	float mWidth;

	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	public PolylineOptions width(float width) {
		mWidth = width;
		return this;
	}

	public PolylineOptions addAll(Iterable<LatLng> points) {
		for (LatLng point : points) {
			mPoints.add(point);
		}
		return this;
	}
}
