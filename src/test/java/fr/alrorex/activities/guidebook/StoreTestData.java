package fr.alrorex.activities.guidebook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import fr.alrorex.R;
import fr.alrorex.TestServer;
import fr.alrorex.activities.guidebook.fragments.GuidebooksListAdapter;
import fr.alrorex.activities.guidebook.fragments.GuidebooksListFragment;
import fr.alrorex.model.DigitalGuidebook;
import fr.alrorex.model.Site;
import fr.alrorex.providers.DatabaseHelper;
import fr.alrorex.providers.DigitalGuidebookContentProvider;
import fr.alrorex.providers.SiteContentProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * Test support for the guidebook store: rows as the sync stores them, a host for the tab, and a
 * wait for background tasks.
 */
class StoreTestData {

	/** Stands in for MainActivity: its toolbar as the action bar, and a frame for the tab fragment. */
	public static class HostActivity extends AppCompatActivity {
		Toolbar toolbar;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// Set before super.onCreate, so the AppCompat delegate builds the window with this
			// theme.
			setTheme(R.style.Theme_AlroRex);
			super.onCreate(savedInstanceState);
			toolbar = new Toolbar(this);
			// The fragment later goes into android.R.id.content beside this toolbar. replace()
			// removes only fragments, so the toolbar view stays.
			setContentView(toolbar);
			setSupportActionBar(toolbar);
		}

