/*
 * Supplies a ViewPager with one zoomable PhotoView per URL, loaded by Picasso, and turns photo
 * taps into OnSlideshowTapListener calls. The page view itself serves as the key object, so
 * isViewFromObject is an identity check.
 */
package fr.alrorex.activities.slideshow;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class SlideshowPagerAdapter extends PagerAdapter implements PhotoViewAttacher.OnPhotoTapListener {
	public interface OnSlideshowTapListener {
		void onSlideshowTap(int index);
	}

	private Context mContext;
	/**
	 * The caller's list is kept by reference, so the page count follows its current size.
	 */
	private List<String> mURLs;
	private OnSlideshowTapListener mOnSlideshowTapListener;
	/**
	 * Position of the page most recently built by instantiateItem; onPhotoTap reports this value.
	 */
	private int mPosition;

	public SlideshowPagerAdapter(Context context, List<String> urls) {
		mContext = context;
		mURLs = urls;
	}

	@Override
	public int getCount() {
		return mURLs.size();
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		mPosition = position;

		PhotoView photoView = new PhotoView(container.getContext());
		photoView.setOnPhotoTapListener(this);

		Picasso.with(mContext)
				.load(Uri.parse(mURLs.get(position)))
				.into(photoView);

		// The page fills the container; destroyItem later removes this same view.
		container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		return photoView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public void setOnSlideshowTapListener(SlideshowPagerAdapter.OnSlideshowTapListener onSlideshowTapListener) {
		mOnSlideshowTapListener = onSlideshowTapListener;
	}

	@Override
	public void onPhotoTap(View view, float x, float y) {
		// With no listener set, taps are ignored.
		if (mOnSlideshowTapListener != null) {
			mOnSlideshowTapListener.onSlideshowTap(mPosition);
		}
	}
}
