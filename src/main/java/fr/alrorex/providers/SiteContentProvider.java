package fr.alrorex.providers;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import fr.alrorex.interfaces.AsyncTaskProgressCallback;
import fr.alrorex.model.MapSite;
import fr.alrorex.model.Site;
import fr.alrorex.model.WorkflowModel;
import fr.alrorex.model.WorkflowModelType;
import fr.alrorex.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * The site content provider accepts SQL queries and converts the results into
 * the corresponding Site objects.
 */
public class SiteContentProvider {
	
	/**
	 * Log tag derived from the class name, shared by every message below.
	 */
	private static final String TAG = SiteContentProvider.class.getCanonicalName();
	
	/**
	 * Replaced on every getInstance call, so all callers use the helper passed by the most recent
	 * caller.
	 */
	private DatabaseHelper mDatabaseHelper;
	
	/**
	 * Singleton instance to be reused over all Activities
	 */
	private static SiteContentProvider instance;
	
	/**
	 * Private constructor
	 */
	private SiteContentProvider(DatabaseHelper pDatabaseHelper) {
		this.mDatabaseHelper = pDatabaseHelper;
	}
	
	/**
	 * Singleton instance
	 */
	public static synchronized SiteContentProvider getInstance(DatabaseHelper pDatabaseHelper) {
		// The first call creates the single instance. Later calls keep that instance but swap in
		// the helper they pass.
		if (instance == null) {
			instance = new SiteContentProvider(pDatabaseHelper);
		}
		else {
			// The last helper passed wins for every holder of the instance, including ones that
			// obtained it earlier.
			instance.mDatabaseHelper = pDatabaseHelper;
		}
		
		return instance;
	}

	/**
	 * Create a new site using the site provided.
	 * 
	 * @param pSite the site to be inserted in the database.
	 *
	 * @return rowId or -1 if failed
	 */
	public long createSite(Site pSite) {
		
		// Each public method opens the helper, runs its work, and closes it again. The private
		// overloads take an already open database and never open or close anything themselves.
		mDatabaseHelper.open();
		long newRowId = createSite(pSite, mDatabaseHelper.getDatabase());
		mDatabaseHelper.close();
		
		return newRowId;
	}

	/**
	 * Create a new site using the site provided and using the sqlite database given.
	 * 
	 * @param pSite the site to be inserted in the database.
	 * @param pDatabase the database on which the operation will be perform
	 *
	 * @return rowId or -1 if failed
	 */
	private long createSite(Site pSite, SQLiteDatabase pDatabase) {
		
		// insert returns the new row id, or -1 when the row could not be inserted.
		return pDatabase.insert("CA_SITE", null,
				pSite.getContentValues());
	
	}

