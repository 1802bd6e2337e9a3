/*
 * Turns a free-text query into at most ten geocoded addresses using the platform Geocoder, serving
 * as the SearchEngine for Address results.
 */
package fr.alrorex.activities.cartography;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AddressSearchEngine implements SearchEngine<Address> {

	static private final String TAG = AddressSearchEngine.class.getSimpleName();
	private Geocoder geocoder;

	public AddressSearchEngine(Context context) {
		this.geocoder = new Geocoder(context);
	}

	@Override
	public List<Address> search(String query) {

		try {
			return geocoder.getFromLocationName(query, 10);
		} catch (IOException e) {
			Log.e(TAG, "Geocoder failed: " + e);
			return new ArrayList<>();
		}
	}
}
