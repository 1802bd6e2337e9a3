package fr.alrorex.activities.home;

import android.content.Context;
import android.util.Log;

import com.android.vending.billing.utils.IabHelper;
import com.android.vending.billing.utils.Inventory;
import com.android.vending.billing.utils.Purchase;
import com.android.vending.billing.utils.SkuDetails;

import fr.alrorex.CAApplication;
import fr.alrorex.R;
import fr.alrorex.enums.SynchronizationStatusEnum;
import fr.alrorex.interfaces.AsyncTaskCallback;
import fr.alrorex.interfaces.AsyncTaskProgressCallback;
import fr.alrorex.model.DigitalGuidebook;
import fr.alrorex.model.Guidebook;
import fr.alrorex.model.Site;
import fr.alrorex.providers.DatabaseHelper;
import fr.alrorex.providers.DigitalGuidebookContentProvider;
import fr.alrorex.providers.GuidebookContentProvider;
import fr.alrorex.providers.SiteContentProvider;
import fr.alrorex.utils.AndroidUtils;
import fr.alrorex.utils.ConnectionHelper;
import fr.alrorex.utils.PreferencesHelper;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

public class SynchronizationAsyncTask extends ConnectionHelper<Void, Integer, Boolean> {

    private static final String TAG = SynchronizationAsyncTask.class.getName();
    private static final String WS_LAST_ID = "idmaj";

    // Activity context
    private Context context;
    // Database helper
    private DatabaseHelper mDatabaseHelper;
    // Synchronization listener
    private AsyncTaskCallback mSynchronizationListener;
    // Current status of the synchronization process
    private SynchronizationStatusEnum mStatus;
    // Last idmaj in the database
    private String mLastSyncId;
    // Last application update success
    private String mLastAppUpdate;

    public SynchronizationAsyncTask(Context context,
                                    AsyncTaskCallback callBack) {
        this.context = context;

        mSynchronizationListener = callBack;
        mDatabaseHelper = DatabaseHelper.getInstance(context);
    }

    @Override
    protected void onPreExecute() {

        // The SQLCipher native libraries must be loaded before the helper opens the encrypted
        // database in the background.
        SQLiteDatabase.loadLibs(context);

        // Correctly notify the ui thread
        if (mSynchronizationListener != null) {
            mSynchronizationListener.asyncTaskStarted();
        }

        // Retrieve the last successfully imported update from SharedPreferences
        this.mLastAppUpdate = PreferencesHelper.getLastUpdate(this.context);
        // With no recorded update, the value bundled with the app is used as the starting point
        // for the digital guidebook request.
        if (this.mLastAppUpdate == null) {
            this.mLastAppUpdate = PreferencesHelper.getLastBundledUpdate(this.context);
        }

        // Retrieve the last successfully imported sync id from SharedPreferences
        this.mLastSyncId = PreferencesHelper.getLastSyncId(this.context);
        // With no recorded sync id, the bundled sync id is used, so the first sync only asks for
        // changes made after the bundled data.
        if (this.mLastSyncId == null) {
            this.mLastSyncId = PreferencesHelper.getLastBundledSyncId(this.context);
        }

    }

    @Override
    protected Boolean doInBackground(Void... voidParam) {

        // Initialize the result as failed
        boolean syncResult = false;

        // Any throwable, including errors from opening the database, ends the sync as failed. The
        // database is not closed on that path.
        try {

            // Open the database
            this.mDatabaseHelper.open();

            // Retrieve the database
            SQLiteDatabase database = this.mDatabaseHelper.getDatabase();

            // Synchronize the sites
            syncResult = synchronizeSites(database);

            // Synchronize the digital guidebooks
            if (syncResult)
                syncResult = synchronizeDigitalGuidebooks(database);

            // Synchronize the digital guidebook purchases
            if (syncResult)
                syncResult = synchronizePurchases(database);

            // Close the database
            this.mDatabaseHelper.close();

        } catch (Throwable se) {
            Log.e(TAG, "Some database error occurred", se);
        }

        Log.d(TAG, "synchronization success? " + syncResult);
        return syncResult;
    }

