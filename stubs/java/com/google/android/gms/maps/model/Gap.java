/*
 * Stand-in for Google Play services' maps Gap: a blank piece of a stroke pattern.
 */
package com.google.android.gms.maps.model;

public class Gap extends PatternItem {
	public Gap(float length) {
		super(length);
	}
}
