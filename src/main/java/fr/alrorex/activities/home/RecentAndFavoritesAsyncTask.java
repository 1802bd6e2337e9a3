/*
 * Loads, off the UI thread, the sites marked as favorites and the sites opened recently, then
 * hands both lists to the Listener. Each list's site ids come from PreferencesHelper and are
 * resolved to Site rows through SiteContentProvider. Each query is guarded on its own, so an error
 * in one leaves that list empty while the other still loads. A cancelled task never notifies the
 * listener.
 */
package fr.alrorex.activities.home;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import fr.alrorex.model.Site;
import fr.alrorex.providers.DatabaseHelper;
import fr.alrorex.providers.SiteContentProvider;
import fr.alrorex.utils.PreferencesHelper;
import fr.alrorex.utils.Tuple;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads in background some {@link Site}s that have recently been opened and some {@link Site}s
 * that are currently marked as favorites.
 */
public class RecentAndFavoritesAsyncTask extends AsyncTask<Void, Void, Tuple<List<Site>>> {
    private static final String TAG = RecentAndFavoritesAsyncTask.class.getSimpleName();

    public interface Listener {
        void onSitesLoaded(List<Site> recentSitesList, List<Site> favoriteSitesList);
    }

    // Activity context
    private Context context;
    // Listener notified with the loaded sites
    private Listener listener;

    public RecentAndFavoritesAsyncTask(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }
    
    @Override
    protected Tuple<List<Site>> doInBackground(Void... params) {

        List<Site> favoritesResult = new ArrayList<Site>();
        List<Site> recentSitesResult = new ArrayList<Site>();

        // The two lists are filled after the tuple is built, so the result is the tuple returned
        // below.
        Tuple<List<Site>> result = new Tuple<List<Site>>(favoritesResult, recentSitesResult);

        // An early cancellation returns the two lists still empty.
        if (isCancelled()) {
            return result;
        }

        // Retrieve the favorite sites from SharedPreferences
        List<Integer> siteIds = PreferencesHelper.getFavoriteSites(context);
        // An empty id list skips the query, and the list stays empty.
        if (!siteIds.isEmpty()) {
            try {
                List<Site> sites = SiteContentProvider.getInstance(
                    DatabaseHelper.getInstance(context)).fetchSites(siteIds);
                favoritesResult.addAll(sites);
            } catch (Exception e) {
                Log.e(TAG, "An error occured while retrieving site with _id in " + siteIds, e);
            }
        }

        // Retrieve the recent sites from SharedPreferences
        siteIds = PreferencesHelper.getRecentSites(context);

        if (!siteIds.isEmpty()) {
            try {
                List<Site> sites = SiteContentProvider.getInstance(
                    DatabaseHelper.getInstance(context)).fetchSites(siteIds);
                recentSitesResult.addAll(sites);
            } catch (Exception e) {
                Log.e(TAG, "An error occured while retrieving site with _id in " + siteIds, e);
            }
        }

        return result;
    }
    
    @Override
    protected void onPostExecute(Tuple<List<Site>> result) {
        if (!isCancelled()) {
            // right is passed as the recent list and left as the favorites, so this order must
            // match the order the tuple was built in.
            listener.onSitesLoaded(result.right, result.left);
        }
    }

}
