package fr.alrorex.activities.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.utils.IabHelper;
import com.android.vending.billing.utils.Purchase;
import com.android.vending.billing.utils.SkuDetails;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import fr.alrorex.CAApplication;
import fr.alrorex.R;
import fr.alrorex.TestData;
import fr.alrorex.TestServer;
import fr.alrorex.activities.cartography.CartographyFragment;
import fr.alrorex.activities.guidebook.DigitalGuidebookHelper;
import fr.alrorex.activities.guidebook.DigitalGuidebookPreviewActivity;
import fr.alrorex.activities.guidebook.GuidebooksStoreFragment;
import fr.alrorex.activities.menu.MenuFragment;
import fr.alrorex.activities.site.SiteDetailsActivity;
import fr.alrorex.model.DigitalGuidebook;
import fr.alrorex.model.Site;
import fr.alrorex.providers.DatabaseHelper;
import fr.alrorex.providers.DigitalGuidebookContentProvider;
import fr.alrorex.utils.I18N;
import fr.alrorex.utils.PreferencesHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The start as a user runs it, on the server stand-in serving the sample data: first run (unpack,
 * translations, purchase sync, sync screen), a later start's background sync, the bottom bar and
 * the Home tab.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private Context mContext;
	private File mServerData;

	@Before
	public void setUp() throws Exception {
		// The cached inventory is static. Clearing it keeps one test's purchases from reaching the
		// next.
		TestData.resetDatabase();
		CAApplication.mCachedInventory = null;
		IabHelper.clearStore();
		mContext = RuntimeEnvironment.getApplication();
		mServerData = TestServer.dataDir();
		// A fresh copy of the sample data, so files rewritten by one test do not reach the next.
		AppStart.serveData(new File("stubs/server-data"), mServerData);
	}

	@After
	public void tearDown() {
		IabHelper.clearStore();
	}

	private JSONArray served(String file) throws Exception {
		return new JSONArray(new String(Files.readAllBytes(new File(mServerData, file).toPath()), "UTF-8"));
	}

	private int count(String table) {
		// The table name is concatenated into the SQL; only the test's own constants reach it.
		try (Cursor c = DatabaseHelper.getInstance(mContext).getDatabase().rawQuery("SELECT COUNT(*) FROM " + table, null)) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}

	/**
	 * A first start always opens the sync screen, and it must end with RESULT_OK.
	 */
	private MainActivity firstStart() throws Exception {
		MainActivity main = AppStart.launch();
		assertEquals(Activity.RESULT_OK, AppStart.runSyncScreen(main));
		return main;
	}

	private Fragment tab(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void firstStartUnpacksSyncsAndShowsHomeWithTheNews() throws Exception {
		MainActivity main = firstStart();

		assertTrue(new File(mContext.getApplicationInfo().dataDir, "databases/climbing_away.db").exists());
		// Recorded by the unpack from the bundled data, separate from the sync's own id and date.
		assertEquals("22027", PreferencesHelper.getLastBundledSyncId(mContext));
		assertEquals("20190827", PreferencesHelper.getLastBundledUpdate(mContext));
		assertEquals("Spain", I18N.translateCountry("Espagne"));
		assertEquals("Single pitch", I18N.translateSiteValue("Couenne"));

		assertEquals("AlroRex", main.getSupportActionBar().getTitle());
		assertEquals(R.id.home, ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).getSelectedItemId());
		assertTrue(tab(main) instanceof HomeFragment);
		RecyclerView news = main.findViewById(R.id.news_list);
		// The sample data serves two news items.
		AppStart.idleUntil(() -> news.getAdapter().getItemCount() == 2);
		assertEquals(View.VISIBLE, main.findViewById(R.id.recent_sites_empty_view).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.favorite_sites_empty_view).getVisibility());
	}

	@Test
	public void firstSyncStoresTheServerDataAndAdvancesTheSyncIdAndDate() throws Exception {
		firstStart();

		assertEquals(served("sites.json").length(), count("CA_SITE"));
		assertEquals(served("guidebooks.json").length(), count("CA_GUIDEBOOK"));
		assertEquals(served("digital.json").length(), count("CA_DIGITAL_GUIDEBOOK"));
		// Moves past the bundled id. The update date is today's, as yyyyMMdd in Locale.US.
		assertEquals("22031", PreferencesHelper.getLastSyncId(mContext));
		assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()), PreferencesHelper.getLastUpdate(mContext));
		// the billing stand-in owns nothing
		assertFalse(PreferencesHelper.hasDonated(mContext));
		assertFalse(DigitalGuidebookContentProvider.getInstance(DatabaseHelper.getInstance(mContext)).fetchDigitalGuidebook(102).isPurchased());
	}

	@Test
	public void purchasesInTheBillingStoreAreSaved() throws Exception {
		// Seeded before the start, so the start's purchase sync finds them.
		IabHelper.addSkuDetails(new SkuDetails("donate", "4,99 €"));
		IabHelper.addPurchase(new Purchase("donate", "{\"productId\":\"donate\"}", "sig-donate"));
		IabHelper.addSkuDetails(new SkuDetails("fr.alrorex.topo.rocher_des_aigles", "3,99 €"));
		IabHelper.addPurchase(new Purchase("fr.alrorex.topo.rocher_des_aigles", "{\"productId\":\"fr.alrorex.topo.rocher_des_aigles\"}", "sig-102"));
		firstStart();

		assertTrue(PreferencesHelper.hasDonated(mContext));
		assertEquals("4,99 €", PreferencesHelper.getDonationPrice(mContext));
		DigitalGuidebook bought = DigitalGuidebookContentProvider.getInstance(DatabaseHelper.getInstance(mContext)).fetchDigitalGuidebook(102);
		assertTrue(bought.isPurchased());
		assertEquals("sig-102", bought.getPurchaseSignature());
		assertEquals("3,99 €", bought.getFormattedPrice());
	}

	@Test
	public void aLaterStartSyncsOnlyWhatChangedInTheBackground() throws Exception {
		MainActivity first = firstStart();
		RecyclerView firstNews = first.findViewById(R.id.news_list);
		AppStart.idleUntil(() -> firstNews.getAdapter().getItemCount() == 2);
		first.finish();
		// A local edit to site 1. The server sends no change for it, so the text must survive the
		// sync.
		ContentValues changed = new ContentValues();
		changed.put("ca_site_name", "Changed here");
		DatabaseHelper.getInstance(mContext).getDatabase().update("CA_SITE", changed, "ca_site_id = 1", null);
		JSONArray sites = served("sites.json");
		// idmaj 22040 is higher than anything served so far, so the sync id must end at 22040.
		sites.put(new JSONObject("{\"idmaj\":22040,\"id\":5,\"nom\":\"Nouveau Rocher\",\"latitude\":45,\"longitude\":6,\"pays\":\"France\",\"typ_esc\":\"Bloc\"}"));
		Files.write(new File(mServerData, "sites.json").toPath(), sites.toString().getBytes("UTF-8"));
		// the news cannot be had now: Home shows the ones kept from the first start
		Files.write(new File(mServerData, "news.json").toPath(), "not json".getBytes("UTF-8"));

		MainActivity main = AppStart.launch();
		// A later start syncs in the background with no sync screen, so the wait is on the stored
		// sync id.
		AppStart.idleUntil(() -> "22040".equals(PreferencesHelper.getLastSyncId(mContext)));
		assertEquals(2, ((RecyclerView) main.findViewById(R.id.news_list)).getAdapter().getItemCount());

		assertNull(shadowOf(main).peekNextStartedActivityForResult());
		assertEquals(sites.length(), count("CA_SITE"));
		try (Cursor c = DatabaseHelper.getInstance(mContext).getDatabase().rawQuery("SELECT ca_site_name FROM CA_SITE WHERE ca_site_id = 1", null)) {
			c.moveToFirst();
			assertEquals("Changed here", c.getString(0));
		}
	}

	@Test
	public void aLaterSyncOfOnlyPrintedGuidebooksStoresThem() throws Exception {
		firstStart().finish();
		JSONArray guidebooks = served("guidebooks.json");
		// A printed guidebook alone, with no site or digital change alongside it.
		guidebooks.put(new JSONObject("{\"idmaj\":22041,\"id_topo\":\"3\",\"nom_topo\":\"Calanques\",\"thumb_topo\":\"cover_3.jpg\"}"));
		Files.write(new File(mServerData, "guidebooks.json").toPath(), guidebooks.toString().getBytes("UTF-8"));

		AppStart.launch();
		AppStart.idleUntil(() -> count("CA_GUIDEBOOK") == guidebooks.length());
		// Lets the start's queued AsyncTasks post their results before the test ends.
		AppStart.drainSerialTasks();
	}

	@Test
	public void eachBottomBarItemShowsItsTab() throws Exception {
		MainActivity main = firstStart();
		// Home is already selected, so every click changes the tab, and the loop ends back on
		// Home.
		int[] items = {R.id.guidebooks, R.id.sites, R.id.more, R.id.home};
		Class<?>[] tabs = {GuidebooksStoreFragment.class, CartographyFragment.class, MenuFragment.class, HomeFragment.class};
		for (int i = 0; i < items.length; i++) {
			main.findViewById(items[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(tabs[i], tab(main).getClass());
			assertTrue(tab(main).isResumed());
		}
		AppStart.drainSerialTasks();
	}

	@Test
	public void recentAndFavouriteSitesShowOnHomeAndOpenTheSiteScreen() throws Exception {
		MainActivity main = firstStart();
		PreferencesHelper.addRecentSite(mContext, 3);
		PreferencesHelper.addFavoriteSite(mContext, 2);
		// Leaving Home and coming back rebuilds it, so it reads the recent and favourite sites
		// added above.
		main.findViewById(R.id.more).performClick();
		main.findViewById(R.id.home).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		RecyclerView recents = main.findViewById(R.id.recent_site_list);
		RecyclerView favourites = main.findViewById(R.id.favorite_site_list);
		AppStart.idleUntil(() -> recents.getChildCount() == 1 && favourites.getChildCount() == 1);
		assertEquals(View.GONE, main.findViewById(R.id.recent_sites_empty_view).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.favorite_sites_empty_view).getVisibility());

		recents.getChildAt(0).performClick();
		Intent site = shadowOf(main).getNextStartedActivity();
		assertEquals(SiteDetailsActivity.class.getName(), site.getComponent().getClassName());
		assertEquals(3, ((Site) site.getSerializableExtra("currentSite")).getId());
		favourites.getChildAt(0).performClick();
		assertEquals(2, ((Site) shadowOf(main).getNextStartedActivity().getSerializableExtra("currentSite")).getId());
	}

	@Test
	public void newsTapsOpenTheGuidebookPreviewOrTheWebPage() throws Exception {
		MainActivity main = firstStart();
		RecyclerView news = main.findViewById(R.id.news_list);
		AppStart.idleUntil(() -> news.getChildCount() == 2);

		// In the sample news, the first item links to guidebook 101 and the second to a web page.
		news.getChildAt(0).performClick();
		Intent preview = shadowOf(main).getNextStartedActivity();
		assertEquals(DigitalGuidebookPreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(101, ((DigitalGuidebook) preview.getSerializableExtra(DigitalGuidebookHelper.GUIDEBOOK_EXTRA)).getId());

		news.getChildAt(1).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://news.example/rencontres", web.getDataString());
	}

	@Test
	public void withoutNetworkNoSyncStarts() throws Exception {
		// No active network, so the start must not sync.
		shadowOf((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity main = AppStart.launch();
		// The bundled unpack still runs offline. Wait for it, then for its tasks.
		AppStart.idleUntil(() -> PreferencesHelper.getLastBundledSyncId(mContext) != null);
		AppStart.drainSerialTasks();

		assertNull(shadowOf(main).peekNextStartedActivityForResult());
		assertNull(PreferencesHelper.getLastSyncId(mContext));
	}

	@Test
	public void aServerErrorIsReportedByTheSyncScreen() throws Exception {
		// Broken sites.json, so the sync fails and stores no sync id.
		Files.write(new File(mServerData, "sites.json").toPath(), "not json".getBytes("UTF-8"));
		MainActivity main = AppStart.launch();

		assertEquals(Activity.RESULT_CANCELED, AppStart.runSyncScreen(main));
		assertEquals(mContext.getString(R.string.sync_failed), ShadowToast.getTextOfLatestToast());
		assertNull(PreferencesHelper.getLastSyncId(mContext));
	}

	@Test
	public void aFailedUnpackShowsInitFailedAndCloses() throws Exception {
		// a file where the databases folder goes makes the unpack fail
		File databases = new File(mContext.getApplicationInfo().dataDir, "databases");
		databases.getParentFile().mkdirs();
		assertTrue(databases.createNewFile());
		MainActivity main = AppStart.launch();

		AppStart.idleUntil(main::isFinishing);
		assertEquals(mContext.getString(R.string.init_failed), ShadowToast.getTextOfLatestToast());
	}
}
