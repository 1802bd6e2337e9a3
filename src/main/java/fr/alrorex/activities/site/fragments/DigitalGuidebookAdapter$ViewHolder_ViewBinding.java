/*
 * Binds the picture and title views of one guidebook card onto a
 * DigitalGuidebookAdapter.ViewHolder when it is constructed, and sets them back to null in unbind.
 * The lookups use ButterKnife's required-view helpers, so a layout without either id, or with a
 * view of another class there, throws at construction.
 */
package fr.alrorex.activities.site.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.alrorex.R;

public class DigitalGuidebookAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DigitalGuidebookAdapter.ViewHolder target;

  public DigitalGuidebookAdapter$ViewHolder_ViewBinding(DigitalGuidebookAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.pictureView = Utils.findRequiredViewAsType(source, R.id.guidebook_picture, "field 'pictureView'", ImageView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.guidebook_title, "field 'titleView'", TextView.class);
  }

  @Override
  public void unbind() {
    DigitalGuidebookAdapter.ViewHolder target = this.target;
    // A second unbind throws here, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pictureView = null;
    target.titleView = null;
  }
}
