/*
 * Shows the home screen: a news list plus two site lists, recently seen and favorites, each in its
 * own RecyclerView with its own adapter. onCreateView binds the views, creates the adapters and
 * starts the news fetch once. The site lists are reloaded in every onResume through
 * RecentAndFavoritesAsyncTask, so they are rebuilt each time the screen returns. Tapping a site
 * opens SiteDetailsActivity. Tapping a news item opens either its web URL or a guidebook preview,
 * chosen by the item's guidebookId.
 */
package fr.alrorex.activities.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import fr.alrorex.R;
import fr.alrorex.activities.guidebook.DigitalGuidebookHelper;
import fr.alrorex.activities.site.SiteDetailsActivity;
import fr.alrorex.model.DigitalGuidebook;
import fr.alrorex.model.News;
import fr.alrorex.model.Site;
import fr.alrorex.providers.DatabaseHelper;
import fr.alrorex.providers.DigitalGuidebookContentProvider;
import fr.alrorex.widgets.CardSiteAdapter;

import net.sqlcipher.database.SQLiteDatabase;

public class HomeFragment extends Fragment {

    private static final String TAG = HomeFragment.class.getSimpleName();

    @BindView(R.id.news_list) RecyclerView newsRecyclerView;
    @BindView(R.id.recent_site_list) RecyclerView recentSiteRecyclerView;
    @BindView(R.id.recent_sites_empty_view) View recentSitesEmptyView;
    @BindView(R.id.favorite_site_list) RecyclerView favoriteSiteRecyclerView;
    @BindView(R.id.favorite_sites_empty_view) View favoriteSitesEmptyView;

    private CardSiteAdapter recentSitesAdapter;
    private CardSiteAdapter favoriteSitesAdapter;
    private NewsAdapter newsAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // SQLCipher's native libraries are loaded when the fragment attaches, before
        // openGuidebookPreview can open the encrypted database.
        SQLiteDatabase.loadLibs(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.home_fragment, container, false);
        // Binding must come before the adapters are attached below, because it fills the
        // RecyclerView fields; without it those fields are still null.
        ButterKnife.bind(this, layout);

        // Both site adapters share one click handler, so a tap in either list opens the same
        // details screen.
        recentSitesAdapter = new CardSiteAdapter(site -> openSite(site));
        favoriteSitesAdapter = new CardSiteAdapter(site -> openSite(site));
        newsAdapter = new NewsAdapter(getActivity(), news -> onNewsClick(news));

        recentSiteRecyclerView.setAdapter(recentSitesAdapter);
        favoriteSiteRecyclerView.setAdapter(favoriteSitesAdapter);
        newsRecyclerView.setAdapter(newsAdapter);

        // News is fetched once per view creation, not on resume. The callback replaces the
        // adapter's whole list.
        new NewsRepository(requireContext(), news -> newsAdapter.setData(news)).getNews();

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The site lists are rebuilt whenever the fragment comes back to the foreground, so they
        // pick up sites visited or favorited on other screens.
        populateSites();
    }

    private void populateSites() {
        new RecentAndFavoritesAsyncTask(getActivity(), (recents, favorites) -> {
            // An empty list shows its placeholder, but the adapter still receives the list so old
            // cards are cleared. For example, no recents and three favorites gives a VISIBLE
            // recent placeholder and a GONE favorite placeholder.
            recentSitesEmptyView.setVisibility(recents.isEmpty() ? View.VISIBLE : View.GONE);
            recentSitesAdapter.setData(recents);
            favoriteSitesEmptyView.setVisibility(favorites.isEmpty() ? View.VISIBLE : View.GONE);
            favoriteSitesAdapter.setData(favorites);
        }).execute();
    }

    private void openSite(Site site) {
        Intent intent = new Intent(getActivity(), SiteDetailsActivity.class);
        // putExtra only accepts a Site here if it is Parcelable or Serializable, so the model type
        // must stay one of those.
        intent.putExtra("currentSite", site);
        startActivity(intent);
    }

    private void openGuidebookPreview(int guidebookId) {
        // Any failure, from the database lookup to opening the preview, is logged and swallowed,
        // so the user stays on the home screen with no message.
        try {
            DigitalGuidebookContentProvider repository = DigitalGuidebookContentProvider.getInstance(DatabaseHelper.getInstance(getActivity()));
            DigitalGuidebook guidebook = repository.fetchDigitalGuidebook(guidebookId);
            DigitalGuidebookHelper helper = new DigitalGuidebookHelper(getActivity());
            helper.openDigitalGuidebookPreview(guidebook);
        } catch (Exception e) {
            Log.e(TAG, "Cannot load guidebook: " + e);
        }
    }

    private void onNewsClick(News news) {
        // A guidebookId of 0 marks a plain web item. For example, id 0 hands webUrl to whatever
        // app handles ACTION_VIEW, while id 12 opens the preview of guidebook 12.
        if (news.guidebookId == 0) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(news.webUrl)));
        } else {
            openGuidebookPreview(news.guidebookId);
        }
    }
}
