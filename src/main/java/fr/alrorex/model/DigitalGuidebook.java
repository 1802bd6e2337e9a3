package fr.alrorex.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import fr.alrorex.R;
import fr.alrorex.providers.DatabaseHelper;
import fr.alrorex.providers.DigitalGuidebookContentProvider;
import fr.alrorex.utils.PreferencesHelper;

import java.io.Serializable;
import java.text.Collator;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Models a digital guide book
 */
public class DigitalGuidebook implements Serializable, Comparable<DigitalGuidebook>
{

	private static final long	serialVersionUID	                          = -3238946846393107882L;
	/**
	 * Format for serialization / deserialization of publication dates
	 */
	private static final DateFormat									lDateFormat = new SimpleDateFormat( "yyyy-MM-dd" );
	private final static DateFormat lDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	// Web Service params
	/** The WS id param (the same used in the db) */
	private static final String															WS_ID                        = "id";
	/** The WS name params */
	private static final String															WS_NAME                      = "nom";
	/** The WS description_fr params */
	private static final String															WS_DESCRIPTION_FR            = "desc_fr";
	/** The WS description_en params */
	private static final String															WS_DESCRIPTION_EN            = "desc_en";
	/** The WS detail_fr params */
	public static final String															WS_DETAIL_FR                  = "details_fr";
	/** The WS detail_en params */
	public static final String															WS_DETAIL_EN                  = "details_en";
	/** The WS author params */
	private static final String															WS_AUTHOR                    = "auteur";
	/** The WS publication date params */
	private static final String															WS_PUBLICATION_DATE          = "date_parution";
	/** The WS last modification date params */
	private static final String   WS_LAST_MODIFICATION_DATE="date_maj";
	/** The WS site params */
	private static final String															WS_SITE                      = "site";
	/** The WS store id params */
	private static final String															WS_STORE_ID                  = "id_store";
	/** The WS free params */
	private static final String															WS_FREE                      = "free";
	/** The WS size params */
	private static final String															WS_SIZE                      = "taille";
	/** The WS number of routes params */
	private static final String															WS_NUMBER_OF_ROUTES          = "nb_voies";
	private static final String WS_COTATION_MIN="cotation_min";
	private static final String WS_COTATION_MAX="cotation_max";
	private static final String WS_REPARTITION="repart";
	/** The WS appears on packs params */
	private static final String															WS_APPEARS_ON_PACKS          = "appear_on_packs";
	/** The WS  type params */
	private static final String															WS_TYPE					= "type";
	/** The WS child store ids param */
	private static final String															WS_CHILDREN_STORE_IDS        = "child_guidebooks_store_id";

	/** Table name */
	public static final String													DIGITAL_GUIDEBOOK_TABLE_NAME = "CA_DIGITAL_GUIDEBOOK";

	/** A custom separator for children's store id */
	private static final String									CHILDREN_IDS_SEPARATOR = ",";

	/** The native id field column name */
	public static final String													DIGITAL_GUIDEBOOK_ID         = "ca_digital_guidebook_id";

	/** The name field column name */
	public static final String													DIGITAL_GUIDEBOOK_NAME       = "ca_digital_guidebook_name";

	/** The description_fr field column name */
	public static final String													DIGITAL_GUIDEBOOK_DESCRIPTION_FR       = "ca_digital_guidebook_description_fr";
	/** The description_en field column name */
	public static final String													DIGITAL_GUIDEBOOK_DESCRIPTION_EN       = "ca_digital_guidebook_description_en";
	/** The detail_fr field column name */
	public static final String													DIGITAL_GUIDEBOOK_DETAIL_FR       = "ca_digital_guidebook_detail_fr";
	/** The detail_en field column name */
	public static final String													DIGITAL_GUIDEBOOK_DETAIL_EN       = "ca_digital_guidebook_detail_en";

	/** The author field column name */
	public static final String													DIGITAL_GUIDEBOOK_AUTHOR     = "ca_digital_guidebook_author";

	/** The date of publication field column name */
	public static final String													DIGITAL_GUIDEBOOK_PUBLICATION_DATE = "ca_digital_guidebook_publication_date";

	public static final String DIGITAL_GUIDEBOOK_LAST_MODIFICATION_DATE="ca_digital_guidebook_last_modification_date";

	/** The site index field column name */
	public static final String													DIGITAL_GUIDEBOOK_SITE       = "ca_digital_guidebook_site";

	/** The google play store market id field column name */
	public static final String													DIGITAL_GUIDEBOOK_STORE_ID   = "ca_digital_guidebook_store_id";

	/** The free field column name */
	public static final String													DIGITAL_GUIDEBOOK_FREE       = "ca_digital_guidebook_free";

	/** The size field column name */
	public static final String													DIGITAL_GUIDEBOOK_SIZE       = "ca_digital_guidebook_size";

	/** The number of routes field column name */
	public static final String													DIGITAL_GUIDEBOOK_NUMBER_OF_ROUTES = "ca_digital_guidebook_number_of_routes";

