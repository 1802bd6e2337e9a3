/*
 * Wires the guidebook preview activity's views. The constructor looks up each required view by id
 * in the source view, casts it and stores it in the activity's fields. It also attaches a
 * debounced click listener to the buy button that calls purchase(). unbind() reverses all of this
 * once: it clears the fields and the listener, and throws if called a second time. The
 * one-argument constructor searches the window's decor view, so the activity's content view must
 * already be set.
 */
package fr.alrorex.activities.guidebook;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fr.alrorex.R;

/**
 * Binds the views of DigitalGuidebookPreviewActivity and routes buy button clicks to purchase.
 */
public class DigitalGuidebookPreviewActivity_ViewBinding implements Unbinder {
	private DigitalGuidebookPreviewActivity target;

	/**
	 * Kept so unbind() can detach the click listener from the same view it was set on.
	 */
	private View viewGuidebookBuy;

	public DigitalGuidebookPreviewActivity_ViewBinding(DigitalGuidebookPreviewActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	public DigitalGuidebookPreviewActivity_ViewBinding(final DigitalGuidebookPreviewActivity target, View source) {
		this.target = target;

		target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
		target.guidebookPicture = Utils.findRequiredViewAsType(source, R.id.guidebook_picture, "field 'guidebookPicture'", ImageView.class);
		target.guidebookSummary = Utils.findRequiredViewAsType(source, R.id.guidebook_summary, "field 'guidebookSummary'", TextView.class);
		target.guidebookDescription = Utils.findRequiredViewAsType(source, R.id.guidebook_description, "field 'guidebookDescription'", TextView.class);
		target.guidebookDetailedDescription = Utils.findRequiredViewAsType(source, R.id.guidebook_detailed_description, "field 'guidebookDetailedDescription'", TextView.class);
		target.guidebookGrades = Utils.findRequiredViewAsType(source, R.id.guidebook_grades, "field 'guidebookGrades'", TextView.class);
		target.guidebookLastUpdateDate = Utils.findRequiredViewAsType(source, R.id.guidebook_last_modification_date, "field 'guidebookLastUpdateDate'", TextView.class);
		View view;
		// The description names both the field and the method, so an error for a missing view
		// reports both.
		view = Utils.findRequiredView(source, R.id.guidebook_buy, "field 'guidebookBuyButton' and method 'purchase'");
		target.guidebookBuyButton = Utils.castView(view, R.id.guidebook_buy, "field 'guidebookBuyButton'", Button.class);
		viewGuidebookBuy = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.purchase();
			}
		});
	}

	@Override
	public void unbind() {
		DigitalGuidebookPreviewActivity target = this.target;
		// A second unbind() fails here instead of clearing the fields again.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.toolbar = null;
		target.guidebookPicture = null;
		target.guidebookSummary = null;
		target.guidebookDescription = null;
		target.guidebookDetailedDescription = null;
		target.guidebookGrades = null;
		target.guidebookLastUpdateDate = null;
		target.guidebookBuyButton = null;

		viewGuidebookBuy.setOnClickListener(null);
		viewGuidebookBuy = null;
	}
}
