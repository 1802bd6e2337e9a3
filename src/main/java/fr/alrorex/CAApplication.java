/*
 * Holds process-wide state for the app: one shared in-app billing helper created and set up at
 * startup, a record of slideshows opened during this process, and fixed request codes, limits and
 * sync settings read elsewhere. onCreate has to run before getIabHelper, because getIabHelper
 * reads the static helper and replaces it only once it has been disposed.
 */
package fr.alrorex;

import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.android.vending.billing.utils.IabHelper;
import com.android.vending.billing.utils.IabResult;
import com.android.vending.billing.utils.Inventory;

import java.util.ArrayList;
import java.util.List;

public class CAApplication extends MultiDexApplication {

	public static final String APK_LICENSE = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	private static final String TAG = CAApplication.class.getName();

	/**
	 * Request codes used to tell results apart when they come back; every value is distinct.
	 */
	public static final int RC_IAB_PURCHASE = 101;
	public static final int RC_SYNC = 100;
	public static final int RC_DIGITAL_GUIDEBOOK_DOWNLOAD = 102;
	public static final int RC_SLIDESHOW_DOWNLOAD = 104;
	private static IabHelper mIabHelper;

	public static final int MAX_RECENT_SITES_IN_HOME = 10;
	public static final int MAX_DIGITAL_GUIDEBOOK_DOWNLOAD_IN_LIMITED_VERSION = 3;

	/**
	 * This list lasts only as long as the process. add does not check for duplicates, so an id may
	 * appear more than once, and contains scans the whole list.
	 */
	private static List<Integer> mSlideshowsOpened = new ArrayList<>();

	public static boolean wasSlideshowOpened(Integer id) {
		return mSlideshowsOpened.contains(id);
	}

	public static void setSlideshowOpened(Integer id) {
		mSlideshowsOpened.add(id);
	}

	public static IabHelper getIabHelper(Context c) {
		if (mIabHelper.isDisposed()) {
			// A disposed helper is replaced by a new one built on the application context, so the
			// new helper does not keep the caller's activity alive.
			setIabHelper(new IabHelper(c.getApplicationContext(), APK_LICENSE));
		}
		return mIabHelper;
	}

	public static void setIabHelper(IabHelper helper) {
		mIabHelper = helper;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		setIabHelper(new IabHelper(this, APK_LICENSE));
		// Debug logging is switched on before startSetup. A failed setup is only logged as a
		// warning and the helper is kept.
		getIabHelper(this).enableDebugLogging(true);
		getIabHelper(this).startSetup(new IabHelper.OnIabSetupFinishedListener() {

			@Override
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {

					Log.w(TAG, "IaB setup error: " + result.toString());
				}
			}
		});

	}

	public static Inventory mCachedInventory;
	public static final boolean DEBUG_MODE = false;
	public static final boolean WS_PREPROD = false; // toggle to work with testing Website.
	public static final boolean UPDATE_DATA_DUMP = false;
	public static final String LAST_BUNDLED_SYNC_ID = "22027";
	public static final String LAST_BUNDLED_UPDATE = "20190827";
	public static final String ARCHIVE_PATH = "dumps/climbing_away.zip";
	public static final String userWS = "wsUser";
	public static final String passWS = "PLACEHOLDER_PASSWORD";
}
