/*
 * Stand-in for Google Play services' GoogleMap (Play services need their app on a device): holds
 * what the app puts on the map (map type, camera, markers, circles, polylines, UI settings,
 * my-location flag, listeners) and calls the listeners as a map would. It draws no tiles; a test
 * taps a marker or its info window with clickMarker and clickInfoWindow.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public static final int MAP_TYPE_NONE = 0;
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public interface OnCameraIdleListener {
		void onCameraIdle();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final UiSettings mUiSettings = new UiSettings();
	private final List<Marker> mMarkers = new ArrayList<>();
	private final List<Circle> mCircles = new ArrayList<>();
	private final List<Polyline> mPolylines = new ArrayList<>();
	private int mMapType = MAP_TYPE_NORMAL;
	private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 0);
	private boolean mMyLocationEnabled;
	private OnMyLocationChangeListener mOnMyLocationChangeListener;
	private OnCameraIdleListener mOnCameraIdleListener;
	private OnMarkerClickListener mOnMarkerClickListener;
	private OnInfoWindowClickListener mOnInfoWindowClickListener;

	public GoogleMap(Context context) {
		mContext = context;
	}

	public int getMapType() {
		return mMapType;
	}

	public void setMapType(int mapType) {
		mMapType = mapType;
	}

	public CameraPosition getCameraPosition() {
		return mCameraPosition;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	/**
	 * Turning the layer on reports the device's last known location from the system location
	 * service to the my-location listener, once the current work is done.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		// Unlike the real map, there is no location permission check here, so a missing permission
		// raises no SecurityException.
		mMyLocationEnabled = enabled;
		if (enabled) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Reports once only; a real map keeps reporting as the location changes.
					reportMyLocation();
				}
			});
		}
	}

	public boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		mOnMyLocationChangeListener = listener;
	}

	public void setOnCameraIdleListener(OnCameraIdleListener listener) {
		mOnCameraIdleListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mOnInfoWindowClickListener = listener;
	}

	public void moveCamera(CameraUpdate update) {
		animateCamera(update, 0, null);
	}

	public void animateCamera(CameraUpdate update) {
		animateCamera(update, 0, null);
	}

	/**
	 * The camera takes its new position at once; the callback and the camera idle listener are
	 * called once the current work is done.
	 */
	public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
		// Jumps at once and ignores durationMs; a real map animates over that time.
		mCameraPosition = update.mPosition;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onFinish();
				}
				if (mOnCameraIdleListener != null) {
					mOnCameraIdleListener.onCameraIdle();
				}
			}
		});
	}

	public Marker addMarker(MarkerOptions options) {
		// A missing position is accepted here; the real map throws IllegalArgumentException.
		Marker marker = new Marker(options, mMarkers);
		mMarkers.add(marker);
		return marker;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(options);
		mCircles.add(circle);
		return circle;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		mPolylines.add(polyline);
		return polyline;
	}

	public List<Marker> getMarkers() {
		return new ArrayList<>(mMarkers);
	}

	public List<Circle> getCircles() {
		return new ArrayList<>(mCircles);
	}

	public List<Polyline> getPolylines() {
		return new ArrayList<>(mPolylines);
	}

	/**
	 * A tap on a marker: the marker click listener, else the marker's info window opens.
	 */
	public void clickMarker(Marker marker) {
		if (mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker)) {
			return;
		}
		marker.showInfoWindow();
	}

	/**
	 * A tap on a marker's info window.
	 */
	public void clickInfoWindow(Marker marker) {
		if (mOnInfoWindowClickListener != null) {
			mOnInfoWindowClickListener.onInfoWindowClick(marker);
		}
	}

	/**
	 * The newest last known location among the enabled providers, if there is one.
	 */
	private void reportMyLocation() {
		if (!mMyLocationEnabled || mOnMyLocationChangeListener == null) {
			return;
		}
		LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		if (best != null) {
			mOnMyLocationChangeListener.onMyLocationChange(best);
		}
	}
}
