/*
 * Holds one site record and moves it between three forms: a web-service JSONObject, a row of the
 * CA_SITE table read through a Cursor, and the ContentValues written back to that table. Each
 * constructor fills the same private fields, and getContentValues writes them out again under the
 * same column names that the Cursor constructor reads. Multi-valued attributes such as
 * expositions, climbing types and audiences stay as single strings of codes joined by "-" and are
 * turned into enum sets only when asked for, through getValuesFromEnum. The approach path stays as
 * one text field until getApproachWalkLatLngPath parses it into map points. Country, region and
 * department each keep a normalized ASCII copy next to the original, and the name's copy is worked
 * out on demand.
 */
package fr.alrorex.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import fr.alrorex.utils.AndroidUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Id, name and model type are passed to WorkflowModel; every constructor here fixes the type to
 * WorkflowModelType.SITE, except the first, which takes it from the caller.
 */
public class Site extends WorkflowModel {

	/**
	 * Serialization version number; if instances are serialized, changing it makes streams written
	 * with the current value fail to read back.
	 */
	private static final long serialVersionUID = 154937565146482588L;

	/**
	 * Joins the codes of multi-valued attributes and the guidebook list in one column, as in
	 * "A-B"; getValuesFromEnum splits on it, so a single code must never contain "-".
	 */
	private static final String DATABASE_LIST_SEPARATOR = "-";

	/**
	 * Separates latitude from longitude inside one point of the approach polyline, as in
	 * "45.1,4.2".
	 */
	public static final String COORDINATES_SEPARATOR = ",";
	/**
	 * Separates successive points of the approach polyline, as in "45.1,4.2#45.3,4.4"; both
	 * separators are plain characters, so using them as regular expressions in split matches them
	 * literally.
	 */
	public static final String LATLNG_SEPARATOR = "#";

	/********************
	 * * Database data * *
	 ********************/

	public static final String SITE_TABLE_NAME = "CA_SITE";

	/**
	 * Column names of the CA_SITE table; getContentValues writes every one of them, and the Cursor
	 * constructor reads all except SITE_NAME_ASCII, so any query that feeds that constructor must
	 * select all the others.
	 */
	public static final String SITE_ID = "ca_site_id";
	public static final String SITE_ALIAS = "ca_site_alias";
	public static final String SITE_NAME = "ca_site_name";
	public static final String SITE_NAME_ASCII = "ca_site_name_ascii";
	public static final String SITE_LOCATION_LATITUDE = "ca_site_location_latitude";
	public static final String SITE_LOCATION_LONGITUDE = "ca_site_location_longitude";
	public static final String SITE_COUNTRY = "ca_site_country";
	public static final String SITE_COUNTRY_ASCII = "ca_site_country_ascii";
	public static final String SITE_REGION = "ca_site_region";
	public static final String SITE_REGION_ASCII = "ca_site_region_ascii";
	public static final String SITE_DEPARTMENT = "ca_site_department";
	public static final String SITE_DEPARTMENT_ASCII = "ca_site_department_ascii";
	public static final String SITE_CITY = "ca_site_city";
	public static final String SITE_TOWN = "ca_site_town";
	public static final String SITE_BOULDER_TYPE = "ca_site_boulder_type";
	public static final String SITE_EXPOSITION = "ca_site_exposition";
	public static final String SITE_NUMBER_OF_ROUTES = "ca_site_number_of_routes";
	public static final String SITE_HEIGHT = "ca_site_height";
	public static final String SITE_CLIFF_PROFILE = "ca_site_cliff_profile";
	public static final String SITE_CLIMBING_TYPE = "ca_site_climbing_type";
	public static final String SITE_CLIMBING_LEVEL = "ca_site_climbing_level";
	public static final String SITE_EQUIPMENT = "ca_site_equipment";
	public static final String SITE_REFERENCE_PHOTO = "ca_site_reference_photo";
	public static final String SITE_RECOMMENDED_ROUTES = "ca_site_recommended_routes";
	public static final String SITE_MYTHICAL_ROUTES = "ca_site_mythical_routes";
	public static final String SITE_INFORMATION = "ca_site_information";
	public static final String SITE_INFORMATION_EN = "ca_site_information_en";
	public static final String SITE_INFORMATION_ES = "ca_site_information_es";
	/**
	 * The restriction texts are stored under the columns named with "description"; renaming these
	 * values means changing the table schema.
	 */
	public static final String SITE_RESTRICTIONS = "ca_site_description";
	public static final String SITE_RESTRICTIONS_EN = "ca_site_description_en";
	public static final String SITE_RESTRICTIONS_ES = "ca_site_description_es";
	public static final String SITE_GOOGLE_REFERENCE = "ca_site_google_reference";
	public static final String SITE_GUIDEBOOK = "ca_site_guidebook";
	public static final String SITE_WEB_GUIDEBOOK = "ca_site_web_guidebook";

	public static final String SITE_AUDIENCE = "ca_site_audience";
	public static final String SITE_ALTITUDE = "ca_site_altitude";
	public static final String SITE_CAR_PARK_LATITUDE = "ca_site_car_park_latitude";
	public static final String SITE_CAR_PARK_LONGITUDE = "ca_site_car_park_longitude";

	public static final String SITE_DENY_DATE_BEGIN = "ca_site_deny_date_begin";
	public static final String SITE_DENY_DATE_UP = "ca_site_deny_date_up";

	public static final String SITE_POLYLINE_FINAL = "ca_site_polyne_final";

	public static final String SITE_NUMBER_OF_CLIFFS = "ca_site_number_of_cliffs";
	public static final String SITE_ROUTES_FOOTSTEP = "ca_site_routes_footstep";
	public static final String SITE_WALK_PROFILE = "ca_site_walk_profile";
	public static final String SITE_AVERAGE_WALK_DURATION = "ca_site_average_walk_duration";
	public static final String SITE_HOLD_TYPE = "ca_site_hold_type";
	public static final String SITE_BOULDER_Q = "ca_site_boulder_landing_quality";

	/****************************
	 * * Web service tag names * *
	 ****************************/

