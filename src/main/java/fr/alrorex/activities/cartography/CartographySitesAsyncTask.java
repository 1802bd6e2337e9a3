/*
 * Loads the sites for the map from the database on a background thread, then hands the list to the
 * cartography fragment on the main thread unless the task was cancelled. A failed query is logged
 * and yields an empty list instead of an exception.
 */
package fr.alrorex.activities.cartography;

import android.os.AsyncTask;
import android.util.Log;

import fr.alrorex.model.MapSite;
import fr.alrorex.providers.DatabaseHelper;
import fr.alrorex.providers.SiteContentProvider;

import java.util.ArrayList;
import java.util.List;

public class CartographySitesAsyncTask extends AsyncTask<Void, Void, List<MapSite>> {

    private static final String TAG = CartographySitesAsyncTask.class.getName();

    private DatabaseHelper mDatabaseHelper;

    private CartographyFragment fragment;

    public CartographySitesAsyncTask(CartographyFragment fragment) {
        this.fragment = fragment;
        // The database helper comes from the fragment's activity at construction, so the fragment
        // should be attached when the task is built.
        this.mDatabaseHelper = DatabaseHelper.getInstance(fragment.getActivity());
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected List<MapSite> doInBackground(Void... params) {
        List<MapSite> spots;
        // Starts empty so the method returns an empty list, not null, when the fetch throws.
        spots = new ArrayList<>();
        SiteContentProvider siteContentProvider = SiteContentProvider.getInstance(mDatabaseHelper);
        try {
            spots = siteContentProvider.fetchAllSitesForMap();
        } catch (Exception e) {
            Log.e(TAG, "Unable to fetch all sites from database", e);
        }
        return spots;
    }

    @Override
    protected void onPostExecute(List<MapSite> spotList) {
        // Skipping the update when cancelled keeps a cancelled task from pushing its results into
        // the fragment.
        if (!isCancelled()) {
            this.fragment.updateSites(spotList);
        }
    }


}
