package fr.alrorex.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import fr.alrorex.interfaces.AsyncTaskProgressCallback;
import fr.alrorex.model.DigitalGuidebook;
import fr.alrorex.model.Site;
import fr.alrorex.utils.AndroidUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Provider which fetches {@link DigitalGuidebook} data
 *
 */
public class DigitalGuidebookContentProvider
{
	/** The class name */
	private static final String TAG = DigitalGuidebookContentProvider.class.getName();
	
	/** The database helper */
	private DatabaseHelper mDatabaseHelper;
	
    /** The digital guidebook singleton instance */
	private static DigitalGuidebookContentProvider instance = null;
	
	/**
	 * Enforces the singleton pattern.
	 * @param databaseHelper the database helper
	 */
	private DigitalGuidebookContentProvider(DatabaseHelper databaseHelper)
	{
		this.mDatabaseHelper = databaseHelper;
	}
	
	/**
	 * Singleton pattern method
	 * @param databaseHelper the database helper
	 * @return {@code DigitalGuidebookContentProvider} instance
	 */
	public static synchronized DigitalGuidebookContentProvider getInstance(DatabaseHelper databaseHelper)
	{
		// Later calls swap the helper on the existing instance, so the last helper passed applies
		// to every user of the singleton.
		if(instance == null)
		{
			instance = new DigitalGuidebookContentProvider(databaseHelper);
		}
		else
		{
			instance.mDatabaseHelper = databaseHelper;
		}
		return instance;
	}
	
	/**
	 * Stores the given digital guidebook in the app database.
	 * 
	 * @param digitalGuidebook the {@code DigitalGuidebook} to store
	 * @return the id of the item inserted
	 */
	public long createDigitalGuidebook(DigitalGuidebook digitalGuidebook) 
	{
		long rowId;
		// close() is a no-op, so this open/close pair leaves the shared connection open.
		mDatabaseHelper.open();
		rowId = createDigitalGuidebook(digitalGuidebook, mDatabaseHelper.getDatabase());
		mDatabaseHelper.close();
		return rowId;
	}
	
	/**
	 * Stores the given digital guidebook in the app database.
	 * 
	 * @param digitalGuidebook the {@code DigitalGuidebook} to store
	 * @param database the {@code SQLiteDatabase} to store the digital guidebook into
	 * @return the id of the item inserted
	 */
	private long createDigitalGuidebook(DigitalGuidebook digitalGuidebook, SQLiteDatabase database) 
	{
		// Returns the new row id, or -1 when the insert fails.
		long rowId = database.insert("CA_DIGITAL_GUIDEBOOK", null, digitalGuidebook.getContentValues());
		Log.d(TAG, "Created digital guidebook item at rowId: "+rowId);
		return rowId;
	}
	
	/**
	 * Deletes the given digital guidebook
	 * 
	 * @param digitalGuidebookId the id of the {@code DigitalGuidebook} to delete
	 * @return {@code true} if success, {@code false} otherwise
	 */
    public boolean deleteDigitalGuidebook(long digitalGuidebookId) 
    {
    	boolean result;
    	mDatabaseHelper.open();
		result = mDatabaseHelper.getDatabase().delete("CA_DIGITAL_GUIDEBOOK", 
				"ca_digital_guidebook_id=" + digitalGuidebookId, null) > 0;
		mDatabaseHelper.close();
		return result;
    }
    
    /**
     * Returns the digital guidebook corresponding to the given id
     * @param digitalGuidebookId the id of the {@code DigitalGuidebook} item
     * @return the corresponding {@code DigitalGuidebook}
     * @throws Exception 
     */
	public DigitalGuidebook fetchDigitalGuidebook(long digitalGuidebookId) throws Exception 
	{
    	DigitalGuidebook result;
		mDatabaseHelper.open();
		result = fetchDigitalGuidebook(digitalGuidebookId, mDatabaseHelper.getDatabase());
		mDatabaseHelper.close();
		return result;
	}
    
