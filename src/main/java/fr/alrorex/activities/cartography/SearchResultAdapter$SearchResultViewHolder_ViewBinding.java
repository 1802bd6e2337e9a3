/*
 * Binds the text and icon views of a search result row to the view holder's fields and nulls them
 * on unbind. A missing view or one of the wrong type fails at bind time with the field's name.
 */
package fr.alrorex.activities.cartography;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.alrorex.R;

public class SearchResultAdapter$SearchResultViewHolder_ViewBinding implements Unbinder {
  private SearchResultAdapter.SearchResultViewHolder target;

  public SearchResultAdapter$SearchResultViewHolder_ViewBinding(SearchResultAdapter.SearchResultViewHolder target,
      View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.text, "field 'textView'", TextView.class);
    target.iconView = Utils.findRequiredViewAsType(source, R.id.icon, "field 'iconView'", ImageView.class);
  }

  @Override
  public void unbind() {
    SearchResultAdapter.SearchResultViewHolder target = this.target;
    // Unbinding twice throws, because the first call drops the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
    target.iconView = null;
  }
}
