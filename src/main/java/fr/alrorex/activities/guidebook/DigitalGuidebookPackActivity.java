/*
 * Shows the guidebooks that belong to a pack once the pack's data is on the device, downloading it
 * first when needed. onCreate reads the pack from the "currentGuidebook" extra and then either
 * fills the list straight away or starts DigitalGuidebookDownloadDialogActivity with request code
 * 102. When that download returns, onActivityResult marks the pack and each related guidebook as
 * downloaded and fills the list. Otherwise it shows a toast and closes. Tapping a row hands that
 * guidebook to DigitalGuidebookHelper to open.
 */
package fr.alrorex.activities.guidebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import fr.alrorex.R;
import fr.alrorex.activities.guidebook.fragments.GuidebooksListAdapter;
import fr.alrorex.model.DigitalGuidebook;
import fr.alrorex.utils.AndroidUtils;
import fr.alrorex.utils.PreferencesHelper;

public class DigitalGuidebookPackActivity extends AppCompatActivity {

	private static final String TAG = DigitalGuidebookPackActivity.class.getName();

	@BindView(R.id.list)
	ListView listView;

	@BindView(R.id.toolbar)
	Toolbar toolbar;

	/**
	 * Comes from the launching intent and is dereferenced in onCreate with no null check, so the
	 * extra is required.
	 */
	private DigitalGuidebook guidebookPack;
	/**
	 * Stays null until loadDigitalGuidebook runs, which happens only after the data is known to be
	 * on the device.
	 */
	private GuidebooksListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.digital_guidebook_pack_layout);

		ButterKnife.bind(this);

		guidebookPack = (DigitalGuidebook) getIntent().getSerializableExtra("currentGuidebook");

		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(guidebookPack.getName());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (PreferencesHelper.isDigitalGuidebookDownloaded(this, guidebookPack)) {
			// Starts true so that a failed check falls back to re-downloading whenever a network
			// is available.
			boolean needsRedownload = true;
			try {
				needsRedownload = PreferencesHelper.needsToBeRedownloaded(this, guidebookPack);
			}
			catch (Exception e) {
				Log.e(TAG, "Failed to fetch fetchSectorsAndRoutesByDigitalGuidebook to check if guidebook needs to be re-download", e);
			}

			// With no network, the stored copy is shown even when the check says it is out of
			// date.
			if (needsRedownload && AndroidUtils.isNetworkAvailable(DigitalGuidebookPackActivity.this)) {
				downloadGuidebook();
			}
			else {
				loadDigitalGuidebook();
			}
		}
		else {
			downloadGuidebook();
		}
	}

	private void downloadGuidebook() {
		Intent downloadDg = new Intent(DigitalGuidebookPackActivity.this, DigitalGuidebookDownloadDialogActivity.class);
		downloadDg.putExtra("currentGuidebook", guidebookPack);
		// Request code 102 is matched in onActivityResult to recognise this download's result.
		startActivityForResult(downloadDg, 102);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	private void loadDigitalGuidebook() {
		adapter = new GuidebooksListAdapter(this, guidebookPack.getRelatedGuidebooks(this), false);
		listView.setAdapter(adapter);
	}

	@OnItemClick(R.id.list)
	void openGuidebook(int position) {
		new DigitalGuidebookHelper(this).openDigitalGuidebook(adapter.getItem(position));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
			// download complete
			PreferencesHelper.addDigitalGuidebookDownloaded(this, guidebookPack);
			// Each related guidebook is recorded as downloaded too, not only the pack, since the
			// pack download covers them.
			for (DigitalGuidebook guidebook : guidebookPack.getRelatedGuidebooks(this)) {
				PreferencesHelper.addDigitalGuidebookDownloaded(this, guidebook);
			}

			loadDigitalGuidebook();
		}
		// Download cancelled or failed to download
		else {
			// This branch also runs for an OK result with another request code; that closes the
			// screen without the toast.
			if (resultCode != Activity.RESULT_OK) {
				Toast.makeText(this, getString(R.string.download_failed), Toast.LENGTH_LONG).show();
			}
			finish();
		}
	}
}