    /**
     * Synchronize the digital guidebooks.
     * @param database The database
     * @return true if digital guidebooks have been updated
     */
    private boolean synchronizeDigitalGuidebooks(SQLiteDatabase database) {

        // Update the current status
        this.mStatus = SynchronizationStatusEnum.DOWNLOADING_DIGITAL_GUIDEBOOKS;

        // Publish a progression
        publishProgress(-1);

        // This initial value is always overwritten; the result comes only from mStatus.
        boolean syncResult = true;

        // Retrieve the data from the server
        String syncData = readDigitalGuidebooksSyncData();
        if (syncData != null) {

            // Update the current status
            this.mStatus = SynchronizationStatusEnum.PARSING_DIGITAL_GUIDEBOOKS;

            JSONArray results;
            try {
                // Parse the retrieved json data
                results = new JSONArray(syncData);

                // Prepare the lists
                List<DigitalGuidebook> digitalGuidebooks = new ArrayList<DigitalGuidebook>();

                // Validate the data, count the number of elements and
                // generate the java objects from the json data
                validateDigitalGuidebooksSyncData(results, digitalGuidebooks);

                // Update the current status
                this.mStatus = SynchronizationStatusEnum.STORING_DIGITAL_GUIDEBOOKS;

                // Start a database transaction
                database.beginTransaction();
                // The last update date is saved inside the transaction but not rolled back with
                // it. If setTransactionSuccessful is not reached, the preference can still say the
                // update succeeded.
                try {

                    // Store the data in the database
                    storeDigitalGuidebooksSyncData(database, digitalGuidebooks);

                    // Update the current status
                    this.mStatus = SynchronizationStatusEnum.DONE;

                    // Keep track of the last successful application update date
                    PreferencesHelper.saveLastUpdate(this.context);

                    // Mark the transaction as successful
                    database.setTransactionSuccessful();

                } catch (Exception e) {

                    // Update the current status
                    this.mStatus = SynchronizationStatusEnum.FAILED;

                    // Log the error
                    Log.e(TAG, "Failed to save data", e);
                } finally {
                    // End the database transaction
                    database.endTransaction();
                }

            } catch (Exception e) {

                // Update the current status
                this.mStatus = SynchronizationStatusEnum.FAILED;

                // Log the error
                Log.e(TAG, "Failed to parse data", e);
            }
        } else {

            // Update the current status
            this.mStatus = SynchronizationStatusEnum.FAILED;

            // Log the error
            Log.e(TAG, "Failed to read server response");
        }

        // Compute the final status of the synchronization
        syncResult = (this.mStatus == SynchronizationStatusEnum.DONE);

        // Return the status of the synchronization
        return syncResult;
    }

    /**
     * Synchronize the sites.
     * @param database The database
     * @return true if sites have been updated
     */
    private boolean synchronizeSites(SQLiteDatabase database) {

        // Update the current status
        this.mStatus = SynchronizationStatusEnum.DOWNLOADING_SITES;

        // Publish a progression
        publishProgress(-1);

        // This initial value is always overwritten; the result comes only from mStatus.
        boolean syncResult = true;

        // Retrieve the data from the server
        String syncData = readSitesSyncData();
        if (syncData != null) {

            // Update the current status
            this.mStatus = SynchronizationStatusEnum.PARSING_SITES;

            JSONObject results;
            try {

                // Parse the retrieved json data
                results = new JSONObject(syncData);

                // Prepare the lists
                List<Site> sites = new ArrayList<Site>();
                List<Guidebook> guidebooks = new ArrayList<Guidebook>();

                // Validate the data, count the number of elements and
                // generate the java objects from the json data
                validateSitesSyncData(results, sites, guidebooks);

                // Update the current status
                this.mStatus = SynchronizationStatusEnum.STORING_SITES;

                // Start a database transaction
                database.beginTransaction();
                // The sites and the guidebooks are committed together or not at all. mLastSyncId
                // was already advanced during validation, so it is only saved here.
                try {

                    // Store the data in the database
                    storeSitesSyncData(database, sites, guidebooks);

                    // Update the current status
                    this.mStatus = SynchronizationStatusEnum.DONE;

                    // Keep track of the last successful synchronization id
                    PreferencesHelper.saveLastSyncId(this.context, this.mLastSyncId);

                    // Mark the transaction as successful
                    database.setTransactionSuccessful();

                } catch (Exception e) {
                    // Update the current status
                    this.mStatus = SynchronizationStatusEnum.FAILED;

                    // Log the error
                    Log.e(TAG, "Failed to save data", e);
                } finally {
                    // End the database transaction
                    database.endTransaction();
                }

            } catch (Exception e) {

                // Update the current status
                this.mStatus = SynchronizationStatusEnum.FAILED;

                // Log the error
                Log.e(TAG, "Failed to parse data", e);
            }
        } else {

            // Update the current status
            this.mStatus = SynchronizationStatusEnum.FAILED;

            // Log the error
            Log.e(TAG, "Failed to read server response");
        }

        // Compute the final status of the synchronization
        syncResult = (this.mStatus == SynchronizationStatusEnum.DONE);

        // Return the status of the synchronization
        return syncResult;
    }

