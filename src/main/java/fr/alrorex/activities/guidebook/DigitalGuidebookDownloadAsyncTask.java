/*
 * Runs the download of one digital guidebook as a background task in three chained steps. First it
 * fetches the sector and route metadata from the webservice and replaces the stored copy in the
 * SQLCipher database. Then it downloads the guidebook archive into the external cache, and finally
 * unzips it into the guidebook folder. Each step runs only if the previous one returned true. The
 * shared field mStatus records the current phase: onProgressUpdate reads it to pick the message
 * shown with each progress value, and onPostExecute reads it to choose between the listener's
 * finished and stopped callbacks. A progress value of -1 marks phases whose length is unknown.
 */
package fr.alrorex.activities.guidebook;

import android.util.Log;

import fr.alrorex.R;
import fr.alrorex.enums.DownloadStatusEnum;
import fr.alrorex.enums.StorageStateEnum;
import fr.alrorex.interfaces.AsyncTaskCallback;
import fr.alrorex.interfaces.AsyncTaskProgressCallback;
import fr.alrorex.model.DigitalGuidebook;
import fr.alrorex.model.Route;
import fr.alrorex.model.Sector;
import fr.alrorex.providers.DatabaseHelper;
import fr.alrorex.providers.DigitalGuidebookContentProvider;
import fr.alrorex.providers.RouteContentProvider;
import fr.alrorex.providers.SectorContentProvider;
import fr.alrorex.utils.AndroidUtils;
import fr.alrorex.utils.ConnectionHelper;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used to handle the download of data about sectors and routes and the digital guidebook files
 */

public class DigitalGuidebookDownloadAsyncTask extends ConnectionHelper<Void, Integer, Boolean> {

    private static final String TAG = DigitalGuidebookDownloadAsyncTask.class.getCanonicalName();

    /**
     * Owning dialog activity, used as the context for the native library load, the database
     * helper, the cache directory, the guidebook path and the message strings.
     */
    private DigitalGuidebookDownloadDialogActivity mActivity;
    private AsyncTaskCallback mDownloadListener;

    /**
     * Guidebook whose sectors, routes and files are replaced; its id names the temporary archive
     * and selects which stored sectors are deleted.
     */
    private DigitalGuidebook mCurrentDigitalGuidebook;

    private DatabaseHelper mDatabaseHelper;

    /**
     * Current phase of the task. Each step sets it to its own phase on entry and to DONE or FAILED
     * when it ends normally. Its final value decides what onPostExecute reports, not the Boolean
     * returned by doInBackground. A step that stops early keeps its own phase, which falls into
     * the stopped branch.
     */
    protected DownloadStatusEnum mStatus;

    public DigitalGuidebookDownloadAsyncTask(DigitalGuidebookDownloadDialogActivity activity, AsyncTaskCallback downloadListener, DigitalGuidebook currentDigitalGuidebook) {
        this.mActivity = activity;
        this.mDownloadListener = downloadListener;
        // The helper is only opened later, around the metadata writes, and is handed to every
        // content provider this task uses.
        this.mDatabaseHelper = DatabaseHelper.getInstance(activity);

        this.mCurrentDigitalGuidebook = currentDigitalGuidebook;
    }

    /**
     * Loads the SQLCipher native libraries before doInBackground touches the encrypted database,
     * then tells the listener the task has begun; the listener may be null.
     */
    @Override
    protected void onPreExecute() {
        /* Load the SQLCipher native libraries. */
        net.sqlcipher.database.SQLiteDatabase.loadLibs(this.mActivity);

        if (this.mDownloadListener != null) {
            this.mDownloadListener.asyncTaskStarted();
        }
    }

