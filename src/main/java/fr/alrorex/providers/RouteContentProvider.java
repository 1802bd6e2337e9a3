package fr.alrorex.providers;

import android.database.Cursor;
import android.util.Log;

import fr.alrorex.interfaces.AsyncTaskProgressCallback;
import fr.alrorex.model.Route;
import fr.alrorex.utils.AndroidUtils;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Single shared provider for the CA_DIGITAL_GUIDEBOOK_ROUTE table. It follows the same rules as
 * the guidebook provider: public methods manage the helper's open state, and private overloads use
 * the caller's database.
 */
public class RouteContentProvider {

    private static final String TAG = RouteContentProvider.class.getName();
    private DatabaseHelper mDatabaseHelper;

    private static RouteContentProvider instance;

    private RouteContentProvider(DatabaseHelper databaseHelper) {
        this.mDatabaseHelper = databaseHelper;
    }

    /**
     * The first call creates the instance, and later calls swap in the helper they pass on that
     * shared instance.
     */
    public static synchronized RouteContentProvider getInstance(DatabaseHelper databaseHelper) {
        if (RouteContentProvider.instance == null) {
            RouteContentProvider.instance = new RouteContentProvider(databaseHelper);
        } else {
            RouteContentProvider.instance.mDatabaseHelper = databaseHelper;
        }
        return RouteContentProvider.instance;
    }

    /**
     * Create the route given in parameter
     * @param route route to create
     * @return the new route ID
     */
    public long createRoute(Route route) {
        mDatabaseHelper.open();
        long result = createRoute(route, mDatabaseHelper.getDatabase());
        mDatabaseHelper.close();
        return result;
    }

    private long createRoute(Route route, SQLiteDatabase db) {
        // Returns the new row ID, or -1 when the insert fails. The route's own ID lives in its
        // content values, so the stored ID comes from the server data.
        return db.insert(
                "CA_DIGITAL_GUIDEBOOK_ROUTE",
                null,
                route.getContentValues());
    }

    /**
     * Delete the route with the given ID
     * @param routeId ID of the route to delete
     * @return true if a route was deleted, otherwise false
     */
    public boolean deleteRoute(long routeId) {
        mDatabaseHelper.open();
        boolean result = mDatabaseHelper.getDatabase().delete(
                "CA_DIGITAL_GUIDEBOOK_ROUTE",
                "ca_route_id = ?", new String[]{ Long.toString(routeId) }) > 0;
        mDatabaseHelper.close();
        return result;
    }

    /**
     * Delete all the routes for a given sector id
     * @param sectorId ID of the sector whose routes are deleted
     * @return Number of deleted routes
     */
    public int deleteAllForSector(int sectorId) {
        mDatabaseHelper.open();
        String[] whereArgs = new String[]{ Integer.toString(sectorId) };
        int result = mDatabaseHelper.getDatabase().delete(
                "CA_DIGITAL_GUIDEBOOK_ROUTE",
                "ca_route_sector = ?",
                whereArgs);
        mDatabaseHelper.close();
        return result;
    }

    /**
     * Fetch route based on its ID
     * @param routeId ID of the route
     * @return route if found, otherwise null
     */
    public Route fetchRoute(long routeId) throws Exception {
        Route result;
        mDatabaseHelper.open();
        result = fetchRoute(routeId, mDatabaseHelper.getDatabase());
        mDatabaseHelper.close();
        return result;
    }

    /**
     * Looks up a single route by primary key. A null cursor raises an exception, an empty result
     * returns null, and otherwise the first row is mapped.
     */
    private Route fetchRoute(long routeId, SQLiteDatabase db) throws Exception {

        // Execute the query
        final Cursor cursor = db.query(
                true,
                "CA_DIGITAL_GUIDEBOOK_ROUTE",
                new String[] {
                        "ca_route_id",
                        "ca_route_name",
                        "ca_route_description_fr",
                        "ca_route_description_en",
                        "ca_route_sector",
                        "ca_route_grade",
                        "ca_route_original_grade",
                        "ca_route_grade_degree",
                        "ca_route_fitter",
                        "ca_route_height",
                        "ca_route_interest",
                        "ca_route_number_of_points",
                        "ca_route_number",
                        "ca_route_style"
                },
                "ca_route_id=" + routeId,
                null,
                null,
                null,
                null,
                null);

        // Test if the query returned something
        if (cursor == null) {
            throw new Exception("An error occurred while searching the route with id " + routeId);
        } else if (cursor.getCount() < 1) {
            Log.w(TAG, "Route with given id not found (" + routeId + ")");
            cursor.close();
            return null;
        }

        Log.i(TAG, "Found route item");
        // Moves to the first row before building the Route, because a fresh cursor sits before its
        // first row.
        cursor.moveToFirst();
        Route result = new Route(cursor);
        cursor.close();
        return result;
    }

    /**
     * Update the route specified in parameter
     * @param route route to update
     * @return true if a route was updated, otherwise false
     */
    public boolean updateRoute(Route route) {
        mDatabaseHelper.open();
        boolean result = updateRoute(route, mDatabaseHelper.getDatabase());
        mDatabaseHelper.close();
        return result;
    }

    private boolean updateRoute(Route route, SQLiteDatabase db) {
        // Updates by the route's own ID. This returns false when the route is missing, and it does
        // not create one.
        return db.update(
                "CA_DIGITAL_GUIDEBOOK_ROUTE",
                route.getContentValues(),
                "ca_route_id=" + route.getId(),
                null) > 0;
    }

    /**
     * Upserts each route on a caller-owned, already open database, checking for an existing row
     * one at a time. The progress count carries on from the value passed in, so several providers
     * can share one totalCount.
     */
    public void createOrUpdateRoutes(SQLiteDatabase db, List<Route> routes, int progress, int totalCount, final AsyncTaskProgressCallback callback) throws Exception {
        Route current = null;
        try {
            for (Route route : routes) {
                current = route;
                Route dbRoute = fetchRoute(route.getId(), db);
                if (dbRoute != null) {
                    updateRoute(route, db);
                } else {
                    createRoute(route, db);
                }
                callback.asyncTaskProgress(AndroidUtils.computeProgress(++ progress, totalCount));
            }
        } catch (Exception e) {
            // The first failure stops the whole batch. Earlier routes stay written unless the
            // caller's transaction rolls them back.
            throw new Exception("Failed to synchronize app. Exception occurred with route: " + current, e);
        }
    }
}
