/*
 * Stand-in for android-maps-utils' Cluster: items shown together as one marker, placed at the
 * position of its first item.
 */
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Cluster<T extends ClusterItem> {
	private final LatLng mPosition;
	private final List<T> mItems = new ArrayList<>();

	public Cluster(LatLng position) {
		mPosition = position;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void add(T item) {
		mItems.add(item);
	}

	public List<T> getItems() {
		return mItems;
	}

	public int getSize() {
		return mItems.size();
	}
}
