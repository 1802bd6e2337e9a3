/*
 * Fills CartographyFragment's ad view and search result list from a view tree, and clears them
 * again. The constructor sets both fields and unbind sets them to null; unbind can succeed only
 * once.
 */
package fr.alrorex.activities.cartography;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;

import fr.alrorex.R;

public class CartographyFragment_ViewBinding implements Unbinder {
  private CartographyFragment target;

  public CartographyFragment_ViewBinding(CartographyFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, and the message names
    // the field.
    target.adView = Utils.findRequiredViewAsType(source, R.id.ad_view, "field 'adView'", AdView.class);
    target.searchResultList = Utils.findRequiredViewAsType(source, R.id.search_result_list, "field 'searchResultList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CartographyFragment target = this.target;
    // A second unbind fails here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.adView = null;
    target.searchResultList = null;
  }
}
