/*
 * Binds the four fields of RouteIndexAdapter.ViewHolder to the row's views by id, failing when a
 * view is missing. unbind clears the fields and works once; a second call throws
 * IllegalStateException.
 */
package fr.alrorex.activities.guidebook.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.alrorex.R;

public class RouteIndexAdapter$ViewHolder_ViewBinding implements Unbinder {
  private RouteIndexAdapter.ViewHolder target;

  public RouteIndexAdapter$ViewHolder_ViewBinding(RouteIndexAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is not a TextView. The quoted
    // field name is put into that error message.
    target.number = Utils.findRequiredViewAsType(source, R.id.route_item_number, "field 'number'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.route_item_primary, "field 'name'", TextView.class);
    target.secondaryView = Utils.findRequiredViewAsType(source, R.id.route_item_secondary, "field 'secondaryView'", TextView.class);
    target.infoButton = Utils.findRequiredView(source, R.id.info_button, "field 'infoButton'");
  }

  @Override
  public void unbind() {
    RouteIndexAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call hit the check above.
    this.target = null;

    target.number = null;
    target.name = null;
    target.secondaryView = null;
    target.infoButton = null;
  }
}