	private static final String WS_ID = "id";
	/**
	 * JSON keys read by the JSONObject constructor; the id and name keys must be present, and
	 * every other key is optional and is only read after a has() check.
	 */
	private static final String WS_ALIAS = "alias";
	private static final String WS_NAME = "nom";
	private static final String WS_LOCATION_LATITUDE = "latitude";
	private static final String WS_LOCATION_LONGITUDE = "longitude";
	private static final String WS_COUNTRY = "pays";
	private static final String WS_REGION = "region";
	private static final String WS_DEPARTMENT = "departement";
	private static final String WS_CITY = "ville";
	private static final String WS_TOWN = "village";
	private static final String WS_BOULDER_TYPE = "type_rocher";
	private static final String WS_EXPOSITION = "exposition";
	private static final String WS_NUMBER_OF_ROUTES = "nbdevois";
	private static final String WS_HEIGHT = "hauteur";
	private static final String WS_CLIFF_PROFILE = "prof_fal";
	private static final String WS_CLIMBING_TYPE = "typ_esc";
	private static final String WS_CLIMBING_LEVEL = "difficulte_escalade";
	private static final String WS_EQUIPMENT = "equipement";
	private static final String WS_REFERENCE_PHOTO = "photoref";
	private static final String WS_RECOMMENDED_ROUTES = "voies_cons";
	private static final String WS_MYTHICAL_ROUTES = "voies_myth";
	private static final String WS_INFORMATION = "info";
	private static final String WS_INFORMATION_EN = "info_en";
	private static final String WS_INFORMATION_ES = "info_es";
	private static final String WS_RESTRICTIONS = "restrictions";
	private static final String WS_RESTRICTIONS_EN = "restrictions_en";
	private static final String WS_RESTRICTIONS_ES = "restrictions_es";
	private static final String WS_GOOGLE_REFERENCE = "ref_google";
	private static final String WS_GUIDEBOOK = "ref_topo";
	private static final String WS_WEB_GUIDEBOOK = "topodunet";

	private static final String WS_AUDIENCE = "public";
	private static final String WS_ALTITUDE = "altitude";
	private static final String WS_CAR_PARK_LATITUDE = "latpark";
	private static final String WS_CAR_PARK_LONGITUDE = "lonpark";

	private static final String WS_DENY_DATE_BEGIN = "interdit_dateappli";
	private static final String WS_DENY_DATE_UP = "interdit_datelevee";

	private static final String WS_POLYLINE_FINAL = "polyline_approche";

	private static final String WS_NUMBER_OF_CLIFFS = "nbFalaise";
	private static final String WS_ROUTES_FOOTSTEP = "pieddesvoies";
	private static final String WS_WALK_PROFILE = "profil_marche";
	private static final String WS_AVERAGE_WALK_DURATION = "temps_marche";
	private static final String WS_HOLD_TYPE = "type_prises";
	private static final String WS_BOULDER_Q = "qualite_reception_bloc";

	/****************
	 * * Queries * *
	 ****************/

	public static final String SITE_COUNT = "SITE_COUNT";

	public static final String COUNTRY_SEARCH_INDEX = "COUNTRY_SEARCH_INDEX";
	public static final String REGION_SEARCH_INDEX = "REGION_SEARCH_INDEX";
	public static final String DEPARTMENT_SEARCH_INDEX = "DEPARTMENT_SEARCH_INDEX";

	/*****************
	 * * Sub models * *
	 *****************/

	public static final String SITE_SEARCH_INDEX = "SITE_SEARCH_INDEX";
	public static final String SITE_SEARCHTREE_INDEX = "SITE_SEARCHTREE_INDEX";
	public static final String PARTIAL_SITE_TAG = "partial";

	/**********************
	 * * Member variables * *
	 **********************/

	private String mAlias;
	/**
	 * Location coordinates stay at 0.0 when no value is supplied, for example with the first
	 * constructor or when the JSON has no latitude or longitude key.
	 */
	private double mLocationLatitude;
	private double mLocationLongitude;

	private String mCountry;
	/**
	 * The ASCII fields hold the result of AndroidUtils.normalize on the matching field; the full
	 * and JSON constructors compute them, the Cursor constructor reads them as stored, and the two
	 * short location constructors leave them null.
	 */
	private String mCountryAscii;
	private String mRegion;
	private String mRegionAscii;
	private String mDepartment;
	private String mDepartmentAscii;
	private String mCity;
	private String mTown;

	private String mBoulderTypes;
	/**
	 * Exposition codes joined by "-"; getExpositions and getSimpleExpositions decode it, and
	 * getContentValues stores it unchanged.
	 */
	private String mExpositions;
	private String mNumberOfRoutes;
	/**
	 * Height in whole units; 0 when absent. From JSON it is either a plain number or the digits
	 * taken out of a text value.
	 */
	private int mHeight;
	private String mCliffProfiles;
	private String mClimbingTypes;
	private String mClimbingLevel;
	private String mEquipment;
	private String mReferencePhoto;
	private String mRecommendedRoutes;
	/**
	 * When built from JSON this holds the array items joined by " ; ", not by the database list
	 * separator, so it is shown as text and never decoded into a set.
	 */
	private String mMythicalRoutes;
	private String mInformation;
	private String mInformationEn;
	private String mInformationEs;

	private String mRestrictions;
	private String mRestrictionsEn;
	private String mRestrictionsEs;
	private String mGoogleReference;
	/**
	 * Guidebook references joined by "-", built from the JSON array in the same format as the enum
	 * code columns.
	 */
	private String mGuidebooks;
	private String mWebGuidebook;

	/**
	 * Audience codes joined by "-"; getAudiences decodes and sorts them, while getContentValues
	 * writes this raw string because that getter returns a list.
	 */
	private String mAudiences;
	private int mAltitude;
	/**
	 * Car park coordinates; both stay at 0.0 when not supplied, and hasCarParkLocation treats that
	 * pair as no location.
	 */
	private double mCarParkLatitude;
	private double mCarParkLongitude;

	private String mDenyDateBegin;
	private String mDenyDateUp;

	/**
	 * Approach path text in the form "lat,lng#lat,lng", parsed only by getApproachWalkLatLngPath.
	 */
	private String mPolylineFinal;

	private String mNumberOfCliffs;
	private String mRoutesFootstep;
	private String mWalkProfile;
	private String mAverageWalkDuration;
	private String mHoldTypes;
	private String mBoulderLandingQuality;

	/**
	 * Sets only id, name and type; every other field keeps its default of null or 0, so the enum
	 * getters return empty sets.
	 */
	public Site(int id, String name, WorkflowModelType type) {
		super(id, name, type);
	}

