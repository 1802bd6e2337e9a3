/*
 * Shows a paged image slideshow with a caption for the current image. onCreate reads a JSON array
 * from the launching intent and uses ConnectionHelper to turn each entry into an image URL and a
 * comment. It then builds the pager. If parsing or URL building fails, it logs the error and
 * closes the activity. The caption is updated from the page index whenever a page is selected. A
 * tap on a photo, forwarded by the adapter, slides the caption out of view or back in.
 */
package fr.alrorex.activities.slideshow;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import fr.alrorex.CAApplication;
import fr.alrorex.R;
import fr.alrorex.utils.ConnectionHelper;
import fr.alrorex.widgets.HackyViewPager;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlideshowActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, SlideshowPagerAdapter.OnSlideshowTapListener {
	private static final String TAG = SlideshowActivity.class.getName();
	/**
	 * Caption slide time in milliseconds.
	 */
	private static final long COMMENT_SHOWHIDE_DURATION = 150;

	/**
	 * Image URLs in JSON order; index i matches index i of mComments.
	 */
	private ArrayList<String> mUrls;
	/**
	 * True while the caption sits in its normal place; each tap flips it.
	 */
	private boolean mPlaceholderFocused = true;
	private int mSiteId;
	private int mSelection;
	private TextView mPlaceholder;
	private List<String> mComments = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slideshow);

		mPlaceholder = findViewById(R.id.placeholder);

		// Index of the page to open first; it defaults to 0 when the extra is absent.
		mSelection = getIntent().getIntExtra("selection", 0);
		mSiteId = getIntent().getIntExtra("siteId", 0);
		String slideshow = getIntent().getStringExtra("jsonString");

		try {
			JSONArray slideshowArray = new JSONArray(slideshow);
			int max = slideshowArray.length();
			mUrls = new ArrayList<>();

			JSONObject jsonObject;
			for (int i = 0; i < max; i++) {
				jsonObject = slideshowArray.getJSONObject(i);

				// Both lists grow in the same step, which keeps each URL aligned with its comment.
				mUrls.add(ConnectionHelper.getSiteGallerySlideshowURL(mSiteId, jsonObject).toString());
				mComments.add(ConnectionHelper.getSiteGallerySlideshowComment(jsonObject));
			}

			startGalleryView();
		} catch (JSONException | UnsupportedEncodingException | MalformedURLException jsonException) {
			Log.e(TAG, "Get slideshow from site failed", jsonException);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any other result code closes the activity; the download code marks the site as opened
		// and rebuilds the gallery.
		if (resultCode != CAApplication.RC_SLIDESHOW_DOWNLOAD) {
			finish();
		} else {
			CAApplication.setSlideshowOpened(mSiteId);
			startGalleryView();
		}
	}

	private void startGalleryView() {
		SlideshowPagerAdapter slidePagerAdapter = new SlideshowPagerAdapter(this, mUrls);
		slidePagerAdapter.setOnSlideshowTapListener(this);
		HackyViewPager pager = findViewById(R.id.pager);
		// Gap between pages, in pixels.
		pager.setPageMargin(5);
		pager.setOnPageChangeListener(this);
		pager.setAdapter(slidePagerAdapter);
		pager.setCurrentItem(mSelection);
		// ViewPager clamps the requested item, so reading getCurrentItem keeps the comment index
		// valid: a selection of 7 with 5 images shows page 4 and comment 4.
		updateComment(mComments.get(pager.getCurrentItem()));
		mPlaceholder.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageScrollStateChanged(int position) {
		// Do nothing
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Do nothing
	}

	@Override
	public void onPageSelected(int position) {
		updateComment(mComments.get(position));
	}

	private void updateComment(String comment) {
		// A null or empty comment shows the no_comment string instead.
		if (!TextUtils.isEmpty(comment)) {
			mPlaceholder.setText(comment);
		} else {
			mPlaceholder.setText(R.string.no_comment);
		}
	}

	@Override
	public void onSlideshowTap(int index) {
		// Height is read at tap time, so the slide distance matches the laid-out caption.
		int height = mPlaceholder.getHeight();
		TranslateAnimation animation;

		if (mPlaceholderFocused) {
			// Visible: move up by its own height, for example 0 to -48 px; hidden: move from -48
			// back to 0.
			animation = new TranslateAnimation(0, 0, 0, -height);
		} else {
			animation = new TranslateAnimation(0, 0, -height, 0);
		}

		animation.setDuration(COMMENT_SHOWHIDE_DURATION);
		animation.setInterpolator(new AccelerateInterpolator());
		// Keeps the end position after the animation; otherwise the caption snaps back.
		animation.setFillAfter(true);
		mPlaceholder.startAnimation(animation);
		// The flag flips as soon as the animation starts, so a second tap plays the reverse slide.
		mPlaceholderFocused = !mPlaceholderFocused;
	}
}
