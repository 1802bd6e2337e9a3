/*
 * Fetches a site's gallery thumbnail list as JSON on a background thread and delivers the parsed
 * array to the SiteGalleryFragment. It uses the network when it is available and otherwise falls
 * back to a per-site copy kept in preferences. Download progress flows from getJsonDataFromURL
 * through mProgressListener into publishProgress, and on to the activity's progress bar. The
 * fragment must be hosted by a SiteDetailsActivity when the downloader is built, because the
 * constructor casts its activity.
 */
package fr.alrorex.activities.site.fragments;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import fr.alrorex.BuildConfig;
import fr.alrorex.activities.site.SiteDetailsActivity;
import fr.alrorex.interfaces.AsyncTaskProgressCallback;
import fr.alrorex.utils.AndroidUtils;
import fr.alrorex.utils.ConnectionHelper;
import fr.alrorex.utils.PreferencesHelper;

import java.net.URL;
import java.util.Locale;

import org.json.JSONArray;

public class GalleryAsyncDownloader
        extends ConnectionHelper<Integer, Integer, JSONArray> {
    private static final String TAG = GalleryAsyncDownloader.class.getName();

    private SiteGalleryFragment mFragment;
    private SiteDetailsActivity mActivity;

    public GalleryAsyncDownloader(SiteGalleryFragment fragment) {
        mFragment = fragment;
        mActivity = (SiteDetailsActivity) fragment.getActivity();
    }

    /**
     * Forwards progress reported during the download to publishProgress, so onProgressUpdate
     * receives it on the main thread.
     */
    private AsyncTaskProgressCallback mProgressListener =
            new AsyncTaskProgressCallback() {

                @Override
                public void asyncTaskProgress(int iProgress) {
                    publishProgress(iProgress);
                }
            };

    @Override
    protected JSONArray doInBackground(Integer... params) {
        JSONArray picturesJSONArray = null;
        Integer idSite = params[0];

        try {
            boolean isNetworkAvailable = AndroidUtils.isNetworkAvailable(mActivity);
            String picturesJSONString = null;

            // When the task is cancelled or offline no request is made, picturesJSONString stays
            // null, and the cached copy is used instead.
            if (!isCancelled() && isNetworkAvailable) {
                URL url = ConnectionHelper.getSiteGalleryThumbnailListURL(
                        idSite,
                        Locale.getDefault().toString(),
                        BuildConfig.VERSION_NAME,
                        Build.VERSION.RELEASE);
                picturesJSONString = getJsonDataFromURL(
                        mProgressListener, url);
            }

            // Fall back to the cached JSON when nothing was downloaded, otherwise refresh the cache
            // with a download that parses
            if (TextUtils.isEmpty(picturesJSONString)) {
                picturesJSONString = PreferencesHelper.getPicturesJSON(mActivity, idSite);
            } else {
                picturesJSONArray = new JSONArray(picturesJSONString);
                PreferencesHelper.savePicturesJSON(mActivity, idSite, picturesJSONString);
            }
            // Parses the cached copy; with no cache both stay null. A download that fails to parse
            // throws before it is saved, so the cache keeps the previous JSON and the method
            // returns null.
            if (picturesJSONArray == null && !TextUtils.isEmpty(picturesJSONString)) {
                picturesJSONArray = new JSONArray(picturesJSONString);
            }
        } catch (Exception e) {
            Log.w(TAG, String.format(
                    "Get images for site %d from Web failed", idSite), e);
        }

        return picturesJSONArray;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (!isCancelled()) {
            // The reported value is multiplied by 100 before it reaches the activity, so 5 becomes
            // 500.
            mActivity.setSupportProgress(values[0] * 100);
        }
    }

    @Override
    protected void onPostExecute(JSONArray picturesJSONArray) {
        // A cancelled task delivers nothing; otherwise the fragment gets the array, which may be
        // null.
        if (!isCancelled()) {
            mFragment.onGalleryDownloaded(picturesJSONArray);
        }
    }
}
