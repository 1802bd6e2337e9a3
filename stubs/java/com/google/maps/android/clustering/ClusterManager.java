/*
 * Stand-in for android-maps-utils' ClusterManager: holds the items, groups them with its
 * algorithm at the map's camera whenever asked or when the camera goes idle, has its renderer put
 * them on the map, and turns marker and info-window taps into cluster and item callbacks.
 */
package com.google.maps.android.clustering;

import android.content.Context;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.algo.NonHierarchicalViewBasedAlgorithm;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.Collection;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener,
		GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

	public interface OnClusterClickListener<T extends ClusterItem> {
		boolean onClusterClick(Cluster<T> cluster);
	}

	public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
		void onClusterItemInfoWindowClick(T item);
	}

	private final GoogleMap mMap;
	private DefaultClusterRenderer<T> mRenderer;
	private NonHierarchicalViewBasedAlgorithm<T> mAlgorithm;
	private OnClusterClickListener<T> mOnClusterClickListener;
	private OnClusterItemInfoWindowClickListener<T> mOnClusterItemInfoWindowClickListener;

	public ClusterManager(Context context, GoogleMap map) {
		mMap = map;
		mRenderer = new DefaultClusterRenderer<>(context, map, this);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		mAlgorithm = new NonHierarchicalViewBasedAlgorithm<>(metrics.widthPixels, metrics.heightPixels);
	}

	public void setRenderer(DefaultClusterRenderer<T> renderer) {
		mRenderer.clear();
		mRenderer = renderer;
	}

	public void setAlgorithm(NonHierarchicalViewBasedAlgorithm<T> algorithm) {
		algorithm.addItems(mAlgorithm.getItems());
		mAlgorithm = algorithm;
	}

	public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
		mOnClusterClickListener = listener;
	}

	public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
		mOnClusterItemInfoWindowClickListener = listener;
	}

	public void clearItems() {
		mAlgorithm.clearItems();
	}

	public void addItems(Collection<T> items) {
		mAlgorithm.addItems(items);
	}

	/**
	 * Groups the items at the current camera and renders the groups.
	 */
	public void cluster() {
		// Runs at once; the real manager clusters on a background task and renders later.
		mRenderer.onClustersChanged(mAlgorithm.getClusters(mMap.getCameraPosition()));
	}

	@Override
	public void onCameraIdle() {
		cluster();
	}

	/**
	 * A cluster's marker goes to the cluster click listener; an item's marker is left to the map,
	 * which opens its info window.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		Cluster<T> cluster = mRenderer.getCluster(marker);
		if (cluster != null && mOnClusterClickListener != null) {
			return mOnClusterClickListener.onClusterClick(cluster);
		}
		// There is no item click listener here, unlike the real manager, so item taps fall to the
		// map.
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		T item = mRenderer.getClusterItem(marker);
		if (item != null && mOnClusterItemInfoWindowClickListener != null) {
			mOnClusterItemInfoWindowClickListener.onClusterItemInfoWindowClick(item);
		}
	}
}