	/**
	 * Marker-style constructor: id, name and position only. Country, region and department, with
	 * their ASCII copies, stay null.
	 */
	public Site(int id, String name, double mLocationLatitude,
			double mLocationLongitude) {
		super(id, name, WorkflowModelType.SITE);
		this.mLocationLatitude = mLocationLatitude;
		this.mLocationLongitude = mLocationLongitude;
	}

	/**
	 * Adds the three code strings that filters decode through getClimbingTypes, getExpositions and
	 * getAudiences, so a site built this way can be filtered without loading the full record.
	 */
	public Site(int id, String name, double mLocationLatitude,
			double mLocationLongitude, String mClimbingTypes,
			String mExpositions, String mAudiences) {
		super(id, name, WorkflowModelType.SITE);
		this.mLocationLatitude = mLocationLatitude;
		this.mLocationLongitude = mLocationLongitude;
		this.mClimbingTypes = mClimbingTypes;
		this.mExpositions = mExpositions;
		this.mAudiences = mAudiences;
	}

	public Site(int id, String name, double mLocationLatitude,
			double mLocationLongitude, String mCountry, String mRegion,
			String mDepartment, String mCity, String mTown,
			String mBoulderTypes, String mExpositions, String mNumberOfRoutes,
			int mHeight, String mCliffProfiles, String mClimbingTypes,
			String mClimbingLevel, String mEquipment, String mReferencePhoto,
			String mRecommendedRoutes, String mMythicalRoutes,
			String mInformation, String mInformationEn, String mInformationEs,
			String mRestrictions, String mRestrictionsEn,
			String mRestrictionsEs, String mGoogleReference,
			String mGuidebooks, String mWebGuidebook, String mAudiences,
			int mAltitude, double mCarParkLatitude, double mCarParkLongitude,
			String mNumberOfCliffs, String mRoutesFootstep,
			String mWalkProfile, String mAverageWalkDuration,
			String mHoldTypes, String mBoulderLandingQuality,
			String mDenyDateBegin, String mDenyDateUp, String mAlias,
			String mPolylineFinal) {
		// Field-by-field constructor that derives the country, region and department ASCII copies
		// itself, so callers pass only the original texts.
		super(id, name, WorkflowModelType.SITE);
		this.mLocationLatitude = mLocationLatitude;
		this.mLocationLongitude = mLocationLongitude;
		this.mDepartment = mDepartment;
		this.mDepartmentAscii = AndroidUtils.normalize(mDepartment);
		this.mCountry = mCountry;
		this.mCountryAscii = AndroidUtils.normalize(mCountry);
		this.mRegion = mRegion;
		this.mRegionAscii = AndroidUtils.normalize(mRegion);
		this.mCity = mCity;
		this.mTown = mTown;
		this.mBoulderTypes = mBoulderTypes;
		this.mExpositions = mExpositions;
		this.mNumberOfRoutes = mNumberOfRoutes;
		this.mHeight = mHeight;
		this.mCliffProfiles = mCliffProfiles;
		this.mClimbingTypes = mClimbingTypes;
		this.mClimbingLevel = mClimbingLevel;
		this.mEquipment = mEquipment;
		this.mReferencePhoto = mReferencePhoto;
		this.mRecommendedRoutes = mRecommendedRoutes;
		this.mMythicalRoutes = mMythicalRoutes;
		this.mInformation = mInformation;
		this.mInformationEn = mInformationEn;
		this.mInformationEs = mInformationEs;
		this.mRestrictions = mRestrictions;
		this.mRestrictionsEn = mRestrictionsEn;
		this.mRestrictionsEs = mRestrictionsEs;
		this.mGoogleReference = mGoogleReference;
		this.mGuidebooks = mGuidebooks;
		this.mWebGuidebook = mWebGuidebook;
		this.mAudiences = mAudiences;
		this.mAltitude = mAltitude;
		this.mCarParkLatitude = mCarParkLatitude;
		this.mCarParkLongitude = mCarParkLongitude;
		this.mNumberOfCliffs = mNumberOfCliffs;
		this.mRoutesFootstep = mRoutesFootstep;
		this.mWalkProfile = mWalkProfile;
		this.mAverageWalkDuration = mAverageWalkDuration;
		this.mHoldTypes = mHoldTypes;
		this.mBoulderLandingQuality = mBoulderLandingQuality;
		this.mDenyDateUp = mDenyDateUp;
		this.mDenyDateBegin = mDenyDateBegin;
		this.mAlias = mAlias;
		this.mPolylineFinal = mPolylineFinal;
	}