	/**
	 * Delete the site with the given rowId
	 * 
	 * @param rowId id of site to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteSite(long rowId) {
		
		mDatabaseHelper.open();
		// Deleted only when at least one row matched the id. An unknown id yields false rather
		// than an exception.
		boolean success = mDatabaseHelper.getDatabase()
				.delete("CA_SITE",
						"ca_site_id" + "=" + rowId, null) > 0;
		mDatabaseHelper.close();
		
		return success;
	}
	
	/**
	 * Return all stored sites
	 * 
	 * @throws Exception 
	 */
	public List<MapSite> fetchAllSitesForMap() throws Exception {
		
		// Query
		mDatabaseHelper.open();
		SQLiteDatabase lDatabase = mDatabaseHelper.getDatabase();
		
		// Execute the query.
		String[] columns = { "ca_site_id", 
				             "ca_site_name", 
				             "ca_site_location_latitude", 
				             "ca_site_location_longitude",
				             "ca_site_climbing_type",
				             "ca_site_exposition",
				             "ca_site_audience" };

		// Stays empty when the query returns no rows, so callers never receive null.
		List<MapSite> lMapSiteList = new ArrayList<MapSite>();
		// The LEFT OUTER JOIN keeps sites that have no guidebook. For those sites COUNT of the
		// guidebook id counts no non-null values and gives 0. Grouping by every selected site
		// column collapses the joined rows back to one row per site. For example, a site with 3
		// guidebooks joins to 3 rows, which become one row with GuidebookCount 3. Any column added
		// to the columns array is also added to the GROUP BY.
		String query = "SELECT " + TextUtils.join(", ", columns) 
				+ ", COUNT(ca_digital_guidebook_id) AS GuidebookCount"
				+ " FROM CA_SITE"
				+ " LEFT OUTER JOIN CA_DIGITAL_GUIDEBOOK"
				+ " ON ca_digital_guidebook_site = ca_site_id"
				+ " GROUP BY " + TextUtils.join(", ", columns);
		Cursor cursor = lDatabase.rawQuery(query, null);
		
		if (cursor == null) {
			throw new Exception("An error occurred while searching all sites");
		}
		
		// Check if you got results
		if (cursor.getCount() < 1) {
			// There are no results, return an empty list
			Log.w(TAG, "No results found while searching all sites");
			cursor.close();
		}
		else {
			Log.i(TAG, "Found " + cursor.getCount() + " items while searching all sites");
			// Go through cursor to get actual sites
			int siteIdColumnIndex = cursor.getColumnIndexOrThrow("ca_site_id");
			int siteNameColumnIndex = cursor.getColumnIndexOrThrow("ca_site_name");
			int siteLocationLatitudeColumnIndex = cursor.getColumnIndexOrThrow("ca_site_location_latitude");
			int siteLocationLongitudeColumnIndex = cursor.getColumnIndexOrThrow("ca_site_location_longitude");
			int siteClimbingTypeColumnIndex = cursor.getColumnIndexOrThrow("ca_site_climbing_type");
			int siteExpositionColumnIndex = cursor.getColumnIndexOrThrow("ca_site_exposition");
			int siteAudienceColumnIndex = cursor.getColumnIndexOrThrow("ca_site_audience");
			// The alias must match the AS name in the query above, or getColumnIndexOrThrow
			// throws.
			int guidebookCountColumnIndex = cursor.getColumnIndexOrThrow("GuidebookCount");
			
			while (cursor.moveToNext()) {
				Site lFetchedSite = new Site(cursor.getInt(siteIdColumnIndex), 
											  cursor.getString(siteNameColumnIndex), 
											  cursor.getDouble(siteLocationLatitudeColumnIndex), 
											  cursor.getDouble(siteLocationLongitudeColumnIndex),
											  cursor.getString(siteClimbingTypeColumnIndex),
											  cursor.getString(siteExpositionColumnIndex),
											  cursor.getString(siteAudienceColumnIndex)
											  );
				// Only presence matters to MapSite, so any count above zero is reduced to true.
				boolean hasGuidebooks = cursor.getInt(guidebookCountColumnIndex) > 0;
				lMapSiteList.add(new MapSite(lFetchedSite, hasGuidebooks));
			}
			cursor.close();
		}
		
		mDatabaseHelper.close();

		return lMapSiteList;
	}

	/**
	 * Return a Site based on a site id
	 * 
	 * @param pSiteId long id to retrieve
	 * @throws Exception 
	 */
	public Site fetchSite(long pSiteId) throws Exception {
		// Returns null when no site has this id.
		mDatabaseHelper.open();
		Site site = fetchSite(pSiteId, mDatabaseHelper.getDatabase());
		mDatabaseHelper.close();
		return site;
	}

	/**
	 * Return a Site based on a site alias
	 * 
	 * @param pSiteAlias String alias to retrieve
	 * @throws Exception 
	 */
	public Site fetchSite(String pSiteAlias) throws Exception {
		// Returns null when no site has this alias.
		mDatabaseHelper.open();
		Site site = fetchSite(pSiteAlias, mDatabaseHelper.getDatabase());
		mDatabaseHelper.close();
		return site;
	}

	/**
	 * Return a Site based on a site id
	 * 
	 * @param pSiteId long id to retrieve
	 * @param pDatabase the sqlite database to query
	 * @return Site for rowId or null if not found
	 * @throws Exception 
	 */
	private Site fetchSite(long pSiteId, SQLiteDatabase pDatabase) throws Exception {

		// Execute the query.
		Cursor cursor = pDatabase.query(true, "CA_SITE",
				new String[] {}, "ca_site_id" + "="
						+ pSiteId, null, null, null, null, null);

		// A null cursor is treated as a query failure and thrown. An empty cursor is a normal "not
		// found" result.
		if (cursor == null) {
			throw new Exception("An error occurred while searching the site with id " + pSiteId);
		}
		
		// Check if you got results
		if (cursor.getCount() < 1) {
			// There are no results, return null
			Log.w(TAG, "Site with given id not found (" + pSiteId + ")");
			cursor.close();
			return null;
		}
		else {
			// Only the first row is used. The id is expected to match at most one row.
			Log.i(TAG, "Found site item");
			
			// move to the first result item
			cursor.moveToFirst();

			// Create a site from the cursor item
			Site lFetchedSite = new Site(cursor);
			
			cursor.close();
			
			return lFetchedSite;
		}
	}
	