    /**
     * Returns the digital guidebook corresponding to the given id
     * @param digitalGuidebookId the id of the {@code DigitalGuidebook} item
     * @param database the {@code SQLiteDatabase} to fetch the digital guidebook from
     * @return the corresponding {@code DigitalGuidebook}
     * @throws Exception 
     */
	private DigitalGuidebook fetchDigitalGuidebook(long digitalGuidebookId, SQLiteDatabase database) throws Exception 
	{
		DigitalGuidebook digitalGuidebook = null;
		// An empty column array builds "SELECT *", the same as passing null.
		Cursor cursor = database.query(true, "CA_DIGITAL_GUIDEBOOK", 
				new String[]{}, 
				"ca_digital_guidebook_id=" + digitalGuidebookId, 
				null,
				null, 
				null, 
				null, 
				null);
		if (cursor == null) {
			throw new Exception("An error occurred while searching the digital guidebook with id "+digitalGuidebookId);
		}
		
		// A missing id returns null rather than throwing; createOrUpdateDigitalGuidebooks treats
		// null as "insert".
		if (cursor.getCount() < 1) {
			Log.w(TAG, "DigitalGuidebook with given id not found ("+ digitalGuidebookId +")");
			cursor.close();
		} else {
			Log.d(TAG, "Found digital guidebook item");
			// Only the first row is read; the id is the primary key, so at most one row matches.
			cursor.moveToFirst();
			try {
				digitalGuidebook = new DigitalGuidebook(cursor);
			} finally {
				cursor.close();
			}
		}
		
		return digitalGuidebook;
	}
	
	/**
	 * Returns the digital guidebooks stored in database
	 * @param database the {@code SQLiteDatabase} to fetch the digital guidebooks from
	 * @return a {@code List} of matching {@code DigitalGuidebook}
	 * @throws Exception 
	 */
	public List<DigitalGuidebook> fetchDigitalGuidebooks(SQLiteDatabase database) throws Exception 
	{
		List<DigitalGuidebook> digitalGuidebooks = new ArrayList<DigitalGuidebook>();
		// This overload neither opens nor closes the helper; the caller owns the given database.
		// The inner join drops guidebooks whose site id has no CA_SITE row.
		String query = " SELECT * " +
				" FROM CA_DIGITAL_GUIDEBOOK" + 
				" INNER JOIN CA_SITE" +
				" ON ca_digital_guidebook_site = ca_site_id ";
		Cursor cursor = database.rawQuery(query, null);
		Log.i(TAG, "Executing : " + query);
		
		if (cursor == null) {
			throw new Exception("An error occurred while fetching digital guidebooks");
		}
		
		if (cursor.getCount() < 1) {
			Log.w(TAG, "No results found while fetching digital guidebooks");
			cursor.close();
		} else {
			Log.i(TAG, "Found " + cursor.getCount() + " items while fetching digital guidebooks");
			// A row the DigitalGuidebook constructor cannot read aborts the whole fetch; finally
			// still closes the cursor.
			try {
				while(cursor.moveToNext()){
					digitalGuidebooks.add(new DigitalGuidebook(cursor));
				}
			} finally {
				cursor.close();
			}
		}
		
		return digitalGuidebooks;
	}
	
