/*
 * Reads and writes rows of the CA_GUIDEBOOK table through one shared instance that holds a
 * DatabaseHelper. Each public single-row method opens the helper, passes its database to a private
 * overload of the same name, closes the helper and returns the result. createOrUpdateGuidebooks
 * instead works on a database supplied by the caller and reuses the private fetch, update and
 * insert overloads, so a batch never opens or closes the helper.
 */
package fr.alrorex.providers;

import android.database.Cursor;
import android.util.Log;

import fr.alrorex.interfaces.AsyncTaskProgressCallback;
import fr.alrorex.model.Guidebook;
import fr.alrorex.utils.AndroidUtils;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class GuidebookContentProvider {

    private static final String TAG = GuidebookContentProvider.class.getName();
    /**
     * Replaced on every later getInstance call, so all users of the shared instance work with
     * whichever helper was passed last.
     */
    private DatabaseHelper mDatabaseHelper;

    private static GuidebookContentProvider instance;

    private GuidebookContentProvider(DatabaseHelper databaseHelper) {
        this.mDatabaseHelper = databaseHelper;
    }

    /**
     * The first call builds the instance; later calls only swap its helper. Synchronized so
     * concurrent first calls cannot create two instances.
     */
    public static synchronized GuidebookContentProvider getInstance(DatabaseHelper databaseHelper) {
        if (GuidebookContentProvider.instance == null) {
            GuidebookContentProvider.instance = new GuidebookContentProvider(databaseHelper);
        } else {
            GuidebookContentProvider.instance.mDatabaseHelper = databaseHelper;
        }
        return GuidebookContentProvider.instance;
    }

    /**
     * Create the guidebook given in parameter
     * @param guidebook guidebook to create
     * @return the new guidebook ID
     */
    public long createGuidebook(Guidebook guidebook) {
        mDatabaseHelper.open();
        long result = createGuidebook(guidebook, mDatabaseHelper.getDatabase());
        mDatabaseHelper.close();
        return result;
    }

    /**
     * Inserts the values from getContentValues and returns the new row ID, or -1 if the insert
     * fails, as SQLiteDatabase insert does.
     */
    private long createGuidebook(Guidebook guidebook, SQLiteDatabase db) {
        return db.insert(
                "CA_GUIDEBOOK",
                null,
                guidebook.getContentValues());
    }

    /**
     * Delete the guidebook with the given ID
     * @param guidebookId ID of the guidebook to delete
     * @return true if a guidebook was deleted, otherwise false
     */
    public boolean deleteGuidebook(long guidebookId) {
        mDatabaseHelper.open();
        // The ID is numeric and written straight into the WHERE clause; delete returns the number
        // of rows removed, and any count above zero gives true.
        boolean result = mDatabaseHelper.getDatabase().delete(
                "CA_GUIDEBOOK",
                "ca_guidebook_id=" +  guidebookId, null) > 0;
        mDatabaseHelper.close();
        return result;
    }

    /**
     * Fetch guidebook based on its ID
     * @param guidebookId ID of the guidebook
     * @return guidebook if found, otherwise null
     */
    public Guidebook fetchGuidebook(long guidebookId) throws Exception {
        Guidebook result;
        mDatabaseHelper.open();
        result = fetchGuidebook(guidebookId, mDatabaseHelper.getDatabase());
        mDatabaseHelper.close();
        return result;
    }

    /**
     * Selects the five guidebook columns for one ID with DISTINCT; the Guidebook is built from the
     * first row after moveToFirst, so any further rows are ignored.
     */
    private Guidebook fetchGuidebook(long guidebookId, SQLiteDatabase db) throws Exception {

        // Execute the query
        final Cursor cursor = db.query(
                true,
                "CA_GUIDEBOOK",
                new String[] {
                        "ca_guidebook_id",
                        "ca_guidebook_editor",
                        "ca_guidebook_name",
                        "ca_guidebook_full",
                        "ca_guidebook_thumb"
                },
                "ca_guidebook_id=" + guidebookId,
                null,
                null,
                null,
                null,
                null);

        // Test if the query returned something
        if (cursor == null) {
            // A null cursor is treated as a query failure, unlike an empty result, which is logged
            // and returned as null.
            throw new Exception("An error occurred while searching the guidebook with id " + guidebookId);
        } else if (cursor.getCount() < 1) {
            Log.w(TAG, "Guidebook with given id not found (" + guidebookId + ")");
            cursor.close();
            return null;
        }

        Log.i(TAG, "Found guidebook item");
        cursor.moveToFirst();
        Guidebook result = new Guidebook(cursor);
        cursor.close();
        return result;
    }

    /**
     * Update the guidebook specified in parameter
     * @param guidebook guidebook to update
     * @return true if a guidebook was updated, otherwise false
     */
    public boolean updateGuidebook(Guidebook guidebook) {
        mDatabaseHelper.open();
        boolean result = updateGuidebook(guidebook, mDatabaseHelper.getDatabase());
        mDatabaseHelper.close();
        return result;
    }

    private boolean updateGuidebook(Guidebook guidebook, SQLiteDatabase db) {
        return db.update(
                "CA_GUIDEBOOK",
                guidebook.getContentValues(),
                "ca_guidebook_id=" + guidebook.getId(),
                null) > 0;
    }

    /**
     * Uses the caller's open database, so the caller controls the connection around the whole
     * batch. Each item is looked up by ID, then updated if found or inserted if not.
     */
    public void createOrUpdateGuidebooks(SQLiteDatabase db, List<Guidebook> guidebooks, int progress, int totalCount, final AsyncTaskProgressCallback callback) throws Exception {
        Guidebook current = null;
        try {
            for (Guidebook guidebook : guidebooks) {
                current = guidebook;
                Guidebook dbGuidebook = fetchGuidebook(guidebook.getId(), db);
                if (dbGuidebook != null) {
                    updateGuidebook(guidebook, db);
                } else {
                    createGuidebook(guidebook, db);
                }
                // progress is a local copy increased before each report: with progress 10,
                // totalCount 40 and three guidebooks, the callback gets computeProgress(11, 40),
                // (12, 40), then (13, 40), and the caller's counter is unchanged.
                callback.asyncTaskProgress(AndroidUtils.computeProgress(++ progress, totalCount));
            }
        } catch (Exception e) {
            // Any failure, including one thrown by the callback, is rethrown wrapped with the
            // guidebook being processed; current is still null if the failure comes before the
            // first item.
            throw new Exception("Failed to synchronize app. Exception occurred with guidebook: " + current, e);
        }
    }
}
