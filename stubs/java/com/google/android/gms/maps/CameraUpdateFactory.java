/*
 * Stand-in for Google Play services' maps CameraUpdateFactory: builds the camera moves the app
 * asks for.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {
	/**
	 * Width in pixels of the whole world at zoom 0.
	 */
	private static final double WORLD_SIZE = 256;
	private static final float MAX_ZOOM = 21;

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(new CameraPosition(latLng, zoom));
	}

	/**
	 * Centres the bounds and takes the largest zoom at which they fit in the given size less the
	 * padding on each side.
	 */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
		double west = Mercator.x(bounds.southwest.longitude);
		double east = Mercator.x(bounds.northeast.longitude);
		double north = Mercator.y(bounds.northeast.latitude);
		double south = Mercator.y(bounds.southwest.latitude);
		// Bounds crossing the 180th meridian give NaN here; real maps fit them.
		double zoomX = Math.log((width - 2 * padding) / (WORLD_SIZE * (east - west))) / Math.log(2);
		double zoomY = Math.log((height - 2 * padding) / (WORLD_SIZE * (south - north))) / Math.log(2);
		float zoom = (float) Math.min(MAX_ZOOM, Math.min(zoomX, zoomY));
		LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
				(bounds.southwest.longitude + bounds.northeast.longitude) / 2);
		return new CameraUpdate(new CameraPosition(center, zoom));
	}
}
