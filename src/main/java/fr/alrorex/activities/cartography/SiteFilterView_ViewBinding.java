/*
 * Binds the badge, label and checkbox of a filter row to its fields, and nulls them on unbind. The
 * one-argument constructor uses the row itself as the lookup source, since the row is the root of
 * its own layout.
 */
package fr.alrorex.activities.cartography;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.alrorex.R;

public class SiteFilterView_ViewBinding implements Unbinder {
  private SiteFilterView target;

  public SiteFilterView_ViewBinding(SiteFilterView target) {
    this(target, target);
  }

  public SiteFilterView_ViewBinding(SiteFilterView target, View source) {
    this.target = target;

    target.colorBadge = Utils.findRequiredView(source, R.id.badge, "field 'colorBadge'");
    target.labelView = Utils.findRequiredViewAsType(source, R.id.label, "field 'labelView'", TextView.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkBox'", CheckBox.class);
  }

  @Override
  public void unbind() {
    SiteFilterView target = this.target;
    // A second unbind throws, because the target was dropped on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.colorBadge = null;
    target.labelView = null;
    target.checkBox = null;
  }
}
