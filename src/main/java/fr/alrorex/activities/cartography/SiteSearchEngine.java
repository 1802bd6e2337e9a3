package fr.alrorex.activities.cartography;

import android.content.Context;
import android.util.Log;

import fr.alrorex.model.Site;
import fr.alrorex.providers.DatabaseHelper;
import fr.alrorex.providers.SiteContentProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the sites of the database whose name contains the query.
 */
public class SiteSearchEngine implements SearchEngine<Site> {

	static private final String TAG = SiteSearchEngine.class.getSimpleName();
	private DatabaseHelper mDatabaseHelper;

	public SiteSearchEngine(Context context) {
		this.mDatabaseHelper = DatabaseHelper.getInstance(context);
	}

	@Override
	public List<Site> search(String query) {
		try {
			return SiteContentProvider.getInstance(mDatabaseHelper).fetchSitesWithName(query);
		} catch (Exception e) {
			Log.e(TAG, "Site search failed: " + e);
			return new ArrayList<>();
		}
	}
}