    /**
     * Synchronize the digital guidebook purchases.
     * @param database the database
     * @return true if everything went fine, false otherwise
     */
    private boolean synchronizePurchases(SQLiteDatabase database) {

        // Update the current status
        this.mStatus = SynchronizationStatusEnum.RETRIEVING_INVENTORY;

        // Publish a progression
        publishProgress(-1);

        // This initial value is always overwritten; the result comes only from mStatus.
        boolean syncResult = true;

        // Every failure in this step except a failed savePurchases is logged and treated as DONE.
        // A missing or broken billing setup therefore never fails the whole sync.
        try {
            // Map the stored digital guidebooks by their sku
            DigitalGuidebookContentProvider digitalGuidebookContentProvider = DigitalGuidebookContentProvider.getInstance(this.mDatabaseHelper);
            Map<String, DigitalGuidebook> digitalGuidebooks = DigitalGuidebook.makeAndroidIabSkus(digitalGuidebookContentProvider.fetchDigitalGuidebooks(database));

            IabHelper helper = CAApplication.getIabHelper(this.context.getApplicationContext());
            if (helper.isSetupDone()) {

                // The cached inventory is created on first use so the query has an object to fill.
                if (CAApplication.mCachedInventory == null) {
                    CAApplication.mCachedInventory = new Inventory();
                }
                // Get the list of owned items and  prices from the server
                IabHelper.InventoryTuple result = helper.queryInventorySync(CAApplication.mCachedInventory, true, new ArrayList<String>(digitalGuidebooks.keySet()));

                // A null inventory keeps the previous cache. It is still passed to savePurchases,
                // where it throws and sets FAILED.
                if (result.inventory != null)
                    CAApplication.mCachedInventory = result.inventory;

                // Save the result of the query
                try {
                    savePurchases(this.mDatabaseHelper, database, digitalGuidebooks, result.inventory);

                    // Update the current status
                    this.mStatus = SynchronizationStatusEnum.DONE;

                } catch (Exception e) {

                    // Log the error
                    Log.e(TAG, "Failed to save purchases data", e);

                    // Update the current status
                    this.mStatus = SynchronizationStatusEnum.FAILED;
                }

                // Don't have an active IABHelper so just stop the progress
            } else {
                Log.w(TAG, "Failed to retrieve inventory, IabHelper has been disposed");
                // Update the current status
                this.mStatus = SynchronizationStatusEnum.DONE;
            }

        } catch (Exception e) {

            // Log the error
            Log.w(TAG, "Failed to save skus data", e);

            // Update the current status
            this.mStatus = SynchronizationStatusEnum.DONE;
        }

        // Compute the final status of the synchronization
        syncResult = (this.mStatus == SynchronizationStatusEnum.DONE);

        // Return the status of the synchronization
        return syncResult;
    }

