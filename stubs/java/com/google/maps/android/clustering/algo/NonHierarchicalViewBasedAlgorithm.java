/*
 * Stand-in for android-maps-utils' NonHierarchicalViewBasedAlgorithm: groups the items that lie
 * in a screen-sized view around the camera, putting together those that fall within
 * MAX_DISTANCE_PX pixels of a group's first item at the camera's zoom.
 */
package com.google.maps.android.clustering.algo;

import com.google.android.gms.maps.Mercator;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NonHierarchicalViewBasedAlgorithm<T extends ClusterItem> {
	/**
	 * Items closer than this many pixels on screen go in the same cluster.
	 */
	private static final int MAX_DISTANCE_PX = 100;
	/**
	 * Width in pixels of the whole world at zoom 0.
	 */
	private static final double WORLD_SIZE = 256;

	private final int mScreenWidth;
	private final int mScreenHeight;
	private final List<T> mItems = new ArrayList<>();

	public NonHierarchicalViewBasedAlgorithm(int screenWidth, int screenHeight) {
		mScreenWidth = screenWidth;
		mScreenHeight = screenHeight;
	}

	public void addItems(Collection<T> items) {
		mItems.addAll(items);
	}

	public void clearItems() {
		mItems.clear();
	}

	public List<T> getItems() {
		return new ArrayList<>(mItems);
	}

	public Set<Cluster<T>> getClusters(CameraPosition camera) {
		double worldPixels = WORLD_SIZE * Math.pow(2, camera.zoom);
		double centerX = Mercator.x(camera.target.longitude) * worldPixels;
		double centerY = Mercator.y(camera.target.latitude) * worldPixels;

		// The items in view, in pixels of the world at this zoom.
		List<T> inView = new ArrayList<>();
		List<double[]> points = new ArrayList<>();
		for (T item : mItems) {
			double x = Mercator.x(item.getPosition().longitude) * worldPixels;
			double y = Mercator.y(item.getPosition().latitude) * worldPixels;
			if (Math.abs(x - centerX) <= mScreenWidth / 2.0 && Math.abs(y - centerY) <= mScreenHeight / 2.0) {
				inView.add(item);
				points.add(new double[]{x, y});
			}
		}

		Set<Cluster<T>> clusters = new HashSet<>();
		boolean[] taken = new boolean[inView.size()];
		for (int i = 0; i < inView.size(); i++) {
			if (taken[i]) continue;
			Cluster<T> cluster = new Cluster<>(inView.get(i).getPosition());
			for (int j = i; j < inView.size(); j++) {
				if (!taken[j]
						&& Math.abs(points.get(j)[0] - points.get(i)[0]) <= MAX_DISTANCE_PX
						&& Math.abs(points.get(j)[1] - points.get(i)[1]) <= MAX_DISTANCE_PX) {
					// The first cluster to reach an item keeps it; the real algorithm moves it to
					// a nearer one.
					taken[j] = true;
					cluster.add(inView.get(j));
				}
			}
			clusters.add(cluster);
		}
		return clusters;
	}
}
