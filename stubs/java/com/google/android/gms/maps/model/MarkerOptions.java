/*
 * Stand-in for Google Play services' maps MarkerOptions: what a new marker looks like and where.
 */
package com.google.android.gms.maps.model;

public class MarkerOptions {
	LatLng mPosition;
	BitmapDescriptor mIcon;
	String mTitle;
	String mSnippet;
	float mAnchorU = 0.5f;
	float mAnchorV = 1f;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		mAnchorU = u;
		mAnchorV = v;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		mSnippet = snippet;
		return this;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
