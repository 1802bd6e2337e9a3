package fr.alrorex.activities.site;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import fr.alrorex.R;
import fr.alrorex.activities.site.fragments.SiteDetailsFragment;
import fr.alrorex.activities.site.fragments.SiteGalleryFragment;
import fr.alrorex.activities.site.fragments.SiteMapFragment;
import fr.alrorex.model.Site;
import fr.alrorex.utils.PreferencesHelper;

/**
 * The site screen: details, gallery and map pages of the site given in the "currentSite" extra.
 * A site marked "partial" (from the map) is loaded whole first. Opening a site records it as
 * recent; the menu adds it to or removes it from the favourites.
 */
public class SiteDetailsActivity extends AppCompatActivity implements FetchSiteAsyncTaskListener {

    private static final String TAG = SiteDetailsActivity.class.getSimpleName();

    /**
     * Full scale of setSupportProgress, as for the window progress bar it stands in for.
     */
    private static final int MAX_PROGRESS = 10000;

    /**
     * True while a showcase overlay covers the screen; the gallery ignores taps meanwhile.
     */
    public boolean isShowcaseOnAir = false;

    private Site mCurrentSite;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.site_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mProgressBar = findViewById(R.id.progress);

        // The "currentSite" extra is required; without it the next line throws.
        mCurrentSite = (Site) getIntent().getSerializableExtra("currentSite");
        getSupportActionBar().setTitle(mCurrentSite.getName());

        // The map only gives a partial site: load it whole before showing the pages
        if (getIntent().getBooleanExtra(Site.PARTIAL_SITE_TAG, false)) {
            // The activity is both the context and the listener; the pages are set up only when
            // the fetch reports back.
            new FetchSiteFromSiteIdAsyncTask(this, this).execute(mCurrentSite);
        } else {
            onFetchSiteComplete(mCurrentSite);
        }
    }

    @Override
    public void onFetchSiteComplete(Site site) {
        // A failed full load closes the screen instead of showing a partial site.
        if (site == null) {
            Log.e(TAG, "Site " + mCurrentSite.getId() + " could not be loaded");
            finish();
            return;
        }
        mCurrentSite = site;
        // Recorded only once the site is fully loaded, so a failed fetch leaves no recent entry.
        PreferencesHelper.addRecentSite(this, site.getId());
        // The first menu pass may run before the site is loaded; this refreshes the favourite
        // title.
        invalidateOptionsMenu();

        ViewPager pager = findViewById(R.id.pager);
        // The pager is set here, not in onCreate, so every page gets the full site.
        pager.setAdapter(new SitePagerAdapter());
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(pager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.site_details_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem favorite = menu.findItem(R.id.menu_favorite);
        // The title toggles between adding and removing, as the item's action does.
        favorite.setTitle(isFavorite() ? R.string.remove_favorite : R.string.add_favorite);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_favorite:
                if (isFavorite()) {
                    PreferencesHelper.removeFavoriteSite(this, mCurrentSite.getId());
                } else {
                    PreferencesHelper.addFavoriteSite(this, mCurrentSite.getId());
                }
                // Rebuilds the menu so the title matches the new favourite state.
                invalidateOptionsMenu();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean isFavorite() {
        // Reads the stored favourites on each call rather than caching them.
        return PreferencesHelper.getFavoriteSites(this).contains(mCurrentSite.getId());
    }

    /**
     * Shows the progress of a download, 0 to 10000; the bar hides when it is full.
     */
    @Override
    public void setSupportProgress(int progress) {
        mProgressBar.setProgress(progress);
        // Full scale or more hides the bar, so a finished download leaves no empty bar.
        mProgressBar.setVisibility(progress < MAX_PROGRESS ? View.VISIBLE : View.GONE);
    }

    /**
     * The three pages of the site: details, gallery, map.
     */
    private class SitePagerAdapter extends FragmentPagerAdapter {

        SitePagerAdapter() {
            // Only the page on screen reaches the resumed state; neighbouring pages stay started.
            super(getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 and 1 map to details and gallery; any other position gives the map. Keep
            // in step with getPageTitle.
            switch (position) {
                case 0:
                    return SiteDetailsFragment.newInstance(mCurrentSite);
                case 1:
                    return SiteGalleryFragment.newInstance(mCurrentSite);
                default:
                    return SiteMapFragment.newInstance(mCurrentSite);
            }
        }

        @Override
        public int getCount() {
            // Must match the pages that getItem and getPageTitle handle.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.site_page_details);
                case 1:
                    return getString(R.string.site_page_gallery);
                default:
                    return getString(R.string.site_page_map);
            }
        }
    }
}