	/**
	 * Builds a site from one web-service object. A missing or mistyped id or name makes getInt or
	 * getString throw JSONException and no site is created; every other field is read only when
	 * its key exists and otherwise stays null or 0.
	 */
	public Site(JSONObject jsonSite) throws JSONException, ParseException {
		// ID & name
		super(jsonSite.getInt(Site.WS_ID), jsonSite.getString(Site.WS_NAME),
				WorkflowModelType.SITE);

		// Location
		if (jsonSite.has(Site.WS_LOCATION_LATITUDE)) {
			// getDouble accepts a number or a numeric string; any other value throws JSONException
			// out of the constructor.
			this.mLocationLatitude = jsonSite
					.getDouble(Site.WS_LOCATION_LATITUDE);
		}
		if (jsonSite.has(Site.WS_LOCATION_LONGITUDE)) {
			this.mLocationLongitude = jsonSite
					.getDouble(Site.WS_LOCATION_LONGITUDE);
		}

		// Country, region, department, city
		if (jsonSite.has(Site.WS_COUNTRY)) {
			this.mCountry = jsonSite.getString(Site.WS_COUNTRY);
			// The ASCII copy is computed right after each original text, so both are always set
			// together when the key exists.
			this.mCountryAscii = AndroidUtils.normalize(this.mCountry);
		}
		if (jsonSite.has(Site.WS_DEPARTMENT)) {
			this.mDepartment = jsonSite.getString(Site.WS_DEPARTMENT);
			this.mDepartmentAscii = AndroidUtils.normalize(this.mDepartment);
		}
		if (jsonSite.has(Site.WS_REGION)) {
			this.mRegion = jsonSite.getString(Site.WS_REGION);
			this.mRegionAscii = AndroidUtils.normalize(this.mRegion);
		}
		if (jsonSite.has(Site.WS_CITY)) {
			this.mCity = jsonSite.getString(Site.WS_CITY);
		}

		// Alias
		if (jsonSite.has(Site.WS_ALIAS)) {
			this.mAlias = jsonSite.getString(Site.WS_ALIAS);
		}

		// Town
		if (jsonSite.has(Site.WS_TOWN)) {
			this.mTown = jsonSite.getString(Site.WS_TOWN);
		}

		// Boulder type(s)
		if (jsonSite.has(Site.WS_BOULDER_TYPE)) {
			this.mBoulderTypes = jsonSite.getString(Site.WS_BOULDER_TYPE);
		}

		// Exposition(s)
		if (jsonSite.has(Site.WS_EXPOSITION)) {
			this.mExpositions = jsonSite.getString(Site.WS_EXPOSITION);
		}

		// Routes number
		if (jsonSite.has(Site.WS_NUMBER_OF_ROUTES)) {
			this.mNumberOfRoutes = jsonSite.getString(Site.WS_NUMBER_OF_ROUTES);
		}

		// Height
		if (jsonSite.has(Site.WS_HEIGHT)) {
			try {
				// getInt takes a number or a string that parses as a number; a value such as "12
				// m" fails here and is handled by the catch.
				this.mHeight = jsonSite.getInt(Site.WS_HEIGHT);
			} catch (JSONException e) {
				// Keeps only the digits and parses them, so "12 m" gives 12; a value with no digit
				// at all makes parseInt throw NumberFormatException, which propagates out of the
				// constructor.
				this.mHeight = Integer.parseInt(jsonSite.getString(Site.WS_HEIGHT).replaceAll("[^0-9]", ""));
			}
		}

		// Cliff profile(s)
		if (jsonSite.has(Site.WS_CLIFF_PROFILE)) {
			this.mCliffProfiles = jsonSite.getString(Site.WS_CLIFF_PROFILE);
		}

		// Climbing type(s)
		if (jsonSite.has(Site.WS_CLIMBING_TYPE)) {
			this.mClimbingTypes = jsonSite.getString(Site.WS_CLIMBING_TYPE);
		}

		// Climbing level
		if (jsonSite.has(Site.WS_CLIMBING_LEVEL)) {
			this.mClimbingLevel = jsonSite.getString(Site.WS_CLIMBING_LEVEL);
		}

		// Equipment(s)
		if (jsonSite.has(Site.WS_EQUIPMENT)) {
			this.mEquipment = jsonSite.getString(Site.WS_EQUIPMENT);
		}

		// Reference photo
		if (jsonSite.has(Site.WS_REFERENCE_PHOTO)) {
			this.mReferencePhoto = jsonSite.getString(Site.WS_REFERENCE_PHOTO);
		}

		// Recommended routes
		if (jsonSite.has(Site.WS_RECOMMENDED_ROUTES)) {
			this.mRecommendedRoutes = jsonSite
					.getString(Site.WS_RECOMMENDED_ROUTES);
		}

		// Mythical routes
		if (jsonSite.has(Site.WS_MYTHICAL_ROUTES)) {
			// The mythical routes must be a JSON array; getJSONArray throws JSONException for any
			// other type. For example ["A","B"] becomes "A ; B".
			List<String> mythicalRoutes = new ArrayList<String>();
			JSONArray jsonMythicalRoutes = jsonSite
					.getJSONArray(Site.WS_MYTHICAL_ROUTES);

			for (int i = 0; i < jsonMythicalRoutes.length(); ++i) {
				mythicalRoutes.add(jsonMythicalRoutes.getString(i));
			}
			this.mMythicalRoutes = TextUtils.join(" ; ", mythicalRoutes);
		}

		// Information
		if (jsonSite.has(Site.WS_INFORMATION)) {
			this.mInformation = jsonSite.getString(Site.WS_INFORMATION);
		}
		if (jsonSite.has(Site.WS_INFORMATION_EN)) {
			this.mInformationEn = jsonSite.getString(Site.WS_INFORMATION_EN);
		}
		if (jsonSite.has(Site.WS_INFORMATION_ES)) {
			this.mInformationEs = jsonSite.getString(Site.WS_INFORMATION_ES);
		}

		// Restrictions
		if (jsonSite.has(Site.WS_RESTRICTIONS)) {
			this.mRestrictions = jsonSite.getString(Site.WS_RESTRICTIONS);
		}
		if (jsonSite.has(Site.WS_RESTRICTIONS_EN)) {
			this.mRestrictionsEn = jsonSite
					.getString(Site.WS_RESTRICTIONS_EN);
		}
		if (jsonSite.has(Site.WS_RESTRICTIONS_ES)) {
			this.mRestrictionsEs = jsonSite
					.getString(Site.WS_RESTRICTIONS_ES);
		}

		// Deny Date
		if (jsonSite.has(Site.WS_DENY_DATE_BEGIN)) {
			this.mDenyDateBegin = jsonSite.getString(Site.WS_DENY_DATE_BEGIN);
		}
		if (jsonSite.has(Site.WS_DENY_DATE_UP)) {
			this.mDenyDateUp = jsonSite.getString(Site.WS_DENY_DATE_UP);
		}

		// Approach
		if (jsonSite.has(Site.WS_POLYLINE_FINAL)) {
			this.mPolylineFinal = jsonSite.getString(Site.WS_POLYLINE_FINAL);
		}

		// Misc:

		if (jsonSite.has(Site.WS_DENY_DATE_BEGIN)) {
			this.mDenyDateBegin = jsonSite.getString(Site.WS_DENY_DATE_BEGIN);
		}
		if (jsonSite.has(Site.WS_RESTRICTIONS_ES)) {
			this.mRestrictionsEs = jsonSite.getString(Site.WS_RESTRICTIONS_ES);
		}

		if (jsonSite.has(Site.WS_RESTRICTIONS_ES)) {
			this.mRestrictionsEs = jsonSite.getString(Site.WS_RESTRICTIONS_ES);
		}

		// Google reference
		if (jsonSite.has(Site.WS_GOOGLE_REFERENCE)) {
			this.mGoogleReference = jsonSite.getString(Site.WS_GOOGLE_REFERENCE);
		}

		// Guide book
		if (jsonSite.has(Site.WS_GUIDEBOOK)) {
			List<String> guidebooks = new ArrayList<String>();
			JSONArray jsonGuidebooks = jsonSite.getJSONArray(Site.WS_GUIDEBOOK);

			for (int i = 0; i < jsonGuidebooks.length(); ++i) {
				guidebooks.add(jsonGuidebooks.getString(i));
			}
			// Joins the array with "-", so ["X","Y"] is stored as "X-Y", in the same single-column
			// form as the enum code lists.
			this.mGuidebooks = TextUtils.join(DATABASE_LIST_SEPARATOR,
					guidebooks);
		}

		// Web guide book
		if (jsonSite.has(Site.WS_WEB_GUIDEBOOK)) {
			this.mWebGuidebook = jsonSite.getString(Site.WS_WEB_GUIDEBOOK);
		}

		// Audience
		if (jsonSite.has(Site.WS_AUDIENCE)) {
			this.mAudiences = jsonSite.getString(Site.WS_AUDIENCE);
		}

		// Altitude
		if (jsonSite.has(Site.WS_ALTITUDE)) {
			try {
				// Altitude is read like height: a number, or the digits of a text value through
				// the catch below.
				this.mAltitude = jsonSite.getInt(Site.WS_ALTITUDE);
			} catch (JSONException e) {
				this.mAltitude = Integer.parseInt(jsonSite.getString(Site.WS_ALTITUDE).replaceAll("[^0-9]", ""));
			}
		}

		// Car Park
		if (jsonSite.has(Site.WS_CAR_PARK_LATITUDE)) {
			// Car park coordinates keep 0.0 when their keys are absent, which hasCarParkLocation
			// then reads as no car park.
			this.mCarParkLatitude = jsonSite.getDouble(Site.WS_CAR_PARK_LATITUDE);
		}
		if (jsonSite.has(Site.WS_CAR_PARK_LONGITUDE)) {
			this.mCarParkLongitude = jsonSite.getDouble(Site.WS_CAR_PARK_LONGITUDE);
		}

		// Number of cliffs
		if (jsonSite.has(Site.WS_NUMBER_OF_CLIFFS)) {
			this.mNumberOfCliffs = jsonSite.getString(Site.WS_NUMBER_OF_CLIFFS);
		}

		// Routes footstep
		if (jsonSite.has(Site.WS_ROUTES_FOOTSTEP)) {
			this.mRoutesFootstep = jsonSite.getString(Site.WS_ROUTES_FOOTSTEP);
		}

		// Walk profile
		if (jsonSite.has(Site.WS_WALK_PROFILE)) {
			this.mWalkProfile = jsonSite.getString(Site.WS_WALK_PROFILE);
		}

		// Average walk duration
		if (jsonSite.has(Site.WS_AVERAGE_WALK_DURATION)) {
			this.mAverageWalkDuration = jsonSite
					.getString(Site.WS_AVERAGE_WALK_DURATION);
		}

		// Hold type
		if (jsonSite.has(Site.WS_HOLD_TYPE)) {
			this.mHoldTypes = jsonSite.getString(Site.WS_HOLD_TYPE);
		}

		// Boulder landing quality
		if (jsonSite.has(Site.WS_BOULDER_Q)) {
			this.mBoulderLandingQuality = jsonSite.getString(Site.WS_BOULDER_Q);
		}

	}