    /**
     * Save the sku and price data to the provided Sqlite database.
     * @param databaseHelper    the SQLite database helper
     * @param database          the SQL connection
     * @param digitalGuidebooks the list of digital guidebooks to update
     * @param inventory         the inventory returned by Google when requesting the details
     * @throws Exception if any database relation error occurs
     */
    protected static void savePurchases(final DatabaseHelper databaseHelper, final SQLiteDatabase database, final Map<String, DigitalGuidebook> digitalGuidebooks, final Inventory inventory) throws Exception {

        // The keys are the billing SKUs built by makeAndroidIabSkus. A SKU the store did not
        // return is left unchanged.
        List<DigitalGuidebook> digitalGuidebooksToUpdate = new ArrayList<DigitalGuidebook>();

        // For each sku in the map
        for (String sku : digitalGuidebooks.keySet()) {
            // Get the skuDetails for this skuId from the inventory
            SkuDetails skuDetails = inventory.getSkuDetails(sku);
            if (skuDetails != null) {

                Log.d(TAG, "Got details for SKU: " + sku);
                Log.d(TAG, "SKU price: " + skuDetails.getPrice());

                DigitalGuidebook digitalGuidebook = digitalGuidebooks.get(sku);

                // Update the local object with the returned price
                boolean updated = false;
                // Only changed prices are written, so an unchanged inventory causes no database
                // write.
                if (!AndroidUtils.equals(digitalGuidebook.getFormattedPrice(), skuDetails.getPrice())) {
                    // Update the digital guidebook object
                    digitalGuidebook.setFormattedPrice(skuDetails.getPrice());
                    // Flag it as updated
                    updated = true;
                }

                // If the current guidebook has been purchased, store the purchase
                Purchase guidebookPurchase = inventory.getPurchase(sku);
                // A purchase is only ever added, never cleared. A guidebook already marked as
                // purchased keeps its stored data and signature.
                if (guidebookPurchase != null && !digitalGuidebook.isPurchased()) {
                    Log.d(TAG, "SKU purchased: true");

                    digitalGuidebook.setPurchased(true);
                    digitalGuidebook.setPurchaseData(guidebookPurchase.getOriginalJson());
                    digitalGuidebook.setPurchaseSignature(guidebookPurchase.getSignature());
                    // Flag it as updated
                    updated = true;
                }

                if (updated) {
                    // Add the object to the list of objects to update
                    digitalGuidebooksToUpdate.add(digitalGuidebook);
                }
            }
        }

        // Update the database
        if (!digitalGuidebooksToUpdate.isEmpty()) {
            // Zero progress values and a null listener mean this write publishes no progress.
            DigitalGuidebookContentProvider.getInstance(databaseHelper).createOrUpdateDigitalGuidebooks(database, digitalGuidebooksToUpdate, 0, 0, null);
        }
    }

    // Store the synchronization data in the database
    private void storeSitesSyncData(SQLiteDatabase database, List<Site> sites, List<Guidebook> guidebooks) throws Exception {

        // Prepare the progression
        int max = sites.size() + guidebooks.size();
        int steps = 0;

        // Publish an initial progression
        publishProgress(AndroidUtils.computeProgress(steps, max));

        SiteContentProvider.getInstance(this.mDatabaseHelper).createOrUpdateSites(database, sites, steps, max,
                this.mSynchronizationProgressListener);

        GuidebookContentProvider.getInstance(this.mDatabaseHelper).createOrUpdateGuidebooks(database, guidebooks, steps + sites.size(), max,
                this.mSynchronizationProgressListener);
    }

    // Store the synchronization data in the database
    private void storeDigitalGuidebooksSyncData(SQLiteDatabase database, List<DigitalGuidebook> digitalGuidebooks) throws Exception {

        // Prepare the progression
        int max = digitalGuidebooks.size();
        int steps = 0;

        // Publish an initial progression
        publishProgress(AndroidUtils.computeProgress(steps, max));

        DigitalGuidebookContentProvider.getInstance(this.mDatabaseHelper).createOrUpdateDigitalGuidebooks(database, digitalGuidebooks, steps, max,
                this.mSynchronizationProgressListener);
    }

