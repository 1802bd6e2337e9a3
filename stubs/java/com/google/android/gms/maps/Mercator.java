/*
 * Part of the Google Play services maps stand-in (no class of that library): the Mercator
 * projection of the map onto a square world of size 1 (x from west to east, y north to south).
 */
package com.google.android.gms.maps;

public class Mercator {
	public static double x(double longitude) {
		return longitude / 360 + 0.5;
	}

	public static double y(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}
}
