/*
 * Stand-in for Google Play services' maps UiSettings: holds the map's UI options.
 */
package com.google.android.gms.maps;

public class UiSettings {
	private boolean mMapToolbarEnabled = true;

	public void setMapToolbarEnabled(boolean enabled) {
		mMapToolbarEnabled = enabled;
	}

	public boolean isMapToolbarEnabled() {
		return mMapToolbarEnabled;
	}
}
