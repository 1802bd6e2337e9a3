/*
 * Runs the get, buy, download and delete flows of digital guidebooks end to end under Robolectric
 * on the sample data StoreTestData loads. Each test starts from a reset database, an emptied
 * purchase store and mounted external storage; purchases are seeded into IabHelper before a paid
 * guidebook or pack is bought. buyAndOpen taps a preview's buy button, builds the viewer it starts
 * and runs its download, and the tests then check the result code, database rows, unzipped files,
 * the downloaded flag and the store lists.
 */
package fr.alrorex.activities.guidebook;

import static fr.alrorex.activities.guidebook.StoreTestData.list;
import static fr.alrorex.activities.guidebook.StoreTestData.names;
import static fr.alrorex.activities.guidebook.StoreTestData.openStore;
import static fr.alrorex.activities.guidebook.StoreTestData.runDownload;
import static fr.alrorex.activities.guidebook.StoreTestData.sample;
import static fr.alrorex.activities.guidebook.StoreTestData.sampleData;
import static fr.alrorex.activities.guidebook.StoreTestData.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.android.vending.billing.utils.IabHelper;
import com.android.vending.billing.utils.Purchase;

import fr.alrorex.R;
import fr.alrorex.TestData;
import fr.alrorex.activities.guidebook.StoreTestData.HostActivity;
import fr.alrorex.model.DigitalGuidebook;
import fr.alrorex.model.Route;
import fr.alrorex.model.Sector;
import fr.alrorex.providers.DatabaseHelper;
import fr.alrorex.providers.SectorContentProvider;
import fr.alrorex.utils.ConnectionHelper;
import fr.alrorex.utils.PreferencesHelper;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Gets, buys, downloads and deletes guidebooks against the server stand-in's sample data. */
@RunWith(RobolectricTestRunner.class)
public class GuidebookDownloadTest {
	private Context mContext;

	@Before
	public void setUp() throws Exception {
		TestData.resetDatabase();
		// Clearing purchases keeps one test's seeded purchase out of the next.
		IabHelper.clearStore();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mContext = RuntimeEnvironment.getApplication();
		sampleData(mContext);
	}

	/** Taps the preview's buy button; returns the viewer it opens, once its download has run. */
	private DigitalGuidebookActivity buyAndOpen(DigitalGuidebook guidebook, int expectedResult) throws Exception {
		Intent intent = new Intent(mContext, DigitalGuidebookPreviewActivity.class).putExtra("currentGuidebook", guidebook);
		DigitalGuidebookPreviewActivity preview = Robolectric.buildActivity(DigitalGuidebookPreviewActivity.class, intent).setup().get();
		tap(preview.guidebookBuyButton);
		// The buy button must start the viewer itself, which runs the download.
		Intent opened = shadowOf(preview).getNextStartedActivity();
		assertEquals(DigitalGuidebookActivity.class.getName(), opened.getComponent().getClassName());
		DigitalGuidebookActivity viewer = Robolectric.buildActivity(DigitalGuidebookActivity.class, opened).setup().get();
		// runDownload returns the result code the download screen gave back.
		assertEquals(expectedResult, runDownload(viewer));
		return viewer;
	}

	private File folder(DigitalGuidebook guidebook) {
		return new File(ConnectionHelper.getDigitalGuidebookPath(mContext, guidebook));
	}

