/*
 * Fills the holder's two text views from the item view at construction and nulls them in unbind().
 * unbind() works once; a second call throws.
 */
package fr.alrorex.widgets;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.alrorex.R;

/**
 * Copies the card's name and region views into the ViewHolder fields and clears them on unbind.
 */
public class CardSiteAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CardSiteAdapter.ViewHolder target;

  public CardSiteAdapter$ViewHolder_ViewBinding(CardSiteAdapter.ViewHolder target, View source) {
    this.target = target;

    // A view missing from the layout, or of another type, makes this throw with the field name in
    // the message.
    target.nameView = Utils.findRequiredViewAsType(source, R.id.site_name, "field 'nameView'", TextView.class);
    target.regionView = Utils.findRequiredViewAsType(source, R.id.site_region, "field 'regionView'", TextView.class);
  }

  @Override
  public void unbind() {
    CardSiteAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameView = null;
    target.regionView = null;
  }
}