	/**
	 * Return a Site based on a site alias
	 * 
	 * @param pSiteAlias String site alias to retrieve
	 * @param pDatabase the sqlite database to query
	 * @return Site for alias or null if not found
	 * @throws Exception 
	 */
	private Site fetchSite(String pSiteAlias, SQLiteDatabase pDatabase) throws Exception {
		// Execute the query.
		String[] params = {pSiteAlias};
		// The alias is passed as a bound argument, so no quoting is needed here.
		Cursor cursor = pDatabase.query(true, "CA_SITE",
				new String[] {}, "ca_site_alias" + " = ?", 
				params, null, null, null, null);
		

		if (cursor == null) {
			throw new Exception("An error occurred while searching the site with id " + pSiteAlias);
		}
		
		// Check if you got results
		if (cursor.getCount() < 1) {
			// There are no results, return null
			Log.w(TAG, "Site with given id not found (" + pSiteAlias + ")");
			cursor.close();
			return null;
		}
		else {
			// Only the first row is used if several sites share the alias.
			Log.i(TAG, "Found site item");
			
			// move to the first result item
			cursor.moveToFirst();
	
			// Create a site from the cursor item
			Site lFetchedSite = new Site(cursor);
			
			cursor.close();
			
			return lFetchedSite;
		}
		
	}

	/**
	 * Return a list of sites which id is present in the list of ids given
	 * 
	 * @param pSiteIdList the list of ids to search
	 * 
	 * @throws Exception if an error occurs
	 */
	public List<Site> fetchSites(List<Integer> pSiteIdList) throws Exception {
		
		// Query
		mDatabaseHelper.open();
		// The ids are joined straight into the IN list, so they must be numbers. An empty list
		// produces "IN ()".
		SQLiteDatabase lDatabase = mDatabaseHelper.getDatabase();

		// Output list
		List<Site> lSiteList = new ArrayList<Site>();
		
		// Execute the query
		String query = "SELECT * FROM CA_SITE" 
		               + " WHERE ca_site_id IN (" + TextUtils.join(", ", pSiteIdList) + ")"
		               + " ORDER BY ca_site_name";
		// Results come back sorted by name, not in the order of the given ids. Ids with no
		// matching site are simply absent from the result.
		Cursor cursor = lDatabase.rawQuery(query, null);
		
		if (cursor == null) {
			throw new Exception("An error occurred while searching matching sites");
		}
		
		// Check if you got results
		if (cursor.getCount() < 1) {
			// There are no results, return an empty list
			Log.w(TAG, "No results found while searching matching sites");
			cursor.close();
		}
		else {
			Log.i(TAG, "Found " + cursor.getCount() + " items while searching matching sites");
			// Go through cursor to get actual sites
			
			while (cursor.moveToNext()) {
				// Create a site from the cursor item
				Site lFetchedSite = new Site(cursor);
				lSiteList.add(lFetchedSite);
			}
			cursor.close();
		}
		
		mDatabaseHelper.close();

		return lSiteList;
	}

	/**
	 * Update the site using the details provided.
	 * 
	 * @param pSite site entity to update
	 * @return true if the site was successfully updated, false otherwise
	 */
	public boolean updateSite(Site pSite) {

		mDatabaseHelper.open();
		boolean updateSuccessful = updateSite(pSite, mDatabaseHelper.getDatabase());
		mDatabaseHelper.close();
		
		return updateSuccessful;
	}
	
	/**
	 * Update the site using the details provided.
	 * 
	 * @param pSite site entity to update
	 * @param pDatabase the sqlite database on which the update will be performed
	 *
	 * @return true if the site was successfully updated, false otherwise
	 */
	private boolean updateSite(Site pSite, SQLiteDatabase pDatabase) {
		
		// Matches on the site's own id. Returns false when no row has that id, and no row is
		// inserted in that case.
		boolean updateSuccessful = pDatabase.update("CA_SITE", 
				pSite.getContentValues(), "ca_site_id" + "="
						+ pSite.getId(), null) > 0;
		
		return updateSuccessful;
	}

