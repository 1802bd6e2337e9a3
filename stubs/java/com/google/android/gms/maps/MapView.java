/*
 * Stand-in for Google Play services' MapView (Play services need their app on a device): a view
 * for layouts that hands its GoogleMap stand-in to getMapAsync callers. It draws no tiles.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private GoogleMap mMap;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onCreate(Bundle savedInstanceState) {
		mMap = new GoogleMap(getContext());
	}

	/**
	 * The map is handed over on the main thread once the current work is done, as a map that
	 * loads would.
	 */
	public void getMapAsync(final OnMapReadyCallback callback) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(mMap);
			}
		});
	}

	/**
	 * Empty; the real view passes these lifecycle calls on to its map.
	 */
	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	/**
	 * A destroyed view hands over no map.
	 */
	public void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
	}
}
