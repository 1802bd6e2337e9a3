/*
 * Reads and writes rows of the CA_DIGITAL_GUIDEBOOK_SECTOR table through one shared instance
 * holding a DatabaseHelper, and reads a guidebook's sectors joined with their routes. Public
 * single-row methods open the helper, pass its database to a private overload of the same name,
 * close it and return the result. createOrUpdateSectors works on a database supplied by the
 * caller, reusing the private fetch, update and insert overloads so a batch never opens or closes
 * the helper, and reports progress after each sector.
 */
package fr.alrorex.providers;

import android.database.Cursor;
import android.util.Log;

import fr.alrorex.interfaces.AsyncTaskProgressCallback;
import fr.alrorex.model.DigitalGuidebook;
import fr.alrorex.model.Route;
import fr.alrorex.model.Sector;
import fr.alrorex.utils.AndroidUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class SectorContentProvider {

    private static final String TAG = SectorContentProvider.class.getName();
    /**
     * Swapped on every later getInstance call, so the shared instance always uses the helper
     * passed most recently.
     */
    private DatabaseHelper mDatabaseHelper;

    private static SectorContentProvider instance;

    private SectorContentProvider(DatabaseHelper databaseHelper) {
        this.mDatabaseHelper = databaseHelper;
    }

    /**
     * Synchronized lazy creation: the first call builds the instance, and later calls only replace
     * its helper.
     */
    public static synchronized SectorContentProvider getInstance(DatabaseHelper databaseHelper) {
        if (SectorContentProvider.instance == null) {
            SectorContentProvider.instance = new SectorContentProvider(databaseHelper);
        } else {
            SectorContentProvider.instance.mDatabaseHelper = databaseHelper;
        }
        return SectorContentProvider.instance;
    }

    /**
     * Create the sector given in parameter
     * @param sector sector to create
     * @return the new sector ID
     */
    public long createSector(Sector sector) {
        mDatabaseHelper.open();
        long result = createSector(sector, mDatabaseHelper.getDatabase());
        mDatabaseHelper.close();
        return result;
    }

    private long createSector(Sector sector, SQLiteDatabase db) {
        // Returns the new row ID, or -1 if the insert fails, as SQLiteDatabase insert does.
        return db.insert(
                "CA_DIGITAL_GUIDEBOOK_SECTOR",
                null,
                sector.getContentValues());
    }

    /**
     * Delete the sector with the given ID
     * @param sectorId ID of the sector to delete
     * @return true if a sector was deleted, otherwise false
     */
    public boolean deleteSector(long sectorId) {
        mDatabaseHelper.open();
        // The ID is bound as a string argument for the placeholder; a delete count above zero
        // gives true.
        boolean result = mDatabaseHelper.getDatabase().delete(
                "CA_DIGITAL_GUIDEBOOK_SECTOR",
                "ca_sector_id = ?",
                new String[]{ Long.toString(sectorId) }) > 0;
        mDatabaseHelper.close();
        return result;
    }

    /**
     * Delete all the sectors for a given guidebook id
     * @param guidebookId ID of sector guidebook
     * @return Number of deleted sectors
     */
    public int deleteAllForGuidebook(int guidebookId) {
        mDatabaseHelper.open();
        String[] whereArgs = new String[]{ Integer.toString(guidebookId) };
        // Removes every sector whose guidebook column matches and returns the row count, 0 when
        // none match; rows in the route table are not deleted here.
        int result = mDatabaseHelper.getDatabase().delete(
                "CA_DIGITAL_GUIDEBOOK_SECTOR",
                "ca_sector_guidebook = ?",
                whereArgs);
        mDatabaseHelper.close();
        return result;
    }

    /**
     * Fetch sector based on its ID
     * @param sectorId ID of the sector
     * @return sector if found, otherwise null
     */
    public Sector fetchSector(long sectorId) throws Exception {
        Sector result;
        mDatabaseHelper.open();
        result = fetchSector(sectorId, mDatabaseHelper.getDatabase());
        mDatabaseHelper.close();
        return result;
    }

    /**
     * Selects the six sector columns for one ID; the Sector is built from the first row. A null
     * cursor is treated as a failure, while an empty one yields null.
     */
    private Sector fetchSector(long sectorId, SQLiteDatabase db) throws Exception {

        // Execute the query
        final Cursor cursor = db.query(
                true,
                "CA_DIGITAL_GUIDEBOOK_SECTOR",
                new String[] {
                        "ca_sector_id",
                        "ca_sector_name",
                        "ca_sector_description_fr",
                        "ca_sector_description_en",
                        "ca_sector_guidebook",
                        "ca_sector_order"
                },
                "ca_sector_id=" + sectorId,
                null,
                null,
                null,
                null,
                null);

        // Test if the query returned something
        if (cursor == null) {
            throw new Exception("An error occurred while searching the sector with id " + sectorId);
        } else if (cursor.getCount() < 1) {
            Log.w(TAG, "Sector with given id not found (" + sectorId + ")");
            cursor.close();
            return null;
        }

        Log.i(TAG, "Found sector item");
        cursor.moveToFirst();
        Sector result = new Sector(cursor);
        cursor.close();
        return result;
    }

    /**
     * Opens the helper itself and closes it after reading, returning an empty map when no rows
     * match.
     */
    public Map<Sector, List<Route>> fetchSectorsAndRoutesByDigitalGuidebook(DigitalGuidebook guidebook) throws Exception {
        mDatabaseHelper.open();
        SQLiteDatabase db = mDatabaseHelper.getDatabase();

        Map<Sector, List<Route>> result;
        // Inner join of sectors and routes: a sector appears only if it belongs to the guidebook
        // and has at least one route. Rows come sorted by sector ID, then route number, and SELECT
        // * returns the columns of both tables on each row.
        String sql = "SELECT * FROM " +
                "CA_DIGITAL_GUIDEBOOK_SECTOR" + ", " +
                "CA_DIGITAL_GUIDEBOOK_ROUTE" + " WHERE " +
                "ca_sector_guidebook" + " = " + guidebook.getId() + " AND " +
                "ca_sector_id" + " = " + "ca_route_sector" + " ORDER BY " +
                "ca_sector_id" + ", " +
                "ca_route_number" + ";";

        Log.i(TAG, "Executing: " + sql);
        final Cursor cursor = db.rawQuery(sql, null);

        // Test if the query returned something
        if (cursor == null) {
            throw new Exception("An error occurred while searching the sectors and routes");
        } else if (cursor.getCount() < 1) {
            Log.w(TAG, "No results found while searching sectors and routes");
            result = new HashMap<>();
            cursor.close();
        } else {
            Log.i(TAG, "Found " + cursor.getCount() + " routes");
            // Each cursor row is one route carrying its sector's columns;
            // Sector.getRoutesBySectors turns these rows into the map.
            result = Sector.getRoutesBySectors(cursor);
            cursor.close();
        }
        mDatabaseHelper.close();

        return result;
    }

    /**
     * Update the sector specified in parameter
     * @param sector sector to update
     * @return true if a sector was updated, otherwise false
     */
    public boolean updateSector(Sector sector) {
        mDatabaseHelper.open();
        boolean result = updateSector(sector, mDatabaseHelper.getDatabase());
        mDatabaseHelper.close();
        return result;
    }

    private boolean updateSector(Sector sector, SQLiteDatabase db) {
        return db.update(
                "CA_DIGITAL_GUIDEBOOK_SECTOR",
                sector.getContentValues(),
                "ca_sector_id=" + sector.getId(),
                null) > 0;
    }

    /**
     * The caller owns the open database and the connection around the batch; each sector is looked
     * up by ID, then updated if present or inserted otherwise.
     */
    public void createOrUpdateSectors(SQLiteDatabase db, List<Sector> sectors, int progress, int totalCount, final AsyncTaskProgressCallback callback) throws Exception {
        Sector current = null;
        try {
            for (Sector sector : sectors) {
                current = sector;
                Sector dbSector = fetchSector(sector.getId(), db);
                if (dbSector != null) {
                    updateSector(sector, db);
                } else {
                    createSector(sector, db);
                }
                // progress is a local copy increased before each report: starting at 4 with
                // totalCount 20 and two sectors, the callback gets computeProgress(5, 20) then (6,
                // 20), and the caller's counter stays at 4.
                callback.asyncTaskProgress(AndroidUtils.computeProgress(++ progress, totalCount));
            }
        } catch (Exception e) {
            // Any exception, from the database or the callback, is rethrown wrapped with the
            // sector that was being processed.
            throw new Exception("Failed to synchronize app. Exception occurred with sector: " + current, e);
        }
    }
}