	/**
	 * Create or update a list of sites in the database
	 * 
	 * @param pDatabase the sqlite database on which the operations will be performed
	 * @param pSiteList the sites to create or update
	 * @param pCount an incremental count to compute the progress
	 * @param pTotal the total count of items to compute the progress
	 * @param pCallback an callback used to update the progression
	 * @throws Exception
	 */
	public void createOrUpdateSites(SQLiteDatabase pDatabase, List<Site> pSiteList, int pCount, int pTotal, AsyncTaskProgressCallback pCallback) throws Exception {
		
		// Declared outside the loop so the exception message can name the site being processed
		// when the failure happened. It is null if the failure occurs before the first site is
		// read.
		Site lSite = null;
		
		// Works on the caller's database and never opens or closes it. The caller owns the
		// connection and any surrounding transaction.
		try {
			
			// Each site costs one lookup by id followed by one update or insert. That
			// check-then-write order is what makes the operation an upsert.
			for (Iterator<Site> lSiteIterator = pSiteList.iterator(); lSiteIterator.hasNext();) {
				lSite = lSiteIterator.next();
				// Update existing site, else create it
				if (fetchSite(lSite.getId(), pDatabase) != null) {
					updateSite(lSite, pDatabase);
				}
				else {
					createSite(lSite, pDatabase);
				}
				
				// Update progress
				pCallback.asyncTaskProgress(AndroidUtils.computeProgress(++pCount, pTotal));
				
			}
			
		}
		catch (Exception e) {
			
			// Any failure, including one thrown by the callback, is rewrapped with the current
			// site. The cause is kept.
			throw new Exception("Failed to synchronize app. Exception occurred with site: " + lSite, e);
		}
	}
	

	/**
	 * Fetch all countries containing at least one site
	 * 
	 * @return a workflow model list containing all countries in database
	 * @throws Exception
	 */
	public List<WorkflowModel> fetchCountriesWithSites() throws Exception {
		// Query
		mDatabaseHelper.open();
		SQLiteDatabase lDatabase = mDatabaseHelper.getDatabase();
		
		// All entries are built with id 0. Countries are identified by name only.
		List<WorkflowModel> lCountryList = new ArrayList<WorkflowModel>();
		
		// Execute the query.
		String query = "SELECT count(*) as SITE_COUNT, ca_site_country" 
				+ " FROM CA_SITE"
				+ " GROUP BY ca_site_country"
				+ " ORDER BY ca_site_country;";
		Log.i(TAG, "Executing: " + query);
		Cursor cursor = lDatabase.rawQuery(query, null);
		
		if (cursor == null) {
			throw new Exception("An error occurred while searching the countries");
		}
		
		// Check if you got results
		if (cursor.getCount() < 1) {
			// There are no results, return an empty list
			Log.w(TAG, "No results found while searching sites by countries");
			cursor.close();
		}
		else {
			Log.i(TAG, "Found " + cursor.getCount() + " countries containing at least 1 site");
			//Go through cursor to get actual country
			int siteCountColumnIndex = cursor.getColumnIndexOrThrow("SITE_COUNT");
			int countryColumnIndex = cursor.getColumnIndexOrThrow("ca_site_country");
			while (cursor.moveToNext()) {
				int siteCount = cursor.getInt(siteCountColumnIndex);
				String country = cursor.getString(countryColumnIndex);
				// The site count comes from the grouped query. Entries built by
				// fetchCountriesWithName do not set it.
				WorkflowModel countryModel = new WorkflowModel(0, country, WorkflowModelType.COUNTRY);
				countryModel.setSiteCount(siteCount);
				lCountryList.add(countryModel);
			}
			cursor.close();
		}
		
		mDatabaseHelper.close();

		return lCountryList;
	}
	
