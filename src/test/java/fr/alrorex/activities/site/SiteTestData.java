package fr.alrorex.activities.site;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import fr.alrorex.TestServer;
import fr.alrorex.model.Site;
import fr.alrorex.providers.DatabaseHelper;
import fr.alrorex.providers.SiteContentProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Site screen test support: sites in the database, files for the server stand-in, waiting for
 * background work.
 */
class SiteTestData {

	/** Stores a site as the sync does, from its server JSON. */
	static Site insertSite(String json) throws Exception {
		Site site = new Site(new JSONObject(json));
		DatabaseHelper helper = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
		SiteContentProvider.getInstance(helper).createOrUpdateSites(helper.getDatabase(), Collections.singletonList(site), 0, 1, progress -> { });
		return SiteContentProvider.getInstance(helper).fetchSite(site.getId());
	}

	/** A site JSON with the fields the details page reads; extra is appended to it. */
	static String siteJson(int id, String name, double lat, double lng, String extra) {
		return "{\"id\":" + id + ",\"nom\":\"" + name + "\",\"latitude\":" + lat + ",\"longitude\":" + lng
				+ ",\"pays\":\"France\",\"region\":\"Provence\",\"typ_esc\":\"1\",\"ref_topo\":[],\"ref_google\":\"\"" + extra + "}";
	}

	static Intent siteIntent(Site site) {
		return new Intent(RuntimeEnvironment.getApplication(), SiteDetailsActivity.class).putExtra("currentSite", site);
	}

	/** Writes a file of the server stand-in's data folder. */
	static File serverFile(String path, byte[] content) throws Exception {
		File file = new File(TestServer.dataDir(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
		return file;
	}

	static File serverFile(String path, String content) throws Exception {
		return serverFile(path, content.getBytes(StandardCharsets.UTF_8));
	}

	/** Runs the main looper until the condition holds (background tasks post their results). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("condition not met in time");
	}

	@SuppressWarnings("unchecked")
	static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return (T) fragment;
			}
		}
		return null;
	}
}
