/*
 * Wires HeaderViewBinder's picture, summary, description, last-update and buy-button fields to
 * views inside the header view passed as source, and routes buy-button clicks to purchase. unbind
 * nulls those fields and detaches the click listener; it can succeed only once per instance.
 */
package fr.alrorex.activities.guidebook;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fr.alrorex.R;

public class DigitalGuidebookPackPreviewActivity$HeaderViewBinder_ViewBinding implements Unbinder {
	private DigitalGuidebookPackPreviewActivity.HeaderViewBinder target;

	/**
	 * The buy button, retained so that unbind can remove its listener.
	 */
	private View view7f0900df;

	public DigitalGuidebookPackPreviewActivity$HeaderViewBinder_ViewBinding(final DigitalGuidebookPackPreviewActivity.HeaderViewBinder target, View source) {
		this.target = target;

		// Every lookup here is required, so a header layout missing any of these ids fails at
		// binding time instead of at first use.
		target.guidebookPicture = Utils.findRequiredViewAsType(source, R.id.guidebook_picture, "field 'guidebookPicture'", ImageView.class);
		target.guidebookSummary = Utils.findRequiredViewAsType(source, R.id.guidebook_summary, "field 'guidebookSummary'", TextView.class);
		target.guidebookDescription = Utils.findRequiredViewAsType(source, R.id.guidebook_description, "field 'guidebookDescription'", TextView.class);
		target.guidebookLastUpdateDate = Utils.findRequiredViewAsType(source, R.id.guidebook_last_modification_date, "field 'guidebookLastUpdateDate'", TextView.class);
		View view;
		view = Utils.findRequiredView(source, R.id.guidebook_buy, "field 'guidebookBuyButton' and method 'purchase'");
		target.guidebookBuyButton = Utils.castView(view, R.id.guidebook_buy, "field 'guidebookBuyButton'", Button.class);
		view7f0900df = view;
		// DebouncingOnClickListener ignores further clicks until its reset has run on the main
		// thread, so a quick double tap calls purchase once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.purchase();
			}
		});
	}

	@Override
	public void unbind() {
		DigitalGuidebookPackPreviewActivity.HeaderViewBinder target = this.target;
		// Unbinding twice throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.guidebookPicture = null;
		target.guidebookSummary = null;
		target.guidebookDescription = null;
		target.guidebookLastUpdateDate = null;
		target.guidebookBuyButton = null;

		// Removing the listener releases the captured target.
		view7f0900df.setOnClickListener(null);
		view7f0900df = null;
	}
}
