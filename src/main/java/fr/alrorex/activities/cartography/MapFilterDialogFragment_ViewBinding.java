/*
 * Binds the filter dialog's switch and its three row containers from the inflated view to the
 * fragment's fields, and clears them again on unbind. Each lookup fails with a message naming the
 * field if the view is missing or has another type.
 */
package fr.alrorex.activities.cartography;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.alrorex.R;

public class MapFilterDialogFragment_ViewBinding implements Unbinder {
  private MapFilterDialogFragment target;

  public MapFilterDialogFragment_ViewBinding(MapFilterDialogFragment target, View source) {
    this.target = target;

    target.onlyTopoSwitch = Utils.findRequiredViewAsType(source, R.id.only_topo_switch, "field 'onlyTopoSwitch'", Switch.class);
    target.climbingTypesLayout = Utils.findRequiredViewAsType(source, R.id.climbing_types_layout, "field 'climbingTypesLayout'", ViewGroup.class);
    target.climbingLevelsLayout = Utils.findRequiredViewAsType(source, R.id.climbing_levels_layout, "field 'climbingLevelsLayout'", ViewGroup.class);
    target.expositionsLayout = Utils.findRequiredViewAsType(source, R.id.facings_layout, "field 'expositionsLayout'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    MapFilterDialogFragment target = this.target;
    // A second unbind throws, because the first call drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.onlyTopoSwitch = null;
    target.climbingTypesLayout = null;
    target.climbingLevelsLayout = null;
    target.expositionsLayout = null;
  }
}
