/*
 * Shows sites as clustered markers on a Google map, with address and site search, a site filter, a
 * map-type switch and an ad banner that donors do not see. onAttach starts loading sites in the
 * background. onMapReady sets up the cluster manager and restores the camera saved in onStop.
 * updateSites and onFilterOptionsUpdated send the visible list to updateMarkers. Picking a search
 * result and closing a dialog both change the camera or the filters. The MapView receives each
 * lifecycle call forwarded by hand.
 */
package fr.alrorex.activities.cartography;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.NonHierarchicalViewBasedAlgorithm;

import fr.alrorex.R;
import fr.alrorex.activities.site.SiteDetailsActivity;
import fr.alrorex.model.MapSite;
import fr.alrorex.model.Site;
import fr.alrorex.utils.PreferencesHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class CartographyFragment extends Fragment implements OnMapReadyCallback {

	@BindView(R.id.ad_view)
	AdView adView;

	@BindView(R.id.search_result_list)
	RecyclerView searchResultList;

	/**
	 * Zoom level used when jumping to either an address or a site.
	 */
	private static final int GO_TO_ADDRESS_ZOOM = 11;

	/**
	 * A query shorter than this clears the results instead of filtering them; with 3, "ab" clears
	 * and "abc" filters.
	 */
	private static final int SEARCH_THRESHOLD = 3;
	static private final String TAG = CartographyFragment.class.getName();
	/**
	 * Keys for the camera target and zoom that onStop saves in the activity's private preferences
	 * and onMapReady reads back.
	 */
	private static final String PREF_LAST_LATITUDE = "PREF_LAST_LATITUDE";
	private static final String PREF_LAST_LONGITUDE = "PREF_LAST_LONGITUDE";
	private static final String PREF_LAST_ZOOM = "PREF_LAST_ZOOM";
	private static final int LOCATION_PERMISSION_REQUEST = 57;
	/**
	 * Length in milliseconds of the zoom animation that runs when a cluster is tapped.
	 */
	private static final int CLUSTER_CLICK_ZOOM_DURATION = 400;

	private GoogleMap mMap;
	private MapView mMapView;
	private Button mapFilterButton;

	/**
	 * Kept so that onDestroy can cancel the background site load.
	 */
	private CartographySitesAsyncTask mSitesAsyncTask;

	private MenuItem searchMenuItem;
	private SearchResultAdapter searchResultAdapter;
	/**
	 * goToSite replaces this with a new instance when the chosen site is filtered out.
	 */
	private SiteFilterOptions siteFilterOptions = new SiteFilterOptions();
	/**
	 * sites holds every loaded site and filteredSites holds the subset shown; markers are always
	 * rebuilt from filteredSites.
	 */
	private List<MapSite> sites = new ArrayList<>();
	private List<MapSite> filteredSites = new ArrayList<>();
	private ClusterManager<MapSite> clusterManager;
	private SiteClusterRenderer clusterRenderer;
	/**
	 * Both are created on the first location update and only moved after that, so there is at most
	 * one circle and one label marker.
	 */
	private Circle covidCircle;
	private Marker covidMarker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is not called and the search action never appears.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.carto, container, false);

		ButterKnife.bind(this, v);

		// Gets the MapView from the XML layout and creates it
		mMapView = v.findViewById(R.id.mapview);
		// MapView needs the fragment's lifecycle callbacks forwarded to it; onStart, onResume,
		// onPause, onStop and onDestroy below forward the rest.
		mMapView.onCreate(savedInstanceState);

		// Gets to GoogleMap from the MapView and does initialization stuff
		mMapView.getMapAsync(this);

		// Donors see no banner; for everyone else an ad is requested each time the view is
		// created.
		if (PreferencesHelper.hasDonated(requireActivity())) {
			adView.setVisibility(View.GONE);
		} else {

			AdRequest adRequest = new AdRequest.Builder().build();
			adView.setVisibility(View.VISIBLE);
			adView.loadAd(adRequest);

		}

		ImageButton mapTypeSwitch = v.findViewById(R.id.mapTypeSwitch);
		mapTypeSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog gets the current map type, and the choice returns through
				// onActivityResult under MAP_TYPE_DIALOG_REQUEST_CODE.
				MapTypeDialogFragment.newInstance(CartographyFragment.this, mMap.getMapType())
						.show(requireFragmentManager(), null);
			}
		});

		mapFilterButton = v.findViewById(R.id.map_filter_button);
		mapFilterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog gets the current filter options and returns the edited ones through
				// onActivityResult.
				MapFilterDialogFragment.newInstance(siteFilterOptions, CartographyFragment.this)
						.show(requireFragmentManager(), null);
			}
		});

		// Picking an Address moves the camera to its coordinates, and picking a Site goes through
		// goToSite by id. Any other type only closes the search.
		searchResultAdapter = new SearchResultAdapter(getActivity(), object -> {
			if (object instanceof Address) {
				goToAdress((Address) object);
			} else if (object instanceof Site) {
				goToSite(((Site) object).getId());
			}
			// Collapsing the action view also hides the result list, through the collapse listener
			// set in onCreateOptionsMenu.
			searchMenuItem.collapseActionView();
		});
		searchResultList.setAdapter(searchResultAdapter);

		return v;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// SQLCipher's native libraries are loaded here, ahead of the background site load that
		// starts next.
		SQLiteDatabase.loadLibs(context);
		// Loading starts at attach time and may finish before the map is ready; in that case
		// updateMarkers waits until onMapReady.
		searchSites();
	}

	@Override
	public void onStart() {
		super.onStart();
		mMapView.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onStop() {
		if (mMap != null) {
			CameraPosition camera = mMap.getCameraPosition();
			if (camera != null) {
				// Latitude and longitude are stored as floats, so the restored position loses some
				// precision. Nothing is saved if the map never became ready.
				requireActivity().getPreferences(Context.MODE_PRIVATE).edit()
						.putFloat(PREF_LAST_LATITUDE, (float) camera.target.latitude)
						.putFloat(PREF_LAST_LONGITUDE, (float) camera.target.longitude)
						.putFloat(PREF_LAST_ZOOM, camera.zoom)
						.apply();
			}
		}

		mMapView.onStop();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (mSitesAsyncTask != null) {
			// Passing true also interrupts a load that is running, and a cancelled task does not
			// deliver its normal result.
			mSitesAsyncTask.cancel(true);
		}
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.mMap = googleMap;

		// If permission is already granted, the location layer and listener are turned on at once;
		// otherwise a request is sent.
		if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			mMap.setMyLocationEnabled(true);
			// A later grant sets the location listener in onRequestPermissionsResult.
			mMap.setOnMyLocationChangeListener(location -> addCovidCircle(location));
		} else {
			requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
		}

		mMap.getUiSettings().setMapToolbarEnabled(false);
		SharedPreferences prefs = requireActivity().getPreferences(Context.MODE_PRIVATE);
		// With no saved camera, the defaults 46.8, 2.8 at zoom 5 are used.
		LatLng lastPosition = new LatLng(
				prefs.getFloat(PREF_LAST_LATITUDE, 46.8F),
				prefs.getFloat(PREF_LAST_LONGITUDE, 2.8F)
		);
		float lastZoom = prefs.getFloat(PREF_LAST_ZOOM, 5);

		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lastPosition, lastZoom));

		// The cluster manager has to exist before updateMarkers adds the loaded sites to it.
		initializeClusterManager();
		updateMarkers();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// If request is cancelled, the result arrays are empty.
		if (requestCode == LOCATION_PERMISSION_REQUEST && (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
			mMap.setMyLocationEnabled(true);
			mMap.setOnMyLocationChangeListener(location -> addCovidCircle(location));
		}
	}

	private void initializeClusterManager() {
		// The cluster manager takes the camera-idle, marker-click and info-window-click events so
		// it can recluster and send taps to the listeners below.
		clusterManager = new ClusterManager<MapSite>(requireActivity(), mMap);
		mMap.setOnCameraIdleListener(clusterManager);
		mMap.setOnMarkerClickListener(clusterManager);
		mMap.setOnInfoWindowClickListener(clusterManager);

		DisplayMetrics metrics = new DisplayMetrics();
		requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		clusterRenderer = new SiteClusterRenderer(getActivity(), mMap, clusterManager);
		clusterManager.setRenderer(clusterRenderer);
		// The view-based algorithm is given the screen width and height in pixels.
		clusterManager.setAlgorithm(new NonHierarchicalViewBasedAlgorithm<>(metrics.widthPixels, metrics.heightPixels));

		clusterManager.setOnClusterItemInfoWindowClickListener(site -> onClusterItemInfoWindowClick(site));
		clusterManager.setOnClusterClickListener(cluster -> {
			// A cluster tap zooms in one level on the cluster, for example from 8 to 9 over 400
			// ms. Returning true stops the default handling.
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(cluster.getPosition(), mMap.getCameraPosition().zoom + 1);
			mMap.animateCamera(cameraUpdate, CLUSTER_CLICK_ZOOM_DURATION, null);
			return true;
		});
	}

	private void updateMarkers() {
		// Before onMapReady there is no map or cluster manager; onMapReady calls this again once
		// both exist.
		if (mMap == null) return;

		// Clearing first turns every call into a full rebuild, so removed sites disappear and no
		// site is added twice.
		clusterManager.clearItems();
		clusterManager.addItems(filteredSites);
		clusterManager.cluster();
	}

	private void addCovidCircle(Location location) {
		LatLng covidCenter = new LatLng(location.getLatitude(), location.getLongitude());
		// 0.9 degrees of latitude is roughly 100 km, so the centred label marker sits near the
		// northern edge of the 100 km circle.
		LatLng markerPosition = new LatLng(location.getLatitude() + 0.9, location.getLongitude());

		// The first fix creates both shapes, and later fixes only move them to the new location.
		if (covidCircle == null) {
			CircleOptions circleOptions = new CircleOptions()
					.center(covidCenter)
					.radius(100000) // radius in m
					.strokeColor(ContextCompat.getColor(requireContext(), R.color.dark_green))
					.strokePattern(Arrays.asList(new Dash(20), new Gap(20)))
					.strokeWidth(3);
			covidCircle = mMap.addCircle(circleOptions);

			MarkerOptions markerOptions = new MarkerOptions()
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_covid_24dp))
					.position(markerPosition)
					.anchor(0.5F, 0.5F)
					.title("100 km");
			covidMarker = mMap.addMarker(markerOptions);
		}
		else {
			covidCircle.setCenter(covidCenter);
			covidMarker.setPosition(markerPosition);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.carto_menu, menu);

		searchMenuItem = menu.findItem(R.id.menu_search);
		searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				searchResultList.setVisibility(View.VISIBLE);
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				searchResultList.setVisibility(View.GONE);
				return true;
			}
		});
		SearchView searchView = (SearchView) searchMenuItem.getActionView();
		searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			// Submitting does nothing extra because this returns false; results come only from
			// onQueryTextChange.
			@Override
			public boolean onQueryTextSubmit(String s) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String s) {
				if (s.length() < SEARCH_THRESHOLD) {
					searchResultAdapter.clear();
				} else {
					// The adapter's Filter runs the search off the UI thread and publishes results
					// when it finishes.
					searchResultAdapter.getFilter().filter(s);
				}
				return false;
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are told apart by request code: the map-type dialog, the filter dialog, and any
		// other code, which only shows a no-results toast.
		if (requestCode == MapTypeDialogFragment.MAP_TYPE_DIALOG_REQUEST_CODE) {
			// data contains the new map type
			int mapType = data.getIntExtra(MapTypeDialogFragment.MAP_TYPE_KEY, GoogleMap.MAP_TYPE_NONE);
			mMap.setMapType(mapType);
		} else if (requestCode == MapFilterDialogFragment.REQUEST_CODE) {
			// The returned options replace the current ones completely before the button and
			// markers are refreshed.
			siteFilterOptions = (SiteFilterOptions) data.getSerializableExtra(MapFilterDialogFragment.FILTER_OPTIONS_KEY);
			onFilterOptionsUpdated();
		} else {
			Toast.makeText(getActivity(), getString(R.string.no_results), Toast.LENGTH_SHORT).show();
		}
	}

	private void onClusterItemInfoWindowClick(MapSite site) {
		Intent intent = new Intent(getActivity(), SiteDetailsActivity.class);
		// The details screen receives the site object and a partial flag set to true.
		intent.putExtra("currentSite", site.site);
		intent.putExtra("partial", true);
		startActivity(intent);
	}

	/**
	 * Keeps the given list as sites and refills filteredSites with all of it, so no filter options
	 * are applied, then rebuilds the markers.
	 */
	void updateSites(List<MapSite> l) {
		sites = l;
		filteredSites.clear();
		filteredSites.addAll(l);
		updateMarkers();

	}

	private void onFilterOptionsUpdated() {
		String buttonText = getString(R.string.filter_button);
		if (siteFilterOptions.getFilterCount() > 0) {
			// The label shows the number of active filters; with two, " (2)" is appended, and with
			// none the plain label stays.
			buttonText += String.format(" (%d)", siteFilterOptions.getFilterCount());
		}
		mapFilterButton.setText(buttonText);
		SiteFilterOperation op = new SiteFilterOperation();
		// filteredSites becomes the list returned by the filter operation; the old list is not
		// edited in place.
		filteredSites = op.filterSites(sites, siteFilterOptions);
		updateMarkers();
	}

	private void searchSites() {
		mSitesAsyncTask = new CartographySitesAsyncTask(this);
		mSitesAsyncTask.execute();
	}

	private void goToAdress(Address a) {
		CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(a.getLatitude(), a.getLongitude()), GO_TO_ADDRESS_ZOOM);
		mMap.animateCamera(cu);
	}

	private void goToSite(int id) {
		MapSite foundSite = null;
		// A linear search by id over all loaded sites, not only the visible ones, so a site that
		// is filtered out is still found.
		for (MapSite ms : sites) {
			if (id == ms.site.getId()) {
				foundSite = ms;
				break;
			}
		}

		if (foundSite == null) {
			Log.e(TAG, "Site not present in site list: " + id);
			return;
		}

		// A site hidden by the current filters is made visible by switching to a new options
		// object and refiltering before the camera moves.
		if (!filteredSites.contains(foundSite)) {
			siteFilterOptions = new SiteFilterOptions();
			onFilterOptionsUpdated();
		}

		// The site is handed to the renderer as pending before the camera animates to it at
		// GO_TO_ADDRESS_ZOOM.
		clusterRenderer.setPendingSelectedSite(foundSite);
		CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(foundSite.site.getLocationLatitude(), foundSite.site.getLocationLongitude()), GO_TO_ADDRESS_ZOOM);
		mMap.animateCamera(cu);
	}
}
