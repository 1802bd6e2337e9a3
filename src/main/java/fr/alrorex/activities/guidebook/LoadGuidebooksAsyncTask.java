/*
 * Fetches one store list off the main thread and reports through an AsyncTaskCallback: started
 * before the work, then finished with the list or stopped with an error text. Only the first mode
 * passed to execute is read. MINE merges purchased guidebooks with those whose ids are stored as
 * downloaded. PAYING and FREE ask the provider for store guidebooks, with the flag false or true
 * respectively.
 */
package fr.alrorex.activities.guidebook;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import fr.alrorex.activities.guidebook.fragments.GuidebooksListFragment.GuidebooksListFragmentMode;
import fr.alrorex.interfaces.AsyncTaskCallback;
import fr.alrorex.model.DigitalGuidebook;
import fr.alrorex.providers.DatabaseHelper;
import fr.alrorex.providers.DigitalGuidebookContentProvider;
import fr.alrorex.utils.PreferencesHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Loads in background the guidebooks of one store list: owned ones (purchased or downloaded) for
 * MINE, the store's paying or free ones otherwise.
 */
public class LoadGuidebooksAsyncTask extends AsyncTask<GuidebooksListFragmentMode, Void, List<DigitalGuidebook>> {

    private static final String TAG = LoadGuidebooksAsyncTask.class.getSimpleName();

    private Context mContext;
    private AsyncTaskCallback mCallback;
    /**
     * Set on the worker thread when loading fails, and read in onPostExecute, which AsyncTask runs
     * after doInBackground returns.
     */
    private String mError;

    public LoadGuidebooksAsyncTask(Context context, AsyncTaskCallback callback) {
        this.mContext = context;
        this.mCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        mCallback.asyncTaskStarted();
    }

    @Override
    protected List<DigitalGuidebook> doInBackground(GuidebooksListFragmentMode... modes) {
        DigitalGuidebookContentProvider provider = DigitalGuidebookContentProvider.getInstance(DatabaseHelper.getInstance(mContext));
        try {
            switch (modes[0]) {
                case MINE:
                    // Free guidebooks got without a donation are downloaded but not purchased.
                    Set<DigitalGuidebook> guidebooks = new LinkedHashSet<>(provider.fetchPurchasedDigitalGuidebooks());
                    List<Integer> downloadedIds = PreferencesHelper.getDigitalGuidebooksDownloaded(mContext);
                    // An empty id list skips the second query.
                    if (!downloadedIds.isEmpty()) {
                        guidebooks.addAll(provider.fetchDigitalGuidebooks(downloadedIds));
                    }
                    return new ArrayList<>(guidebooks);
                case PAYING:
                    return provider.fetchDigitalGuidebooksAvailableInStore(false);
                // Any mode other than MINE and PAYING, such as FREE, gets the list fetched with
                // true.
                default:
                    return provider.fetchDigitalGuidebooksAvailableInStore(true);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to load guidebooks for mode " + modes[0], e);
            mError = e.toString();
            // A null result sends onPostExecute to asyncTaskStopped.
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<DigitalGuidebook> guidebooks) {
        if (guidebooks == null) {
            mCallback.asyncTaskStopped(mError);
        } else {
            mCallback.asyncTaskFinished(guidebooks);
        }
    }
}