	public Site(Cursor cursor) {
		// Reads the row the cursor is currently on, so the caller must have moved it to a valid
		// row first. Every column index is looked up before any value is read, and
		// getColumnIndexOrThrow throws IllegalArgumentException as soon as one column is missing
		// from the projection.
		super(cursor.getInt(cursor.getColumnIndexOrThrow(Site.SITE_ID)),
				cursor.getString(cursor.getColumnIndexOrThrow(Site.SITE_NAME)),
				WorkflowModelType.SITE);

		final int locationLatitudeIndex = cursor
				.getColumnIndexOrThrow(Site.SITE_LOCATION_LATITUDE);
		final int locationLongitudeIndex = cursor
				.getColumnIndexOrThrow(Site.SITE_LOCATION_LONGITUDE);
		final int countryIndex = cursor
				.getColumnIndexOrThrow(Site.SITE_COUNTRY);
		final int countryAsciiIndex = cursor
				.getColumnIndexOrThrow(Site.SITE_COUNTRY_ASCII);
		final int regionIndex = cursor.getColumnIndexOrThrow(Site.SITE_REGION);
		final int regionAsciiIndex = cursor
				.getColumnIndexOrThrow(Site.SITE_REGION_ASCII);
		final int departmentIndex = cursor
				.getColumnIndexOrThrow(Site.SITE_DEPARTMENT);
		final int departmentAsciiIndex = cursor
				.getColumnIndexOrThrow(Site.SITE_DEPARTMENT_ASCII);
		final int cityIndex = cursor.getColumnIndexOrThrow(Site.SITE_CITY);
		final int townIndex = cursor.getColumnIndexOrThrow(Site.SITE_TOWN);
		final int expositionIndex = cursor
				.getColumnIndexOrThrow(Site.SITE_EXPOSITION);
		final int boulderTypeIndex = cursor
				.getColumnIndexOrThrow(Site.SITE_BOULDER_TYPE);
		final int numberOfRoutesIndex = cursor
				.getColumnIndexOrThrow(Site.SITE_NUMBER_OF_ROUTES);
		final int heightIndex = cursor.getColumnIndexOrThrow(Site.SITE_HEIGHT);
		final int cliffProfileIndex = cursor
				.getColumnIndexOrThrow(Site.SITE_CLIFF_PROFILE);
		final int climbingTypeIndex = cursor
				.getColumnIndexOrThrow(Site.SITE_CLIMBING_TYPE);
		final int climbingLevelIndex = cursor
				.getColumnIndexOrThrow(Site.SITE_CLIMBING_LEVEL);
		final int equipmentIndex = cursor
				.getColumnIndexOrThrow(Site.SITE_EQUIPMENT);
		final int referencePhotoIndex = cursor
				.getColumnIndexOrThrow(Site.SITE_REFERENCE_PHOTO);
		final int recommendedRoutesIndex = cursor
				.getColumnIndexOrThrow(Site.SITE_RECOMMENDED_ROUTES);
		final int mythicalRoutesIndex = cursor
				.getColumnIndexOrThrow(Site.SITE_MYTHICAL_ROUTES);
		final int informationIndex = cursor
				.getColumnIndexOrThrow(Site.SITE_INFORMATION);
		final int informationEnIndex = cursor
				.getColumnIndexOrThrow(Site.SITE_INFORMATION_EN);
		final int informationEsIndex = cursor
				.getColumnIndexOrThrow(Site.SITE_INFORMATION_ES);
		final int restrictionsIndex = cursor
				.getColumnIndexOrThrow(Site.SITE_RESTRICTIONS);
		final int restrictionsEnIndex = cursor
				.getColumnIndexOrThrow(Site.SITE_RESTRICTIONS_EN);
		final int restrictionsEsIndex = cursor
				.getColumnIndexOrThrow(Site.SITE_RESTRICTIONS_ES);
		final int googleReferenceIndex = cursor
				.getColumnIndexOrThrow(Site.SITE_GOOGLE_REFERENCE);
		final int guidebookIndex = cursor
				.getColumnIndexOrThrow(Site.SITE_GUIDEBOOK);
		final int webGuidebookIndex = cursor
				.getColumnIndexOrThrow(Site.SITE_WEB_GUIDEBOOK);
		final int audienceIndex = cursor
				.getColumnIndexOrThrow(Site.SITE_AUDIENCE);
		final int altitudeIndex = cursor
				.getColumnIndexOrThrow(Site.SITE_ALTITUDE);
		final int carParkLatitudeIndex = cursor
				.getColumnIndexOrThrow(Site.SITE_CAR_PARK_LATITUDE);
		final int carParkLongitudeIndex = cursor
				.getColumnIndexOrThrow(Site.SITE_CAR_PARK_LONGITUDE);
		final int numberOfCliffsIndex = cursor
				.getColumnIndexOrThrow(Site.SITE_NUMBER_OF_CLIFFS);
		final int routesFootstepIndex = cursor
				.getColumnIndexOrThrow(Site.SITE_ROUTES_FOOTSTEP);
		final int walkProfileIndex = cursor
				.getColumnIndexOrThrow(Site.SITE_WALK_PROFILE);
		final int averageWalkDurationIndex = cursor
				.getColumnIndexOrThrow(Site.SITE_AVERAGE_WALK_DURATION);
		final int holdTypeIndex = cursor
				.getColumnIndexOrThrow(Site.SITE_HOLD_TYPE);
		final int boulderLandingQualityIndex = cursor
				.getColumnIndexOrThrow(Site.SITE_BOULDER_Q);
		final int denyDateUpIndex = cursor
				.getColumnIndexOrThrow(Site.SITE_DENY_DATE_UP);
		final int denyDateBeginIndex = cursor
				.getColumnIndexOrThrow(Site.SITE_DENY_DATE_BEGIN);

		final int aliasIndex = cursor.getColumnIndexOrThrow(Site.SITE_ALIAS);
		final int polylineFinalIndex = cursor.getColumnIndexOrThrow(Site.SITE_POLYLINE_FINAL);

		this.mLocationLatitude = cursor.getDouble(locationLatitudeIndex);
		this.mLocationLongitude = cursor.getDouble(locationLongitudeIndex);
		this.mCountry = cursor.getString(countryIndex);
		// ASCII copies are taken as stored rather than normalized again, so they match whatever
		// getContentValues wrote earlier.
		this.mCountryAscii = cursor.getString(countryAsciiIndex);
		this.mRegion = cursor.getString(regionIndex);
		this.mRegionAscii = cursor.getString(regionAsciiIndex);
		this.mDepartment = cursor.getString(departmentIndex);
		this.mDepartmentAscii = cursor.getString(departmentAsciiIndex);
		this.mCity = cursor.getString(cityIndex);
		this.mAlias = cursor.getString(aliasIndex);
		this.mTown = cursor.getString(townIndex);
		this.mBoulderTypes = cursor.getString(boulderTypeIndex);
		this.mExpositions = cursor.getString(expositionIndex);
		this.mNumberOfRoutes = cursor.getString(numberOfRoutesIndex);
		// Height and altitude come back as ints, the same type the JSON constructor produces.
		this.mHeight = cursor.getInt(heightIndex);
		this.mCliffProfiles = cursor.getString(cliffProfileIndex);
		this.mClimbingTypes = cursor.getString(climbingTypeIndex);
		this.mClimbingLevel = cursor.getString(climbingLevelIndex);
		this.mEquipment = cursor.getString(equipmentIndex);
		this.mReferencePhoto = cursor.getString(referencePhotoIndex);
		this.mRecommendedRoutes = cursor.getString(recommendedRoutesIndex);
		this.mMythicalRoutes = cursor.getString(mythicalRoutesIndex);
		this.mInformation = cursor.getString(informationIndex);
		this.mInformationEn = cursor.getString(informationEnIndex);
		this.mInformationEs = cursor.getString(informationEsIndex);
		this.mRestrictions = cursor.getString(restrictionsIndex);
		this.mRestrictionsEn = cursor.getString(restrictionsEnIndex);
		this.mRestrictionsEs = cursor.getString(restrictionsEsIndex);
		this.mGoogleReference = cursor.getString(googleReferenceIndex);
		this.mGuidebooks = cursor.getString(guidebookIndex);
		this.mWebGuidebook = cursor.getString(webGuidebookIndex);
		this.mAudiences = cursor.getString(audienceIndex);
		this.mAltitude = cursor.getInt(altitudeIndex);
		this.mCarParkLatitude = cursor.getDouble(carParkLatitudeIndex);
		this.mCarParkLongitude = cursor.getDouble(carParkLongitudeIndex);
		this.mNumberOfCliffs = cursor.getString(numberOfCliffsIndex);
		this.mRoutesFootstep = cursor.getString(routesFootstepIndex);
		this.mWalkProfile = cursor.getString(walkProfileIndex);
		this.mAverageWalkDuration = cursor.getString(averageWalkDurationIndex);
		this.mHoldTypes = cursor.getString(holdTypeIndex);
		this.mBoulderLandingQuality = cursor.getString(boulderLandingQualityIndex);
		this.mDenyDateBegin = cursor.getString(denyDateBeginIndex);
		this.mDenyDateUp = cursor.getString(denyDateUpIndex);
		this.mPolylineFinal = cursor.getString(polylineFinalIndex);
	}

