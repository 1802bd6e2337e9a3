/*
 * Drives the Sites map screen under Robolectric. setUp clears the database singleton and writes
 * three sites, and open() builds the host activity and waits until the map has markers. Each test
 * then reads markers, camera, circles and dialogs from the map, or taps them. mMap holds the map
 * of the latest open(), so a test that reopens the screen destroys the first activity through
 * mController and may clear mMap so that open() waits for the new map.
 */
package fr.alrorex.activities.cartography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import fr.alrorex.R;
import fr.alrorex.TestData;
import fr.alrorex.activities.site.SiteDetailsActivity;
import fr.alrorex.model.Site;
import fr.alrorex.providers.DatabaseHelper;
import fr.alrorex.providers.SiteContentProvider;
import fr.alrorex.utils.PreferencesHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The Sites tab run as a user runs it: sites synced into the database, the real fragment in an
 * activity, the map stand-in inspected and tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class CartographyFragmentTest {
	// Two bouldering / single-pitch sites close together, one multi-pitch site far from them.
	private static final LatLng ARCHIANE = new LatLng(44.5, 5.9);
	/**
	 * Both points match the coordinates written for Archiane and Buoux in setUp, so a camera moved
	 * here centers on that site.
	 */
	private static final LatLng BUOUX = new LatLng(44.6, 6.0);

	private Application mApp;
	/**
	 * Kept so tests can take the activity through pause, stop and destroy, and read the intents it
	 * started.
	 */
	private ActivityController<CartographyHostActivity> mController;
	/**
	 * Filled by the getMapAsync callback in open(); null until that map is ready.
	 */
	private GoogleMap mMap;

	@Before
	public void setUp() throws Exception {
		// Drops the singleton left by an earlier test, so getInstance opens a database for this
		// test's application.
		TestData.resetDatabase();
		mApp = RuntimeEnvironment.getApplication();
		List<Site> sites = new ArrayList<>();
		sites.add(new Site(new JSONObject("{\"id\":1,\"nom\":\"Archiane\",\"latitude\":44.5,\"longitude\":5.9,\"typ_esc\":\"Bloc\",\"exposition\":\"S\",\"public\":\"debutant\"}")));
		sites.add(new Site(new JSONObject("{\"id\":2,\"nom\":\"Buoux\",\"latitude\":44.6,\"longitude\":6.0,\"typ_esc\":\"Couenne\",\"exposition\":\"N\",\"public\":\"confirme\"}")));
		sites.add(new Site(new JSONObject("{\"id\":3,\"nom\":\"Orpierre\",\"latitude\":43.0,\"longitude\":1.0,\"typ_esc\":\"Grande voie\"}")));
		DatabaseHelper helper = DatabaseHelper.getInstance(mApp);
		helper.open();
		// Writes all three sites (range 0 to size) with a progress listener that does nothing.
		SiteContentProvider.getInstance(helper).createOrUpdateSites(helper.getDatabase(), sites, 0, sites.size(), progress -> { });
		helper.close();
	}

	private CartographyFragment open() throws Exception {
		// setup() runs create, start and resume, so the fragment's view and map view exist on
		// return.
		mController = Robolectric.buildActivity(CartographyHostActivity.class).setup();
		CartographyFragment fragment = (CartographyFragment) mController.get().getSupportFragmentManager().findFragmentByTag("carto");
		MapView mapView = fragment.requireView().findViewById(R.id.mapview);
		mapView.getMapAsync(map -> mMap = map);
		// The sites load on a background thread; wait until they are on the map.
		for (int i = 0; i < 100 && (mMap == null || mMap.getMarkers().isEmpty()); i++) {
			// Each pass runs pending main-thread work and sleeps 20 ms. After 100 passes, about
			// two seconds, it returns anyway and the test's own asserts report the failure.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return fragment;
	}

	private Marker marker(String title) {
		for (Marker marker : mMap.getMarkers()) {
			// Cluster markers have no title, so they never match here.
			if (title.equals(marker.getTitle())) {
				return marker;
			}
		}
		// Null means no marker on the map carries that title right now.
		return null;
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sitesArePinsColouredByTypeAndCloseOnesClusterUntilZoomedIn() throws Exception {
		open();
		// Zoom 5 over France: the two close sites make one cluster marker, the far one a red pin.
		assertEquals(2, mMap.getMarkers().size());
		Marker orpierre = marker("Orpierre");
		// Orpierre is a "Grande voie" site and gets the red pin; below, Bloc gives green and
		// Couenne yellow.
		assertEquals(R.drawable.map_pin_red, orpierre.getIcon().getResourceId());
		// The cluster is whichever of the two markers is not Orpierre's.
		Marker cluster = mMap.getMarkers().get(mMap.getMarkers().get(0) == orpierre ? 1 : 0);
		assertNull(cluster.getTitle());

		// A cluster tap zooms in one level on the cluster.
		mMap.clickMarker(cluster);
		idle();
		// Zoom goes from 5 to 6, centered on the cluster's position.
		assertEquals(6f, mMap.getCameraPosition().zoom, 0.001);
		assertEquals(cluster.getPosition(), mMap.getCameraPosition().target);

		// Closer in, each site has its own pin.
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ARCHIANE, 11));
		idle();
		assertEquals(R.drawable.map_pin_green, marker("Archiane").getIcon().getResourceId());
		assertEquals(R.drawable.map_pin_yellow, marker("Buoux").getIcon().getResourceId());
		// At zoom 11 over Archiane, the far site has no marker at all.
		assertNull(marker("Orpierre"));
	}

	@Test
	public void cameraIsSavedOnStopAndRestoredNextTime() throws Exception {
		open();
		// Without a saved camera the map opens over France.
		assertEquals(new LatLng(46.8f, 2.8f), mMap.getCameraPosition().target);
		// Zoom 9 over Buoux, then a full teardown so that stopping the fragment saves this camera.
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(BUOUX, 9));
		mController.pause().stop().destroy();

		// Cleared so open() waits for the new map instead of seeing the old one's markers.
		mMap = null;
		open();
		// The reopened map must start where the first one left off: 44.6, 6.0 at zoom 9.
		assertEquals(44.6, mMap.getCameraPosition().target.latitude, 0.0001);
		assertEquals(6.0, mMap.getCameraPosition().target.longitude, 0.0001);
		assertEquals(9f, mMap.getCameraPosition().zoom, 0.001);
	}

	@Test
	public void withLocationPermissionTheMapShowsMyLocationAndA100kmCircle() throws Exception {
		// The permission and a fresh fix are set before open(), so the fragment finds them when it
		// starts.
		shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(45.2);
		here.setLongitude(5.7);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

		open();
		assertTrue(mMap.isMyLocationEnabled());
		assertEquals(1, mMap.getCircles().size());
		Circle circle = mMap.getCircles().get(0);
		assertEquals(new LatLng(45.2, 5.7), circle.getCenter());
		// 100000 metres, the 100 km named by the label marker checked next.
		assertEquals(100000, circle.getRadius(), 0.1);
		assertNotNull(marker("100 km"));
	}

	@Test
	public void noAdViewWhenTheUserDonated() throws Exception {
		assertEquals(View.VISIBLE, open().requireView().findViewById(R.id.ad_view).getVisibility());
		// The first activity is destroyed before the donation is recorded and the screen is opened
		// again.
		mController.pause().stop().destroy();

		PreferencesHelper.didDonate(mApp);
		assertEquals(View.GONE, open().requireView().findViewById(R.id.ad_view).getVisibility());
	}

	@Test
	public void mapTypeDialogChangesTheMapType() throws Exception {
		CartographyFragment fragment = open();
		fragment.requireView().findViewById(R.id.mapTypeSwitch).performClick();
		idle();
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Row 1 of the map type list is expected to select the satellite type.
		list.performItemClick(list.getChildAt(1), 1, 1);
		idle();
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, mMap.getMapType());
	}

	@Test
	public void filterKeepsMatchingSitesAndButtonCountsFiltersUntilReset() throws Exception {
		CartographyFragment fragment = open();
		Button filterButton = fragment.requireView().findViewById(R.id.map_filter_button);
		// Zoomed in first, so both nearby sites show as single titled pins rather than one
		// cluster.
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ARCHIANE, 11));
		filterButton.performClick();
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The first row of the climbing types is bouldering.
		SiteFilterView bouldering = (SiteFilterView) ((android.view.ViewGroup) dialog.findViewById(R.id.climbing_types_layout)).getChildAt(0);
		// Archiane is Bloc and Buoux is Couenne, so with bouldering checked only Archiane's pin
		// stays.
		bouldering.setChecked(true);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The button label counts the active filters.
		assertEquals("Filter (1)", filterButton.getText().toString());
		assertNotNull(marker("Archiane"));
		assertNull(marker("Buoux"));

		filterButton.performClick();
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The negative button resets the filter: the count leaves the label and Buoux's pin
		// returns.
		idle();
		assertEquals("Filter", filterButton.getText().toString());
		assertNotNull(marker("Buoux"));
	}

	@Test
	public void searchFindsASiteByPartOfItsNameAndATapGoesThere() throws Exception {
		CartographyFragment fragment = open();
		CartographyHostActivity activity = mController.get();
		android.view.MenuItem search = activity.mToolbar.getMenu().findItem(R.id.menu_search);
		search.expandActionView();
		((SearchView) search.getActionView()).setQuery("buo", false);
		RecyclerView results = fragment.requireView().findViewById(R.id.search_result_list);
		// Results arrive asynchronously; the query "buo" must match Buoux alone, by part of its
		// name and regardless of case.
		for (int i = 0; i < 100 && results.getAdapter().getItemCount() == 0; i++) {
			idle();
			Thread.sleep(20);
		}
		assertEquals(1, results.getAdapter().getItemCount());
		// Lets the next frame lay the results out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Without the layout pass run just above, no holder would exist yet at position 0.
		results.findViewHolderForAdapterPosition(0).itemView.performClick();
		idle();

		// Choosing a result hides the list and moves the camera to the site at zoom 11.
		assertEquals(View.GONE, results.getVisibility());
		assertEquals(new LatLng(44.6, 6.0), mMap.getCameraPosition().target);
		assertEquals(11f, mMap.getCameraPosition().zoom, 0.001);
		// Once drawn there, the site's pin opens its info window.
		assertTrue(marker("Buoux").isInfoWindowShown());
	}

	@Test
	public void infoWindowTapOpensTheSiteScreenWithThePartialSite() throws Exception {
		open();
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ARCHIANE, 11));
		idle();
		Marker archiane = marker("Archiane");
		// A tap on the pin opens its info window.
		mMap.clickMarker(archiane);
		assertTrue(archiane.isInfoWindowShown());
		// A tap on that window starts the site screen, read back below as the next started
		// activity.
		mMap.clickInfoWindow(archiane);

		Intent started = shadowOf(mController.get()).getNextStartedActivity();
		assertEquals(SiteDetailsActivity.class.getName(), started.getComponent().getClassName());
		// The intent carries the tapped site, id 1, marked as partial by the PARTIAL_SITE_TAG
		// extra.
		assertEquals(1, ((Site) started.getSerializableExtra("currentSite")).getId());
		assertTrue(started.getBooleanExtra(Site.PARTIAL_SITE_TAG, false));
	}
}