		void show(Fragment fragment) {
			// commitNow() so the fragment is attached when show() returns. It cannot be combined
			// with a back-stack entry.
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
		}
	}

	/** Opens the Guidebooks tab and waits for its three lists. */
	static GuidebooksStoreFragment openStore(HostActivity host) throws Exception {
		// The three lists are child fragments, and their adapters arrive after background loading.
		// The wait covers both.
		GuidebooksStoreFragment store = new GuidebooksStoreFragment();
		host.show(store);
		waitFor(() -> list(store, "MINE") != null && list(store, "PAYING") != null && list(store, "FREE") != null
				&& list(store, "MINE").getListAdapter() != null && list(store, "PAYING").getListAdapter() != null
				&& list(store, "FREE").getListAdapter() != null);
		return store;
	}

	/**
	 * Matches the "mode" argument. Every child fragment needs arguments, otherwise this throws.
	 * Returns null until the list is added.
	 */
	static GuidebooksListFragment list(GuidebooksStoreFragment store, String mode) {
		for (Fragment fragment : store.getChildFragmentManager().getFragments()) {
			if (mode.equals(fragment.getArguments().getString("mode"))) {
				return (GuidebooksListFragment) fragment;
			}
		}
		return null;
	}

	/**
	 * Names in adapter order, which is the order shown on screen.
	 */
	static List<String> names(GuidebooksListFragment list) {
		GuidebooksListAdapter adapter = (GuidebooksListAdapter) list.getListAdapter();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(adapter.getItem(i).getName());
		}
		return names;
	}

	/** Stores a site and a digital guidebook on it, from JSON as the server sends them. */
	static DigitalGuidebook guidebook(Context context, String json) throws Exception {
		DatabaseHelper helper = DatabaseHelper.getInstance(context);
		DigitalGuidebook guidebook = new DigitalGuidebook(new JSONObject(json));
		// A made-up site named after the guidebook's site id, with region "Region n", so region
		// sorting follows the site id.
		Site site = new Site(new JSONObject("{\"id\":" + guidebook.getSite() + ",\"nom\":\"Site " + guidebook.getSite()
				+ "\",\"pays\":\"France\",\"region\":\"Region " + guidebook.getSite() + "\",\"typ_esc\":\"1\"}"));
		SiteContentProvider.getInstance(helper).createOrUpdateSites(helper.getDatabase(), Collections.singletonList(site), 0, 1, progress -> { });
		DigitalGuidebookContentProvider.getInstance(helper).createOrUpdateDigitalGuidebooks(helper.getDatabase(), Collections.singletonList(guidebook), 0, 1, null);
		// Returned as read back from the database, with every field as the store keeps it.
		return DigitalGuidebookContentProvider.getInstance(helper).fetchDigitalGuidebooks(Collections.singletonList(guidebook.getId())).get(0);
	}

	/** A unitary guidebook; site = id, so each has its own region. */
	static DigitalGuidebook unitary(Context context, int id, String name, String author, String date, boolean free) throws Exception {
		// JSON is built by plain concatenation, so name and author must contain no quote or
		// backslash. The date must be yyyy-MM-dd; date_maj adds a 10:00:00 time.
		return guidebook(context, "{\"id\":" + id + ",\"nom\":\"" + name + "\",\"auteur\":\"" + author
				+ "\",\"desc_en\":\"About " + name + "\",\"details_en\":\"Details of " + name + "\""
				+ ",\"date_parution\":\"" + date + "\",\"date_maj\":\"" + date + " 10:00:00\",\"site\":" + id
				+ ",\"id_store\":\"Topo" + id + "\",\"free\":" + (free ? 1 : 0) + ",\"nb_voies\":12"
				+ ",\"cotation_min\":\"5a\",\"cotation_max\":\"7b\",\"repart\":\"5:4 6:6 7:2\""
				+ ",\"appear_on_packs\":1,\"type\":0,\"child_guidebooks_store_id\":[]}");
	}

	/**
	 * Puts the server stand-in's sample data in its data folder, and its sites and digital
	 * guidebooks in the database as the start-up sync stores them.
	 */
	static void sampleData(Context context) throws Exception {
		File data = TestServer.dataDir();
		FileUtils.copyDirectory(new File("stubs/server-data"), data);
		DatabaseHelper helper = DatabaseHelper.getInstance(context);
		List<Site> sites = new ArrayList<>();
		JSONArray json = new JSONArray(FileUtils.readFileToString(new File(data, "sites.json"), "UTF-8"));
		for (int i = 0; i < json.length(); i++) {
			sites.add(new Site(json.getJSONObject(i)));
		}
		SiteContentProvider.getInstance(helper).createOrUpdateSites(helper.getDatabase(), sites, 0, sites.size(), progress -> { });
		json = new JSONArray(FileUtils.readFileToString(new File(data, "digital.json"), "UTF-8"));
		for (int i = 0; i < json.length(); i++) {
			DigitalGuidebook guidebook = new DigitalGuidebook(json.getJSONObject(i));
			// Stored one per call, as single-item lists.
			DigitalGuidebookContentProvider.getInstance(helper).createOrUpdateDigitalGuidebooks(helper.getDatabase(), Collections.singletonList(guidebook), 0, 1, null);
		}
	}

	/** A stored digital guidebook of the sample data, as the lists read it. */
	static DigitalGuidebook sample(Context context, int id) throws Exception {
		return DigitalGuidebookContentProvider.getInstance(DatabaseHelper.getInstance(context)).fetchDigitalGuidebook(id);
	}

	/**
	 * Runs the download screen a caller started for result, and hands its result back to the
	 * caller as Android does. Returns the result code.
	 */
	static int runDownload(Activity caller) throws Exception {
		// Throws if the caller has started nothing for result.
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		DigitalGuidebookDownloadDialogActivity download = Robolectric.buildActivity(DigitalGuidebookDownloadDialogActivity.class, started.intent).setup().get();
		waitFor(download::isFinishing);
		int resultCode = shadowOf(download).getResultCode();
		// Result data is null, so the caller's onActivityResult gets only the code.
		shadowOf(caller).receiveResult(started.intent, resultCode, null);
		return resultCode;
	}

	/** Taps a view; idling lets ButterKnife's debounced buttons take the next tap. */
	static void tap(View view) {
		view.performClick();
		// Idling after the click also runs the work the click posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (background tasks post their results). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// At most 500 rounds of idling plus a 10 ms sleep, about 5 s, then AssertionError. A
		// condition that is already true still idles once first.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}
}
