package fr.alrorex.activities.guidebook;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.alrorex.R;

/**
 * Binds the toolbar and the sector pager of DigitalGuidebookActivity.
 */
public class DigitalGuidebookActivity_ViewBinding implements Unbinder {
	private DigitalGuidebookActivity target;

	public DigitalGuidebookActivity_ViewBinding(DigitalGuidebookActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	public DigitalGuidebookActivity_ViewBinding(DigitalGuidebookActivity target, View source) {
		this.target = target;

		target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
		target.sectorPager = Utils.findRequiredViewAsType(source, R.id.sector_pager, "field 'sectorPager'", ViewPager.class);
	}

	@Override
	public void unbind() {
		DigitalGuidebookActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.toolbar = null;
		target.sectorPager = null;
	}
}
