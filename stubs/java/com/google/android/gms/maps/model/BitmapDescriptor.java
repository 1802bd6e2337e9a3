/*
 * Stand-in for Google Play services' maps BitmapDescriptor: the image of a marker, named by its
 * drawable resource.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
	private final int mResourceId;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}

	public int getResourceId() {
		return mResourceId;
	}
}