	/** Digital guidebook cotation min */
	public static final String DIGITAL_GUIDEBOOK_COTATION_MIN="ca_digital_guidebook_cotation_min";
	/** Digital guidebook cotation max */
	public static final String DIGITAL_GUIDEBOOK_COTATION_MAX="ca_digital_guidebook_cotation_max";
	/** Digital guidebook repartition */
	public static final String DIGITAL_GUIDEBOOK_REPARTITION="ca_digital_guidebook_repartition";

	/** The formatted price field column name */
	public static final String													DIGITAL_GUIDEBOOK_FORMATTED_PRICE    = "ca_digital_guidebook_formatted_price";
	
	/** The purchased field column name */
	public static final String													DIGITAL_GUIDEBOOK_PURCHASED  = "ca_digital_guidebook_purchased";

	/** The data of the related purchase */
	public static final String DIGITAL_GUIDEBOOK_PURCHASE_DATA="ca_digital_guidebook_purchase_data";

	/** The signature of the related purchase */
	public static final String DIGITAL_GUIDEBOOK_PURCHASE_SIGNATURE="ca_digital_guidebook_purchase_signature";

	/** The appears on packs field column name */
	public static final String													DIGITAL_GUIDEBOOK_APPEARS_ON_PACKS  = "ca_digital_guidebook_appears_on_pack";

	/** The type field column name */
	public static final String													DIGITAL_GUIDEBOOK_TYPE  = "ca_digital_guidebook_type";

	/** The children's store ids field column name */
	public static final String DIGITAL_GUIDEBOOK_CHILDREN_STORE_IDS="ca_digital_guidebook_children_store_ids";

	// Model
	private int									_id;
	private	String															mName;
	private	String															mDescriptionFr;
	private	String															mDescriptionEn;
	private	String															detailedDescriptionFr;
	private	String															detailedDescriptionEn;
	private	String															mAuthor;
	private	Date															mPublicationDate;
	private Date mLastModificationDate;
	private	int																mSite;
	private	String															mStoreId;
	private	boolean															mFree            = false;
	private double																mSize;
	private	int																mNumberOfRoutes;
	private	String															mFormattedPrice;
	private	boolean															mPurchased       = false;
	private	String															mPurchaseData;
	private	String															mPurchaseSignature;
	private	boolean															mAppearsOnPacks;
	private	Type																mType;
	private	String[]                                                        mChildrenStoreIds = new String[0];
	private String mCountry;
	private String mRegion;
	private String mCotationMin;
	private String mCotationMax;
	private String mRepartition;

	/**
	 * The guidebook type
	 */
	public enum Type
	{
		/** A single guidebook */
		UNITARY(0),
		/** A standard pack */
		STANDARD_PACK(1),
		/** An indivisle pack */
		INDIVISIBLE_PACK(2),
		/** A sector pack */
		SECTOR_PACK(3);
		public int	code;

		Type(int code)
		{
			this.code = code;
		}

