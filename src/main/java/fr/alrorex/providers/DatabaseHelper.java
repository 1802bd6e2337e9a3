/*
 * Keeps one encrypted SQLCipher database for the whole app and builds its schema. getInstance
 * hands out a single shared helper. open() and getDatabase() open the writable database with a
 * fixed key only when needed and cache the handle in mDb. close() is overridden to do nothing, so
 * every caller after the first reuses that same open handle. On a new file the first open runs
 * onCreate, which creates five tables and the search indexes on the site table.
 */
package fr.alrorex.providers;

import android.content.Context;
import android.util.Log;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Helper class for database operations
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Logs are tagged with the fully qualified class name.
	 */
	private static final String TAG = DatabaseHelper.class.getName();
	
	/**
	 * Raising this number makes the helper call onUpgrade on existing files, and onUpgrade has an
	 * empty body.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * Public so other code can refer to the file name without creating the helper.
	 */
	public static final String DATABASE_NAME = "climbing_away.db";
	
	/**
	 * The cached handle shared by all callers of the singleton. It is only replaced when it is
	 * null or reported closed.
	 */
	private SQLiteDatabase mDb;
	
	/**
	 * The database singleton instance
	 */
	private static DatabaseHelper instance = null;
	
	/**
	 * The key passed to getWritableDatabase. An existing file only opens with the same key it was
	 * created with.
	 */
	private static final String PASSWORD = "DATABASE_PASSWORD_PLACEHOLDER";
    
	/** Constructor to enforce singleton pattern.
     * @param context the Context holding the database 
     */
    private DatabaseHelper(Context context)
    {
    	// No cursor factory is given. The version passed here is compared with the version stored
    	// in the file to decide between onCreate and onUpgrade.
    	super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    /** 
     * Singleton pattern
     * @param context the Context holding the database 
     * @return DatabaseHelper instance
     */
    public static synchronized DatabaseHelper getInstance(Context context)
    {
    	// The method is synchronized, so concurrent first calls cannot build two helpers.
    	if( instance == null )
    	{
    		// Only the first caller's context is used. Later calls ignore their argument and get
    		// this same helper back.
    		instance = new DatabaseHelper(context);
    	}
    	return instance;
    }
    
    /** 
     * Open Database connection
     */
    public void open() throws SQLException
    {
    	// Logs the handle and its open state before the decision, at warning level.
    	Log.w(TAG, "Database : " + mDb);
    	if(mDb != null)
    	{
    		Log.w(TAG, "Database is opened ?: " + mDb.isOpen());
    	}
    	// Reopens only when there is no handle or the handle was closed elsewhere. Since close()
    	// is a no-op, after the first successful open this branch normally just logs.
    	if (mDb != null && mDb.isOpen()) {
    		Log.w(TAG, "Database is already opened");
    	}
    	else
    	{
    		// Opens the file with the key, creating it if it does not exist. On a fresh file,
    		// onCreate runs inside this call before it returns.
    		mDb = getWritableDatabase(PASSWORD);
    	}
    	
    	// Logs again so the log shows which handle was actually obtained.
    	Log.w(TAG, "Database : " + mDb);
    	if(mDb != null)
    	{
    		Log.w(TAG, "Database is opened ?: " + mDb.isOpen());
    	}
    }

    /**
     * Does nothing: the database is kept open.
     */
    @Override
    public void close() 
    {

    }
    
    /**
     * Open DB and returns instance
     * @return SQLiteDatabase opened DB
     */
    public SQLiteDatabase getDatabase() throws SQLException 
    {
    	// The lazy path, so callers may skip open(). For example, the first call finds mDb null
    	// and opens it, while a second call finds it open and returns the cached handle unchanged.
    	if(mDb == null || !mDb.isOpen())
    	{
    		open();
    	}
        return mDb;
    }
    
    /** 
     * DB Creation, call in onCreate  
     * @param sql db SQLiteDatabase already opened
     */
    @Override
    public void onCreate(SQLiteDatabase sql) 
    {
    	// Runs once, on the connection that getWritableDatabase is creating. Any failed statement
    	// aborts the creation.
    	Log.d(TAG, "Create database "  + DATABASE_NAME);
    	
    	Log.d(TAG, "Create table CA_SITE");
    	// Site table. Most columns are nullable text. Height is the only NOT NULL column and
    	// defaults to 0. The _ascii copies of name, country, region and department are the columns
    	// indexed below for searching.
    	sql.execSQL("CREATE TABLE CA_SITE (" +
    	        "ca_site_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
    	        "ca_site_name TEXT DEFAULT NULL, " +
    	        "ca_site_name_ascii TEXT DEFAULT NULL, " +
    	        "ca_site_location_latitude DOUBLE DEFAULT NULL, " +
    	        "ca_site_location_longitude DOUBLE DEFAULT NULL, " +
    	        "ca_site_country TEXT DEFAULT NULL, " +
    	        "ca_site_country_ascii TEXT DEFAULT NULL, " +
    	        "ca_site_region TEXT DEFAULT NULL, " +
    	        "ca_site_region_ascii TEXT DEFAULT NULL, " +
    	        "ca_site_department TEXT DEFAULT NULL, " +
    	        "ca_site_department_ascii TEXT DEFAULT NULL, " +
    	        "ca_site_city TEXT DEFAULT NULL, " +
    	        "ca_site_town TEXT DEFAULT NULL, " +
    	        "ca_site_boulder_type TEXT DEFAULT NULL, " +
    	        "ca_site_exposition TEXT DEFAULT NULL, " +
    	        "ca_site_number_of_routes TEXT DEFAULT NULL, " +
    	        "ca_site_height INTEGER NOT NULL DEFAULT '0', " +
    	        "ca_site_cliff_profile TEXT DEFAULT NULL, " +
    	        "ca_site_climbing_type TEXT DEFAULT NULL, " +
    	        "ca_site_climbing_level TEXT DEFAULT NULL, " +
    	        "ca_site_equipment TEXT DEFAULT NULL, " +
    	        "ca_site_reference_photo TEXT DEFAULT NULL, " +
    	        "ca_site_recommended_routes TEXT DEFAULT NULL, " +
    	        "ca_site_mythical_routes TEXT DEFAULT NULL, " +
    	        "ca_site_information TEXT DEFAULT NULL, " +
    	        "ca_site_information_en TEXT DEFAULT NULL, " +
    	        "ca_site_information_es TEXT DEFAULT NULL, " +
    	        "ca_site_description TEXT DEFAULT NULL, " +
    	        "ca_site_description_en TEXT DEFAULT NULL, " +
    	        "ca_site_description_es TEXT DEFAULT NULL, " +
    	        "ca_site_google_reference TEXT DEFAULT NULL, " +
    	        "ca_site_guidebook TEXT DEFAULT NULL, " +
    	        "ca_site_web_guidebook TEXT DEFAULT NULL, " +
    	        "ca_site_audience TEXT DEFAULT NULL, " +
    	        "ca_site_altitude INTEGER DEFAULT 0, " +
    	        "ca_site_car_park_latitude DOUBLE DEFAULT NULL, " +
    	        "ca_site_car_park_longitude DOUBLE DEFAULT NULL, " +
    	        "ca_site_number_of_cliffs TEXT DEFAULT NULL, " +
    	        "ca_site_routes_footstep TEXT DEFAULT NULL, " +
    	        "ca_site_walk_profile TEXT DEFAULT NULL, " +
    	        "ca_site_average_walk_duration TEXT DEFAULT NULL, " +
    	        "ca_site_hold_type TEXT DEFAULT NULL, " +
    	        "ca_site_boulder_landing_quality TEXT DEFAULT NULL, " +
    	        "ca_site_deny_date_up TEXT DEFAULT NULL, " +
    	        "ca_site_deny_date_begin TEXT DEFAULT NULL, " +
    	        "ca_site_alias TEXT DEFAULT NULL, " +
    	        "ca_site_polyne_final TEXT DEFAULT NULL " +
    	        ");");
    	Log.d(TAG, "Create index COUNTRY_SEARCH_INDEX");
    	// Lets lookups that filter on the ASCII country alone use an index.
    	sql.execSQL("CREATE INDEX COUNTRY_SEARCH_INDEX ON CA_SITE ( " +
    			"ca_site_country_ascii);");
    	Log.d(TAG, "Create index REGION_SEARCH_INDEX");
    	// Index for filtering on the ASCII region alone.
    	sql.execSQL("CREATE INDEX REGION_SEARCH_INDEX ON CA_SITE ( " +
    			"ca_site_region_ascii);");
    	Log.d(TAG, "Create index DEPARTMENT_SEARCH_INDEX");
    	// Index for filtering on the ASCII department alone.
    	sql.execSQL("CREATE INDEX DEPARTMENT_SEARCH_INDEX ON CA_SITE ( " +
    			"ca_site_department_ascii);");
    	Log.d(TAG, "Create index SITE_SEARCHTREE_INDEX");
    	// Composite index ordered country, region, department. SQLite can use it for a filter on
    	// country, on country and region, or on all three, but not on region or department without
    	// country.
    	sql.execSQL("CREATE INDEX SITE_SEARCHTREE_INDEX ON CA_SITE ( " +
    			"ca_site_country_ascii, " +
    			"ca_site_region_ascii, " +
    			"ca_site_department_ascii);");
    	Log.d(TAG, "Create index SITE_SEARCH_INDEX");
    	// Index for searching sites by ASCII name.
    	sql.execSQL("CREATE INDEX SITE_SEARCH_INDEX ON CA_SITE ( " +
    			"ca_site_name_ascii);");

    	Log.d(TAG, "Create table CA_GUIDEBOOK");
    	// Guidebook table with editor, name and two image columns.
    	sql.execSQL("CREATE TABLE CA_GUIDEBOOK (" +
    	        "ca_guidebook_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
    	        "ca_guidebook_editor TEXT DEFAULT NULL, " +
    	        "ca_guidebook_name TEXT DEFAULT NULL, " +
    	        "ca_guidebook_full TEXT DEFAULT NULL, " +
    	        "ca_guidebook_thumb TEXT DEFAULT NULL" +
    	        ");");
    	
    	Log.d(TAG, "Create table CA_DIGITAL_GUIDEBOOK");
    	// Digital guidebook table. The provider joins ca_digital_guidebook_site to ca_site_id and
    	// looks rows up by store id. Children store ids are comma-joined and default to an empty
    	// string. The pack query wraps this column in commas, so an empty value becomes ",," and
    	// matches no store id.
    	sql.execSQL("CREATE TABLE CA_DIGITAL_GUIDEBOOK ("
    			+ "ca_digital_guidebook_id INTEGER PRIMARY KEY AUTOINCREMENT, "
    			+ "ca_digital_guidebook_name TEXT DEFAULT NULL, "
    			+ "ca_digital_guidebook_description_fr TEXT DEFAULT NULL, "
    			+ "ca_digital_guidebook_description_en TEXT DEFAULT NULL, "
    			+ "ca_digital_guidebook_detail_fr TEXT DEFAULT NULL, "
    			+ "ca_digital_guidebook_detail_en TEXT DEFAULT NULL, "
    			+ "ca_digital_guidebook_author TEXT DEFAULT NULL, "
    			+ "ca_digital_guidebook_publication_date TEXT DEFAULT NULL, "
    			+ "ca_digital_guidebook_last_modification_date TEXT DEFAULT NULL, "
    			+ "ca_digital_guidebook_site DOUBLE DEFAULT NULL, "
    			+ "ca_digital_guidebook_store_id TEXT DEFAULT NULL, "
    			+ "ca_digital_guidebook_free INTEGER DEFAULT 0, "
    			+ "ca_digital_guidebook_size INTEGER DEFAULT 0, "
    			+ "ca_digital_guidebook_number_of_routes INTEGER DEFAULT 0, "
				+ "ca_digital_guidebook_formatted_price TEXT DEFAULT NULL, "
				+ "ca_digital_guidebook_purchased INTEGER DEFAULT 0, "
				+ "ca_digital_guidebook_purchase_data TEXT DEFAULT NULL, "
				+ "ca_digital_guidebook_purchase_signature TEXT DEFAULT NULL,"
				+ "ca_digital_guidebook_cotation_min TEXT DEFAULT NULL,"
				+ "ca_digital_guidebook_cotation_max TEXT DEFAULT NULL,"
				+ "ca_digital_guidebook_repartition TEXT DEFAULT NULL,"
				+ "ca_digital_guidebook_appears_on_pack INTEGER DEFAULT 0,"
				+ "ca_digital_guidebook_type TEXT DEFAULT NULL,"
				+ "ca_digital_guidebook_children_store_ids TEXT DEFAULT ''"
    			+ ");"
    			);
    	
    	Log.i(TAG, "Create table CA_DIGITAL_GUIDEBOOK_SECTOR");
        // Sectors of a digital guidebook, with a per-sector order value. No FOREIGN KEY is
        // declared, so the link to the guidebook holds only if the code writing these rows keeps
        // it.
        sql.execSQL("CREATE TABLE CA_DIGITAL_GUIDEBOOK_SECTOR (" +
        		"ca_sector_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
        		"ca_sector_name TEXT DEFAULT NULL, " +
        		"ca_sector_description_fr TEXT DEFAULT NULL, " +
        		"ca_sector_description_en TEXT DEFAULT NULL, " +
        		"ca_sector_guidebook INTEGER DEFAULT NULL, " +
        		"ca_sector_order INTEGER DEFAULT NULL" +
        		");");
        
        Log.i(TAG, "Create table CA_DIGITAL_GUIDEBOOK_ROUTE");
        // Routes, each pointing to a sector through ca_route_sector, again without a declared
        // constraint.
        sql.execSQL("CREATE TABLE CA_DIGITAL_GUIDEBOOK_ROUTE (" +
        		"ca_route_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
        		"ca_route_name TEXT DEFAULT NULL, " +
        		"ca_route_description_fr TEXT DEFAULT NULL, " +
        		"ca_route_description_en TEXT DEFAULT NULL, " +
        		"ca_route_sector INTEGER DEFAULT NULL, " +
        		"ca_route_grade TEXT DEFAULT NULL, " +
        		"ca_route_original_grade TEXT DEFAULT NULL, " +
        		"ca_route_grade_degree TEXT DEFAULT NULL, " +
        		"ca_route_fitter TEXT DEFAULT NULL, " +
        		"ca_route_height TEXT DEFAULT NULL, " +
        		"ca_route_interest INTEGER DEFAULT NULL, " +
        		"ca_route_number_of_points INTEGER DEFAULT NULL, " +
        		"ca_route_number TEXT DEFAULT NULL, " +
        		"ca_route_style TEXT DEFAULT NULL" +
        		");");
        
        // Logged after all tables and indexes have been created.
        Log.i(TAG, "Done.");
    }

	/**
	 * DB upgrade, call in onUpgrade
	 * @param sql db
	 * @param oldVersion oldVersion
	 * @param newVersion newVersion
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sql, int oldVersion, int newVersion) 
	{
	}
}
