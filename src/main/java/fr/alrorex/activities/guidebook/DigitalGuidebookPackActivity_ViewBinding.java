/*
 * Connects DigitalGuidebookPackActivity's listView and toolbar fields to views in its layout. List
 * item clicks are forwarded to openGuidebook with the clicked position, and unbind reverses both.
 */
package fr.alrorex.activities.guidebook;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.alrorex.R;

public class DigitalGuidebookPackActivity_ViewBinding implements Unbinder {
	private DigitalGuidebookPackActivity target;

	/**
	 * Kept so that unbind can remove the click listener from the same list view.
	 */
	private View view7f090114;

	public DigitalGuidebookPackActivity_ViewBinding(DigitalGuidebookPackActivity target) {
		// With no explicit source view, the views are looked up under the activity window's decor
		// view.
		this(target, target.getWindow().getDecorView());
	}

	public DigitalGuidebookPackActivity_ViewBinding(final DigitalGuidebookPackActivity target, View source) {
		this.target = target;

		View view;
		// A required lookup fails with this description if the layout lacks the id, instead of
		// leaving the field null.
		view = Utils.findRequiredView(source, R.id.list, "field 'listView' and method 'openGuidebook'");
		target.listView = Utils.castView(view, R.id.list, "field 'listView'", ListView.class);
		view7f090114 = view;
		((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
				target.openGuidebook(p2);
			}
		});
		target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
	}

	@Override
	public void unbind() {
		DigitalGuidebookPackActivity target = this.target;
		// A second unbind throws instead of clearing the fields again.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.listView = null;
		target.toolbar = null;

		((AdapterView<?>) view7f090114).setOnItemClickListener(null);
		view7f090114 = null;
	}
}
