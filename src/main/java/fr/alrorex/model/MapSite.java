/*
 * Wraps a Site as a map clustering item and flags whether it has a digital guidebook. Position,
 * title, and snippet are read from the Site on each call.
 */
package fr.alrorex.model;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import fr.alrorex.utils.I18N;

public class MapSite implements ClusterItem {
	public Site site;
	public boolean hasDigitalGuidebook;

	public MapSite(Site site, boolean hasDigitalGuidebook) {
		this.site = site;
		this.hasDigitalGuidebook = hasDigitalGuidebook;
	}

	@Override
	public LatLng getPosition() {
		// A new LatLng is built on every call, so changed coordinates show up immediately.
		return new LatLng(site.getLocationLatitude(), site.getLocationLongitude());
	}

	@Override
	public String getTitle() {
		return site.getName();
	}

	@Override
	public String getSnippet() {
		return TextUtils.join(", ", I18N.translateSiteValues(site.getClimbingTypesString(), "-"));
	}
}
