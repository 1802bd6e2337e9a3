/*
 * Hosts the app shell: a toolbar and a bottom navigation bar that swaps a single content fragment.
 * It also drives the startup sequence in a fixed order. Translations load in the background, then
 * the saved bundle markers are compared with the app's constants, and the database is extracted
 * from assets first if they differ. Either way queryInventory follows: it sets up in-app billing
 * if needed, and SyncPurchases records owned guidebooks and the donation inside one database
 * transaction. Finally, if the network is up, synchronization starts in a dialog after a fresh
 * extraction, or in the background otherwise.
 */
package fr.alrorex.activities.home;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.vending.billing.utils.IabHelper;
import com.android.vending.billing.utils.IabResult;
import com.android.vending.billing.utils.Inventory;
import com.android.vending.billing.utils.SkuDetails;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import fr.alrorex.CAApplication;
import fr.alrorex.R;
import fr.alrorex.activities.cartography.CartographyFragment;
import fr.alrorex.activities.guidebook.GuidebooksStoreFragment;
import fr.alrorex.activities.menu.MenuFragment;
import fr.alrorex.interfaces.AsyncTaskCallback;
import fr.alrorex.model.DigitalGuidebook;
import fr.alrorex.providers.DatabaseHelper;
import fr.alrorex.providers.DigitalGuidebookContentProvider;
import fr.alrorex.utils.AndroidUtils;
import fr.alrorex.utils.I18N;
import fr.alrorex.utils.PreferencesHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class MainActivity extends AppCompatActivity {

	private final static String TAG = MainActivity.class.getSimpleName();

	private static final String FRAGMENT_TAG = "FRAGMENT_TAG";

	private InitializationAsyncTask mInitializationAsyncTask;
	@BindView(R.id.toolbar) Toolbar toolbar;
	@BindView(R.id.bottom_navigation) BottomNavigationView bottomNavigation;

	/* 
	 * Database initialization listener
	 */
	private AsyncTaskCallback mInitializationListener = new AsyncTaskCallback() {

		@Override
		public void asyncTaskStarted() { }

		@Override
		public void asyncTaskProgress(int pProgress) {
		}

		@Override
		public void asyncTaskProgress(int pProgress, String pInformation) {
		}

		@Override
		public void asyncTaskFinished(Object result) {
		}

		@Override
		public void asyncTaskFinished() {
			// After a fresh extraction, true is passed so the later synchronization runs in the
			// visible dialog rather than in the background.
			queryInventory(true);
		}

		@Override
		public void asyncTaskStopped(String pMessage) {
			// Initialization failed, close the application
			Toast.makeText(MainActivity.this, getString(R.string.init_failed), Toast.LENGTH_LONG).show();
			// Without its database the app cannot run, so a failed extraction ends the activity.
			finish();
		}
	};

	/*
	 * 	LIFECYCLE
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it applies to the views inflated by
		// setContentView.
		setTheme(R.style.Theme_AlroRex);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		ButterKnife.bind(this);

		// Setup toolbar
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setTitle(R.string.app_name);

		// Setup menu
		bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(@NonNull MenuItem item) {
				onMenuItemSelected(item);
				return true;
			}
		});

		// On recreation, such as a rotation, the fragment manager has already restored the tagged
		// fragment. Selecting home again would fire the listener and replace whatever tab was
		// showing.
		if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
			bottomNavigation.setSelectedItemId(R.id.home);
		}

		// This starts the startup chain; the next step is in LoadTranslationTask.onPostExecute.
		new LoadTranslationTask().execute();

		MobileAds.initialize(getApplicationContext(), getString(R.string.admob_app_id));

		checkGooglePlayServicesAvailability();
	}

	@Override
	public void onDestroy() {
		CAApplication.getIabHelper(getApplicationContext()).dispose();
		mInitializationListener = null;
		if (mInitializationAsyncTask != null) {
			// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so no extraction
			// result reaches the listener after the activity is destroyed.
			mInitializationAsyncTask.cancel(true);
		}
		mInitializationAsyncTask = null;
		super.onDestroy();
	}


	/*
	 * 	MENU 
	 */

	private void onMenuItemSelected(MenuItem item) {
		// Each tap builds a new fragment, so a tab's state is not kept when switching away and
		// back; unknown ids do nothing.
		switch (item.getItemId()) {
		case R.id.home:
			setContentFragment(new HomeFragment());
			break;
		case R.id.guidebooks:
			setContentFragment(new GuidebooksStoreFragment());
			break;
		case R.id.sites:
			setContentFragment(new CartographyFragment());
			break;
		case R.id.more:
			setContentFragment(new MenuFragment());
			break;
		}
	}

	private void setContentFragment(Fragment view) {
		// Every content fragment shares one tag, which onCreate checks to see whether a fragment
		// is already showing.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, view, FRAGMENT_TAG).commit();
	}

	/*
	 * Check if google play services are available
	 */
	private void checkGooglePlayServicesAvailability() {

		GoogleApiAvailability lGoogleApiAvailability = GoogleApiAvailability.getInstance();
		int lGooglePlayAvailabilityResultCode = lGoogleApiAvailability.isGooglePlayServicesAvailable(this);
		Log.d(TAG, "GooglePlayServices Available ResultCode: " + lGooglePlayAvailabilityResultCode);
		if (lGooglePlayAvailabilityResultCode != ConnectionResult.SUCCESS) {
			// showErrorDialogFragment returns false when the error has no resolution dialog; in
			// that case a plain OK dialog explains the problem instead.
			if (!lGoogleApiAvailability.showErrorDialogFragment(this, lGooglePlayAvailabilityResultCode, 69)) {
				showOkDialogWithText(this, getString(R.string.play_store_not_installed));
			}
		}

	}

	private void showOkDialogWithText(Context inContext, String tInfotext) {
		AlertDialog.Builder tAlertDialog = new AlertDialog.Builder(inContext);

		tAlertDialog.setMessage(tInfotext);
		tAlertDialog.setCancelable(true);
		tAlertDialog.setPositiveButton("OK", null);
		tAlertDialog.create().show();
	}


	private void queryInventory(final boolean startSync){
		// Billing setup is asynchronous. In both branches SyncPurchases runs only after setup has
		// finished or was already done. It still runs after a failed setup, where it skips the
		// billing part.
		if (!CAApplication.getIabHelper(getApplicationContext()).isSetupDone()) {  					
			// Initialize In-app Billing

			CAApplication.getIabHelper(getApplicationContext()).startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					if (!result.isSuccess()){
						Log.w(TAG, "IaB setup error: " + result.toString());
					}							
					new MainActivity.SyncPurchases().execute(startSync);									
				}
			});
		}else{
			new MainActivity.SyncPurchases().execute(startSync);
		}
	}

	private class SyncPurchases extends AsyncTask<Boolean, Void, Boolean> {

		private DatabaseHelper mDatabaseHelper;

		@Override
		protected void onPreExecute() {
			SQLiteDatabase.loadLibs(MainActivity.this);
			// The native libraries are loaded on the main thread before doInBackground opens the
			// encrypted database.
			mDatabaseHelper = DatabaseHelper.getInstance(MainActivity.this);                
		}

		@Override
		protected Boolean doInBackground(Boolean... startSync) {

			try {

				mDatabaseHelper.open();

				SQLiteDatabase mSyncDatabase = mDatabaseHelper.getDatabase();
				// All purchase writes share one transaction. It is committed only when billing was
				// ready and saving succeeded; otherwise endTransaction rolls the writes back.
				mSyncDatabase.beginTransaction();

				// FETCH AVAILABLE PAID GUIDEBOOKS
				DigitalGuidebookContentProvider repository = DigitalGuidebookContentProvider.getInstance(mDatabaseHelper);
				List<DigitalGuidebook> guidebooks = repository.fetchDigitalGuidebooks(mSyncDatabase);
				Map<String, DigitalGuidebook> skuMap = DigitalGuidebook.makeAndroidIabSkus(guidebooks);

				boolean success = true;

				if (CAApplication.getIabHelper(getApplicationContext()).isSetupDone()) {

					List<String> skus = new ArrayList<>(skuMap.keySet());
					// The donation SKU is queried together with the guidebook SKUs, so one
					// inventory call covers both.
					skus.add(PreferencesHelper.getDonationSku());

					if (CAApplication.mCachedInventory == null){
						CAApplication.mCachedInventory = new Inventory();
					}

					IabHelper.InventoryTuple tuple = CAApplication.getIabHelper(getApplicationContext()).queryInventorySync(CAApplication.mCachedInventory,true, skus);    					
					// The cached inventory is replaced only when the query returns one, so earlier
					// results survive a query that yields none.
					if(tuple.inventory != null){
						CAApplication.mCachedInventory = tuple.inventory;
					}

					// Cache the donation price when its details are available
					SkuDetails donationSKUDetails = CAApplication.mCachedInventory.getSkuDetails(PreferencesHelper.getDonationSku());
					if(donationSKUDetails != null){
						PreferencesHelper.cacheDonationPrice(MainActivity.this, donationSKUDetails.getPrice());
					}

					try{

						// A donation is recorded when it is not yet marked and the inventory holds
						// a purchase for the donation SKU.
						if(!PreferencesHelper.hasDonated(MainActivity.this) 
								&& CAApplication.mCachedInventory.getPurchase(PreferencesHelper.getDonationSku()) != null){
							PreferencesHelper.didDonate(MainActivity.this);									
						}

						// Save purchases data
						SynchronizationAsyncTask.savePurchases(mDatabaseHelper, mSyncDatabase, skuMap, tuple.inventory);

					} catch(Exception e){

						Log.e(TAG, "Failed to save purchases data", e);

						// something went wrong with the in-app billing library or database, let's fail gracefully.
						success = false;
					}

				} else {
					success = false;
				}

				if (success) {
					mSyncDatabase.setTransactionSuccessful();
				}

				mSyncDatabase.endTransaction();

				mDatabaseHelper.close();

				// startSync is passed through unchanged whether or not the billing work succeeded,
				// so a billing or database failure never blocks the synchronization step.
				return startSync[0];

			} catch (Throwable e) {
				Log.e(TAG, "Some database error occurred", e);
				return startSync[0];
			}            
		}

		@Override
		protected void onPostExecute(Boolean updateFlag) {
			if (AndroidUtils.isNetworkAvailable(MainActivity.this)) {
				// For example, on first launch asyncTaskFinished passes true, so syncInBackground
				// is false and SynchronizationDialogActivity opens. On a normal launch false is
				// passed and the sync runs in the background.
				boolean syncInBackground = !updateFlag;
				startSynchronization(syncInBackground);
			}
		}
	}


	public void startSynchronization(boolean pInBackground) {

		if (pInBackground) {
			// The background task gets no callback, so this activity never learns when it ends.
			new SynchronizationAsyncTask(this, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			startActivityForResult(new Intent(this, SynchronizationDialogActivity.class), CAApplication.RC_SYNC);
		}
	}


	/**
	 * Every activity result is handed to the billing helper, including the sync dialog's RC_SYNC
	 * result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		CAApplication.getIabHelper(getApplicationContext()).handleActivityResult(requestCode, resultCode, data);
	}

	/*
	 * 	CONTEXTUAL MENU
	 */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without inflating a menu leaves the toolbar with no option items.
		return true;
	}


	/*
	 * 	ASYNC TASK
	 */

	private class LoadTranslationTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			I18N.loadTranslations(getApplicationContext());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Initialization is skipped only when both the saved update and the saved sync id
			// equal the bundled constants. For example, if LAST_BUNDLED_SYNC_ID changes in a new
			// build, the ids differ and the database is extracted again.
			String lLastBundledUpdate = PreferencesHelper.getLastBundledUpdate(MainActivity.this);
			Log.d(TAG, "lLastBundledUpdate: " + lLastBundledUpdate);
			String lLastBundledId = PreferencesHelper.getLastBundledSyncId(MainActivity.this);
			Log.d(TAG, "lLastBundledId: " + lLastBundledId);
			Log.d(TAG, "CAApplication.LAST_BUNDLED_UPDATE: " + CAApplication.LAST_BUNDLED_UPDATE);
			Log.d(TAG, "CAApplication.LAST_BUNDLED_SYNC_ID: " + CAApplication.LAST_BUNDLED_SYNC_ID);
			// Launch initialization if needed
			if (AndroidUtils.equals(lLastBundledUpdate, CAApplication.LAST_BUNDLED_UPDATE) &&
					AndroidUtils.equals(lLastBundledId, CAApplication.LAST_BUNDLED_SYNC_ID)) {
				queryInventory(false); //	Initialization not needed
			} else {
				// Initialization needed
				mInitializationAsyncTask = new InitializationAsyncTask(MainActivity.this, mInitializationListener);
				mInitializationAsyncTask.execute();
			}
		}

	}
}
