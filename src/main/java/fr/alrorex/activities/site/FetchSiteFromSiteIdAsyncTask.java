/*
 * Reloads a full site from the database on a background thread, given a partial Site of which only
 * the id is used. It passes the result to the listener on the main thread unless the task was
 * cancelled.
 */
package fr.alrorex.activities.site;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import fr.alrorex.model.Site;
import fr.alrorex.providers.DatabaseHelper;
import fr.alrorex.providers.SiteContentProvider;

public class FetchSiteFromSiteIdAsyncTask extends AsyncTask<Site, Void, Site> {

    private FetchSiteAsyncTaskListener fetchSiteAsyncTaskListener = null;
    private Activity mActivity;

    private static final String TAG = FetchSiteFromSiteIdAsyncTask.class.getCanonicalName();

    public FetchSiteFromSiteIdAsyncTask(Activity activity, FetchSiteAsyncTaskListener listener) {
        mActivity = activity;
        fetchSiteAsyncTaskListener = listener;
    }

    @Override
    protected Site doInBackground(Site... params) {
        Site site = params[0];

        try {
            DatabaseHelper helper = DatabaseHelper.getInstance(mActivity);
            SiteContentProvider provider = SiteContentProvider.getInstance(helper);
            // The provider's result replaces the partial object, which is kept only for the log
            // message if this call throws.
            site = provider.fetchSite(site.getId());
        } catch (Exception e) {
            Log.e(TAG, "Failed to load site from partial object Site: "+site.toString(), e);
            // On failure the listener gets null rather than the partial site.
            site = null;
        }
        return site;
    }

    @Override
    protected void onPostExecute(Site theSite) {

        if (!isCancelled()) {
            // Send the site to the listener
            fetchSiteAsyncTaskListener.onFetchSiteComplete(theSite);
        }

    }
}
