/*
 * Hosts three tool screens (routes converter, boulders converter and glossary) behind a tab strip,
 * and shows a banner ad unless a donation is recorded. onCreateView creates the three fragments
 * and a ToolsPagerAdapter that provides their titles for the tabs and their instances by position.
 * On each tab selection, onTabSelected swaps the fragment for that position into
 * R.id.tools_fragment through the activity's fragment manager. The tab listener is added in
 * onCreateView and removed in onDestroyView.
 */
package fr.alrorex.activities.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import fr.alrorex.R;
import fr.alrorex.utils.PreferencesHelper;

public class ToolsFragment extends Fragment implements TabLayout.OnTabSelectedListener
{
    private static final String TAG = ToolsFragment.class.getName();

    /**
     * Assigned by ToolsFragment_ViewBinding during ButterKnife.bind. The field is not private so
     * that class can set it.
     */
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;

    @BindView(R.id.ad_view)
    AdView adView;

    private GradesConverterFragment routesGradesFragment;
    private GradesConverterFragment bouldersGradesFragment;
    private GlossaryFragment glossaryFragment;

    private ToolsPagerAdapter toolsPagerAdapter;

    /**
     * The fragment most recently placed in the container by onTabSelected.
     */
    private Fragment mFragmentSelected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.tools, container, false);
        ButterKnife.bind(this, view);

        // New instances are made each time the view is created, so a recreated view gets fresh
        // tool fragments.
        routesGradesFragment = GradesConverterFragment.newInstance(GradesConverterFragment.GradesConverterTypeEnum.ROUTES);
        bouldersGradesFragment = GradesConverterFragment.newInstance(GradesConverterFragment.GradesConverterTypeEnum.BOULDERS);
        glossaryFragment = GlossaryFragment.newInstance();

        toolsPagerAdapter = new ToolsPagerAdapter(getActivity().getSupportFragmentManager());

        // Creates one tab per position from getCount, labelled with getPageTitle.
        tabLayout.setTabsFromPagerAdapter(toolsPagerAdapter);
        tabLayout.addOnTabSelectedListener(this);

        tabLayout.getTabAt(0).select();

        // The ad loads only when PreferencesHelper reports no donation; otherwise the view is
        // removed from layout with GONE.
        if (!PreferencesHelper.hasDonated(getActivity()))
        {
            AdRequest adRequest = new AdRequest.Builder().build();

            adView.setVisibility(View.VISIBLE);
            adView.loadAd(adRequest);
        }
        else
        {
            adView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Matches the add in onCreateView, which runs again when the view is recreated.
        tabLayout.removeOnTabSelectedListener(this);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab)
    {
        // The adapter is used here only as a position-to-fragment lookup. Positions 0 to 2 map to
        // the three fields.
        mFragmentSelected = toolsPagerAdapter.getItem(tab.getPosition());
        // replace removes whatever fragment is already in the container. commit() applies the
        // change asynchronously.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.tools_fragment, mFragmentSelected).commit();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    class ToolsPagerAdapter extends FragmentPagerAdapter
    {
        /**
         * Only forwards the fragment manager to FragmentPagerAdapter.
         */
        ToolsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            switch (position)
            {
                case 0:
                    return routesGradesFragment;
                case 1:
                    return bouldersGradesFragment;
                case 2:
                    return glossaryFragment;
            }

            // Any position outside 0 to 2 has no tool and throws.
            throw new IllegalArgumentException();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            switch (position)
            {
                case 0:
                    return ToolsFragment.this.getString(R.string.tools_grades_routes);
                case 1:
                    return ToolsFragment.this.getString(R.string.tools_grades_boulders);
                case 2:
                    return ToolsFragment.this.getString(R.string.tools_translator);
            }

            throw new IllegalArgumentException();
        }

        @Override
        public int getCount() {
            // Must equal the number of cases in getItem and getPageTitle, since the tabs are built
            // from this count.
            return 3;
        }
    }
}