	public ContentValues getContentValues() {
		// Builds a full CA_SITE row with the same columns the Cursor constructor reads, so writing
		// it and reading it back restores the same field values. The name's ASCII copy is computed
		// at this point, because the class stores no field for it.
		final ContentValues values = new ContentValues();
		values.put(Site.SITE_ID, this.getId());
		values.put(Site.SITE_ALIAS, this.getAlias());
		values.put(Site.SITE_NAME, this.getName());
		values.put(Site.SITE_NAME_ASCII, this.getNameAscii());
		values.put(Site.SITE_LOCATION_LATITUDE, this.getLocationLatitude());
		values.put(Site.SITE_LOCATION_LONGITUDE, this.getLocationLongitude());
		values.put(Site.SITE_COUNTRY, this.getCountry());
		values.put(Site.SITE_COUNTRY_ASCII, this.getCountryAscii());
		values.put(Site.SITE_REGION, this.getRegion());
		values.put(Site.SITE_REGION_ASCII, this.getRegionAscii());
		values.put(Site.SITE_DEPARTMENT, this.getDepartment());
		values.put(Site.SITE_DEPARTMENT_ASCII, this.getDepartmentAscii());
		values.put(Site.SITE_CITY, this.getCity());
		values.put(Site.SITE_TOWN, this.getTown());
		values.put(Site.SITE_BOULDER_TYPE, this.getBoulderTypes());
		// The string getters are used for expositions, and the raw fields for climbing types and
		// audiences, because their other getters return decoded collections that ContentValues
		// cannot hold.
		values.put(Site.SITE_EXPOSITION, this.getExpositionsString());
		values.put(Site.SITE_NUMBER_OF_ROUTES, this.getNumberOfRoutes());
		values.put(Site.SITE_HEIGHT, this.getHeight());
		values.put(Site.SITE_CLIFF_PROFILE, this.getCliffProfiles());
		values.put(Site.SITE_CLIMBING_TYPE, this.mClimbingTypes);
		values.put(Site.SITE_CLIMBING_LEVEL, this.getClimbingLevel());
		values.put(Site.SITE_EQUIPMENT, this.getEquipment());
		values.put(Site.SITE_REFERENCE_PHOTO, this.getReferencePhoto());
		values.put(Site.SITE_RECOMMENDED_ROUTES, this.getRecommendedRoutes());
		values.put(Site.SITE_MYTHICAL_ROUTES, this.getMythicalRoutes());
		values.put(Site.SITE_INFORMATION, this.getInformation());
		values.put(Site.SITE_INFORMATION_EN, this.getInformationEn());
		values.put(Site.SITE_INFORMATION_ES, this.getInformationEs());
		values.put(Site.SITE_RESTRICTIONS, this.getRestrictions());
		values.put(Site.SITE_RESTRICTIONS_EN, this.getRestrictionsEn());
		values.put(Site.SITE_RESTRICTIONS_ES, this.getRestrictionsEs());
		values.put(Site.SITE_GOOGLE_REFERENCE, this.getGoogleReference());
		values.put(Site.SITE_GUIDEBOOK, this.getGuidebooks());
		values.put(Site.SITE_WEB_GUIDEBOOK, this.getWebGuidebook());
		values.put(Site.SITE_AUDIENCE, this.mAudiences);
		values.put(Site.SITE_ALTITUDE, this.getAltitude());
		values.put(Site.SITE_CAR_PARK_LATITUDE, this.mCarParkLatitude);
		values.put(Site.SITE_CAR_PARK_LONGITUDE, this.mCarParkLongitude);
		values.put(Site.SITE_NUMBER_OF_CLIFFS, this.getNumberOfCliffs());
		values.put(Site.SITE_ROUTES_FOOTSTEP, this.getRoutesFootstep());
		values.put(Site.SITE_WALK_PROFILE, this.getWalkProfile());
		values.put(Site.SITE_AVERAGE_WALK_DURATION,
				this.getAverageWalkDuration());
		values.put(Site.SITE_HOLD_TYPE, this.getHoldTypes());
		values.put(Site.SITE_BOULDER_Q, this.getBoulderLandingQuality());
		values.put(Site.SITE_DENY_DATE_BEGIN, this.getDenyDateBegin());
		values.put(Site.SITE_DENY_DATE_UP, this.getDenyDateUp());
		values.put(Site.SITE_POLYLINE_FINAL, this.getPolylineFinal());
		return values;
	}

