package fr.alrorex.activities.guidebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import fr.alrorex.R;
import fr.alrorex.activities.guidebook.fragments.OnGuidebookDidScrollListener;
import fr.alrorex.activities.guidebook.fragments.OnRouteTapListener;
import fr.alrorex.activities.guidebook.fragments.RouteIndexAdapter;
import fr.alrorex.activities.guidebook.fragments.RoutesIndexFragment;
import fr.alrorex.activities.guidebook.fragments.SectorPictureFragment;
import fr.alrorex.model.DigitalGuidebook;
import fr.alrorex.model.Route;
import fr.alrorex.model.Sector;
import fr.alrorex.providers.DatabaseHelper;
import fr.alrorex.providers.SectorContentProvider;
import fr.alrorex.utils.AndroidUtils;
import fr.alrorex.utils.PreferencesHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows a unitary digital guidebook: one sector picture per page and the routes index of the
 * current sector, downloading the guidebook first when it is missing or stale.
 */
public class DigitalGuidebookActivity extends AppCompatActivity implements OnRouteTapListener {

	private static final String TAG = DigitalGuidebookActivity.class.getName();

	@BindView(R.id.toolbar)
	Toolbar toolbar;

	@BindView(R.id.sector_pager)
	ViewPager sectorPager;

	private DigitalGuidebook mGuidebook;
	private List<Sector> mSectors = new ArrayList<>();
	private Map<Sector, List<Route>> mRoutesBySectors = new HashMap<>();
	private SparseArray<SectorPictureFragment> mSectorFragments = new SparseArray<>();
	private RoutesIndexFragment mRoutesIndexFragment;
	private RouteIndexAdapter.Mode mMode = RouteIndexAdapter.Mode.NUMBERED;
	private int mFilterId = R.id.filter_all;

	/**
	 * The picture scrolled to a route: the index follows it.
	 */
	private OnGuidebookDidScrollListener mOnPictureDidScrollListener = new OnGuidebookDidScrollListener() {
		@Override
		public void didScrollTo(Route route) {
			mRoutesIndexFragment.getOnGuidebookShouldScrollListener().shouldScrollTo(route);
		}
	};