	/**
	 * Fetch all countries containing at least one site and 
	 * an ascii-normalized part of the country is in the given country name
	 * 
	 * @param pCountryName the country name to search (partial values will be used)
	 * @return a workflow model list containing all countries in database matching the given name
	 * @throws Exception
	 */
	public List<WorkflowModel> fetchCountriesWithName(String pCountryName) throws Exception {
		// Query
		mDatabaseHelper.open();
		SQLiteDatabase lDatabase = mDatabaseHelper.getDatabase();
		
		// Empty when nothing matches, never null.
		List<WorkflowModel> lCountryList = new ArrayList<WorkflowModel>();
		
		// Execute the query.
		String query = "SELECT DISTINCT(ca_site_country)"
				+ " FROM CA_SITE" 
				+ " WHERE ca_site_country_ascii LIKE " 
				+ DatabaseUtils.sqlEscapeString("%" + AndroidUtils.normalize(pCountryName) + "%")
				+ " ORDER BY ca_site_country;";
		Log.i(TAG, "Executing: " + query);
		Cursor cursor = lDatabase.rawQuery(query, null);
		
		if (cursor == null) {
			throw new Exception("An error occurred while searching the countries");
		}
		
		// Check if you got results
		if (cursor.getCount() < 1) {
			// There are no results, return an empty list
			Log.w(TAG, "No results found while searching sites by countries");
			cursor.close();
		}
		else {
			Log.i(TAG, "Found " + cursor.getCount() + " countries containing at least 1 site");
			//Go through cursor to get actual country
			int countryColumnIndex = cursor.getColumnIndexOrThrow("ca_site_country");
			while (cursor.moveToNext()) {
				String country = cursor.getString(countryColumnIndex);
				WorkflowModel countryModel = new WorkflowModel(0, country, WorkflowModelType.COUNTRY);
				lCountryList.add(countryModel);
			}
			cursor.close();
		}
		
		mDatabaseHelper.close();

		return lCountryList;
	}

	/**
	 * Fetch all regions of a country containing at least one site
	 * 
	 * @param pCountry the country where the regions are searched
	 * @return a workflow model list containing all regions in database matching the given country
	 * @throws Exception
	 */
	public List<WorkflowModel> fetchRegionsWithSites(WorkflowModel pCountry) throws Exception {
		// Query
		mDatabaseHelper.open();
		SQLiteDatabase lDatabase = mDatabaseHelper.getDatabase();
		
		List<WorkflowModel> lRegionList = new ArrayList<WorkflowModel>();
		
		// Execute the query.
		String query = "SELECT count(*) as SITE_COUNT, ca_site_region" 
				+ " FROM CA_SITE"
				+ " WHERE ca_site_country = " + DatabaseUtils.sqlEscapeString(pCountry.getName())
				+ " GROUP BY ca_site_region"
				+ " ORDER BY ca_site_region;";
		Log.i(TAG, "Executing: " + query);
		Cursor cursor = lDatabase.rawQuery(query, null);
		
		if (cursor == null) {
			throw new Exception("An error occurred while searching the regions");
		}
		
		// Check if you got results
		if (cursor.getCount() < 1) {
			// There are no results, return an empty list
			Log.w(TAG, "No results found while searching sites by regions");
			cursor.close();
		}
		else {
			Log.i(TAG, "Found " + cursor.getCount() + " regions containing at least 1 site");
			//Go through cursor to get actual region
			int siteCountColumnIndex = cursor.getColumnIndexOrThrow("SITE_COUNT");
			int regionColumnIndex = cursor.getColumnIndexOrThrow("ca_site_region");
			while (cursor.moveToNext()) {
				int siteCount = cursor.getInt(siteCountColumnIndex);
				String region = cursor.getString(regionColumnIndex);
				WorkflowModel regionModel = new WorkflowModel(0, region, WorkflowModelType.REGION);
				regionModel.setSiteCount(siteCount);
				// The parent link is required later: fetchDepartmentsWithSites reads the country
				// from it.
				regionModel.setParent(pCountry);
				lRegionList.add(regionModel);
			}
			cursor.close();
		}
		
		mDatabaseHelper.close();

		return lRegionList;
	}