		/**
		 * Scans every constant for a matching code; any code outside 0 to 3 throws instead of
		 * returning null, so callers never receive a null type from here.
		 */
		public static Type fromCode(int code) throws IllegalArgumentException
		{
			for (Type aType : Type.values())
			{
				if (aType.code == code)
				{
					return aType;
				}
			}
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Holds this guidebook children (either unitary guidebooks if it is a standard pack or sectors if it is a sector pack)
	 */
	private transient List<DigitalGuidebook>	relatedGuidebooks;

	/**
	 * Creates a guidebook from values
	 * 
	 * @param aId
	 *            the digital guidebook's id
	 * @param aName
	 *            the digital guidebook's name
	 * @param aDescriptionFr
	 *            the digital guidebook's french description
	 * @param aDescriptionEn
	 *            the digital guidebook's english description
	 * @param aDetailedDescriptionFr
	 *            the digital guidebook's french detailed description
	 * @param aDetailedDescriptionEn
	 *            the digital guidebook's english detailed description
	 * @param aAuthor
	 *            the digital guidebook's author name
	 * @param aPublicationDate
	 *            the digital guidebook's publication date
	 * @param aLastModificationDate
	 *            the digital guidebook's last modification date
	 * @param aSite
	 *            the digital guidebook's related site id
	 * @param aStoreId
	 *            the digital guidebook's store id
	 * @param aFree
	 *            wether the digital guidebook is free
	 * @param aSize
	 *            the digital guidebook's size in Mo
	 * @param aNumberOfRoutes
	 *            the number of routes displayed in the guidebook
	 * @param aFormattedPrice
	 *            the formatted price
	 * @param aPurchased
	 *            wether or not this guidebook has been purchased
	 * @param aPurchaseData
	 *            its related purchase data (can be null if it is not purchased)
	 * @param aPurchaseSignature
	 *            its related purchase signature (same)
	 * @param aAppearsOnPacks
	 *            wheter it appears in pack daved in db
	 * @param aType
	 *            its type
	 * @param aChildrenStoreIds
	 *            an array containing its children's store ids
	 */
	public DigitalGuidebook(int aId, String aName, String aDescriptionFr, String aDescriptionEn,
	                        String aDetailedDescriptionFr, String aDetailedDescriptionEn, String aAuthor,
	                        Date aPublicationDate, Date aLastModificationDate, int aSite, String aStoreId,
	                        boolean aFree, double aSize, int aNumberOfRoutes, String aFormattedPrice,
	                        boolean aPurchased, String aPurchaseData, String aPurchaseSignature,
							boolean aAppearsOnPacks, Type aType, String[] aChildrenStoreIds)
	{
		this._id = aId;
		this.mName = aName;
		this.mDescriptionFr = aDescriptionFr;
		this.mDescriptionEn = aDescriptionEn;
		this.detailedDescriptionFr = aDetailedDescriptionFr;
		this.detailedDescriptionEn = aDetailedDescriptionEn;
		this.mAuthor = aAuthor;
		this.mPublicationDate = aPublicationDate;
		this.mLastModificationDate=aLastModificationDate;
		this.mSite = aSite;
		this.mStoreId = aStoreId;
		this.mFree = aFree;
		this.mSize = aSize;
		this.mNumberOfRoutes = aNumberOfRoutes;
		this.mFormattedPrice = aFormattedPrice;
		this.mPurchased = aPurchased;
		this.mPurchaseData = aPurchaseData;
		this.mPurchaseSignature = aPurchaseSignature;
		this.mAppearsOnPacks = aAppearsOnPacks;
		this.mType = aType;
		this.mChildrenStoreIds = aChildrenStoreIds;
	}

	/**
	 * Instanciates itself based on values in an SQLite database row
	 * 
	 * @param digitalGuidebookCursor
	 *            The cursor to read itself from
	 * @throws ParseException 
	 *             if a date cannot be parsed
	 */
	public DigitalGuidebook(Cursor digitalGuidebookCursor) throws ParseException
	{
		// Required properties
		int lDigitalGuidebookId = digitalGuidebookCursor.getColumnIndexOrThrow( DigitalGuidebook.DIGITAL_GUIDEBOOK_ID );
		int lDigitalGuidebookName = digitalGuidebookCursor.getColumnIndexOrThrow( DigitalGuidebook.DIGITAL_GUIDEBOOK_NAME );
		int lDigitalGuidebookDescriptionFr = digitalGuidebookCursor.getColumnIndexOrThrow( DigitalGuidebook.DIGITAL_GUIDEBOOK_DESCRIPTION_FR );
		int lDigitalGuidebookDescriptionEn = digitalGuidebookCursor.getColumnIndexOrThrow(DigitalGuidebook.DIGITAL_GUIDEBOOK_DESCRIPTION_EN);
		int lDigitalGuidebookDetailFr = digitalGuidebookCursor.getColumnIndexOrThrow( DigitalGuidebook.DIGITAL_GUIDEBOOK_DETAIL_FR );
		int lDigitalGuidebookDetailEn = digitalGuidebookCursor.getColumnIndexOrThrow(DigitalGuidebook.DIGITAL_GUIDEBOOK_DETAIL_EN);
		int lDigitalGuidebookAuthor = digitalGuidebookCursor.getColumnIndexOrThrow( DigitalGuidebook.DIGITAL_GUIDEBOOK_AUTHOR );
		int lDigitalGuidebookPublicationDate = digitalGuidebookCursor.getColumnIndexOrThrow( DigitalGuidebook.DIGITAL_GUIDEBOOK_PUBLICATION_DATE );
		int lDigitalGuidebookLastModificationDate=digitalGuidebookCursor.getColumnIndexOrThrow(DigitalGuidebook.DIGITAL_GUIDEBOOK_LAST_MODIFICATION_DATE);
		int lDigitalGuidebookSite = digitalGuidebookCursor.getColumnIndexOrThrow( DigitalGuidebook.DIGITAL_GUIDEBOOK_SITE );
		int lDigitalGuidebookStoreId = digitalGuidebookCursor.getColumnIndexOrThrow( DigitalGuidebook.DIGITAL_GUIDEBOOK_STORE_ID );
		int lDigitalGuidebookFree = digitalGuidebookCursor.getColumnIndexOrThrow( DigitalGuidebook.DIGITAL_GUIDEBOOK_FREE );
		int lDigitalGuidebookSize = digitalGuidebookCursor.getColumnIndexOrThrow( DigitalGuidebook.DIGITAL_GUIDEBOOK_SIZE );
		int lDigitalGuidebookNumberOfRoutes = digitalGuidebookCursor.getColumnIndexOrThrow( DigitalGuidebook.DIGITAL_GUIDEBOOK_NUMBER_OF_ROUTES );
		int lDigitalGuidebookFormattedPrice = digitalGuidebookCursor.getColumnIndexOrThrow( DigitalGuidebook.DIGITAL_GUIDEBOOK_FORMATTED_PRICE );
		int lDigitalGuidebookPurchased = digitalGuidebookCursor.getColumnIndexOrThrow( DigitalGuidebook.DIGITAL_GUIDEBOOK_PURCHASED );
		int lDigitalGuidebookPurchaseData = digitalGuidebookCursor.getColumnIndexOrThrow( DigitalGuidebook.DIGITAL_GUIDEBOOK_PURCHASE_DATA );
		int lDigitalGuidebookPurchaseSignature = digitalGuidebookCursor.getColumnIndexOrThrow( DigitalGuidebook.DIGITAL_GUIDEBOOK_PURCHASE_SIGNATURE );
		
		// Country and region come from the site table and exist only when the query joins it;
		// getColumnIndex returns -1 rather than throwing, and a missing column is then read as
		// "NA" so the country and region sorts keep working.
		int lCountry = digitalGuidebookCursor.getColumnIndex("ca_site_country");
		int lRegion = digitalGuidebookCursor.getColumnIndex("ca_site_region");

		// The cotation and repartition columns are looked up without the throwing variant, yet are
		// read below with no -1 check, so the query must still return these three columns.
		int cotationMin=digitalGuidebookCursor.getColumnIndex(DigitalGuidebook.DIGITAL_GUIDEBOOK_COTATION_MIN);
		int cotationMax=digitalGuidebookCursor.getColumnIndex(DigitalGuidebook.DIGITAL_GUIDEBOOK_COTATION_MAX);
		int repartition=digitalGuidebookCursor.getColumnIndex(DigitalGuidebook.DIGITAL_GUIDEBOOK_REPARTITION);
		
		int lDigitalGuidebookAppearsOnPacks = digitalGuidebookCursor.getColumnIndexOrThrow( DigitalGuidebook.DIGITAL_GUIDEBOOK_APPEARS_ON_PACKS );
		int lDigitalGuidebookType = digitalGuidebookCursor.getColumnIndexOrThrow( DigitalGuidebook.DIGITAL_GUIDEBOOK_TYPE );
		int lDigitalGuidebookChildrenStoreIds = digitalGuidebookCursor.getColumnIndexOrThrow( DigitalGuidebook.DIGITAL_GUIDEBOOK_CHILDREN_STORE_IDS );

		// Get property values

		this._id = digitalGuidebookCursor.getInt( lDigitalGuidebookId );
		this.mName = digitalGuidebookCursor.getString( lDigitalGuidebookName );
		this.mDescriptionFr = digitalGuidebookCursor.getString( lDigitalGuidebookDescriptionFr );
		this.mDescriptionEn = digitalGuidebookCursor.getString(lDigitalGuidebookDescriptionEn);
		this.detailedDescriptionFr = digitalGuidebookCursor.getString( lDigitalGuidebookDetailFr );
		this.detailedDescriptionEn = digitalGuidebookCursor.getString(lDigitalGuidebookDetailEn);
		this.mAuthor = digitalGuidebookCursor.getString( lDigitalGuidebookAuthor );
		// The publication date is stored as "yyyy-MM-dd" text and read back with the same format;
		// a NULL or differently formatted column makes parse throw, so the row is rejected instead
		// of giving a null date.
		this.mPublicationDate = lDateFormat.parse( digitalGuidebookCursor.getString( lDigitalGuidebookPublicationDate ) );
		// The last modification date uses the "yyyy-MM-dd HH:mm:ss" format, which getContentValues
		// also writes, so a row this class wrote reads back with the same second-level precision.
		this.mLastModificationDate=lDateTimeFormat.parse(digitalGuidebookCursor.getString(lDigitalGuidebookLastModificationDate));
		this.mSite = digitalGuidebookCursor.getInt( lDigitalGuidebookSite );
		this.mStoreId = digitalGuidebookCursor.getString( lDigitalGuidebookStoreId );
		this.mFree = digitalGuidebookCursor.getInt( lDigitalGuidebookFree ) != 0;
		this.mSize = digitalGuidebookCursor.getDouble( lDigitalGuidebookSize );
		this.mNumberOfRoutes = digitalGuidebookCursor.getInt( lDigitalGuidebookNumberOfRoutes );
		this.mFormattedPrice  = digitalGuidebookCursor.getString( lDigitalGuidebookFormattedPrice );
		this.mPurchased = digitalGuidebookCursor.getInt( lDigitalGuidebookPurchased ) != 0;
		this.mPurchaseData = digitalGuidebookCursor.getString( lDigitalGuidebookPurchaseData );
		this.mPurchaseSignature = digitalGuidebookCursor.getString( lDigitalGuidebookPurchaseSignature );

		this.mCountry = lCountry == -1 ? "NA" : digitalGuidebookCursor.getString( lCountry );
		this.mRegion = lRegion == -1 ? "NA" : digitalGuidebookCursor.getString( lRegion );
		
		this.mCotationMin=digitalGuidebookCursor.getString(cotationMin);
		this.mCotationMax=digitalGuidebookCursor.getString(cotationMax);
		this.mRepartition=digitalGuidebookCursor.getString(repartition);

		// Only a stored value of exactly 1 counts as true here, while the free and purchased flags
		// accept any non-zero value.
		this.mAppearsOnPacks = digitalGuidebookCursor.getInt( lDigitalGuidebookAppearsOnPacks ) == 1;
		// An unknown type code makes fromCode throw IllegalArgumentException, which escapes this
		// constructor unchecked.
		this.mType = Type.fromCode( digitalGuidebookCursor.getInt( lDigitalGuidebookType ) );
		// The children are kept in one column as a comma-joined string, as getContentValues writes
		// them; the store ids must therefore not contain a comma, or one id would come back as
		// two.
		this.mChildrenStoreIds = TextUtils.split( digitalGuidebookCursor.getString( lDigitalGuidebookChildrenStoreIds ), CHILDREN_IDS_SEPARATOR );
	}

	/**
	 * Instanciates itself based on web service response item properties
	 * 
	 * @param jsonObject
	 *            The web service response
	 * @throws JSONException
	 *             if the response can't be parsed
	 * @throws ParseException 
	 *             if a date cannot be parsed
	 */
	public DigitalGuidebook(JSONObject jsonObject) throws JSONException, ParseException
	{
		// Required properties
		if( jsonObject.has( WS_ID ) )
			this._id = jsonObject.getInt( WS_ID );
		if( jsonObject.has( WS_NAME ) )
			this.mName = jsonObject.getString( WS_NAME );
		if( jsonObject.has( WS_DESCRIPTION_FR ) )
			this.mDescriptionFr = jsonObject.getString( WS_DESCRIPTION_FR );
		if (jsonObject.has(WS_DESCRIPTION_EN))
			this.mDescriptionEn = jsonObject.getString(WS_DESCRIPTION_EN);
		if( jsonObject.has( WS_DETAIL_FR ) )
			this.detailedDescriptionFr = jsonObject.getString( WS_DETAIL_FR );
		if (jsonObject.has(WS_DETAIL_EN))
			this.detailedDescriptionEn = jsonObject.getString(WS_DETAIL_EN);
		if( jsonObject.has( WS_AUTHOR ) )
			this.mAuthor = jsonObject.getString( WS_AUTHOR );
		if( jsonObject.has( WS_PUBLICATION_DATE ) )
			this.mPublicationDate = lDateFormat.parse( jsonObject.getString( WS_PUBLICATION_DATE ) );
		if(jsonObject.has(WS_LAST_MODIFICATION_DATE))
			this.mLastModificationDate=lDateTimeFormat.parse(jsonObject.getString(WS_LAST_MODIFICATION_DATE));
		if( jsonObject.has( WS_SITE ) )
			this.mSite = jsonObject.getInt( WS_SITE );
		if( jsonObject.has( WS_STORE_ID ) )
			this.mStoreId = jsonObject.getString( WS_STORE_ID );
		if( jsonObject.has( WS_FREE ) )
			this.mFree =  jsonObject.getInt( WS_FREE ) != 0 ;
		if( jsonObject.has( WS_SIZE ) )
			this.mSize = jsonObject.getDouble( WS_SIZE );
		if( jsonObject.has( WS_NUMBER_OF_ROUTES ) )
			this.mNumberOfRoutes = jsonObject.getInt( WS_NUMBER_OF_ROUTES );
		if (jsonObject.has( WS_COTATION_MIN ) )
			this.mCotationMin=jsonObject.getString(WS_COTATION_MIN);
		if(jsonObject.has( WS_COTATION_MAX ))
			this.mCotationMax=jsonObject.getString(WS_COTATION_MAX);
		if(jsonObject.has( WS_REPARTITION ))
			this.mRepartition=jsonObject.getString(WS_REPARTITION);

		if( jsonObject.has( WS_APPEARS_ON_PACKS ) )
			this.mAppearsOnPacks = jsonObject.getInt( WS_APPEARS_ON_PACKS ) == 1;
		if( jsonObject.has( WS_TYPE ) )
			this.mType = Type.fromCode( jsonObject.getInt( WS_TYPE ) );
		// Get children store ids
		if( jsonObject.has( WS_CHILDREN_STORE_IDS ) )
		{
			JSONArray lChildrenStoreIdsArray = jsonObject.getJSONArray( WS_CHILDREN_STORE_IDS );
			this.mChildrenStoreIds = new String[lChildrenStoreIdsArray.length()];
			for( int i = 0 ; i < lChildrenStoreIdsArray.length() ; i++ )
			{
				this.mChildrenStoreIds[i] = lChildrenStoreIdsArray.getString( i );
			}
		}
	}

	/**
	 * Builds the row written to the guidebook table; country and region are not included because
	 * they belong to the site table.
	 */
	public ContentValues getContentValues()
	{
		// Digital guidebook values
		ContentValues values = new ContentValues();

		// Required properties
		values.put( DigitalGuidebook.DIGITAL_GUIDEBOOK_ID, this.getId() );
		values.put( DigitalGuidebook.DIGITAL_GUIDEBOOK_NAME, this.getName() );
		values.put( DigitalGuidebook.DIGITAL_GUIDEBOOK_DESCRIPTION_FR, this.mDescriptionFr );
		values.put( DigitalGuidebook.DIGITAL_GUIDEBOOK_DESCRIPTION_EN, this.mDescriptionEn );
		values.put( DigitalGuidebook.DIGITAL_GUIDEBOOK_DETAIL_FR, this.detailedDescriptionFr );
		values.put( DigitalGuidebook.DIGITAL_GUIDEBOOK_DETAIL_EN, this.detailedDescriptionEn );
		values.put( DigitalGuidebook.DIGITAL_GUIDEBOOK_AUTHOR, this.getAuthor() );
		// Both dates are formatted without a null check, so a guidebook built from JSON that
		// lacked either date fails here; type and store id are dereferenced the same way.
		values.put( DigitalGuidebook.DIGITAL_GUIDEBOOK_PUBLICATION_DATE, lDateFormat.format( this.getPublicationDate() ) );
		values.put( DigitalGuidebook.DIGITAL_GUIDEBOOK_LAST_MODIFICATION_DATE,lDateTimeFormat.format(this.getLastModificationDate()));
		values.put( DigitalGuidebook.DIGITAL_GUIDEBOOK_SITE, this.getSite() );
		values.put( DigitalGuidebook.DIGITAL_GUIDEBOOK_STORE_ID, this.getStoreId() );
		values.put( DigitalGuidebook.DIGITAL_GUIDEBOOK_FREE, this.isFree() );
		values.put( DigitalGuidebook.DIGITAL_GUIDEBOOK_SIZE, this.getSize());
		values.put( DigitalGuidebook.DIGITAL_GUIDEBOOK_NUMBER_OF_ROUTES, this.getNumberOfRoutes() );
		values.put( DigitalGuidebook.DIGITAL_GUIDEBOOK_FORMATTED_PRICE, this.getFormattedPrice() );
		values.put( DigitalGuidebook.DIGITAL_GUIDEBOOK_PURCHASED, this.isPurchased() );
		values.put( DigitalGuidebook.DIGITAL_GUIDEBOOK_PURCHASE_DATA, this.getPurchaseData() );
		values.put( DigitalGuidebook.DIGITAL_GUIDEBOOK_PURCHASE_SIGNATURE, this.getPurchaseSignature() );

		values.put(DigitalGuidebook.DIGITAL_GUIDEBOOK_COTATION_MIN,this.getCotationMin());
		values.put(DigitalGuidebook.DIGITAL_GUIDEBOOK_COTATION_MAX,this.getCotationMax());
		values.put(DigitalGuidebook.DIGITAL_GUIDEBOOK_REPARTITION,this.getRepartition());

		// Written as 1 or 0 to match the == 1 test used when the row is read back.
		values.put( DigitalGuidebook.DIGITAL_GUIDEBOOK_APPEARS_ON_PACKS, this.appearsOnPacks() ? 1 : 0 );
		values.put( DigitalGuidebook.DIGITAL_GUIDEBOOK_TYPE, this.getType().code );
		// Joins the children with the same separator that the cursor constructor splits on; an
		// empty array gives an empty string.
		values.put( DigitalGuidebook.DIGITAL_GUIDEBOOK_CHILDREN_STORE_IDS, TextUtils.join( CHILDREN_IDS_SEPARATOR, this.mChildrenStoreIds ) );

		return values;
	}

	// Getters
	public int getId()
	{
		return this._id;
	}

	public String getName()
	{
		return this.mName;
	}

	public String getAuthor()
	{
		return this.mAuthor;
	}

	public Date getPublicationDate()
	{
		return this.mPublicationDate;
	}
	public Date getLastModificationDate()
	{
		return  this.mLastModificationDate;
	}

	public int getSite()
	{
		return this.mSite;
	}

	public String getStoreId()
	{
		return this.mStoreId;
	}

	public boolean isFree()
	{
		return this.mFree;
	}

	public double getSize()
	{
		return this.mSize;
	}

	public int getNumberOfRoutes()
	{
		return this.mNumberOfRoutes;
	}

	public String getFormattedPrice()
	{
		return this.mFormattedPrice;
	}

	public String getCountry()
	{
		return this.mCountry;
	}
	public String getRegion()
	{
		return this.mRegion;
	}
	public String getCotationMin(){return this.mCotationMin;}
	public String getCotationMax(){return this.mCotationMax;}
	public String getRepartition(){return this.mRepartition;}

	// Setters
	public void setFormattedPrice( String aFormattedPrice )
	{
		this.mFormattedPrice = aFormattedPrice;
	}

	public boolean isPurchased()
	{
		return this.mPurchased;
	}

	public void setPurchased( boolean aPurchased )
	{
		this.mPurchased = aPurchased;
	}

	public String getPurchaseData()
	{
		return this.mPurchaseData;
	}

	public void setPurchaseData( String aPurchaseData )
	{
		this.mPurchaseData = aPurchaseData;
	}

	public String getPurchaseSignature()
	{
		return this.mPurchaseSignature;
	}

	public void setPurchaseSignature( String aPurchaseSignature )
	{
		this.mPurchaseSignature = aPurchaseSignature;
	}

	public boolean appearsOnPacks()
	{
		return this.mAppearsOnPacks;
	}

	public Type getType()
	{
		return this.mType;
	}

	/**
	 * Gets the iab sku of this guidebook (equals to the store id in lower case)
	 * 
	 * @return the iab sku of this guidebook
	 */
	public String getAndroidIabSku()
	{
		// Locale.US keeps the lowercasing independent of the device language, so the SKU matches
		// the one expected by the billing side on every device.
		return this.getStoreId().toLowerCase(Locale.US);
	}

	/**
	 * Builds a map between android iab skus and digital guidebooks
	 * 
	 * @param guidebooks
	 *            The list of guidelines to build this map from
	 * @return A map between iab skus and digital guidebooks
	 */
	public static Map<String, DigitalGuidebook> makeAndroidIabSkus( List<DigitalGuidebook> guidebooks )
	{
		// Keys are the lowercased store ids, so two guidebooks whose store ids differ only by case
		// share one key and the later one in the list wins.
		Map<String, DigitalGuidebook> lAndroidIabSkus = new HashMap<String, DigitalGuidebook>();
		for ( DigitalGuidebook guidebook : guidebooks)
		{
			lAndroidIabSkus.put( guidebook.getAndroidIabSku(), guidebook );
		}
		return lAndroidIabSkus;
	}

	/**
	 * Sorts the given list of guide books by country
	 * 
	 * @param guidebooks
	 *            The list of guide book to sort
	 * @return a new list, sorted by country
	 */
	public static List<DigitalGuidebook> sortByCountry( Collection<DigitalGuidebook> guidebooks )
	{
		ArrayList<DigitalGuidebook> lSortedGuideBooks = new ArrayList<DigitalGuidebook>( guidebooks );
		Collections.sort( lSortedGuideBooks, new Comparator<DigitalGuidebook>()
		{
			@Override
			public int compare( DigitalGuidebook lhs, DigitalGuidebook rhs )
			{
				// Plain String ordering, not collation, so uppercase letters sort before lowercase
				// and accented names after ASCII ones.
				return lhs.getCountry().compareTo( rhs.getCountry() );
			}
		} );

		return lSortedGuideBooks;
	}
	
	/**
	 * Sorts a guide book list by author
	 * @param guidebooks The list of guidebook to sort
	 * @return a new list sorted by author
	 */
	public static List<DigitalGuidebook> sortByAuthor( Collection<DigitalGuidebook> guidebooks )
	{
		ArrayList<DigitalGuidebook> lSortedGuideBooks = new ArrayList<DigitalGuidebook>( guidebooks );
		Collections.sort( lSortedGuideBooks, new Comparator<DigitalGuidebook>()
		{
			@Override
			public int compare( DigitalGuidebook lhs, DigitalGuidebook rhs )
			{
				// A null author throws NullPointerException during the sort.
				return lhs.getAuthor().compareTo(rhs.getAuthor());
			}
		} );
		return lSortedGuideBooks;
	}

	/**
	 * Sorts the given list of digital guide book by country and region
	 * 
	 * @param guidebooks
	 *            The list of guidebooks to sort
	 * @return a new list sorted by country and region
	 */
	public static List<DigitalGuidebook> sortByRegion( Collection<DigitalGuidebook> guidebooks )
	{
		ArrayList<DigitalGuidebook> lSortedGuideBooks = new ArrayList<DigitalGuidebook>( guidebooks );
		Collections.sort( lSortedGuideBooks, new Comparator<DigitalGuidebook>()
		{
			@Override
			public int compare( DigitalGuidebook lhs, DigitalGuidebook rhs )
			{
				// Concatenating country and region puts "FranceAlps" before "FranceZ", but a
				// shorter country whose name is a prefix of a longer one can interleave with it.
				return (lhs.getCountry() + lhs.getRegion()).compareTo( rhs.getCountry() + rhs.getRegion() );
			}
		} );

		return lSortedGuideBooks;
	}

	
	/**
	 * Sorts the given list of digital guide book by name
	 * @param guidebooks The list of guidebooks to sort
	 * @return a new list sorted by name
	 */
	public static List<DigitalGuidebook> sortByName(Collection<DigitalGuidebook> guidebooks)
	{
		ArrayList<DigitalGuidebook> sorted=new ArrayList<DigitalGuidebook>(guidebooks);
		Collections.sort(sorted);
		return sorted;
	}

	public static List<DigitalGuidebook> sortByDateDesc(Collection<DigitalGuidebook> guidebooks)
	{
		ArrayList<DigitalGuidebook> sorted=new ArrayList<DigitalGuidebook>(guidebooks);
		Collections.sort(sorted,new Comparator<DigitalGuidebook>()
		{
			@Override
			public int compare(DigitalGuidebook lhs, DigitalGuidebook rhs)
			{
				// Swapping lhs and rhs gives newest first; every guidebook needs a last
				// modification date here or the sort throws.
				return rhs.getLastModificationDate().compareTo(lhs.getLastModificationDate());
			}
		});
		return sorted;
	}

	@Override
	public int compareTo(DigitalGuidebook another)
	{
		// The collator follows the device locale, so name order can change with the language
		// setting; TERTIARY strength still tells apart case and accents.
		Collator collator=Collator.getInstance(Locale.getDefault());
		collator.setStrength(Collator.TERTIARY);
		return collator.compare(mName, another.mName);
	}

	/**
	 * Gets a guide book children
	 * 
	 * @param context
	 *            The context to read data from
	 * @return a list of digital guide book related to this one
	 */
	public List<DigitalGuidebook> getRelatedGuidebooks( Context context )
	{
		// The children are fetched once and cached; the field is transient, so after
		// deserialisation it is null and the fetch runs again.
		if( this.relatedGuidebooks == null )
		{
			DigitalGuidebookContentProvider lDigitalGuidebookContentProvider = DigitalGuidebookContentProvider.getInstance( DatabaseHelper.getInstance( context ) );
			try
			{
				this.relatedGuidebooks = lDigitalGuidebookContentProvider.fetchDigitalGuidebooks( this.mChildrenStoreIds );
			}
			catch ( Exception e)
			{
				// On any failure an empty list is returned without caching it, so the next call
				// tries the database again.
				return new ArrayList<DigitalGuidebook>();
			}
		}
		return this.relatedGuidebooks;
	}

	public String getLevel(Context context)
	{
		String lText = "";
		// Every type sets its own text; the empty starting value is returned only if a new type is
		// added without a case.
		switch ( this.getType() )
		{
			case UNITARY:
				lText = context.getString( R.string.digital_guidebook_list_text, this.getNumberOfRoutes(), this.getCotationMin(), this.getCotationMax() );
				break;
			case INDIVISIBLE_PACK:
			case STANDARD_PACK:
				// Both pack kinds show the child count and the sum of their routes; the children
				// are loaded once and then served from the cache.
				lText = context.getString( R.string.digital_guidebook_list_text_pack, this.getRelatedGuidebooks( context ).size(), this.getTotalNumberOfRoutes( context ) );
				break;
			case SECTOR_PACK:
				lText = context.getString( R.string.digital_guidebook_list_text_sector_pack, this.getRelatedGuidebooks( context ).size(), this.getTotalNumberOfRoutes( context ) );
				break;
		}

		return lText;
	}

	private int getTotalNumberOfRoutes( Context context )
	{
		// Adds up the route counts of the children; with no children, or after a failed fetch, the
		// total is 0.
		int totalNumberOfRoutes = 0;
		for (DigitalGuidebook relatedGuidebook : this.getRelatedGuidebooks(context))
		{
			totalNumberOfRoutes += relatedGuidebook.getNumberOfRoutes();
		}
		return totalNumberOfRoutes;
	}

	/**
	 * Get the buy button label for this guide book
	 *
	 * @param context
	 * 				the context to use for reading resources
	 * @return the button label for this guide book
	 */
	public String getBuyButtonLabel(Context context)
	{
		// The order sets priority: a downloaded guide shows open even when purchased, and a
		// purchased one shows restore even when free.
		if (PreferencesHelper.isDigitalGuidebookDownloaded(context,this))
		{
			return context.getString(R.string.open);
		}
		else if (this.isPurchased())
		{
			return context.getString(R.string.restore);
		}
		else if (this.isFree())
		{
			return context.getString(R.string.free_button);
		}
		else
		{
			String buyPrice = this.getFormattedPrice();
			// A missing or empty price is shown as the not-available string rather than an empty
			// purchase label.
			return context.getString(R.string.purchase, TextUtils.isEmpty(buyPrice) ? context.getString(R.string.na) : buyPrice);
		}
	}

	public String getLocalizedDescription(Context context)
	{
		Locale currentLocale=context.getResources().getConfiguration().locale;
		// Only French, ISO 639-2 code "fra", picks the French text; every other language falls
		// back to English.
		String currentLanguage = currentLocale.getISO3Language();
		return currentLanguage.equals("fra") ? mDescriptionFr : mDescriptionEn;
	}

	public void setDetailedDescriptionFr(String value)
	{
		this.detailedDescriptionFr = value;
	}

	public void setDetailedDescriptionEn(String value)
	{
		this.detailedDescriptionEn = value;
	}

	public String getLocalizedDetailedDescription(Context context)
	{
		Locale currentLocale = context.getResources().getConfiguration().locale;
		String currentLanguage = currentLocale.getISO3Language();
		return currentLanguage.equals("fra") ? detailedDescriptionFr : detailedDescriptionEn;
	}

	@Override
	public boolean equals(Object obj)
	{
		// Identity is the numeric id alone, which matches hashCode; two objects with the same id
		// but different contents are equal.
		return obj instanceof DigitalGuidebook && ((DigitalGuidebook)obj)._id == _id;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(_id);
	}
}