	/**
	 * The index scrolled to a route: the current picture follows it.
	 */
	private OnGuidebookDidScrollListener mOnIndexDidScrollListener = new OnGuidebookDidScrollListener() {
		@Override
		public void didScrollTo(Route route) {
			SectorPictureFragment fragment = mSectorFragments.get(sectorPager.getCurrentItem());
			if (fragment != null) {
				fragment.getOnGuidebookShouldScrollListener().shouldScrollTo(route);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.digital_guidebook_layout);

		ButterKnife.bind(this);

		mGuidebook = (DigitalGuidebook) getIntent().getSerializableExtra("currentGuidebook");

		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(mGuidebook.getName());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mRoutesIndexFragment = (RoutesIndexFragment) getSupportFragmentManager().findFragmentById(R.id.routes_index);
		if (mRoutesIndexFragment == null) {
			mRoutesIndexFragment = RoutesIndexFragment.newInstance();
			getSupportFragmentManager().beginTransaction().add(R.id.routes_index, mRoutesIndexFragment).commit();
		}
		mRoutesIndexFragment.setOnRouteTapListener(this);
		mRoutesIndexFragment.setOnGuidebookDidScrollListener(mOnIndexDidScrollListener);

		if (PreferencesHelper.isDigitalGuidebookDownloaded(this, mGuidebook)) {
			// As in the pack screen: a failed check counts as stale, and offline a stale guidebook
			// is still shown.
			boolean needsRedownload = true;
			try {
				needsRedownload = PreferencesHelper.needsToBeRedownloaded(this, mGuidebook);
			} catch (Exception e) {
				Log.e(TAG, "Failed to check if guidebook needs to be re-downloaded", e);
			}

			if (needsRedownload && AndroidUtils.isNetworkAvailable(this)) {
				downloadGuidebook();
			} else {
				loadDigitalGuidebook();
			}
		} else {
			downloadGuidebook();
		}
	}

	private void downloadGuidebook() {
		Intent downloadDg = new Intent(this, DigitalGuidebookDownloadDialogActivity.class);
		downloadDg.putExtra("currentGuidebook", mGuidebook);
		startActivityForResult(downloadDg, 102);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	private void loadDigitalGuidebook() {
		try {
			mRoutesBySectors = SectorContentProvider.getInstance(DatabaseHelper.getInstance(this))
					.fetchSectorsAndRoutesByDigitalGuidebook(mGuidebook);
		} catch (Exception e) {
			Log.e(TAG, "Failed to fetch the sectors and routes of the guidebook", e);
		}
		mSectors = Sector.sortByOrder(mRoutesBySectors.keySet());

		sectorPager.setAdapter(new SectorPagerAdapter(getSupportFragmentManager()));
		sectorPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showRoutes();
			}
		});
		showRoutes();
	}

	/**
	 * Gives the index the current sector's routes and every picture its visible routes, in the
	 * chosen order and grade filter.
	 */
	private void showRoutes() {
		if (mSectors.isEmpty()) {
			return;
		}
		Sector sector = mSectors.get(sectorPager.getCurrentItem());
		getSupportActionBar().setSubtitle(sector.getName());
		mRoutesIndexFragment.setAdapterMode(mMode);
		mRoutesIndexFragment.setRoutes(getVisibleRoutes(sector));
		for (int i = 0; i < mSectorFragments.size(); i++) {
			mSectorFragments.valueAt(i).setVisibleRoutes(getVisibleRoutes(mSectors.get(mSectorFragments.keyAt(i))));
		}
	}

	private List<Route> getVisibleRoutes(Sector sector) {
		List<Route> routes = mRoutesBySectors.get(sector);
		if (mFilterId == R.id.filter_five) {
			routes = Route.filterByDegreeFive(routes);
		} else if (mFilterId == R.id.filter_six) {
			routes = Route.filterByDegreeSix(routes);
		} else if (mFilterId == R.id.filter_seven) {
			routes = Route.filterByDegreeSeven(routes);
		} else if (mFilterId == R.id.filter_eight) {
			routes = Route.filterByDegreeEight(routes);
		} else if (mFilterId == R.id.filter_nine) {
			routes = Route.filterByDegreeNine(routes);
		} else if (mFilterId == R.id.filter_unknown) {
			routes = Route.filterByUnknownDegree(routes);
		}

		switch (mMode) {
			case GRADE:
				return Route.sortByGrade(routes);
			case HEIGHT:
				return Route.sortByHeight(routes);
			case INTEREST:
				return Route.sortByInterest(routes);
			default:
				return Route.sortByNumber(routes);
		}
	}

	@Override
	public void onRouteTap(Route route) {
		SectorPictureFragment fragment = mSectorFragments.get(sectorPager.getCurrentItem());
		if (fragment != null) {
			fragment.shakeDatThing(route);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.digital_guidebook, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
		} else if (id == R.id.sort_number) {
			mMode = RouteIndexAdapter.Mode.NUMBERED;
		} else if (id == R.id.sort_grade) {
			mMode = RouteIndexAdapter.Mode.GRADE;
		} else if (id == R.id.sort_height) {
			mMode = RouteIndexAdapter.Mode.HEIGHT;
		} else if (id == R.id.sort_interest) {
			mMode = RouteIndexAdapter.Mode.INTEREST;
		} else if (item.getGroupId() == R.id.filters) {
			mFilterId = id;
		} else {
			return super.onOptionsItemSelected(item);
		}
		showRoutes();
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);
		if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
			PreferencesHelper.addDigitalGuidebookDownloaded(this, mGuidebook);
			loadDigitalGuidebook();
		} else {
			Toast.makeText(this, getString(R.string.download_failed), Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * One sector picture per page; pages kept by the pager are wired to the index.
	 */
	private class SectorPagerAdapter extends FragmentStatePagerAdapter {

		SectorPagerAdapter(FragmentManager fm) {
			super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		}

		@Override
		public Fragment getItem(int position) {
			Sector sector = mSectors.get(position);
			return SectorPictureFragment.newInstance(mGuidebook, sector, mRoutesBySectors.get(sector));
		}

		@Override
		public int getCount() {
			return mSectors.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			SectorPictureFragment fragment = (SectorPictureFragment) super.instantiateItem(container, position);
			fragment.setOnGuidebookDidScrollListener(mOnPictureDidScrollListener);
			fragment.setVisibleRoutes(getVisibleRoutes(mSectors.get(position)));
			mSectorFragments.put(position, fragment);
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			mSectorFragments.remove(position);
			super.destroyItem(container, position, object);
		}
	}
}