	/**
	 * Fetch all regions containing at least one site and 
	 * an ascii-normalized part of the region is in the given region name
	 * 
	 * @param pRegionName the region name to search (partial values will be used)
	 * @return a workflow model list containing all regions in database matching the given name
	 * @throws Exception
	 */
	public List<WorkflowModel> fetchRegionsWithName(String pRegionName) throws Exception {
		// Query
		mDatabaseHelper.open();
		SQLiteDatabase lDatabase = mDatabaseHelper.getDatabase();
		
		List<WorkflowModel> lRegionList = new ArrayList<WorkflowModel>();
		
		// Execute the query.
		String query = "SELECT DISTINCT(ca_site_region), " 
				+ "ca_site_country"
				+ " FROM CA_SITE" 
				+ " WHERE ca_site_region_ascii LIKE " 
				+ DatabaseUtils.sqlEscapeString("%" + AndroidUtils.normalize(pRegionName) + "%")
				+ " ORDER BY ca_site_region;";
		Log.i(TAG, "Executing: " + query);
		Cursor cursor = lDatabase.rawQuery(query, null);
		
		if (cursor == null) {
			throw new Exception("An error occurred while searching the regions");
		}
		
		// Check if you got results
		if (cursor.getCount() < 1) {
			// There are no results, return an empty list
			Log.w(TAG, "No results found while searching sites by regions");
			cursor.close();
		}
		else {
			Log.i(TAG, "Found " + cursor.getCount() + " regions containing at least 1 site");
			//Go through cursor to get actual region
			int regionColumnIndex = cursor.getColumnIndexOrThrow("ca_site_region");
			int countryColumnIndex = cursor.getColumnIndexOrThrow("ca_site_country");
			while (cursor.moveToNext()) {
				String region = cursor.getString(regionColumnIndex);
				String country = cursor.getString(countryColumnIndex);
				WorkflowModel regionModel = new WorkflowModel(0, region, WorkflowModelType.REGION);
				// A new country model is built from the row. It has no site count.
				regionModel.setParent(new WorkflowModel(0, country, WorkflowModelType.COUNTRY));
				lRegionList.add(regionModel);
			}
			cursor.close();
		}
		
		mDatabaseHelper.close();

		return lRegionList;
	}

	/**
	 * Fetch all departments of a region containing at least one site
	 * 
	 * @param pRegion the region where the departments are searched
	 * @return a workflow model list containing all departments in database matching the given region
	 * @throws Exception
	 */
	public List<WorkflowModel> fetchDepartmentsWithSites(WorkflowModel pRegion) throws Exception {
		// Query
		mDatabaseHelper.open();
		SQLiteDatabase lDatabase = mDatabaseHelper.getDatabase();
		
		List<WorkflowModel> lDepartmentList = new ArrayList<WorkflowModel>();
		
		// Execute the query.
		String query = "SELECT count(*) as SITE_COUNT, ca_site_department" 
				+ " FROM CA_SITE"
				+ " WHERE ca_site_country = " + DatabaseUtils.sqlEscapeString(pRegion.getParent().getName())
				+ " AND ca_site_region = " + DatabaseUtils.sqlEscapeString(pRegion.getName())
				+ " GROUP BY ca_site_department"
				+ " ORDER BY ca_site_department;";
		Log.i(TAG, "Executing: " + query);
		Cursor cursor = lDatabase.rawQuery(query, null);
		
		if (cursor == null) {
			throw new Exception("An error occurred while searching the departments");
		}
		
		// Check if you got results
		if (cursor.getCount() < 1) {
			// There are no results, return an empty list
			Log.w(TAG, "No results found while searching sites by departments");
			cursor.close();
		}
		else {
			Log.i(TAG, "Found " + cursor.getCount() + " departments containing at least 1 site");
			//Go through cursor to get actual department
			int siteCountColumnIndex = cursor.getColumnIndexOrThrow("SITE_COUNT");
			int departmentColumnIndex = cursor.getColumnIndexOrThrow("ca_site_department");
			while (cursor.moveToNext()) {
				int siteCount = cursor.getInt(siteCountColumnIndex);
				String department = cursor.getString(departmentColumnIndex);
				WorkflowModel departmentModel = new WorkflowModel(0, department, WorkflowModelType.DEPARTMENT);
				departmentModel.setSiteCount(siteCount);
				departmentModel.setParent(pRegion);
				lDepartmentList.add(departmentModel);
			}
			cursor.close();
		}
		
		mDatabaseHelper.close();

		return lDepartmentList;
	}

