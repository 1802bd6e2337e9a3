/*
 * Shows three guidebook lists (mine, paying and free) as ViewPager pages with matching tabs, plus
 * a menu that picks one sort order for all of them. The chosen order lives in mSortBy. The pager
 * adapter hands it to each new list fragment, and a menu choice pushes it to every list fragment
 * the child fragment manager holds. MODES and TITLES are parallel arrays indexed by page position,
 * so they must keep the same length and order.
 */
package fr.alrorex.activities.guidebook;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;

import fr.alrorex.R;
import fr.alrorex.activities.guidebook.fragments.GuidebooksListFragment;
import fr.alrorex.activities.guidebook.fragments.GuidebooksListFragment.GuidebooksListFragmentMode;

/**
 * The Guidebooks tab: owned, paying and free guidebooks in three tabs, all sorted by the option
 * chosen in the menu.
 */
public class GuidebooksStoreFragment extends Fragment {

    private static final String TAG = GuidebooksStoreFragment.class.getName();

    /**
     * Sort orders offered by the menu; DATE is the default.
     */
    public enum GuidebooksShopSortBy {DATE, NAME, AUTHOR, REGION}

    /** Tab order: mine, paying, free. */
    private static final GuidebooksListFragmentMode[] MODES = {GuidebooksListFragmentMode.MINE, GuidebooksListFragmentMode.PAYING, GuidebooksListFragmentMode.FREE};
    private static final int[] TITLES = {R.string.guidebooks_mine, R.string.guidebooks_paying, R.string.guidebooks_free};

    @BindView(R.id.tab_layout)
    TabLayout tabLayout;

    @BindView(R.id.view_pager)
    ViewPager viewPager;

    /**
     * Current sort. It is not saved in the instance state, so it falls back to DATE after the
     * fragment is recreated.
     */
    private GuidebooksShopSortBy mSortBy = GuidebooksShopSortBy.DATE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.guidebooks_store, container, false);
        ButterKnife.bind(this, view);

        // All three lists stay alive, so a new sort applies to each of them.
        viewPager.setOffscreenPageLimit(MODES.length - 1);
        // Uses the child fragment manager because the pages are nested in this fragment, and the
        // same manager is scanned when the sort changes.
        viewPager.setAdapter(new GuidebooksPagerAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.guidebooks_store_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each sort item sets mSortBy. Any other item goes to the superclass, and nothing is
        // resorted.
        switch (item.getItemId()) {
            case R.id.sort_date:
                mSortBy = GuidebooksShopSortBy.DATE;
                break;
            case R.id.sort_name:
                mSortBy = GuidebooksShopSortBy.NAME;
                break;
            case R.id.sort_author:
                mSortBy = GuidebooksShopSortBy.AUTHOR;
                break;
            case R.id.sort_region:
                mSortBy = GuidebooksShopSortBy.REGION;
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        item.setChecked(true);

        // Only fragments the child manager currently holds are resorted; pages created later take
        // mSortBy from getItem. Example: choosing sort_name while all three pages are alive calls
        // sortBy(NAME) on each of the three.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof GuidebooksListFragment) {
                ((GuidebooksListFragment) fragment).sortBy(mSortBy);
            }
        }
        return true;
    }

    /**
     * Gives one list fragment per mode, created with the current sort.
     */
    class GuidebooksPagerAdapter extends FragmentPagerAdapter {

        GuidebooksPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // position runs from 0 to getCount() - 1, so it always indexes MODES; position 1 gives
            // a PAYING list.
            GuidebooksListFragment fragment = GuidebooksListFragment.newInstance(MODES[position]);
            fragment.sortBy(mSortBy);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(TITLES[position]);
        }

        @Override
        public int getCount() {
            return MODES.length;
        }
    }
}
