package fr.alrorex.activities.guidebook;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import fr.alrorex.CAApplication;
import fr.alrorex.R;
import fr.alrorex.model.DigitalGuidebook;
import fr.alrorex.utils.ConnectionHelper;

import java.text.SimpleDateFormat;

/**
 * Store page of a single guidebook: picture, level, descriptions, grades, last update and the buy
 * button.
 */
public class DigitalGuidebookPreviewActivity extends AppCompatActivity {

	private static final String TAG = "DigitalGuidebookPreviewActivity";

	@BindView(R.id.toolbar)
	Toolbar toolbar;
	@BindView(R.id.guidebook_picture)
	ImageView guidebookPicture;
	@BindView(R.id.guidebook_summary)
	TextView guidebookSummary;
	@BindView(R.id.guidebook_description)
	TextView guidebookDescription;
	@BindView(R.id.guidebook_detailed_description)
	TextView guidebookDetailedDescription;
	@BindView(R.id.guidebook_grades)
	TextView guidebookGrades;
	@BindView(R.id.guidebook_last_modification_date)
	TextView guidebookLastUpdateDate;
	@BindView(R.id.guidebook_buy)
	Button guidebookBuyButton;

	private DigitalGuidebook guidebook;
	private DigitalGuidebookHelper purchaseHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.digital_guidebook_preview);

		ButterKnife.bind(this);

		guidebook = (DigitalGuidebook) getIntent().getSerializableExtra(DigitalGuidebookHelper.GUIDEBOOK_EXTRA);

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(guidebook.getName());

		Picasso.with(this)
				.load(ConnectionHelper.getDigitalGuidebookThumbnailUrl(guidebook.getId()))
				.error(R.drawable.picture)
				.into(guidebookPicture);

		guidebookSummary.setText(guidebook.getLevel(this));
		guidebookDescription.setText(guidebook.getLocalizedDescription(this));
		guidebookDetailedDescription.setText(guidebook.getLocalizedDetailedDescription(this));
		guidebookGrades.setText(getString(R.string.grades_params, guidebook.getRepartition()));
		guidebookBuyButton.setText(guidebook.getBuyButtonLabel(this));

		String lastUpdate = SimpleDateFormat.getDateInstance().format(guidebook.getLastModificationDate());
		guidebookLastUpdateDate.setText(getString(R.string.last_update_params, lastUpdate));

		purchaseHelper = new DigitalGuidebookHelper(this);
	}

	@OnClick(R.id.guidebook_buy)
	void purchase() {
		purchaseHelper.purchaseDigitalGuidebook(guidebook);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Purchase flow results go to the billing helper first.
		if (!CAApplication.getIabHelper(getApplicationContext()).handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