	@Test
	public void freeGetDownloadsStoresUnzipsAndListsAsMine() throws Exception {
		DigitalGuidebook free = sample(mContext, 101);
		buyAndOpen(free, Activity.RESULT_OK);

		// Two sectors holding four routes in all arrive with the free guidebook.
		Map<Sector, List<Route>> sectors = SectorContentProvider.getInstance(DatabaseHelper.getInstance(mContext)).fetchSectorsAndRoutesByDigitalGuidebook(free);
		assertEquals(2, sectors.size());
		int routes = 0;
		for (List<Route> list : sectors.values()) {
			routes += list.size();
		}
		assertEquals(4, routes);
		// The description is read again from storage after the download.
		assertEquals("Free guidebook.", sample(mContext, 101).getLocalizedDetailedDescription(mContext));
		for (String name : Arrays.asList("101.jpg", "101_1011.ocx", "101_1011.dat", "101_1012.dat", "secteur_1011.jpg",
				"caption_101_fr.png", "caption_101_en.png", "access_101.jpg")) {
			assertTrue(name, new File(folder(free), name).isFile());
		}
		// The temporary archive in the external cache is gone once unzipped.
		assertFalse(new File(mContext.getExternalCacheDir(), "temp_101").exists());
		assertTrue(PreferencesHelper.isDigitalGuidebookDownloaded(mContext, free));
		// A free get marks the guidebook downloaded but not purchased.
		assertFalse(sample(mContext, 101).isPurchased());

		HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
		GuidebooksStoreFragment store = openStore(host);
		assertEquals(Arrays.asList("Falaise du Lac"), names(list(store, "MINE")));
		// A downloaded guidebook of mine opens in the viewer, not in the store page.
		shadowOf(list(store, "MINE").getListView()).performItemClick(0);
		assertEquals(DigitalGuidebookActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void paidBuyWithAPurchasePostsItAndDownloads() throws Exception {
		String sku = "fr.alrorex.topo.rocher_des_aigles";
		// The seeded purchase's JSON names the same SKU the buy looks for.
		IabHelper.addPurchase(new Purchase(sku, "{\"productId\":\"" + sku + "\"}", "signature"));

		DigitalGuidebook paid = sample(mContext, 102);
		buyAndOpen(paid, Activity.RESULT_OK);

		assertTrue(sample(mContext, 102).isPurchased());
		// The purchase signature is stored with the guidebook.
		assertEquals("signature", sample(mContext, 102).getPurchaseSignature());
		assertTrue(new File(folder(paid), "102_1021.dat").isFile());
		assertTrue(PreferencesHelper.isDigitalGuidebookDownloaded(mContext, paid));
	}

	@Test
	public void packPreviewAndPackScreenListTheChildrenAfterOneDownload() throws Exception {
		String sku = "fr.alrorex.pack.lac_et_aigles";
		IabHelper.addPurchase(new Purchase(sku, "{\"productId\":\"" + sku + "\"}", "signature"));
		DigitalGuidebook pack = sample(mContext, 103);

		Intent intent = new Intent(mContext, DigitalGuidebookPackPreviewActivity.class).putExtra("currentGuidebook", pack);
		DigitalGuidebookPackPreviewActivity preview = Robolectric.buildActivity(DigitalGuidebookPackPreviewActivity.class, intent).setup().get();
		ListView children = preview.guidebookChildrenListView;
		// Three items: a header at 0, then the two children.
		assertEquals(3, children.getCount());
		assertEquals("Falaise du Lac", ((DigitalGuidebook) children.getItemAtPosition(1)).getName());
		assertEquals("Rocher des Aigles", ((DigitalGuidebook) children.getItemAtPosition(2)).getName());
		// A child opens its own store page; the header above the children is no item a tap opens.
		shadowOf(children).performItemClick(1);
		assertEquals(DigitalGuidebookPreviewActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
		// The header row is disabled, so a tap on it opens nothing.
		assertFalse(children.getAdapter().isEnabled(0));

		tap(preview.findViewById(R.id.guidebook_buy));
		Intent opened = shadowOf(preview).getNextStartedActivity();
		// Buying a pack opens the pack screen, not the viewer.
		assertEquals(DigitalGuidebookPackActivity.class.getName(), opened.getComponent().getClassName());
		DigitalGuidebookPackActivity packScreen = Robolectric.buildActivity(DigitalGuidebookPackActivity.class, opened).setup().get();
		assertEquals(Activity.RESULT_OK, runDownload(packScreen));

		// After the download the pack screen lists its two children.
		assertEquals(2, packScreen.listView.getCount());
		for (DigitalGuidebook guidebook : Arrays.asList(pack, sample(mContext, 101), sample(mContext, 102))) {
			assertTrue(PreferencesHelper.isDigitalGuidebookDownloaded(mContext, guidebook));
		}
		// The one download brought the children's sectors, routes and files.
		assertEquals(2, SectorContentProvider.getInstance(DatabaseHelper.getInstance(mContext)).fetchSectorsAndRoutesByDigitalGuidebook(sample(mContext, 102)).size());
		assertTrue(new File(folder(pack), "102_1021.dat").isFile());
		// Position 1 of the pack screen opens guidebook 102 in the viewer.
		shadowOf(packScreen.listView).performItemClick(1);
		Intent child = shadowOf(packScreen).getNextStartedActivity();
		assertEquals(DigitalGuidebookActivity.class.getName(), child.getComponent().getClassName());
		assertEquals(102, ((DigitalGuidebook) child.getSerializableExtra("currentGuidebook")).getId());
	}

	@Test
	public void refusedDownloadShowsTheFailureAndLeavesItNotDownloaded() throws Exception {
		// The pack is paid and nothing was purchased: the server refuses the archive.
		DigitalGuidebook pack = sample(mContext, 103);
		Intent intent = new Intent(mContext, DigitalGuidebookPackActivity.class).putExtra("currentGuidebook", pack);
		DigitalGuidebookPackActivity packScreen = Robolectric.buildActivity(DigitalGuidebookPackActivity.class, intent).setup().get();

		// With no purchase seeded, the download fails and the screen returns RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, runDownload(packScreen));

		assertEquals(mContext.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(packScreen.isFinishing());
		assertFalse(PreferencesHelper.isDigitalGuidebookDownloaded(mContext, pack));
	}

	@Test
	public void longPressInMineDeletesTheDownloadedFiles() throws Exception {
		DigitalGuidebook free = sample(mContext, 101);
		buyAndOpen(free, Activity.RESULT_OK);
		File[] written = folder(free).listFiles();
		// Ten files in the folder, the eight checked in the free test among them.
		assertEquals(10, written.length);

		HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
		GuidebooksStoreFragment store = openStore(host);
		ListView mine = list(store, "MINE").getListView();
		// The long click is invoked directly on row 0 with no view.
		mine.getOnItemLongClickListener().onItemLongClick(mine, null, 0, 0);
		// Confirming the dialog deletes the files.
		tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

		for (File file : written) {
			assertFalse(file.getName(), file.exists());
		}
		// Deletion also clears the downloaded flag.
		assertFalse(PreferencesHelper.isDigitalGuidebookDownloaded(mContext, free));
	}
}
