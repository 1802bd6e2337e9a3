/*
 * Binds the host activity's toolbar, looked up by id in the decor view or in a given view, and
 * clears it on unbind(), which throws if called twice.
 */
package fr.alrorex.activities.menu;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.alrorex.R;

/**
 * Binds BasicFragmentActivity's toolbar.
 */
public class BasicFragmentActivity_ViewBinding implements Unbinder {
  private BasicFragmentActivity target;

  @UiThread
  public BasicFragmentActivity_ViewBinding(BasicFragmentActivity target) {
    // Searches the window's decor view, which contains the layout set with setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BasicFragmentActivity_ViewBinding(BasicFragmentActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BasicFragmentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
  }
}
