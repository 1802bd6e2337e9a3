/*
 * Tests the content providers against the Robolectric database, which TestData.resetDatabase
 * resets before each test. Sites, guidebooks, sectors and routes are written through the same
 * createOrUpdate calls the sync uses, then read back through each screen's fetches. One test
 * instead runs InitializationAsyncTask on a bare activity and polls the main looper until its
 * callback fires, then checks the database file it leaves.
 */
package fr.alrorex.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import fr.alrorex.TestData;
import fr.alrorex.activities.home.InitializationAsyncTask;
import fr.alrorex.interfaces.AsyncTaskCallback;
import fr.alrorex.model.DigitalGuidebook;
import fr.alrorex.model.Route;
import fr.alrorex.model.Sector;
import fr.alrorex.model.Site;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The providers as the app calls them: sync upserts from server JSON, then the fetches of each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
	private DatabaseHelper mHelper;

	@Before
	public void setUp() throws Exception {
		TestData.resetDatabase();
		mHelper = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * Builds the Site from server field names so its JSON constructor parses it as it would parse
	 * synced data; typ_esc is a string and ref_topo an empty array.
	 */
	private static Site site(int id, String name, double lat, double lng, String alias) throws Exception {
		return new Site(new JSONObject().put("id", id).put("nom", name).put("latitude", lat).put("longitude", lng)
				.put("alias", alias).put("typ_esc", "1").put("ref_topo", new org.json.JSONArray()));
	}

	private void upsertSites(Site... sites) throws Exception {
		// The ints after the list are 0 and sites.length, and the progress callback does nothing.
		SiteContentProvider.getInstance(mHelper).createOrUpdateSites(mHelper.getDatabase(), Arrays.asList(sites), 0, sites.length, progress -> { });
	}

	@Test
	public void bundledDatabaseOpensAfterFirstRunExtraction() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array so the anonymous callback can set the flag.
		final boolean[] finished = {false};
		// Only the no-argument asyncTaskFinished is recorded, and every other callback does
		// nothing, so a task that reports stopped leaves the flag false and the test fails.
		new InitializationAsyncTask(activity, new AsyncTaskCallback() {
			@Override
			public void asyncTaskFinished() {
				finished[0] = true;
			}

			@Override
			public void asyncTaskStopped(String message) {
			}

			@Override
			public void asyncTaskStarted() {
			}

			@Override
			public void asyncTaskProgress(int progress, String line) {
			}

			@Override
			public void asyncTaskProgress(int progress) {
			}

			@Override
			public void asyncTaskFinished(Object taskDatas) {
			}
		}).execute();
		// Up to 200 rounds of a 20 ms sleep, about 4 s in all, each followed by idling the main
		// looper so the result the task posts gets delivered.
		for (int i = 0; i < 200 && !finished[0]; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(finished[0]);
		assertEquals(activity.getDatabasePath(DatabaseHelper.DATABASE_NAME).length(),
				new java.io.File(activity.getApplicationInfo().dataDir + "/databases/climbing_away.db").length());
		// The freshly opened bundled database holds no site for the map.
		assertTrue(SiteContentProvider.getInstance(mHelper).fetchAllSitesForMap().isEmpty());
	}

	@Test
	public void sitesFromSyncAreFoundByIdAliasIdsNameAndDistance() throws Exception {
		upsertSites(site(7, "Céüse", 44.50, 5.94, "ceuse"), site(8, "Buoux", 43.83, 5.38, "buoux"),
				site(9, "Orpierre", 44.31, 5.69, "orpierre"));
		// A second sync of the same id updates the row instead of adding one.
		upsertSites(site(9, "Orpierre village", 44.31, 5.69, "orpierre"));
		SiteContentProvider provider = SiteContentProvider.getInstance(mHelper);

		// fetchSite takes an int id here and an alias string on the next line.
		assertEquals("Céüse", provider.fetchSite(7).getName());
		assertEquals(8, provider.fetchSite("buoux").getId());
		List<String> names = new ArrayList<>();
		// The ids are passed as 9 then 7, yet the names come back as Céüse then Orpierre village,
		// so the result does not follow the order of the given ids; the second name shows the
		// later sync's update.
		for (Site s : provider.fetchSites(Arrays.asList(9, 7))) {
			names.add(s.getName());
		}
		assertEquals(Arrays.asList("Céüse", "Orpierre village"), names);
		// The search folds accents on both sides.
		assertEquals(7, provider.fetchSitesWithName("ceu").get(0).getId());
		// From Céüse (44.50, 5.94), Orpierre lies about 0.19° and 0.25° away and Buoux about 0.67°
		// and 0.56°, so 9 comes before 8; site 7 itself is not among the first two.
		List<Site> nearest = provider.fetchNearestSites(7);
		assertEquals(Arrays.asList(9, 8), Arrays.asList(nearest.get(0).getId(), nearest.get(1).getId()));
	}

	@Test
	public void approachPathOfAStoredSiteIsEmptyForAnEmptyOrNullPolyline() throws Exception {
		// A site with no approach path may come with "" or a JSON null.
		upsertSites(new Site(new JSONObject().put("id", 7).put("nom", "Céüse").put("polyline_approche", "")),
				new Site(new JSONObject().put("id", 8).put("nom", "Buoux").put("polyline_approche", JSONObject.NULL)),
				new Site(new JSONObject().put("id", 9).put("nom", "Orpierre").put("polyline_approche", "44.31,5.69#44.32,5.70")));
		SiteContentProvider provider = SiteContentProvider.getInstance(mHelper);

		// An empty string and a JSON null both give an empty path.
		assertTrue(provider.fetchSite(7).getApproachWalkLatLngPath().isEmpty());
		assertTrue(provider.fetchSite(8).getApproachWalkLatLngPath().isEmpty());
		// The value holds two points separated by '#', each written as lat,lng.
		assertEquals(2, provider.fetchSite(9).getApproachWalkLatLngPath().size());
	}

	/**
	 * free (1 or 0) decides which store list the guidebook falls in; site links it to a site id.
	 */
	private static DigitalGuidebook guidebook(int id, String storeId, int free, int site) throws Exception {
		return new DigitalGuidebook(new JSONObject().put("id", id).put("nom", "Guide " + id).put("auteur", "A")
				.put("date_parution", "2020-01-0" + id).put("date_maj", "2020-02-01 10:00:00").put("site", site)
				.put("id_store", storeId).put("free", free).put("appear_on_packs", 1).put("type", 0));
	}

	@Test
	public void digitalGuidebooksFromSyncFillTheStoreLists() throws Exception {
		// The site is stored first so that provider_site can read it back for the site query at
		// the end.
		upsertSites(site(7, "Céüse", 44.50, 5.94, "ceuse"));
		DigitalGuidebookContentProvider provider = DigitalGuidebookContentProvider.getInstance(mHelper);
		DigitalGuidebook paid = guidebook(2, "topo.paid", 0, 7);
		// Unlike the other upserts here, this one passes null as the progress callback.
		provider.createOrUpdateDigitalGuidebooks(mHelper.getDatabase(),
				Arrays.asList(guidebook(1, "topo.free", 1, 7), paid), 0, 2, null);

		// true gives the free guidebook (id 1), false the paid one (id 2).
		assertEquals(1, provider.fetchDigitalGuidebooksAvailableInStore(true).get(0).getId());
		assertEquals(2, provider.fetchDigitalGuidebooksAvailableInStore(false).get(0).getId());
		assertTrue(provider.fetchPurchasedDigitalGuidebooks().isEmpty());
		// paid is the object passed to the upsert; updateDigitalGuidebook writes the purchased
		// flag back so the next fetch finds it.
		paid.setPurchased(true);
		provider.updateDigitalGuidebook(paid);
		assertEquals(2, provider.fetchPurchasedDigitalGuidebooks().get(0).getId());
		assertEquals(1, provider.fetchDigitalGuidebooks(new String[]{"topo.free"}).get(0).getId());
		// Both guidebooks were given site 7, so both match.
		assertEquals(2, provider.fetchDigitalGuidebooksWithSite(provider_site(7)).size());
	}

	private Site provider_site(int id) throws Exception {
		return SiteContentProvider.getInstance(mHelper).fetchSite(id);
	}

	@Test
	public void sectorsAndRoutesOfAGuidebookAreMappedTogether() throws Exception {
		// The guidebook is never stored; the sectors point to it through id_topo 1, which equals
		// its id.
		DigitalGuidebook guidebook = guidebook(1, "topo.free", 1, 7);
		List<Sector> sectors = Arrays.asList(
				new Sector(new JSONObject("{\"id\":10,\"nom\":\"North\",\"id_topo\":1,\"ordre\":\"2\"}")),
				new Sector(new JSONObject("{\"id\":11,\"nom\":\"South\",\"id_topo\":1,\"ordre\":\"1\"}")));
		List<Route> routes = Arrays.asList(
				new Route(new JSONObject("{\"id\":100,\"nom\":\"R1\",\"secteur\":10,\"numero\":\"1\",\"cotation\":\"6a\"}")),
				new Route(new JSONObject("{\"id\":101,\"nom\":\"R2\",\"secteur\":10,\"numero\":\"2\",\"cotation\":\"6b\"}")),
				new Route(new JSONObject("{\"id\":102,\"nom\":\"R3\",\"secteur\":11,\"numero\":\"1\",\"cotation\":\"5c\"}")));
		// Five items in all, two sectors then three routes, so the sector call starts its count at
		// 0 and the route call at 2.
		SectorContentProvider.getInstance(mHelper).createOrUpdateSectors(mHelper.getDatabase(), sectors, 0, 5, progress -> { });
		RouteContentProvider.getInstance(mHelper).createOrUpdateRoutes(mHelper.getDatabase(), routes, 2, 5, progress -> { });

		Map<Sector, List<Route>> map = SectorContentProvider.getInstance(mHelper).fetchSectorsAndRoutesByDigitalGuidebook(guidebook);
		assertEquals(2, map.size());
		for (Map.Entry<Sector, List<Route>> entry : map.entrySet()) {
			// Sector 10 holds R1 and R2, sector 11 only R3.
			assertEquals(entry.getKey().getId() == 10 ? 2 : 1, entry.getValue().size());
			for (Route route : entry.getValue()) {
				assertEquals(entry.getKey().getId(), route.getSector());
			}
		}
	}
}
