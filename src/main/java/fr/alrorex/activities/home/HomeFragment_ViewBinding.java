/*
 * Connects HomeFragment's five view fields to the views with matching ids inside the inflated
 * layout, and clears them again on unbind. The constructor does the lookups. The findRequired
 * calls fail at bind time if an id is missing or the view has the wrong type, so a layout mismatch
 * shows up at once rather than as a later null.
 */
package fr.alrorex.activities.home;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.alrorex.R;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  @UiThread
  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    target.newsRecyclerView = Utils.findRequiredViewAsType(source, R.id.news_list, "field 'newsRecyclerView'", RecyclerView.class);
    target.recentSiteRecyclerView = Utils.findRequiredViewAsType(source, R.id.recent_site_list, "field 'recentSiteRecyclerView'", RecyclerView.class);
    target.recentSitesEmptyView = Utils.findRequiredView(source, R.id.recent_sites_empty_view, "field 'recentSitesEmptyView'");
    target.favoriteSiteRecyclerView = Utils.findRequiredViewAsType(source, R.id.favorite_site_list, "field 'favoriteSiteRecyclerView'", RecyclerView.class);
    target.favoriteSitesEmptyView = Utils.findRequiredView(source, R.id.favorite_sites_empty_view, "field 'favoriteSitesEmptyView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    // unbind may run only once per binding; a second call throws because target was already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the old view tree be collected while the fragment instance lives on;
    // code that reads these fields after unbind gets null.
    target.newsRecyclerView = null;
    target.recentSiteRecyclerView = null;
    target.recentSitesEmptyView = null;
    target.favoriteSiteRecyclerView = null;
    target.favoriteSitesEmptyView = null;
  }
}
