/*
 * Shows one site on a Google MapView: a pin for the site, an optional car park pin, and a red
 * approach-walk polyline when the site has a path. The map arrives asynchronously in onMapReady,
 * and mMap stays null until then, so handlers that use it must run after that point. The camera
 * frames both pins when there is a car park and otherwise zooms to the site. Tapping a pin opens
 * the location in an external maps app, and the map type comes back from MapTypeDialogFragment
 * through onActivityResult. The fragment forwards its lifecycle calls to the MapView.
 */
package fr.alrorex.activities.site.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import fr.alrorex.R;
import fr.alrorex.activities.cartography.MapTypeDialogFragment;
import fr.alrorex.model.Site;
import fr.alrorex.model.WorkflowModel;

//MAP PAGE FRAGMENT

public class SiteMapFragment extends Fragment implements GoogleMap.OnMarkerClickListener, OnMapReadyCallback{

	// used to save the current location in case of screen rotation
	private static final String RETAIN_LATITUDE = "RETAIN_LATITUDE";
	/**
	 * These keys are written in onSaveInstanceState and read back in onCreateView.
	 */
	private static final String RETAIN_LONGITUDE = "RETAIN_LONGITUDE";
	private static final String RETAIN_ZOOM = "RETAIN_ZOOM";

	/**
	 * Matched in onRequestPermissionsResult to enable the location layer.
	 */
	private static final int LOCATION_PERMISSION_REQUEST = 57;

	/**
	 * Zoom used when there is no car park to frame.
	 */
	private static final float ZOOM_LEVEL = 12;

	private MapView mMapView;
	private GoogleMap mMap;

	private Site mCurrentSite;

	public static final int APPROACH_WALK_POLYLINE_WIDTH = 6;

	// The proportion of the screen width used as padding around the initial map bounds
	public static final double PADDING_PERCENTAGE = 0.3;

	private static final String TAG = SiteMapFragment.class.getName();

	public SiteMapFragment() {
	}

	public static SiteMapFragment newInstance(WorkflowModel currentSite) {
		SiteMapFragment smf = new SiteMapFragment();
		Bundle data = new Bundle();
		data.putSerializable("currentSite", currentSite);
		smf.setArguments(data);
		return smf;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCurrentSite = (Site) getArguments().getSerializable("currentSite");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.map, container, false);
		try {
			// Initialization failures are swallowed, and setup continues.
			MapsInitializer.initialize(this.getActivity());
		} catch (Exception e) { }

		// Setup the MapView
		mMapView = v.findViewById(R.id.mapview);
		// MapView needs its lifecycle forwarded: onCreate here, then onResume, onPause and
		// onDestroy below.
		mMapView.onCreate(savedInstanceState);
		mMapView.getMapAsync( this );

		((ImageButton)v.findViewById(R.id.mapTypeSwitch)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mMap is null until onMapReady has run: until then the tap does nothing.
				if (mMap == null) {
					return;
				}
				MapTypeDialogFragment.newInstance(SiteMapFragment.this,  mMap.getMapType())
						.show(getFragmentManager(), null);
			}
		});

		// The saved camera is restored only if the map is already available at this point.
		if (savedInstanceState != null && mMap != null) {
			double d_lat = savedInstanceState.getDouble(RETAIN_LATITUDE);
			double d_lon = savedInstanceState.getDouble(RETAIN_LONGITUDE);
			float f_zoom = savedInstanceState.getFloat(RETAIN_ZOOM);
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(d_lat, d_lon), f_zoom));
		}
		return v;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		mMap.setOnMarkerClickListener(this);

		// The location layer is enabled at once if permission is held; otherwise the request's
		// result is handled in onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			mMap.setMyLocationEnabled(true);
		} else {
			requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
		}

		final double latitude = mCurrentSite.getLocationLatitude();
		final double longitude = mCurrentSite.getLocationLongitude();
		LatLng latlng = new LatLng(latitude, longitude);
		MarkerOptions siteMarkerOptions = new MarkerOptions()
				.position(latlng)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
		mMap.addMarker(siteMarkerOptions);
		// Read unconditionally but used only when the site has a car park location.
		final double carParkLatitude = mCurrentSite.getCarParkLatitude();
		final double carParkLongitude = mCurrentSite.getCarParkLongitude();

		if (!mCurrentSite.getApproachWalkLatLngPath().isEmpty()) {
			addPolylineToMap();
		}

		if (mCurrentSite.hasCarParkLocation()) {
			MarkerOptions carParkMarkerOptions = new MarkerOptions()
					.position(new LatLng(carParkLatitude, carParkLongitude))
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.car_park));
			mMap.addMarker(carParkMarkerOptions);
			LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
			boundsBuilder.include(carParkMarkerOptions.getPosition());
			boundsBuilder.include(siteMarkerOptions.getPosition());
			LatLngBounds bounds = boundsBuilder.build();
			// The display size is passed because the map view may not be laid out yet when this
			// runs.
			int width = getResources().getDisplayMetrics().widthPixels;
			int height = getResources().getDisplayMetrics().heightPixels;
			// For a screen 1080 pixels wide, (int)(1080 * 0.3) gives 324 pixels of padding on each
			// edge.
			int padding = (int) (width * PADDING_PERCENTAGE); // offset from edges of the map
			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
			mMap.animateCamera(cu);
		} else {
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, ZOOM_LEVEL));
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == LOCATION_PERMISSION_REQUEST) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// mMap is set here because the permission request is only made from onMapReady.
				mMap.setMyLocationEnabled(true);
			}
		}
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
	public void onDestroy() {
		// The MapView is destroyed before the fragment's own teardown.
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Nothing is saved when the map never became ready.
		if (mMap == null) {
			return;
		}
		CameraPosition cp = mMap.getCameraPosition();
		if (cp != null) {
			outState.putDouble(RETAIN_LATITUDE, cp.target.latitude);
			outState.putDouble(RETAIN_LONGITUDE, cp.target.longitude);
			outState.putFloat(RETAIN_ZOOM, cp.zoom);
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		final double latitude  = marker.getPosition().latitude;
		final double longitude = marker.getPosition().longitude;
		// For a site named Crag at 45.1, 5.7 this builds "geo:45.1,5.7?q=45.1,5.7(Crag)"; the name
		// is inserted without encoding.
		final String uri = "geo:" + latitude + "," + longitude + "?q="
			+ latitude + "," + longitude + "(" + mCurrentSite.getName() + ")";
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
		getActivity().startActivity(intent);
		// Returning true consumes the tap, so the map's default marker behaviour does not run.
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case MapTypeDialogFragment.MAP_TYPE_DIALOG_REQUEST_CODE:
				// Falls back to 0 when the dialog sends no type.
				int typeId = data.getIntExtra(MapTypeDialogFragment.MAP_TYPE_KEY, 0);
				mMap.setMapType(typeId);
				break;
			default:
				break;
		}
	}

	// Adds the approach walk path as a polyline
	private void addPolylineToMap() {
		// The path is drawn in red, 6 pixels wide.
		PolylineOptions polylineOptions = new PolylineOptions()
				.color(Color.RED)
				.width(APPROACH_WALK_POLYLINE_WIDTH);
		polylineOptions.addAll(mCurrentSite.getApproachWalkLatLngPath());
		mMap.addPolyline(polylineOptions);
	}
}