	/**
	 * Returns the digital guidebooks corresponding to the given ids
	 * @param digitalGuidebookIds a {@code List} of digital guidebook ids
	 * @return a {@code List} of matching {@code DigitalGuidebook}
	 * @throws Exception 
	 */
	public List<DigitalGuidebook> fetchDigitalGuidebooks(List<Integer> digitalGuidebookIds) throws Exception
	{
		mDatabaseHelper.open();
		SQLiteDatabase database = mDatabaseHelper.getDatabase();
		List<DigitalGuidebook> digitalGuidebooks = new ArrayList<DigitalGuidebook>();
		
		// Ids are joined as "1, 2, 3". An empty list gives "IN ()", which SQLite treats as false,
		// so the result is empty.
		Cursor cursor = database.rawQuery(
				  "SELECT * "
				+ "FROM CA_DIGITAL_GUIDEBOOK "
				+ "INNER JOIN CA_SITE "
				+ "ON ca_digital_guidebook_site = ca_site_id "
				+ "WHERE ca_digital_guidebook_id IN (" + TextUtils.join(", ", digitalGuidebookIds) + ") "
				+ "ORDER BY ca_digital_guidebook_name"
			, null);
		
		if (cursor == null) {
			throw new Exception("An error occurred while searching matching digital guidebooks");
		}
		
		if (cursor.getCount() < 1) {
			Log.w(TAG, "No results found while searching matching digital guidebooks");
			cursor.close();
		} else {
			Log.i(TAG, "Found " + cursor.getCount() + " items while searching matching digital guidebooks");
			try {
				while(cursor.moveToNext()){
					digitalGuidebooks.add(new DigitalGuidebook(cursor));
				}
			} finally {
				cursor.close();
			}
		}
		
		mDatabaseHelper.close();
		return digitalGuidebooks;
	}
	
	/**
	 * Returns the digital guidebooks corresponding to the given Google ids
	 * @param storeIds a {@code String} array of Google Play Billing text ids
	 * @return a {@code List} of matching {@code DigitalGuidebook}
	 * @throws Exception 
	 */
	public List<DigitalGuidebook> fetchDigitalGuidebooks(String[] storeIds) throws Exception 
	{
		mDatabaseHelper.open();
		SQLiteDatabase database = mDatabaseHelper.getDatabase();
		List<DigitalGuidebook> digitalGuidebooks = new ArrayList<DigitalGuidebook>();
		
		// Store ids are bound as query arguments, one placeholder per id
		String[] args = new String[storeIds.length];
		for(int i = 0; i < storeIds.length; i++)
		{
			// A null entry binds the text "null".
			args[i] = String.valueOf(storeIds[i]);
		}
		
		// nCopies(3, "?") joins to "?, ?, ?", one placeholder per argument. A zero-length array
		// gives "IN ()" and an empty result. SQLite's limit on bound parameters caps the array
		// size.
		Cursor cursor = database.rawQuery(
				"SELECT * "
						+ "FROM CA_DIGITAL_GUIDEBOOK "
						+ "INNER JOIN CA_SITE "
						+ "ON ca_digital_guidebook_site = ca_site_id "
						+ "WHERE ca_digital_guidebook_store_id IN (" + TextUtils.join(", ", Collections.nCopies(storeIds.length, "?")) + ") "
						+ "ORDER BY ca_digital_guidebook_name"
				, args);
		
		if (cursor == null) {
			throw new Exception("An error occurred while searching matching digital guidebooks");
		}
		
		if (cursor.getCount() < 1) {
			Log.w(TAG, "No results found while searching matching digital guidebooks");
			cursor.close();
		} else {
			Log.i(TAG, "Found " + cursor.getCount() + " items while searching matching digital guidebooks");
			try {
				while(cursor.moveToNext()){
					digitalGuidebooks.add(new DigitalGuidebook(cursor));
				}
			} finally {
				cursor.close();
			}
		}
		
		mDatabaseHelper.close();
		return digitalGuidebooks;
	}
	