	public String getAlias() {
		return mAlias;
	}

	/**
	 * Normalized each time it is called instead of being cached, so it always follows the current
	 * name from WorkflowModel.
	 */
	private String getNameAscii() {
		return AndroidUtils.normalize(this.getName());
	}

	public double getLocationLatitude() {
		return this.mLocationLatitude;
	}

	public double getLocationLongitude() {
		return this.mLocationLongitude;
	}


	public String getDenyDateUp() {
		return mDenyDateUp;
	}

	public String getDenyDateBegin() {
		return mDenyDateBegin;
	}

	public String getPolylineFinal() {
		return mPolylineFinal;
	}

	/**
	 * Parses mPolylineFinal as points joined by "#", each point written as "lat,lng". For example
	 * "45.1,4.2#45.3,4.4" gives two LatLng values. A null or empty polyline, or the text "null"
	 * that a JSON null is read as, gives an empty list. A point with no comma throws
	 * ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
	 */
	public ArrayList<LatLng> getApproachWalkLatLngPath() {
		ArrayList<LatLng> approachWalkPath = new ArrayList<LatLng>();

		if (!TextUtils.isEmpty(this.mPolylineFinal) && !"null".equals(this.mPolylineFinal)) {
			// String.split drops trailing empty strings, so a trailing "#" adds no point.
			String[] polylineLatLng = this.mPolylineFinal.split(LATLNG_SEPARATOR);
			for (String pll : polylineLatLng) {
				String[] llString = pll.split(COORDINATES_SEPARATOR);
				approachWalkPath.add(new LatLng(Double.parseDouble(llString[0]),
						Double.parseDouble(llString[1])));
			}
		}

		return approachWalkPath;
	}

	public String getDepartment() {
		return this.mDepartment;
	}

	public String getDepartmentAscii() {
		return this.mDepartmentAscii;
	}

	public String getCountry() {
		return this.mCountry;
	}

	public String getCountryAscii() {
		return this.mCountryAscii;
	}

	public String getRegion() {
		return this.mRegion;
	}

	public String getRegionAscii() {
		return this.mRegionAscii;
	}

	public String getCity() {
		return this.mCity;
	}

	public String getTown() {
		return this.mTown;
	}

	public String getBoulderTypes() {
		return this.mBoulderTypes;
	}

	public String getExpositionsString() {
		return this.mExpositions;
	}

	/**
	 * Decodes the "-" joined codes; codes that match no constant are dropped, and a null string
	 * gives an empty set.
	 */
	public Set<Exposition> getExpositions() {
		return Site.getValuesFromEnum(this.mExpositions, Exposition.class);
	}

