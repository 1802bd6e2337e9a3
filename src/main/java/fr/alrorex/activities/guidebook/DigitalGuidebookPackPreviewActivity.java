/*
 * Shows a pack's store preview: a header with picture, level, description, last update date and
 * buy button, above a list of the guidebooks in the pack. onCreate reads the pack from the
 * "currentGuidebook" extra and binds the header through HeaderViewBinder. It adds the header as a
 * non-selectable list header before setting GuidebookListAdapter. Tapping a child opens
 * DigitalGuidebookPreviewActivity for it, while the buy button passes the whole pack to
 * DigitalGuidebookHelper. Activity results go first to the helper from CAApplication.getIabHelper;
 * only results it does not handle reach the superclass.
 */
package fr.alrorex.activities.guidebook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import fr.alrorex.CAApplication;
import fr.alrorex.R;
import fr.alrorex.model.DigitalGuidebook;
import fr.alrorex.utils.ConnectionHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class DigitalGuidebookPackPreviewActivity extends AppCompatActivity {

	private static final String TAG = "DigitalGuidebookPackPreviewActivity";

	@BindView(R.id.guidebook_list)
	ListView guidebookChildrenListView;

	@BindView(R.id.toolbar)
	Toolbar toolbar;

	/**
	 * Read by HeaderViewBinder.purchase and by the adapter's price-visibility rule, so it is set
	 * before the header and the adapter are created.
	 */
	private DigitalGuidebook guidebookPack;
	private GuidebookListAdapter adapter;

	/**
	 * Created at the end of onCreate. A buy click can only arrive after onCreate returns, so
	 * purchase always finds it set.
	 */
	private DigitalGuidebookHelper purchaseHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.digital_guidebook_pack_preview);

		ButterKnife.bind(this);

		guidebookPack = (DigitalGuidebook) getIntent().getSerializableExtra("currentGuidebook");

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(guidebookPack.getName());

		// Inflated without a parent, so the root layout params of the header XML are not applied.
		final View headerView = LayoutInflater.from(this).inflate(R.layout.digital_guidebook_pack_preview_header, null);
		final HeaderViewBinder headerViewBinder = new HeaderViewBinder(this, headerView);
		headerViewBinder.bind(guidebookPack);

		// Passing false makes the header unselectable, so tapping it never reaches onItemClick. It
		// is added before setAdapter, which older ListView versions require.
		guidebookChildrenListView.addHeaderView(headerView, null, false);
		adapter = new GuidebookListAdapter(this, guidebookPack.getRelatedGuidebooks(this));
		guidebookChildrenListView.setAdapter(adapter);

		purchaseHelper = new DigitalGuidebookHelper(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				// Returning true consumes the up press here instead of passing it on.
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@OnItemClick(R.id.guidebook_list)
	void onItemClick(int position) {
		final Intent digitalGuidebookDetailsActivity = new Intent(this, DigitalGuidebookPreviewActivity.class);
		// getItemAtPosition goes through the header-aware adapter that ListView wraps around
		// GuidebookListAdapter, so positions count the header. A tap on the first guidebook
		// arrives as position 1 and maps to adapter item 0.
		final DigitalGuidebook selectedDigitalGuidebook = (DigitalGuidebook)guidebookChildrenListView.getItemAtPosition(position);

		digitalGuidebookDetailsActivity.putExtra("currentGuidebook", selectedDigitalGuidebook);
		startActivity(digitalGuidebookDetailsActivity);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// handleActivityResult returns true for results that belong to it; only the rest go to the
		// default handling.
		if (!CAApplication.getIabHelper(getApplicationContext()).handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}


	/**
	 * Holds the header's views, which are bound to the given header view in the constructor. bind
	 * fills them from one guidebook and needs the constructor to have run first.
	 */
	class HeaderViewBinder {
		/**
		 * Used for image loading and for the localized level, description and button label.
		 */
		private Context context;
		@BindView(R.id.guidebook_picture)
		ImageView guidebookPicture;
		@BindView(R.id.guidebook_summary)
		TextView guidebookSummary;
		@BindView(R.id.guidebook_description)
		TextView guidebookDescription;
		@BindView(R.id.guidebook_buy)
		Button guidebookBuyButton;
		@BindView(R.id.guidebook_last_modification_date)
		TextView guidebookLastUpdateDate;


		public HeaderViewBinder(Context context, View headerView) {
			this.context = context;
			ButterKnife.bind(this, headerView);
		}

		public void bind(DigitalGuidebook guidebook) {
			Picasso.with(context)
					.load(ConnectionHelper.getDigitalGuidebookThumbnailUrl(guidebook.getId()))
					.into(guidebookPicture);

			guidebookSummary.setText(guidebook.getLevel(context));
			guidebookDescription.setText(guidebook.getLocalizedDescription(context));

			guidebookBuyButton.setText(guidebook.getBuyButtonLabel(context));

			// Uses the default date style of the device's default locale.
			final DateFormat dateInstance = SimpleDateFormat.getDateInstance();

			String lastUpdate = dateInstance.format(guidebook.getLastModificationDate());

			// The formatted date fills the placeholder in last_update_params; getString here
			// belongs to the enclosing activity.
			guidebookLastUpdateDate.setText(getString(R.string.last_update_params, lastUpdate));
		}

		@OnClick(R.id.guidebook_buy)
		void purchase() {
			// Buys the pack shown by this screen, not any of its child guidebooks.
			purchaseHelper.purchaseDigitalGuidebook(guidebookPack);
		}
	}


	/**
	 * Draws each child guidebook with the guidebooks_store_item layout. The simple_list_item_1
	 * layout given to super goes unused, because getView inflates its own rows.
	 */
	private class GuidebookListAdapter extends ArrayAdapter<DigitalGuidebook> {

		public GuidebookListAdapter(Context context, List<DigitalGuidebook> objects) {
			super(context, android.R.layout.simple_list_item_1, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DigitalGuidebook digitalGuidebook = getItem(position);
			ViewHolder viewHolder;

			// A row is inflated and its child views cached in a ViewHolder tag only when there is
			// no recycled view; recycled rows reuse that tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.guidebooks_store_item, null);
				viewHolder = new ViewHolder();
				viewHolder.priceLayout = convertView.findViewById(R.id.price_layout);
				viewHolder.pic = convertView.findViewById(R.id.guidebook_pic);
				viewHolder.price = convertView.findViewById(R.id.guidebook_price);
				viewHolder.title = convertView.findViewById(R.id.guidebook_title);
				viewHolder.country = convertView.findViewById(R.id.guidebook_country);
				viewHolder.level = convertView.findViewById(R.id.guidebook_level);

				convertView.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Runs for recycled rows too, so the image is replaced instead of keeping the previous
			// guidebook's. A failed load shows the picture drawable.
			Picasso.with(getContext())
					.load(ConnectionHelper.getDigitalGuidebookThumbnailUrl(digitalGuidebook.getId()))
					.error(R.drawable.picture)
					.into(viewHolder.pic);

			// Reset on every call so recycled rows also stay hidden.
			viewHolder.country.setVisibility(View.GONE);
			viewHolder.title.setText(digitalGuidebook.getName());
			viewHolder.level.setText(digitalGuidebook.getLevel(getContext()));
			// For example, in a pack of type INDIVISIBLE_PACK every row hides its price layout; in
			// any other type each child shows its own price.
			viewHolder.priceLayout.setVisibility(guidebookPack.getType() != DigitalGuidebook.Type.INDIVISIBLE_PACK ? View.VISIBLE : View.GONE);

			// Free takes priority over any formatted price. For example, a paid guidebook whose
			// formatted price is empty or null shows the na string.
			final String price;
			if (digitalGuidebook.isFree()) {
				price = getString(R.string.free);
			}
			else if (!TextUtils.isEmpty(digitalGuidebook.getFormattedPrice())) {
				price = digitalGuidebook.getFormattedPrice();
			}
			else {
				price = getString(R.string.na);
			}
			viewHolder.price.setText(price);

			return convertView;
		}

		/**
		 * Views looked up once per inflated row and kept in the row's tag.
		 */
		private class ViewHolder {
			RoundedImageView pic;
			TextView title;
			TextView country;
			TextView level;
			TextView price;
			ViewGroup priceLayout;
		}
	}
}