    /**
     * Chains the three steps so that a failed step skips the rest. Catching Throwable turns any
     * error, unchecked ones included, into a false result, though mStatus then keeps the phase
     * that was running.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        boolean success = false;

        try {

            // Download and save sectors and routes
            success = synchronizeSectorsAndRoutes();

            if (success) {
                // Download the digital guidebook file update
                success = downloadDigitalGuidebookArchive();
            }

            if (success) {
                // Unzip digital guidebook's files
                success = extractDigitalGuidebookFiles();
            }

        } catch (Throwable e) {
            Log.e(TAG, "Some error occurred", e);
        }

        Log.d(TAG, "Download success? " + success);

        return success;
    }

    /**
     * Replaces the stored sectors and routes of the current guidebook with the server's copy and
     * returns true only when mStatus ends as DONE. Parsing and validation finish before the
     * database is touched, so malformed data leaves the old rows in place.
     */
    private boolean synchronizeSectorsAndRoutes() {
        this.mStatus = DownloadStatusEnum.DOWNLOADING_METADATA;

        boolean success = true;

        // Indeterminate progress
        publishProgress(-1);

        // GET data
        String routeSyncData = readSectorsAndRoutesSyncData();
        // A null response is treated as a failed call; the step fails without touching the
        // database.
        if (routeSyncData != null) {
            this.mStatus = DownloadStatusEnum.PARSING_METADATA;
            try {
                // Parse
                JSONObject responseJson = new JSONObject(routeSyncData);
                // Validated objects are collected here first. The first entry that cannot become a
                // Sector or Route throws and jumps to the outer catch, skipping every database
                // write.
                ArrayList<Sector> validSectors = new ArrayList<>();
                ArrayList<Route> validRoutes = new ArrayList<>();
                validateSectorsAndRoutesSyncData(responseJson, validSectors, validRoutes);

                // Set before storeSectorsAndRoutesSyncData so its progress updates carry the
                // storing message.
                this.mStatus = DownloadStatusEnum.STORING_METADATA;

                // Store in database
                SQLiteDatabase db = null;
                // Delete, insert and details update run inside one transaction on the helper's
                // database. If any of them throws, setTransactionSuccessful is skipped and
                // endTransaction in the finally block rolls the writes back, so the old rows
                // survive and mStatus becomes FAILED.
                try {
                    this.mDatabaseHelper.open();
                    db = this.mDatabaseHelper.getDatabase();

                    // Begin transaction
                    db.beginTransaction();

                    // Delete current data
                    deleteCurrentSectorsAndRoutes();

                    // Write parsed data
                    storeSectorsAndRoutesSyncData(db, validSectors, validRoutes);

                    // Update digital guidebook details
                    updateDigitalGuidebookDetails(responseJson);

                    // Set successful
                    db.setTransactionSuccessful();
                    this.mStatus = DownloadStatusEnum.DONE;
                } catch (Exception e) {
                    Log.e(TAG, "Failed to save data", e);
                    this.mStatus = DownloadStatusEnum.FAILED;
                } finally {
                    // db stays null when opening the helper or getting the database threw; in that
                    // case no transaction was begun and endTransaction must not run. The helper is
                    // closed in every case.
                    if (db != null) {
                        db.endTransaction();
                    }
                    this.mDatabaseHelper.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to parse data", e);
                this.mStatus = DownloadStatusEnum.FAILED;
            }
        } else {
            Log.e(TAG, "Failed to read server response: " + routeSyncData);
            this.mStatus = DownloadStatusEnum.FAILED;
        }

        // success follows mStatus, so any path that did not reach DONE reports false.
        if (this.mStatus != DownloadStatusEnum.DONE) {
            success = false;
        }

        return success;
    }

    /**
     * Get the relevant data from the webservice
     * @return the result of the webservice call
     */
    private String readSectorsAndRoutesSyncData() {
        // Builds the synchronization URL from the current guidebook and returns the response body;
        // the caller treats null as a failed call.
        return this.getJsonDataFromURL(null, ConnectionHelper.getDigitalGuidebookSynchronizationURL(this.mCurrentDigitalGuidebook));
    }

    /**
     * Copies the French and English details of every entry in the response's topoInfoSupp array
     * onto the guidebook whose id_topo it names, which need not be the current one. A missing
     * array or key, or an id_topo that is not an integer, throws and rolls back the whole metadata
     * transaction.
     */
    private void updateDigitalGuidebookDetails(JSONObject responseJson)
            throws JSONException {
        JSONArray digitalGuidebookDetailsJson = responseJson.getJSONArray("topoInfoSupp");
        JSONObject digitalGuidebookDetailsObject;
        for (int i = 0; i < digitalGuidebookDetailsJson.length(); i++) {
            digitalGuidebookDetailsObject = digitalGuidebookDetailsJson.getJSONObject(i);
            int id = (Integer.parseInt(digitalGuidebookDetailsObject
                    .getString("id_topo")));
            String detailsEn = digitalGuidebookDetailsObject.getString("details_en");
            String detailsFr = digitalGuidebookDetailsObject.getString("details_fr");
            DigitalGuidebookContentProvider.getInstance(this.mDatabaseHelper)
                    .updateDigitalGuidebookDetails(id, detailsFr, detailsEn);
        }
    }

    /**
     * Routes are deleted sector by sector before the sectors themselves, because the sector list
     * is read from the database. Deleting the sectors first would leave no sector ids to find
     * their routes by.
     */
    private void deleteCurrentSectorsAndRoutes() throws Exception {
        for (Sector sector : SectorContentProvider.getInstance(this.mDatabaseHelper)
                .fetchSectorsAndRoutesByDigitalGuidebook(this.mCurrentDigitalGuidebook).keySet()) {
            RouteContentProvider.getInstance(this.mDatabaseHelper).deleteAllForSector(sector.getId());
        }
        SectorContentProvider.getInstance(this.mDatabaseHelper).deleteAllForGuidebook(this.mCurrentDigitalGuidebook.getId());
    }

    private void storeSectorsAndRoutesSyncData(SQLiteDatabase db, List<Sector> validSectors, List<Route> validRoutes) throws Exception {
        // Example: 12 sectors and 48 routes give total 60. The bar is reset to computeProgress(0,
        // 60), then both writers receive a start of 0 and that same total.
        int total = validSectors.size() + validRoutes.size();
        this.publishProgress(AndroidUtils.computeProgress(0, total));

        // mSynchronizationProgressListener lets each provider report progress, which reaches the
        // UI through publishProgress with the storing message.
        SectorContentProvider.getInstance(this.mDatabaseHelper).createOrUpdateSectors(db, validSectors, 0, total, this.mSynchronizationProgressListener);
        RouteContentProvider.getInstance(this.mDatabaseHelper).createOrUpdateRoutes(db, validRoutes, 0, total, this.mSynchronizationProgressListener);
    }

    /**
     * Turns the response's sector and route arrays into model objects, filling the caller's lists;
     * a null array adds nothing to total. Progress is reset to the start of the bar before
     * validation begins.
     */
    private void validateSectorsAndRoutesSyncData(JSONObject responseJson, List<Sector> validSectors, List<Route> validRoutes) throws Exception {
        JSONArray sectorsJson = ConnectionHelper.getDigitalGuidebookSyncSectors(responseJson);
        JSONArray routesJson = ConnectionHelper.getDigitalGuidebookSyncRoutes(responseJson);

        int total = 0;
        if (sectorsJson != null) total += sectorsJson.length();
        if (routesJson != null) total += routesJson.length();

        this.publishProgress(AndroidUtils.computeProgress(0, total));

        this.validateSectors(0, total, sectorsJson, validSectors);
        this.validateRoutes(0, total, routesJson, validRoutes);
    }

    /**
     * Each entry goes through the Sector JSON constructor. progress is this method's own counter,
     * incremented after each success, so 5 sectors out of a total of 20 end at computeProgress(5,
     * 20). Any failure is rethrown with the last JSON object read in its message, abandoning
     * validation.
     */
    private void validateSectors(int progress, final int total, JSONArray sectorsJson, List<Sector> validSectors) throws Exception {
        JSONObject sectorJson = null;
        for (int i = 0; i < sectorsJson.length(); i++) {
            try {
                sectorJson = sectorsJson.getJSONObject(i);
                validSectors.add(new Sector(sectorJson));
                this.publishProgress(AndroidUtils.computeProgress(++progress, total));
            } catch (Exception e) {
                throw new Exception("Failed to create Sector object from JSON: " + sectorJson, e);
            }
        }
    }

    /**
     * Same as validateSectors for routes; its counter starts again from the progress value passed
     * in, here 0.
     */
    private void validateRoutes(int progress, final int total, JSONArray routesJson, List<Route> validRoutes) throws Exception {
        JSONObject routeJson = null;
        for (int i = 0; i < routesJson.length(); i++) {
            try {
                routeJson = routesJson.getJSONObject(i);
                validRoutes.add(new Route(routeJson));
                this.publishProgress(AndroidUtils.computeProgress(++progress, total));
            } catch (Exception e) {
                throw new Exception("Failed to create Route object from JSON: " + routeJson, e);
            }
        }
    }

    /*************************
     * Digital Guidebook handling
     **************************/

    private File getTemporaryArchiveFile() {
        // Download and extraction both call this, so extraction finds the archive at the same
        // cache path, one file name per guidebook id.
        return new File(this.mActivity.getExternalCacheDir(), "temp_" + this.mCurrentDigitalGuidebook.getId());
    }

    /**
     * Download the zip file describing the digital guidebook
     * @return true if success
     */
    private boolean downloadDigitalGuidebookArchive() {
        // Downloads the archive to the temporary file. The download only runs when the storage
        // state set by the activity is WRITABLE. Otherwise mStatus keeps this phase, the step
        // returns false and onPostExecute reports a failure through its default branch.
        this.mStatus = DownloadStatusEnum.DOWNLOADING_DIGITAL_GUIDEBOOK;
        boolean success = true;

        // Indeterminate progress
        publishProgress(-1);

        try {
            StorageStateEnum state = getStorageState();

            if (state == StorageStateEnum.WRITABLE) {

                String zipPath = getTemporaryArchiveFile().getAbsolutePath();
                boolean downloadSuccess;
                // Free guidebooks use a URL derived from the guidebook alone; others use a fixed
                // download URL plus request parameters built from the guidebook. Both pass the
                // progress listener, so download progress is shown with the downloading message.
                if (this.mCurrentDigitalGuidebook.isFree()) {
                    URL url = ConnectionHelper.getDigitalGuidebookDownloadFreeURL(this.mCurrentDigitalGuidebook);
                    downloadSuccess = downloadFileFromURL(this.mActivity, this.mSynchronizationProgressListener, url, zipPath);
                } else {
                    URL url = ConnectionHelper.getDigitalGuidebookDownloadURL();
                    Map<String, String> parameters = ConnectionHelper.getDigitalGuidebookDownloadParams(this.mCurrentDigitalGuidebook);
                    downloadSuccess = downloadFileFromURL(this.mActivity, this.mSynchronizationProgressListener, url, zipPath, parameters);
                }

                if (downloadSuccess) {
                    this.mStatus = DownloadStatusEnum.DONE;
                } else {
                    this.mStatus = DownloadStatusEnum.FAILED;
                }
            }
        } catch (Exception e) {
            this.mStatus = DownloadStatusEnum.FAILED;

            Log.w(TAG, String.format("Get digital topography with id %d from Web failed", this.mCurrentDigitalGuidebook.getId()), e);
        }

        if (this.mStatus != DownloadStatusEnum.DONE) {
            success = false;
        }

        return success;
    }

    /**
     * Unzip the downloaded file to extract all the files describing the digital guidebook inside
     * the digital guidebook folder
     * @return true if success
     */
    private boolean extractDigitalGuidebookFiles() {
        // Unzips the temporary archive into the guidebook's folder and then deletes the archive.
        // If unzipping throws, the delete is skipped and the archive stays in the cache. As with
        // the download, a storage state other than WRITABLE leaves mStatus at this phase and the
        // step fails.
        this.mStatus = DownloadStatusEnum.UNZIPPING_DIGITAL_GUIDEBOOK;
        boolean success = true;

        // Indeterminate progress
        publishProgress(-1);

        try {
            StorageStateEnum state = getStorageState();

            if (state == StorageStateEnum.WRITABLE) {

                File zipFile = getTemporaryArchiveFile();

                String digitalGuidebookPath = ConnectionHelper.getDigitalGuidebookPath(this.mActivity, this.mCurrentDigitalGuidebook);
                AndroidUtils.unzipAll(zipFile.getAbsolutePath(), digitalGuidebookPath);

                // deleteQuietly reports no error, so a file that cannot be removed does not fail
                // the step.
                FileUtils.deleteQuietly(zipFile);
                this.mStatus = DownloadStatusEnum.DONE;
            }
        } catch (Exception e) {
            this.mStatus = DownloadStatusEnum.FAILED;

            Log.w(TAG, String.format("Extracting digital topography with id %d from zip archive failed", this.mCurrentDigitalGuidebook.getId()), e);
        }

        if (this.mStatus != DownloadStatusEnum.DONE) {
            success = false;
        }

        return success;
    }

    /***********************************
     * Progression callback
     ***********************************/

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        // The message is chosen from mStatus as read when the update is handled, paired with the
        // value given to publishProgress (-1 for indeterminate phases). DONE and FAILED have no
        // case, so updates arriving in those states are dropped.
        switch (this.mStatus) {
            case DOWNLOADING_METADATA:
                this.mDownloadListener.asyncTaskProgress(values[0], this.mActivity.getString(R.string.digital_guidebook_downloading_data));
                break;
            case PARSING_METADATA:
                this.mDownloadListener.asyncTaskProgress(values[0], this.mActivity.getString(R.string.digital_guidebook_parsing_data));
                break;
            case STORING_METADATA:
                this.mDownloadListener.asyncTaskProgress(values[0], this.mActivity.getString(R.string.digital_guidebook_storing_data));
                break;
            case DOWNLOADING_DIGITAL_GUIDEBOOK:
                this.mDownloadListener.asyncTaskProgress(values[0], this.mActivity.getString(R.string.digital_guidebook_downloading_file));
                break;
            case UNZIPPING_DIGITAL_GUIDEBOOK:
                this.mDownloadListener.asyncTaskProgress(values[0], this.mActivity.getString(R.string.digital_guidebook_extracting_file));
                break;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // When not cancelled, DONE leads to asyncTaskFinished. FAILED and any other phase, such as
        // one where storage was not writable, lead to asyncTaskStopped with the download failure
        // message.
        if (!isCancelled()) {
            switch (this.mStatus) {
                case DONE:
                    if (this.mDownloadListener != null) {
                        this.mDownloadListener.asyncTaskFinished();
                    }

                    break;

                case FAILED:
                    if (this.mDownloadListener != null && this.mActivity != null) {
                        this.mDownloadListener.asyncTaskStopped(this.mActivity.getString(R.string.download_failed));
                    }

                    break;
                default:
                    if (this.mDownloadListener != null && this.mActivity != null) {
                        this.mDownloadListener.asyncTaskStopped(this.mActivity.getString(R.string.download_failed));
                    }
                    break;
            }
        } else {
            // A cancelled task reports asyncTaskStopped with the
            // digital_guidebook_downloading_success string.
            if (this.mDownloadListener != null && this.mActivity != null) {
                this.mDownloadListener.asyncTaskStopped(this.mActivity.getString(R.string.digital_guidebook_downloading_success));
            }
        }
    }

    /**************************
     * Progression callback
     *************************/
    private AsyncTaskProgressCallback mSynchronizationProgressListener = new AsyncTaskProgressCallback() {

        // Adapter handed to the content providers and the file download. It turns their progress
        // callbacks into publishProgress calls, so they are shown with the current phase's
        // message.
        @Override
        public void asyncTaskProgress(int progress) {
            DigitalGuidebookDownloadAsyncTask.this.publishProgress(progress);
        }
    };
}