    // Validate the synchronization data and build the java objects
    private void validateSitesSyncData(JSONObject results, List<Site> sites, List<Guidebook> guidebooks)
            throws Exception {

        // Validate data and count number of elements in this set
        // One step for each element: validate

        // Prepare the progression
        JSONArray sitesJson = ConnectionHelper.getUpdatedSites(results);
        JSONArray guidebooksJson = ConnectionHelper.getUpdatedGuidebooks(results);

        // A missing array counts as zero elements, so max can be 0. computeProgress must then cope
        // with a zero total.
        int max = (sitesJson != null ? sitesJson.length() : 0)
                + (guidebooksJson != null ? guidebooksJson.length() : 0);

        int steps = 0;

        // Publish an initial progression
        publishProgress(AndroidUtils.computeProgress(steps, max));

        // The guidebook progress goes on from the sites validated, against the combined total.
        validateSites(steps, max, sitesJson, sites);
        validateGuidebooks(steps + sites.size(), max, guidebooksJson, guidebooks);

    }

    /**
     * A missing sitesJson array counts as zero sites, as in the max computation.
     */
    private void validateSites(int steps, int total, JSONArray sitesJson, List<Site> sites) throws Exception {

        JSONObject siteJsonObject = null;

        for (int i = 0; sitesJson != null && i < sitesJson.length(); i++) {
            try {
                siteJsonObject = sitesJson.getJSONObject(i);

                Site site = new Site(siteJsonObject);

                // Backup the lastSyncId
                if (siteJsonObject.has(WS_LAST_ID))
                    mLastSyncId = siteJsonObject.getString(WS_LAST_ID);

                sites.add(site);
                steps++;
                publishProgress(AndroidUtils.computeProgress(steps, total));

            } catch (Exception e) {
                // One bad element rejects the whole batch, so nothing from this sync is stored.
                throw new Exception("Failed to create Site object from JSON: " + siteJsonObject, e);
            }
        }
    }

    private void validateGuidebooks(int steps, int total, JSONArray guidebooksJson, List<Guidebook> guidebooks) throws Exception {

        JSONObject guidebookJsonObject = null;

        // A missing guidebooksJson array counts as zero guidebooks, as in the max computation.
        for (int i = 0; guidebooksJson != null && i < guidebooksJson.length(); i++) {
            try {
                guidebookJsonObject = guidebooksJson.getJSONObject(i);

                Guidebook guidebook = new Guidebook(guidebookJsonObject);

                guidebooks.add(guidebook);

                steps++;
                publishProgress(AndroidUtils.computeProgress(steps, total));

            } catch (Exception e) {
                throw new Exception("Failed to create Guidebook object from JSON: " + guidebookJsonObject, e);
            }
        }
    }

    // Validate the synchronization data and build the java objects
    private void validateDigitalGuidebooksSyncData(JSONArray digitalGuidebooksJson, List<DigitalGuidebook> digitalGuidebooks) throws Exception {

        // Validate data and count number of elements in this set
        // One step for each element: validate

        // Prepare the progression
        int max = (digitalGuidebooksJson != null ? digitalGuidebooksJson.length() : 0);
        int steps = 0;

        // Publish an initial progression
        publishProgress(AndroidUtils.computeProgress(steps, max));

        if (digitalGuidebooksJson != null) {
            JSONObject digitalGuidebookJsonObject = null;

            // Looping up to max is valid only because max equals the array length when the array
            // is not null.
            for (int i = 0; i < max; i++) {
                try {
                    digitalGuidebookJsonObject = digitalGuidebooksJson.getJSONObject(i);

                    DigitalGuidebook digitalGuidebook = new DigitalGuidebook(digitalGuidebookJsonObject);

                    digitalGuidebooks.add(digitalGuidebook);

                    steps++;
                    publishProgress(AndroidUtils.computeProgress(steps, max));

                } catch (Exception e) {
                    throw new Exception("Failed to create DigitalGuidebook object from JSON: " + digitalGuidebookJsonObject, e);
                }
            }
        }
    }

    // Read the synchronization data from the web service
    private String readSitesSyncData() {

        // Prepare the url to call
        URL url = ConnectionHelper.getSitesSynchronizationURL(this.mLastSyncId);

        // Retrieve the data from the server
        String data = null;
        // A null URL gives null data, which the caller treats as a failed read.
        if (url != null) {
            // Call the web service and get the result
            data = getJsonDataFromURL(this.mSynchronizationProgressListener, url);
        }

        // Return the data
        return data;
    }

