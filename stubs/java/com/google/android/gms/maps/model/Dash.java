/*
 * Stand-in for Google Play services' maps Dash: a drawn piece of a stroke pattern.
 */
package com.google.android.gms.maps.model;

public class Dash extends PatternItem {
	public Dash(float length) {
		super(length);
	}
}