	/**
	 * Fetch all departments containing at least one site and 
	 * an ascii-normalized part of the department is in the given department name
	 * 
	 * @param pDepartmentName the department name to search (partial values will be used)
	 * @return a workflow model list containing all departments in database matching the given name
	 * @throws Exception
	 */
	public List<WorkflowModel> fetchDepartmentsWithName(String pDepartmentName) throws Exception {
		// Query
		mDatabaseHelper.open();
		SQLiteDatabase lDatabase = mDatabaseHelper.getDatabase();
		
		List<WorkflowModel> lDepartmentList = new ArrayList<WorkflowModel>();
		
		// Execute the query.
		String query = "SELECT DISTINCT(ca_site_department), "
				+ "ca_site_region, "
				+ "ca_site_country"
				+ " FROM CA_SITE" 
				+ " WHERE ca_site_department_ascii LIKE " 
				+ DatabaseUtils.sqlEscapeString("%" + AndroidUtils.normalize(pDepartmentName) + "%")
				+ " ORDER BY ca_site_department;";
		Log.i(TAG, "Executing: " + query);
		Cursor cursor = lDatabase.rawQuery(query, null);
		
		if (cursor == null) {
			throw new Exception("An error occurred while searching the departments");
		}
		
		// Check if you got results
		if (cursor.getCount() < 1) {
			// There are no results, return an empty list
			Log.w(TAG, "No results found while searching sites by departments");
			cursor.close();
		}
		else {
			Log.i(TAG, "Found " + cursor.getCount() + " departments containing at least 1 site");
			//Go through cursor to get actual department
			int departmentColumnIndex = cursor.getColumnIndexOrThrow("ca_site_department");
			int regionColumnIndex = cursor.getColumnIndexOrThrow("ca_site_region");
			int countryColumnIndex = cursor.getColumnIndexOrThrow("ca_site_country");
			while (cursor.moveToNext()) {
				String department = cursor.getString(departmentColumnIndex);
				String region = cursor.getString(regionColumnIndex);
				String country = cursor.getString(countryColumnIndex);
				// The chain is department, then region, then country. fetchSitesWithDepartment
				// reads it two levels up.
				WorkflowModel parentRegion = new WorkflowModel(0, region, WorkflowModelType.REGION);
				parentRegion.setParent(new WorkflowModel(0, country, WorkflowModelType.COUNTRY));
				WorkflowModel departmentModel = new WorkflowModel(0, department, WorkflowModelType.DEPARTMENT);
				departmentModel.setParent(parentRegion);
				lDepartmentList.add(departmentModel);
			}
			cursor.close();
		}
		
		mDatabaseHelper.close();

		return lDepartmentList;
	}
	
	/**
	 * Fetch all sites which name contains given string
	 * 
	 * @param pSiteName the name fragment to search
	 * 
	 * @throws Exception if an error occurs
	 */
	public List<Site> fetchSitesWithName(String pSiteName) throws Exception {
		
		// Query
		mDatabaseHelper.open();
		SQLiteDatabase lDatabase = mDatabaseHelper.getDatabase();
		
		List<Site> lSiteList = new ArrayList<Site>();
		
		// Execute the query.
		String query = "SELECT * FROM CA_SITE" 
					   + " WHERE ca_site_name_ascii LIKE " 
					   + DatabaseUtils.sqlEscapeString("%" + AndroidUtils.normalize(pSiteName) + "%")
					   + " ORDER BY ca_site_name;";
		Log.i(TAG, "Executing: " + query);
		Cursor cursor = lDatabase.rawQuery(query, null);
		
		if (cursor == null) {
			throw new Exception("An error occurred while searching sites for given department");
		}
		
		// Check if you got results
		if (cursor.getCount() < 1) {
			// There are no results, return an empty list
			Log.w(TAG, "No results found while searching sites inside department");
			cursor.close();
		}
		else {
			Log.i(TAG, "Found " + cursor.getCount() + " items while searching sites inside department");
			// Go through cursor to get actual sites
			
			while (cursor.moveToNext()) {
				// Create a site from the cursor item
				Site lFetchedSite = new Site(cursor);
				lSiteList.add(lFetchedSite);
			}
			cursor.close();
		}
		
		mDatabaseHelper.close();

		return lSiteList;
	}
	