	/**
	 * Returns the digital guidebooks corresponding to the given site
	 * @param site the {@code Site} to fetch
	 * @return a {@code List} of matching {@code DigitalGuidebook}
	 */
	public List<DigitalGuidebook> fetchDigitalGuidebooksWithSite(Site site) 
	{
		mDatabaseHelper.open();
		SQLiteDatabase database = mDatabaseHelper.getDatabase();
		List<DigitalGuidebook> digitalGuidebooks = new ArrayList<DigitalGuidebook>();
		List<DigitalGuidebook> packs = new ArrayList<DigitalGuidebook>();
		
		// Unlike the other fetches, there is no CA_SITE join here, so only guidebook columns are
		// read. Only UNITARY rows of this site are selected, sorted by name.
		Cursor cursor = database.query(
				"CA_DIGITAL_GUIDEBOOK", 
				new String[]{}, 
				"ca_digital_guidebook_site = " + site.getId() + " AND ca_digital_guidebook_type = " + DigitalGuidebook.Type.UNITARY.code, 
				null,
				null, 
				null, 
				"ca_digital_guidebook_name");
		
		// A null cursor is logged, not thrown. The method then returns an empty list, because no
		// packs are searched for.
		if (cursor == null) {
			Log.e(TAG, "An error occurred while searching digital guidebooks for given site (ID=" + site.getId() + ")");
		} else {
			Log.i(TAG, "Found " + cursor.getCount() + " items while searching digital guidebooks inside site (ID=" + site.getId() + ")");
			
			// A row that fails to parse is skipped, so the remaining rows are still returned.
			while(cursor.moveToNext()){
				try 
				{
					DigitalGuidebook digitalGuidebook = new DigitalGuidebook(cursor);
					digitalGuidebooks.add(digitalGuidebook);
					
					// The result starts with the site's unitary guidebooks flagged to appear on
					// packs. Unflagged ones serve only as keys for the pack search.
					if(digitalGuidebook.appearsOnPacks())
					{
						packs.add(digitalGuidebook);
					}
				} 
				catch (ParseException e) 
				{
					Log.e(TAG, "Unable to parse guidebook", e);
				}
			}
			cursor.close();
		}
		
		// Packs follow the unitary entries; nothing removes duplicates between the two parts. The
		// nested open/close is harmless because close() does nothing.
		packs.addAll(fetchDigitalGuidebookPacks(digitalGuidebooks));
		
		mDatabaseHelper.close();
		return packs;
	}
	
	/**
	 * Returns the digital guidebook packs containing any of the given guidebooks
	 * @param guidebooks the unit guidebooks that compose packs 
	 * @return a {@code List} of matching {@code DigitalGuidebook}
	 */
	public List<DigitalGuidebook> fetchDigitalGuidebookPacks(List<DigitalGuidebook> guidebooks) 
	{
		// Returns an immutable list that callers must not add to. This also avoids running the
		// query with no WHERE, which would return every guidebook.
		if(guidebooks == null || guidebooks.isEmpty())
		{
			return Collections.emptyList();
		}
		
		mDatabaseHelper.open();
		int i = 0;
		String query = "SELECT DISTINCT * FROM CA_DIGITAL_GUIDEBOOK";
		List<String> args = new ArrayList<String>();
		// One OR clause per guidebook, all in one WHERE, so a pack that contains several of them
		// is still returned once.
		for(DigitalGuidebook digitalGuidebook : guidebooks)
		{
			// The children column is the comma-joined store ids: match a whole id between commas,
			// its LIKE wildcards escaped.
			query += (i == 0? " WHERE ": " OR ") + "(',' || ca_digital_guidebook_children_store_ids || ',') LIKE ? ESCAPE '\\'";
			// Store id "a_b" becomes "%,a\_b,%". It matches a stored "x,a_b,y", wrapped to
			// ",x,a_b,y,", but not "a_bc" or "x, a_b". Children ids must therefore be joined with
			// bare commas. A null store id is matched as "null".
			args.add("%," + String.valueOf(digitalGuidebook.getStoreId()).replaceAll("([\\\\%_])", "\\\\$1") + ",%");
			i++;
		}
		List<DigitalGuidebook> packs = new ArrayList<DigitalGuidebook>();
		Cursor cursor = mDatabaseHelper.getDatabase().rawQuery(query, args.toArray(new String[0]));
		
		while (cursor.moveToNext()) 
		{
			try 
			{
				packs.add(new DigitalGuidebook(cursor));
			} 
			catch (ParseException e) 
			{
				Log.e(TAG, "Unable to parse guidebook", e);
			}
		}
		
		cursor.close();
		mDatabaseHelper.close();
		
		return packs;
	}
	
