/*
 * Stand-in for Google Play services' maps Marker: a marker on the GoogleMap stand-in, with its
 * info window shown or not.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {
	private final List<Marker> mMapMarkers;
	private LatLng mPosition;
	private final BitmapDescriptor mIcon;
	private final String mTitle;
	private final String mSnippet;
	private boolean mInfoWindowShown;

	/**
	 * Made by the map, which passes its list of markers.
	 */
	public Marker(MarkerOptions options, List<Marker> mapMarkers) {
		mMapMarkers = mapMarkers;
		mPosition = options.mPosition;
		mIcon = options.mIcon;
		mTitle = options.mTitle;
		mSnippet = options.mSnippet;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void setPosition(LatLng position) {
		mPosition = position;
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	/**
	 * A map shows one info window at a time.
	 */
	public void showInfoWindow() {
		for (Marker marker : mMapMarkers) {
			marker.mInfoWindowShown = false;
		}
		mInfoWindowShown = true;
	}

	public boolean isInfoWindowShown() {
		return mInfoWindowShown;
	}

	public void remove() {
		mMapMarkers.remove(this);
	}
}
