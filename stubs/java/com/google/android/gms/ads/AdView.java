/*
 * Stand-in for Google Mobile Ads' AdView (ads are not served here): an empty view that can be
 * placed in a layout and takes ad requests.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Loads nothing; the real AdView requests and shows an ad.
	 */
	public void loadAd(AdRequest adRequest) {
	}
}