    private String readWeatherForecast(int siteId, String unit, String language) {

        // Prepare the url to call
        URL url = ConnectionHelper.getSiteWeatherForecastURL(siteId, unit, language);

        // Retrieve the data from the server
        String data = null;
        if (url != null) {
            // Call the web service and get the result
            data = getJsonDataFromURL(this.mSynchronizationProgressListener, url);
        }

        // Return the data
        return data;
    }

    // Read the synchronization data from the web service
    private String readDigitalGuidebooksSyncData() {

        // Prepare the url to call
        URL url = ConnectionHelper.getDigitalGuidebooksSynchronizationURL(this.mLastAppUpdate);

        // Retrieve the data from the server
        String data = null;
        if (url != null) {
            // Call the web service and get the result
            data = getJsonDataFromURL(this.mSynchronizationProgressListener, url);
        }

        // Return the data
        return data;
    }

    // Listener used to publish the synchronization progression
    private AsyncTaskProgressCallback mSynchronizationProgressListener = new AsyncTaskProgressCallback() {
        @Override
        public void asyncTaskProgress(int progress) {
            publishProgress(progress);
        }
    };

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        // If the listener is null - end
        if (this.mSynchronizationListener == null) {
            return;
        }

        // DONE and FAILED fall to the default branch, so progress published in those states is
        // dropped.
        switch (this.mStatus) {
            case DOWNLOADING_SITES: {
                this.mSynchronizationListener.asyncTaskProgress(values[0],
                        this.context.getString(R.string.sync_downloading_sites));
                break;
            }
            case PARSING_SITES: {
                this.mSynchronizationListener.asyncTaskProgress(values[0],
                        this.context.getString(R.string.sync_parsing_sites));
                break;
            }
            case STORING_SITES: {
                this.mSynchronizationListener.asyncTaskProgress(values[0],
                        this.context.getString(R.string.sync_storing_sites));
                break;
            }
            case DOWNLOADING_DIGITAL_GUIDEBOOKS: {
                this.mSynchronizationListener.asyncTaskProgress(values[0],
                        this.context.getString(R.string.sync_downloading_digital_guidebooks));
                break;
            }
            case PARSING_DIGITAL_GUIDEBOOKS: {
                this.mSynchronizationListener.asyncTaskProgress(values[0],
                        this.context.getString(R.string.sync_parsing_digital_guidebooks));
                break;
            }
            case STORING_DIGITAL_GUIDEBOOKS: {
                this.mSynchronizationListener.asyncTaskProgress(values[0],
                        this.context.getString(R.string.sync_storing_digital_guidebooks));
                break;
            }
            case RETRIEVING_INVENTORY: {
                this.mSynchronizationListener.asyncTaskProgress(values[0],
                        this.context.getString(R.string.sync_retrieving_inventory));
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {

        if (!isCancelled()) {
            // The outcome is taken from mStatus rather than from result. Any state other than DONE
            // reports a failure.
            switch (this.mStatus) {
                case DONE: {

                    // Notify the ui
                    if (this.mSynchronizationListener != null) {
                        this.mSynchronizationListener.asyncTaskFinished();
                    }

                    break;
                }

                case FAILED: {

                    // Notify the ui
                    if (this.mSynchronizationListener != null && this.context != null) {
                        this.mSynchronizationListener.asyncTaskStopped(
                                this.context.getString(R.string.sync_failed));
                    }

                    break;
                }

                default:
                    // Notify the ui
                    if (this.mSynchronizationListener != null && this.context != null) {
                        this.mSynchronizationListener.asyncTaskStopped(
                                this.context.getString(R.string.sync_failed));
                    }
                    break;
            }
        } else {
            // Notify the ui
            if (this.mSynchronizationListener != null && this.context != null) {
                this.mSynchronizationListener.asyncTaskStopped(
                        this.context.getString(R.string.sync_failed));
            }
        }


    }

}
