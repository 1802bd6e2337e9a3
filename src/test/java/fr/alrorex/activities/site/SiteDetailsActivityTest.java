/*
 * Drives the site screen through Robolectric against the database and TestServer's data folder,
 * and checks what the details page shows and starts. Each test resets the database, stores its
 * sites (and any guidebooks or server files) through SiteTestData, builds SiteDetailsActivity from
 * siteIntent, then polls with waitFor until the background loads have filled the views before
 * asserting. Started activities are read back from the activity's shadow rather than launched, so
 * links, directions and site taps are checked as the Intents they produce. textOf flattens a view
 * tree's text so assertions need not know the row layouts.
 */
package fr.alrorex.activities.site;

import static fr.alrorex.activities.site.SiteTestData.fragment;
import static fr.alrorex.activities.site.SiteTestData.insertSite;
import static fr.alrorex.activities.site.SiteTestData.serverFile;
import static fr.alrorex.activities.site.SiteTestData.siteIntent;
import static fr.alrorex.activities.site.SiteTestData.siteJson;
import static fr.alrorex.activities.site.SiteTestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import fr.alrorex.R;
import fr.alrorex.TestData;
import fr.alrorex.TestServer;
import fr.alrorex.activities.site.fragments.SiteDetailsFragment;
import fr.alrorex.activities.guidebook.DigitalGuidebookPreviewActivity;
import fr.alrorex.model.DigitalGuidebook;
import fr.alrorex.model.Guidebook;
import fr.alrorex.model.Site;
import fr.alrorex.providers.DatabaseHelper;
import fr.alrorex.providers.DigitalGuidebookContentProvider;
import fr.alrorex.providers.GuidebookContentProvider;
import fr.alrorex.utils.PreferencesHelper;

