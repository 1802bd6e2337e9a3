/*
 * Tests the guidebook store: the Guidebooks tab's three lists and its sort menu, the preview
 * screen a row opens, and what the preview's Get/Buy button does for free and paid guidebooks.
 * Each test starts from a reset database and an emptied billing store. It seeds rows with
 * StoreTestData.unitary, drives the screens through Robolectric, and rereads rows with stored() to
 * check what a tap persisted.
 */
package fr.alrorex.activities.guidebook;

import static fr.alrorex.activities.guidebook.StoreTestData.list;
import static fr.alrorex.activities.guidebook.StoreTestData.names;
import static fr.alrorex.activities.guidebook.StoreTestData.openStore;
import static fr.alrorex.activities.guidebook.StoreTestData.tap;
import static fr.alrorex.activities.guidebook.StoreTestData.unitary;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;


import com.android.vending.billing.utils.IabHelper;

import fr.alrorex.R;
import fr.alrorex.TestData;
import fr.alrorex.activities.guidebook.StoreTestData.HostActivity;
import fr.alrorex.model.DigitalGuidebook;
import fr.alrorex.providers.DatabaseHelper;
import fr.alrorex.providers.DigitalGuidebookContentProvider;
import fr.alrorex.utils.PreferencesHelper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GuidebooksStoreTest {
	private Context mContext;

	@Before
	public void setUp() throws Exception {
		// Resetting both the database and the billing store keeps rows, downloads and purchases
		// from one test out of the next.
		TestData.resetDatabase();
		IabHelper.clearStore();
		mContext = RuntimeEnvironment.getApplication();
	}

	/**
	 * Fetches a list for the single id and takes its first element, so an id that is not stored
	 * ends in an exception rather than null.
	 */
	private DigitalGuidebook stored(int id) throws Exception {
		return DigitalGuidebookContentProvider.getInstance(DatabaseHelper.getInstance(mContext)).fetchDigitalGuidebooks(Collections.singletonList(id)).get(0);
	}

	/**
	 * The guidebook travels as the "currentGuidebook" extra; setup() takes the activity through
	 * create, start and resume before the test reads its views.
	 */
	private DigitalGuidebookPreviewActivity preview(DigitalGuidebook guidebook) {
		Intent intent = new Intent(mContext, DigitalGuidebookPreviewActivity.class).putExtra("currentGuidebook", guidebook);
		return Robolectric.buildActivity(DigitalGuidebookPreviewActivity.class, intent).setup().get();
	}

	@Test
	public void tabListsMinePayingAndFreeAndSortsThem() throws Exception {
		// Ids, authors and dates differ in their order, so each sort gives a different sequence;
		// each site is the guidebook's id, so the region order follows the id.
		unitary(mContext, 1, "Zeta", "Bob", "2020-05-01", false);
		unitary(mContext, 2, "Alpha", "Carl", "2018-05-01", false);
		unitary(mContext, 5, "Mid", "Abe", "2019-05-01", false);
		unitary(mContext, 3, "Open air", "Ann", "2017-05-01", true);
		DigitalGuidebook owned = unitary(mContext, 4, "Owned", "Dan", "2016-05-01", false);
		// Marking it purchased and writing it back moves it into MINE while it stays in PAYING.
		owned.setPurchased(true);
		DigitalGuidebookContentProvider.getInstance(DatabaseHelper.getInstance(mContext)).updateDigitalGuidebook(owned);

		HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
		GuidebooksStoreFragment store = openStore(host);

		assertEquals(Arrays.asList("Owned"), names(list(store, "MINE")));
		// Owned paid guidebooks stay in the store too (their button restores them).
		assertEquals(Arrays.asList("Zeta", "Mid", "Alpha", "Owned"), names(list(store, "PAYING")));
		assertEquals(Arrays.asList("Open air"), names(list(store, "FREE")));

		// By name: Alpha, Mid, Owned, Zeta. By author (Abe, Bob, Carl, Dan): Mid, Zeta, Alpha,
		// Owned. By region (1, 2, 4, 5): Zeta, Alpha, Owned, Mid. By date, newest first, as in the
		// default order.
		host.toolbar.getMenu().performIdentifierAction(R.id.sort_name, 0);
		assertEquals(Arrays.asList("Alpha", "Mid", "Owned", "Zeta"), names(list(store, "PAYING")));
		host.toolbar.getMenu().performIdentifierAction(R.id.sort_author, 0);
		assertEquals(Arrays.asList("Mid", "Zeta", "Alpha", "Owned"), names(list(store, "PAYING")));
		host.toolbar.getMenu().performIdentifierAction(R.id.sort_region, 0);
		assertEquals(Arrays.asList("Zeta", "Alpha", "Owned", "Mid"), names(list(store, "PAYING")));
		host.toolbar.getMenu().performIdentifierAction(R.id.sort_date, 0);
		assertEquals(Arrays.asList("Zeta", "Mid", "Alpha", "Owned"), names(list(store, "PAYING")));
	}

	@Test
	public void storeRowOpensPreviewShowingTheGuidebook() throws Exception {
		DigitalGuidebook guidebook = unitary(mContext, 7, "Calanques", "Bob", "2020-05-01", false);
		HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
		GuidebooksStoreFragment store = openStore(host);

		// Row 0 of PAYING is the only guidebook stored, so the click must start its preview.
		shadowOf(list(store, "PAYING").getListView()).performItemClick(0);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(DigitalGuidebookPreviewActivity.class.getName(), intent.getComponent().getClassName());

		// Building the preview from the started intent checks that the intent carries the
		// guidebook the row showed.
		DigitalGuidebookPreviewActivity preview = Robolectric.buildActivity(DigitalGuidebookPreviewActivity.class, intent).setup().get();
		assertEquals("Calanques", preview.getSupportActionBar().getTitle());
		// The summary, texts and grades come from nb_voies, cotation_min/max, desc_en, details_en
		// and repart in the JSON that unitary builds.
		assertEquals("12 routes from 5a to 7b", preview.guidebookSummary.getText().toString());
		assertEquals("About Calanques", preview.guidebookDescription.getText().toString());
		assertEquals("Details of Calanques", preview.guidebookDetailedDescription.getText().toString());
		assertEquals("Grades: 5:4 6:6 7:2", preview.guidebookGrades.getText().toString());
		assertEquals("Last update: " + SimpleDateFormat.getDateInstance().format(guidebook.getLastModificationDate()),
				preview.guidebookLastUpdateDate.getText().toString());
		// The label expected for a paid guidebook when no price is known in the cleared billing
		// store.
		assertEquals("Buy N/A", preview.guidebookBuyButton.getText().toString());
	}

	@Test
	public void fourthFreeGetWithoutDonationIsRefused() throws Exception {
		// Three free guidebooks recorded as downloaded reach the limit, so the next Get is
		// refused.
		for (int id = 1; id <= 3; id++) {
			PreferencesHelper.addDigitalGuidebookDownloaded(mContext, unitary(mContext, id, "Free " + id, "Ann", "2019-05-01", true));
		}
		DigitalGuidebookPreviewActivity preview = preview(unitary(mContext, 4, "Free 4", "Ann", "2019-05-01", true));
		assertEquals("Get", preview.guidebookBuyButton.getText().toString());

		tap(preview.guidebookBuyButton);

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(mContext.getString(R.string.max_guidebooks_downloaded_in_limited_version),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// A refused Get shows the dialog and starts no screen.
		assertNull(shadowOf(preview).getNextStartedActivity());
	}

	@Test
	public void freeGetOpensUnderTheLimitAndAlwaysAfterADonation() throws Exception {
		// Only one free download is recorded, which is under the limit, so Get opens the
		// guidebook.
		DigitalGuidebook second = unitary(mContext, 2, "Free 2", "Ann", "2019-05-01", true);
		PreferencesHelper.addDigitalGuidebookDownloaded(mContext, unitary(mContext, 1, "Free 1", "Ann", "2019-05-01", true));
		DigitalGuidebookPreviewActivity preview = preview(second);
		tap(preview.guidebookBuyButton);
		// Under the limit the guidebook opens (and downloads) without being marked purchased.
		assertEquals(DigitalGuidebookActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
		assertFalse(stored(2).isPurchased());

		// Downloads 1, 3, 4 and 5 are now recorded, which is over the limit; only the donation
		// recorded next lets guidebook 6 open.
		for (int id = 3; id <= 5; id++) {
			PreferencesHelper.addDigitalGuidebookDownloaded(mContext, unitary(mContext, id, "Free " + id, "Ann", "2019-05-01", true));
		}
		PreferencesHelper.didDonate(mContext);
		preview = preview(unitary(mContext, 6, "Free 6", "Ann", "2019-05-01", true));
		tap(preview.guidebookBuyButton);
		// A donation lifts the limit and keeps the guidebook as purchased.
		assertEquals(DigitalGuidebookActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
		assertTrue(stored(6).isPurchased());
	}

	@Test
	public void paidBuyEndsUnpaidAndOpensNothing() throws Exception {
		// The billing store holds no purchase here, so Buy fails with an error toast, opens
		// nothing and leaves the row unpurchased.
		DigitalGuidebookPreviewActivity preview = preview(unitary(mContext, 7, "Calanques", "Bob", "2020-05-01", false));

		tap(preview.guidebookBuyButton);

		assertEquals(mContext.getString(R.string.error_purchasing), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(preview).getNextStartedActivity());
		assertFalse(stored(7).isPurchased());
	}
}
