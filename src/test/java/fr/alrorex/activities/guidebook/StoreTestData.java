package fr.alrorex.activities.guidebook;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import fr.alrorex.R;
import fr.alrorex.model.DigitalGuidebook;
import fr.alrorex.model.Site;
import fr.alrorex.providers.DatabaseHelper;
import fr.alrorex.providers.DigitalGuidebookContentProvider;
import fr.alrorex.providers.SiteContentProvider;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Test support for the guidebook store: rows as the sync stores them, a host for the tab, and a
 * wait for background tasks.
 */
class StoreTestData {

	/** Stands in for MainActivity's content frame, which only hosts the tab fragment. */
	public static class HostActivity extends AppCompatActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			setTheme(R.style.Theme_AlroRex);
			super.onCreate(savedInstanceState);
		}

		void show(Fragment fragment) {
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
		}
	}

	/** Stores a site and a digital guidebook on it, from JSON as the server sends them. */
	static DigitalGuidebook guidebook(Context context, String json) throws Exception {
		DatabaseHelper helper = DatabaseHelper.getInstance(context);
		DigitalGuidebook guidebook = new DigitalGuidebook(new JSONObject(json));
		Site site = new Site(new JSONObject("{\"id\":" + guidebook.getSite() + ",\"nom\":\"Site " + guidebook.getSite()
				+ "\",\"pays\":\"France\",\"region\":\"Region " + guidebook.getSite() + "\",\"typ_esc\":\"1\"}"));
		SiteContentProvider.getInstance(helper).createOrUpdateSites(helper.getDatabase(), Collections.singletonList(site), 0, 1, progress -> { });
		DigitalGuidebookContentProvider.getInstance(helper).createOrUpdateDigitalGuidebooks(helper.getDatabase(), Collections.singletonList(guidebook), 0, 1, null);
		return DigitalGuidebookContentProvider.getInstance(helper).fetchDigitalGuidebooks(Collections.singletonList(guidebook.getId())).get(0);
	}

	/** A unitary guidebook; site = id, so each has its own region. */
	static DigitalGuidebook unitary(Context context, int id, String name, String author, String date, boolean free) throws Exception {
		return guidebook(context, "{\"id\":" + id + ",\"nom\":\"" + name + "\",\"auteur\":\"" + author
				+ "\",\"desc_en\":\"About " + name + "\",\"details_en\":\"Details of " + name + "\""
				+ ",\"date_parution\":\"" + date + "\",\"date_maj\":\"" + date + " 10:00:00\",\"site\":" + id
				+ ",\"id_store\":\"Topo" + id + "\",\"free\":" + (free ? 1 : 0) + ",\"nb_voies\":12"
				+ ",\"cotation_min\":\"5a\",\"cotation_max\":\"7b\",\"repart\":\"5:4 6:6 7:2\""
				+ ",\"appear_on_packs\":1,\"type\":0,\"child_guidebooks_store_id\":[]}");
	}

	/** Taps a view; idling lets ButterKnife's debounced buttons take the next tap. */
	static void tap(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (background tasks post their results). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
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