	/**
	 * Fetch all sites within the given department
	 * 
	 * @param pDepartment the department to search
	 * 
	 * @throws Exception if an error occurs
	 */
	public List<Site> fetchSitesWithDepartment(WorkflowModel pDepartment) throws Exception {
		
		// Query
		mDatabaseHelper.open();
		SQLiteDatabase lDatabase = mDatabaseHelper.getDatabase();
		
		List<Site> lSiteList = new ArrayList<Site>();
		
		// Execute the query.
		Cursor cursor = lDatabase.query("CA_SITE", new String[] {}, 
				"ca_site_country = " + DatabaseUtils.sqlEscapeString(pDepartment.getParent().getParent().getName())
				+ " AND ca_site_region = " + DatabaseUtils.sqlEscapeString(pDepartment.getParent().getName())
				+ " AND ca_site_department = " + DatabaseUtils.sqlEscapeString(pDepartment.getName()), 
						null, null, null, "ca_site_name");
		Log.i(TAG, "Executing : SELECT * FROM CA_SITE" 
				+ " WHERE ca_site_country = " + DatabaseUtils.sqlEscapeString(pDepartment.getParent().getParent().getName())
				+ " AND ca_site_region = " + DatabaseUtils.sqlEscapeString(pDepartment.getParent().getName())
				+ " AND ca_site_department = " + DatabaseUtils.sqlEscapeString(pDepartment.getName())
				+ " ;");
		
		if (cursor == null) {
			throw new Exception("An error occurred while searching sites for given department");
		}
		
		// Check if you got results
		if (cursor.getCount() < 1) {
			// There are no results, return an empty list
			Log.w(TAG, "No results found while searching sites inside department");
			cursor.close();
		}
		else {
			Log.i(TAG, "Found " + cursor.getCount() + " items while searching sites inside department");
			// Go through cursor to get actual sites
			
			while (cursor.moveToNext()) {
				// Create a site from the cursor item
				Site lFetchedSite = new Site(cursor);
				// Links each site back to the department so navigation can go upward.
				lFetchedSite.setParent(pDepartment);
				lSiteList.add(lFetchedSite);
			}
			cursor.close();
		}
		
		mDatabaseHelper.close();

		return lSiteList;
	}
	
	/**
	 * Fetch the 5 nearest sites matching the given site
	 * 
	 * @param pSiteId the identifier of the site from which other sites should be near
	 * 
	 * @throws Exception if an error occurs
	 */
	public List<Site> fetchNearestSites(Integer pSiteId) throws Exception {
		
		// Query
		mDatabaseHelper.open();
		// The site with pSiteId must exist. Its coordinates are needed to build the ordering
		// expression.
		SQLiteDatabase lDatabase = mDatabaseHelper.getDatabase();
		
		// Execute the query to get site information
		Site lSite = fetchSite(pSiteId.intValue());
		
		// Output list
		List<Site> lSiteList = new ArrayList<Site>();
		
		// Execute the query, ordering by squared distance to the given site
		String query = "SELECT * FROM CA_SITE" 
		               + " WHERE ca_site_id"
		               + " != " + pSiteId
		               + " ORDER BY "
		               + " (ca_site_location_latitude" 
		               + " - " + lSite.getLocationLatitude() + ") "
		               + "* "
		               + " (ca_site_location_latitude" 
		               +  " - " + lSite.getLocationLatitude() + ") "
		               + "+ "
		               + " (ca_site_location_longitude" 
		               + " - " + lSite.getLocationLongitude() + ") "
		               + "* "
		               + " (ca_site_location_longitude" 
		               + " - " + lSite.getLocationLongitude() + ") "
		               + " ASC LIMIT "
		               + " 5";
		// The coordinates are inlined as Java double text, not bound as arguments.
		Cursor cursor = lDatabase.rawQuery(query, null);
		
		if (cursor == null) {
			throw new Exception("An error occurred while searching matching sites");
		}
		
		// Check if you got results
		if (cursor.getCount() < 1) {
			// There are no results, return an empty list
			Log.w(TAG, "No results found while searching matching sites");
			cursor.close();
		}
		else {
			Log.i(TAG, "Found " + cursor.getCount() + " items while searching nearest sites");
			// Go through cursor to get actual sites
			
			while (cursor.moveToNext()) {
				// Create a site from the cursor item
				Site lFetchedSite = new Site(cursor);
				lSiteList.add(lFetchedSite);
			}
			cursor.close();
		}
		
		mDatabaseHelper.close();

		return lSiteList;
	}
}
