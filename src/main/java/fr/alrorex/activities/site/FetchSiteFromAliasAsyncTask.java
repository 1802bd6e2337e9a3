/*
 * Looks up a site by its alias on a background thread and hands the result to the listener on the
 * main thread. The lookup goes through the shared database helper and the site provider built on
 * it, with the activity serving only as the helper's context.
 */
package fr.alrorex.activities.site;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import fr.alrorex.model.Site;
import fr.alrorex.providers.DatabaseHelper;
import fr.alrorex.providers.SiteContentProvider;

public class FetchSiteFromAliasAsyncTask extends AsyncTask<String, Void, Site> {

    private FetchSiteAsyncTaskListener fetchSiteAsyncTaskListener = null;
    private Activity mActivity;

    private static final String TAG = FetchSiteFromAliasAsyncTask.class.getCanonicalName();

    public FetchSiteFromAliasAsyncTask(Activity activity, FetchSiteAsyncTaskListener listener) {
        mActivity = activity;
        fetchSiteAsyncTaskListener = listener;
    }

    @Override
    protected Site doInBackground(String... params) {
        Site result = null;
        // Only the first argument is read, so execute must be given at least one alias.
        String alias = params[0];
        try {
            DatabaseHelper helper = DatabaseHelper.getInstance(mActivity);
            SiteContentProvider provider = SiteContentProvider.getInstance(helper);
            result = provider.fetchSite(alias);
        } catch (Exception e) {
            // Any failure is logged and leaves result null, so the listener then receives null.
            Log.e(TAG, "Failed to load site given alias: "+alias, e);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Site theSite) {

        // The listener is called only when the task was not cancelled.
        if (!isCancelled()) {
            // Send the site to the listener
            fetchSiteAsyncTaskListener.onFetchSiteComplete(theSite);
        }

    }
}
