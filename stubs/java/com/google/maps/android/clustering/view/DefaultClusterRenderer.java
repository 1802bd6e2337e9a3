/*
 * Stand-in for android-maps-utils' DefaultClusterRenderer: puts one marker per single item (title
 * and snippet from the item, then the onBeforeClusterItemRendered / onClusterItemRendered hooks)
 * and one marker per cluster of several items on the GoogleMap stand-in, replacing the markers of
 * the previous clustering.
 */
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> {
	private final GoogleMap mMap;
	private final Map<Marker, T> mItemMarkers = new HashMap<>();
	private final Map<Marker, Cluster<T>> mClusterMarkers = new HashMap<>();

	public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
		mMap = map;
	}

	protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
	}

	protected void onClusterItemRendered(T clusterItem, Marker marker) {
	}

	public void onClustersChanged(Set<Cluster<T>> clusters) {
		clear();
		for (Cluster<T> cluster : clusters) {
			// Every cluster of two or more gets one marker; the real renderer draws small clusters
			// as separate items.
			if (cluster.getSize() == 1) {
				T item = cluster.getItems().get(0);
				MarkerOptions markerOptions = new MarkerOptions()
						.position(item.getPosition())
						.title(item.getTitle())
						.snippet(item.getSnippet());
				onBeforeClusterItemRendered(item, markerOptions);
				Marker marker = mMap.addMarker(markerOptions);
				mItemMarkers.put(marker, item);
				onClusterItemRendered(item, marker);
			} else {
				Marker marker = mMap.addMarker(new MarkerOptions().position(cluster.getPosition()));
				mClusterMarkers.put(marker, cluster);
			}
		}
	}

	/**
	 * Takes this renderer's markers off the map.
	 */
	public void clear() {
		for (Marker marker : mItemMarkers.keySet()) {
			marker.remove();
		}
		for (Marker marker : mClusterMarkers.keySet()) {
			marker.remove();
		}
		mItemMarkers.clear();
		mClusterMarkers.clear();
	}

	public Cluster<T> getCluster(Marker marker) {
		return mClusterMarkers.get(marker);
	}

	public T getClusterItem(Marker marker) {
		return mItemMarkers.get(marker);
	}
}