	/**
	 * Returns the purchased digital guidebooks
	 * @return a {@code List} of {@code DigitalGuidebook}
	 */
	public List<DigitalGuidebook> fetchPurchasedDigitalGuidebooks() 
	{
		mDatabaseHelper.open();
		
		List<DigitalGuidebook> digitalGuidebooks = new ArrayList<DigitalGuidebook>();
		// Only rows with purchased = 1 that also have a matching CA_SITE row are returned.
		Cursor cursor = mDatabaseHelper.getDatabase().rawQuery(
				"SELECT * FROM CA_DIGITAL_GUIDEBOOK INNER JOIN CA_SITE ON ca_digital_guidebook_site = ca_site_id WHERE ca_digital_guidebook_purchased = 1" , null);
		
		while(cursor.moveToNext()){
			try 
			{
				digitalGuidebooks.add(new DigitalGuidebook(cursor));
			} 
			catch (ParseException e) 
			{
				Log.e(TAG, "Unable to parse guidebook", e);
			}
		}
		cursor.close();
		mDatabaseHelper.close();
		return digitalGuidebooks;
	}
	
	/**
	 * Returns the digital guidebooks corresponding to the parameters
	 * @param free <code>true</code> to fetch only free guidebooks, <code>false</code> for purchasable
	 * @return a {@link List} of matching {@link DigitalGuidebook}
	 */
	public List<DigitalGuidebook> fetchDigitalGuidebooksAvailableInStore(boolean free) throws Exception 
	{
		mDatabaseHelper.open();
		SQLiteDatabase database = mDatabaseHelper.getDatabase();
		List<DigitalGuidebook> digitalGuidebooks = new ArrayList<DigitalGuidebook>();
		// Only rows with appears_on_pack = 1 are listed. Publication dates are TEXT, so "newest
		// first" holds only if their format sorts chronologically as text.
		String query = " SELECT *" +
				" FROM CA_DIGITAL_GUIDEBOOK" + 
				" INNER JOIN CA_SITE" +
				" ON ca_digital_guidebook_site = ca_site_id" +
				" WHERE ca_digital_guidebook_free = " + (free? "1":"0") + 
				" AND ca_digital_guidebook_appears_on_pack = 1" +
				" ORDER BY ca_digital_guidebook_publication_date DESC";
		Cursor cursor = database.rawQuery(query, null);
		Log.i(TAG, query);
		
		if (cursor == null) {
			throw new Exception("An error occurred while searching digital guidebooks (free=" + free + ")");
		}
		
		if (cursor.getCount() < 1) {
			Log.w(TAG, "No results found while searching digital guidebooks (free=" + free + ")");
			cursor.close();
		} else {
			Log.i(TAG, "Found " + cursor.getCount() + " items while searching digital guidebooks (free=" + free + ")");
			try {
				while(cursor.moveToNext()){
					digitalGuidebooks.add(new DigitalGuidebook(cursor));
				}
			} finally {
				cursor.close();
			}
		}
		
		mDatabaseHelper.close();
		return digitalGuidebooks;
	}
	
	/**
	 * Updates the given digital guidebook in the app database.
	 * 
	 * @param digitalGuidebook the {@code DigitalGuidebook} to update
	 * @return <code>true</code> if success, <code>false</code> otherwise
	 */
	public boolean updateDigitalGuidebook(DigitalGuidebook digitalGuidebook) {
		boolean result;
		mDatabaseHelper.open();
		result = updateDigitalGuidebook(digitalGuidebook, mDatabaseHelper.getDatabase());
		mDatabaseHelper.close();
		return result;
	}
	