	/**
	 * Reduces each exposition to its main compass points, so a diagonal adds both of its parts;
	 * for example {NORTH_EAST, SOUTH} gives {NORTH, EAST, SOUTH}. Because the result is a set,
	 * overlapping points collapse.
	 */
	public Set<Exposition> getSimpleExpositions() {
		final Set<Exposition> expositionResult = new HashSet<Exposition>();
		final Set<Exposition> expositions = this.getExpositions();
		for (Exposition exposition : expositions) {
			switch (exposition) {
			case NORTH:
				expositionResult.add(Exposition.NORTH);
				break;
			case NORTH_EAST:
				expositionResult.add(Exposition.NORTH);
				expositionResult.add(Exposition.EAST);
				break;
			case NORTH_WEST:
				expositionResult.add(Exposition.NORTH);
				expositionResult.add(Exposition.WEST);
				break;
			case SOUTH:
				expositionResult.add(Exposition.SOUTH);
				break;
			case SOUTH_EAST:
				expositionResult.add(Exposition.SOUTH);
				expositionResult.add(Exposition.EAST);
				break;
			case SOUTH_WEST:
				expositionResult.add(Exposition.SOUTH);
				expositionResult.add(Exposition.WEST);
				break;
			case WEST:
				expositionResult.add(Exposition.WEST);
				break;
			case EAST:
				expositionResult.add(Exposition.EAST);
				break;
			// Any constant not listed above, ALL included, maps to ALL.
			default:
				expositionResult.add(Exposition.ALL);
				break;
			}
		}

		return expositionResult;
	}

	public String getNumberOfRoutes() {
		return this.mNumberOfRoutes;
	}

	public int getHeight() {
		return this.mHeight;
	}

	public String getCliffProfiles() {
		return this.mCliffProfiles;
	}

	/**
	 * Raw code string, as stored in the database column.
	 */
	public String getClimbingTypesString() {
		return this.mClimbingTypes;
	}

	/**
	 * Decodes the climbing type codes in the same way as getExpositions: unknown codes are skipped
	 * and null gives an empty set.
	 */
	public Set<ClimbingType> getClimbingTypes() {
		return Site.getValuesFromEnum(this.mClimbingTypes, ClimbingType.class);
	}

	public String getClimbingLevel() {
		return this.mClimbingLevel;
	}

	public String getEquipment() {
		return this.mEquipment;
	}

	public String getReferencePhoto() {
		return this.mReferencePhoto;
	}

	public String getRecommendedRoutes() {
		return this.mRecommendedRoutes;
	}

	public String getMythicalRoutes() {
		return this.mMythicalRoutes;
	}

	public String getInformation() {
		return this.mInformation;
	}

	public String getInformationEn() {
		return this.mInformationEn;
	}

	public String getInformationEs() {
		return this.mInformationEs;
	}

	public String getRestrictions() {
		return this.mRestrictions;
	}

	public String getRestrictionsEn() {
		return this.mRestrictionsEn;
	}

	public String getRestrictionsEs() {
		return this.mRestrictionsEs;
	}

	public String getGoogleReference() {
		return this.mGoogleReference;
	}

	public String getGuidebooks() {
		return this.mGuidebooks;
	}

	public String getWebGuidebook() {
		return this.mWebGuidebook;
	}

	/**
	 *
	 * @return the audiences sorted by their enum order
	 */
	public List<Audience> getAudiences() {
		// The decoded set has no order, so it is copied into a new list and sorted; each call
		// returns a fresh list, and changing it does not touch the site.
		final List<Audience> audiences = new ArrayList<Audience>(Site
				.getValuesFromEnum(this.mAudiences, Audience.class));

		// Ordering by ordinal puts audiences in the order their constants are declared in
		// Audience.
		Collections.sort(audiences, new Comparator<Audience>() {
			@Override
			public int compare(final Audience aud1, final Audience aud2) {
				final int ordinal1 = aud1.ordinal();
				final int ordinal2 = aud2.ordinal();

				return Integer.compare(ordinal1, ordinal2);
			}
		});

		return audiences;
	}

	public int getAltitude() {
		return this.mAltitude;
	}

	public double getCarParkLatitude() {
		return this.mCarParkLatitude;
	}

	public double getCarParkLongitude() {
		return this.mCarParkLongitude;
	}

	public String getNumberOfCliffs() {
		return this.mNumberOfCliffs;
	}

	public String getRoutesFootstep() {
		return this.mRoutesFootstep;
	}

	public String getWalkProfile() {
		return this.mWalkProfile;
	}

	public String getAverageWalkDuration() {
		return this.mAverageWalkDuration;
	}

	public String getHoldTypes() {
		return this.mHoldTypes;
	}

	public String getBoulderLandingQuality() {
		return this.mBoulderLandingQuality;
	}

	/**
	 * Reports whether the car park coordinates are worth showing, going by the checks on both
	 * values below.
	 */
	public boolean hasCarParkLocation() {
		final double carParkLatitude = this.getCarParkLatitude();
		final double carParkLongitude = this.getCarParkLongitude();

		// Returns false for the pair (0,0), which is what an absent car park leaves behind, and
		// also for the exact pairs (45,4) and (4,45); any other pair, such as (45.5,4), returns
		// true.
		return (carParkLatitude != 0.0d || carParkLongitude != 0.0d)
				&& (carParkLatitude != 45.0d || carParkLongitude != 4.0d)
				&& (carParkLatitude != 4.0d || carParkLongitude != 45.0d);
	}

	/**
	 * Turns a "-" joined code string into the set of enum constants whose getCode() matches each
	 * part exactly. Null input gives an empty set, a repeated code adds its constant once, and a
	 * part that matches no constant is ignored; for example "A-B-A" with constants coded A and B
	 * gives both constants.
	 */
	private static <T extends Enum<T> & EnumWithCode> Set<T> getValuesFromEnum(
			String dbString, Class<T> enumType) {
		final Set<T> values = new HashSet<T>();
		if (dbString != null) {
			// Splitting drops trailing empty parts, so a string that ends with "-" adds nothing
			// extra.
			final String[] codes = dbString.split(DATABASE_LIST_SEPARATOR);
			for (final String code : codes) {
				// Each code is compared against every constant in declaration order, and the loop
				// stops at the first match, so when two constants share a code only the earlier
				// one is added.
				for (final T value : enumType.getEnumConstants()) {
					if (value.getCode().equals(code)) {
						values.add(value);
						break;
					}
				}
			}
		}

		return values;
	}

}