import java.io.File;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The site screen and its details page, run as the app runs them, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SiteDetailsActivityTest {

	@Before
	public void setUp() throws Exception {
		// The database is emptied first so sites, favourites and guidebooks from an earlier test
		// cannot show up in this one's lists.
		TestData.resetDatabase();
		// The returned folder is discarded; the call is made only for its effect, before any test
		// writes server files.
		TestServer.dataDir();
	}

	@Test
	public void partialSiteFromTheMapOpensWholeAndIsRecordedAsRecent() throws Exception {
		// the server stand-in's sample sites, stored as the sync stores them
		FileUtils.copyDirectory(new File("stubs/server-data"), TestServer.dataDir());
		// Each entry of the sample file is stored in full, so the database holds fields such as
		// the alias that the partial Intent below lacks.
		JSONArray sites = new JSONArray(FileUtils.readFileToString(new File("stubs/server-data/sites.json"), "UTF-8"));
		for (int i = 0; i < sites.length(); i++) {
			insertSite(sites.getJSONObject(i).toString());
		}
		// the map's site: id, name, position only
		Site partial = new Site(new JSONObject("{\"id\":1,\"nom\":\"Falaise du Lac\",\"latitude\":45.1885,\"longitude\":5.7245}"));
		// The flag marks the extra as incomplete, and the screen is expected to replace it with
		// the stored site of the same id before building its pages.
		Intent intent = siteIntent(partial).putExtra(Site.PARTIAL_SITE_TAG, true);

		SiteDetailsActivity activity = Robolectric.buildActivity(SiteDetailsActivity.class, intent).setup().get();
		// Pages are created asynchronously by the pager, so the fragment may not exist yet right
		// after setup.
		waitFor(() -> fragment(activity, SiteDetailsFragment.class) != null);
		View page = fragment(activity, SiteDetailsFragment.class).requireView();
		// Weather rows appear only after the forecast load finishes; waiting on them means the
		// page has run its background work before the assertions below.
		waitFor(() -> ((ViewGroup) page.findViewById(R.id.weather_list_layout)).getChildCount() > 0);

		assertEquals("Falaise du Lac", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
		// Three pages: the map test in this package opens index 2 for the map.
		assertEquals(3, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
		// the details page shows what only the whole site has
		Site shown = (Site) fragment(activity, SiteDetailsFragment.class).requireArguments().getSerializable("currentSite");
		// The alias exists only in the stored copy from sites.json, so this proves the arguments
		// carry the whole site and not the partial one from the Intent.
		assertEquals("Le Lac", shown.getAlias());
		assertEquals(View.VISIBLE, page.findViewById(R.id.direction_carpark).getVisibility());
		// Opening the site adds its id to the recent list in preferences.
		assertTrue(PreferencesHelper.getRecentSites(activity).contains(1));
	}

	@Test
	public void menuAddsThenRemovesTheFavourite() throws Exception {
		Site site = insertSite(siteJson(102, "Orgon", 43.8, 5.0, ""));
		SiteDetailsActivity activity = Robolectric.buildActivity(SiteDetailsActivity.class, siteIntent(site)).setup().get();
		Toolbar toolbar = activity.findViewById(R.id.toolbar);

		// clickMenuItem returns true only when the activity handled the item, so a missing or
		// unhandled favourite entry fails here rather than at the preference check.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_favorite));
		waitFor(() -> true);
		assertTrue(PreferencesHelper.getFavoriteSites(activity).contains(102));
		// The title flips to the opposite action once the site is a favourite, and back again
		// after the second tap.
		assertEquals(activity.getString(R.string.remove_favorite), toolbar.getMenu().findItem(R.id.menu_favorite).getTitle().toString());

		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_favorite));
		waitFor(() -> true);
		assertFalse(PreferencesHelper.getFavoriteSites(activity).contains(102));
		assertEquals(activity.getString(R.string.add_favorite), toolbar.getMenu().findItem(R.id.menu_favorite).getTitle().toString());
	}

	@Test
	public void detailsShowGuidebooksForecastAndNearestSites() throws Exception {
		DatabaseHelper helper = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
		// id_topo "31" is what the site's ref_topo list below points at, which is how the page
		// finds this printed guidebook.
		GuidebookContentProvider.getInstance(helper).createGuidebook(new Guidebook(new JSONObject(
				"{\"id_topo\":\"31\",\"nom_topo\":\"Escalades en Provence\",\"thumb_topo\":\"31.jpg\"}")));
		// The "site" key 103 ties this digital guidebook to the Volx site inserted below.
		DigitalGuidebook digitalGuidebook = new DigitalGuidebook(new JSONObject("{\"id\":51,\"nom\":\"Volx numérique\",\"site\":103,\"type\":0,\"free\":1,"
				+ "\"id_store\":\"volx\",\"date_parution\":\"2020-01-01\",\"date_maj\":\"2020-01-01 00:00:00\",\"appear_on_packs\":1,\"child_guidebooks_store_id\":[]}"));
		DigitalGuidebookContentProvider.getInstance(helper).createOrUpdateDigitalGuidebooks(helper.getDatabase(), Collections.singletonList(digitalGuidebook), 0, 1, null);
		Site site = insertSite(siteJson(103, "Volx", 43.87, 5.84, ",\"ref_topo\":[\"31\"],\"topodunet\":\"topo.example/volx\""));
		for (int i = 1; i <= 6; i++) {
			// Six neighbours stacked due north at 0.01° steps: i = 1 gives id 1031 at 43.88, i = 6
			// gives id 1036 at 43.93, all nearer than the site at 48.0, 2.0.
			insertSite(siteJson(1030 + i, "Near " + i, 43.87 + i / 100.0, 5.84, ""));
		}
		insertSite(siteJson(1040, "Far", 48.0, 2.0, ""));
		// Two forecasts, so the weather list is expected to hold exactly two rows.
		serverFile("meteo/103.json", "{\"url\":\"https://weather.example/volx\",\"forecasts\":["
				+ "{\"time\":{\"from\":\"2026-12-14 12:00:00\",\"to\":\"2026-12-14 18:00:00\"},\"weather\":{\"id\":800,\"description\":\"Clear sky\",\"icon\":\"01d\",\"iOSIcon\":\"sunny\"},\"temperature\":10},"
				+ "{\"time\":{\"from\":\"2026-12-15 12:00:00\",\"to\":\"2026-12-15 18:00:00\"},\"weather\":{\"id\":500,\"description\":\"Light rain\",\"icon\":\"10d\",\"iOSIcon\":\"rain\"},\"temperature\":8}]}");

		SiteDetailsActivity activity = Robolectric.buildActivity(SiteDetailsActivity.class, siteIntent(site)).setup().get();
		waitFor(() -> fragment(activity, SiteDetailsFragment.class) != null);
		View page = fragment(activity, SiteDetailsFragment.class).requireView();
		ViewGroup weather = page.findViewById(R.id.weather_list_layout);
		RecyclerView nearest = page.findViewById(R.id.nearest_sites_list);
		// All three loads must have finished: both forecast rows, the nearest-sites adapter, and
		// at least one laid-out row so findViewHolderForAdapterPosition can return a holder.
		waitFor(() -> weather.getChildCount() == 2 && nearest.getAdapter() != null && nearest.getChildCount() > 0);

		// printed guidebook from the database, and the web link
		LinearLayout guidebooks = page.findViewById(R.id.guidebook_layout);
		assertEquals(View.VISIBLE, page.findViewById(R.id.guidebooks).getVisibility());
		assertEquals("Escalades en Provence", ((TextView) guidebooks.getChildAt(0).findViewById(R.id.guidebook_title)).getText().toString());
		assertTrue(textOf(guidebooks).contains("http://topo.example/volx"));

		// the site's digital guidebook, neither bought nor downloaded: a tap opens its store page
		RecyclerView digital = page.findViewById(R.id.digital_guidebook_list);
		assertEquals(View.VISIBLE, page.findViewById(R.id.digital_guidebooks).getVisibility());
		// Position 0 is the only digital guidebook; nothing has been bought or downloaded, so the
		// tap is expected to lead to its preview screen.
		digital.findViewHolderForAdapterPosition(0).itemView.performClick();
		assertEquals(DigitalGuidebookPreviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// a two-day forecast from the server
		assertEquals(View.VISIBLE, page.findViewById(R.id.weather).getVisibility());
		assertTrue(textOf(weather.getChildAt(0)).contains("Clear sky"));
		assertTrue(textOf(weather.getChildAt(1)).contains("Light rain"));
		ImageView icon = weather.getChildAt(0).findViewById(R.id.weather_icon);
		// The first forecast's iOSIcon is "sunny", and its row must show the weather_sunny
		// drawable.
		assertEquals(R.drawable.weather_sunny, shadowOf(icon.getDrawable()).getCreatedFromResId());
		page.findViewById(R.id.weather_web_link).performClick();
		// The link button opens the url field of the server's forecast file as the Intent data.
		assertEquals("https://weather.example/volx", shadowOf(activity).getNextStartedActivity().getDataString());

		// the five nearest sites; a tap opens that site
		assertEquals(5, nearest.getAdapter().getItemCount());
		nearest.findViewHolderForAdapterPosition(0).itemView.performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SiteDetailsActivity.class.getName(), next.getComponent().getClassName());
		// 1031 is 0.01° from Volx, the closest of all, so it must be first; the site itself, at
		// the same coordinates, is not counted among its neighbours.
		assertEquals(1031, ((Site) next.getSerializableExtra("currentSite")).getId());
	}

	@Test
	public void carParkDirectionsUseTheCarParkCoordinates() throws Exception {
		// The car park lies away from the crag (44.21, 5.27 against 44.2, 5.2), so the directions
		// can show which pair was used.
		Site site = insertSite(siteJson(104, "Saint-Léger", 44.2, 5.2, ",\"latpark\":44.21,\"lonpark\":5.27"));
		SiteDetailsActivity activity = Robolectric.buildActivity(SiteDetailsActivity.class, siteIntent(site)).setup().get();
		waitFor(() -> fragment(activity, SiteDetailsFragment.class) != null);

		Button carPark = fragment(activity, SiteDetailsFragment.class).requireView().findViewById(R.id.direction_carpark);
		assertEquals(View.VISIBLE, carPark.getVisibility());
		carPark.performClick();
		Intent geo = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, geo.getAction());
		// The data string is passed as the message so a failure shows the URI that was actually
		// built.
		assertTrue(geo.getDataString(), geo.getDataString().startsWith("geo:44.21,5.27?q=44.21,5.27"));
	}

	@Test
	public void weatherFailureLeavesTheSectionHidden() throws Exception {
		// no forecast stored for this site: the server answers an unknown site
		Site site = insertSite(siteJson(105, "Ceüse", 44.5, 5.9, ""));
		// No meteo/105.json is written, so the forecast request for this site fails.
		SiteDetailsActivity activity = Robolectric.buildActivity(SiteDetailsActivity.class, siteIntent(site)).setup().get();
		waitFor(() -> fragment(activity, SiteDetailsFragment.class) != null);
		View page = fragment(activity, SiteDetailsFragment.class).requireView();
		// the nearest sites task runs after the weather one on the same serial executor
		waitFor(() -> ((RecyclerView) page.findViewById(R.id.nearest_sites_list)).getAdapter() != null);

		// Without latpark and lonpark in the site JSON the car-park button is hidden as well.
		assertEquals(View.GONE, page.findViewById(R.id.weather).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.direction_carpark).getVisibility());
	}

	@Test
	public void aSingleGradeLevelShowsAsBothEnds() throws Exception {
		// Only one difficulty value is given; the level text is expected to use it as both the
		// lowest and the highest grade.
		Site site = insertSite(siteJson(106, "Claret", 43.8, 3.9, ",\"difficulte_escalade\":\"6a\""));
		SiteDetailsActivity activity = Robolectric.buildActivity(SiteDetailsActivity.class, siteIntent(site)).setup().get();
		waitFor(() -> fragment(activity, SiteDetailsFragment.class) != null);

		TextView level = fragment(activity, SiteDetailsFragment.class).requireView().findViewById(R.id.routes_and_difficulty);
		assertEquals(activity.getString(R.string.level, "6a", "6a"), level.getText().toString());
	}

	/**
	 * Gathers all text under a view depth first, each TextView (buttons included, as they extend
	 * it) followed by a newline; other leaf views add nothing. A layout holding TextViews "A" and
	 * "B" gives "A\nB\n".
	 */
	private static String textOf(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString() + "\n";
		}
		StringBuilder text = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(textOf(((ViewGroup) view).getChildAt(i)));
			}
		}
		return text.toString();
	}
}