	/**
	 * Updates the given digital guidebook in the app database.
	 * 
	 * @param digitalGuidebook the {@code DigitalGuidebook} to update
	 * @param database the {@code SQLiteDatabase} to store the digital guidebook into
	 * @return <code>true</code> if success, <code>false</code> otherwise
	 */
	private boolean updateDigitalGuidebook(DigitalGuidebook digitalGuidebook, SQLiteDatabase database) 
	{
		// All values from getContentValues() are overwritten on the row whose id matches; returns
		// false when no row has that id.
		int updatedRows = database.update("CA_DIGITAL_GUIDEBOOK", 
				digitalGuidebook.getContentValues(), 
				"ca_digital_guidebook_id=" + digitalGuidebook.getId(), 
				null);
		Log.d(TAG, "Updated "+updatedRows+" digital guidebook items");
		return updatedRows > 0;
	}
	
	/**
	 * Upserts the given {@link List} of {@link DigitalGuidebook} in the given <code>database</code>.
	 * 
	 * @param database the {@link SQLiteDatabase} to store the digital guidebooks into
	 * @param digitalGuidebooks the digital guidebooks to store
	 * @param inserted the number of items already processed
	 * @param nbDigitalGuidebooks the total number of items used to compute the progress
	 * @param callback the progress callback, may be <code>null</code>
	 * @throws Exception
	 */
	public void createOrUpdateDigitalGuidebooks(SQLiteDatabase database, List<DigitalGuidebook> digitalGuidebooks, int inserted, int nbDigitalGuidebooks, AsyncTaskProgressCallback callback) throws Exception 
	{
		// Declared outside the loop so the wrapped exception names the item being processed. It
		// stays null if the failure comes before the first item.
		DigitalGuidebook digitalGuidebook = null;
		
		try 
		{
			for(DigitalGuidebook element : digitalGuidebooks)
			{
				digitalGuidebook = element;
				
				// One lookup per item decides between update and insert. This method opens no
				// transaction, so items written before a failure stay written unless the caller
				// rolls back its own.
				DigitalGuidebook storedDigitalGuidebook = fetchDigitalGuidebook(digitalGuidebook.getId(), database);
				if(storedDigitalGuidebook != null)
				{
					updateDigitalGuidebook(digitalGuidebook, database);
				}
				else
				{
					createDigitalGuidebook(digitalGuidebook, database);
				}
				// Counts updates as well as inserts. It starts from the caller's offset, so
				// progress can span several batches against one total.
				inserted++;
				
				if(callback != null)
				{
					callback.asyncTaskProgress(AndroidUtils.computeProgress(inserted, nbDigitalGuidebooks));
				}
			}
		}
		catch(Exception e)
		{
			throw new Exception("Failed to synchronize app. Exception occurred with digital guidebook: " + digitalGuidebook, e);
		}
	}
	
	/**
	 * Updates the details (contents) of the given digital guidebook.
	 * 
	 * @param digitalGuidebookId the id of the {@code DigitalGuidebook} to update
	 * @param detailFr the French contents of the digital guidebook
	 * @param detailEn the English contents of the digital guidebook
	 * @return <code>true</code> if success, <code>false</code> otherwise
	 */
	public boolean updateDigitalGuidebookDetails(int digitalGuidebookId, String detailFr, String detailEn)
	{
		mDatabaseHelper.open();
		SQLiteDatabase database = mDatabaseHelper.getDatabase();
		
		ContentValues values = new ContentValues();
		values.put("ca_digital_guidebook_detail_fr", detailFr);
		values.put("ca_digital_guidebook_detail_en", detailEn);
		
		// Only the two detail columns change; the rest of the row is left as stored. Returns false
		// when no row has that id.
		int updatedRows = database.update("CA_DIGITAL_GUIDEBOOK", values, "ca_digital_guidebook_id = " + digitalGuidebookId, null);
		
		mDatabaseHelper.close();
		return updatedRows > 0;
	}
}
