/*
 * Connects DigitalGuidebookPackPreviewActivity's toolbar and guidebookChildrenListView fields to
 * its layout and forwards list item clicks to onItemClick with the list position. unbind reverses
 * this and can succeed only once.
 */
package fr.alrorex.activities.guidebook;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.alrorex.R;

public class DigitalGuidebookPackPreviewActivity_ViewBinding implements Unbinder {
	private DigitalGuidebookPackPreviewActivity target;

	/**
	 * The list view, retained so that unbind can detach its item click listener.
	 */
	private View view7f0900e6;

	public DigitalGuidebookPackPreviewActivity_ViewBinding(DigitalGuidebookPackPreviewActivity target) {
		// With no explicit source, views are found under the activity window's decor view.
		this(target, target.getWindow().getDecorView());
	}

	public DigitalGuidebookPackPreviewActivity_ViewBinding(final DigitalGuidebookPackPreviewActivity target, View source) {
		this.target = target;

		target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
		View view;
		view = Utils.findRequiredView(source, R.id.guidebook_list, "field 'guidebookChildrenListView' and method 'onItemClick'");
		target.guidebookChildrenListView = Utils.castView(view, R.id.guidebook_list, "field 'guidebookChildrenListView'", ListView.class);
		view7f0900e6 = view;
		((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
				// p2 is the ListView position, which includes the header row; onItemClick turns it
				// into an item through getItemAtPosition.
				target.onItemClick(p2);
			}
		});
	}

	@Override
	public void unbind() {
		DigitalGuidebookPackPreviewActivity target = this.target;
		// A second unbind throws instead of clearing again.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.toolbar = null;
		target.guidebookChildrenListView = null;

		((AdapterView<?>) view7f0900e6).setOnItemClickListener(null);
		view7f0900e6 = null;
	}
}
