/*
 * Loads the sites nearest to one given site from the local database provider on a background
 * thread. It then hands the list back to the SiteDetailsFragment on the main thread, unless the
 * task was cancelled. Any exception is logged and becomes a null result, which the fragment
 * receives as is.
 */
package fr.alrorex.activities.site.fragments;

import android.os.AsyncTask;
import android.util.Log;

import fr.alrorex.activities.site.FetchSiteAsyncTaskListener;
import fr.alrorex.model.Site;
import fr.alrorex.providers.DatabaseHelper;
import fr.alrorex.providers.SiteContentProvider;

import java.util.List;

public class FetchNearestSitesFromSiteIdAsyncTask extends AsyncTask<Site, Void, List<Site>> {
    private static final String TAG = FetchNearestSitesFromSiteIdAsyncTask.class.getName();
    private SiteDetailsFragment mSiteDetailsFragment;
    private FetchSiteAsyncTaskListener fetchSiteAsyncTaskListener;

    public FetchNearestSitesFromSiteIdAsyncTask(SiteDetailsFragment fragment) {
        this.mSiteDetailsFragment = fragment;
    }

    @Override
    protected List<Site> doInBackground(Site... sites) {
        // Only the first site passed to execute is used, and at least one must be passed.
        Site site = sites[0];
        List<Site> nearestSites = null;

        try {
            DatabaseHelper helper = DatabaseHelper.getInstance(mSiteDetailsFragment.getActivity());
            SiteContentProvider siteProvider = SiteContentProvider.getInstance(helper);
            nearestSites = siteProvider.fetchNearestSites(site.getId());
        } catch (Exception e) {
            Log.e(TAG, "Failed to load site from partial object Site: " + site.toString(), e);
        }

        return nearestSites;
    }

    @Override
    protected void onPostExecute(List<Site> result) {
        if (!isCancelled()) {
            // result may be null when the database lookup threw.
            mSiteDetailsFragment.onFetchListNearestSitesComplete(result);
        }
    }

}
