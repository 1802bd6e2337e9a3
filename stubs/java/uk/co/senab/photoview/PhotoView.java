/*
 * Stand-in for PhotoView (uk.co.senab.photoview). The code was written against a modified copy of
 * it (with CustomScaleType, setCustomScaleType and smoothScrollBy) that cannot be had, and the
 * published one lacks those members. A zoomable ImageView holding only the members the code calls;
 * its PhotoViewAttacher does the matrix work (fit, zoom, scroll).
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

	/**
	 * How the picture is fitted before any zoom. MATCH_HEIGHT_CENTER_OPTION: its height fills the
	 * view, centred horizontally; a wider picture is scrolled sideways. Without one the picture
	 * fits inside the view, centred.
	 */
	public enum CustomScaleType {
		MATCH_HEIGHT_CENTER_OPTION
	}

	private PhotoViewAttacher mAttacher;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attr) {
		this(context, attr, 0);
	}

	public PhotoView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		// setScaleType is not overridden, so a later call replaces MATRIX; published PhotoView
		// hands it to its attacher.
		setScaleType(ScaleType.MATRIX);
		mAttacher = new PhotoViewAttacher(this);
	}

	public PhotoViewAttacher getIPhotoViewImplementation() {
		return mAttacher;
	}

	public void setCustomScaleType(CustomScaleType customScaleType) {
		mAttacher.setCustomScaleType(customScaleType);
	}

	public void setZoomable(boolean zoomable) {
		mAttacher.setZoomable(zoomable);
	}

	public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
		mAttacher.setOnDoubleTapListener(listener);
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		mAttacher.setOnPhotoTapListener(listener);
	}

	/** The picture's bounds in the view (empty without a picture). */
	public RectF getDisplayRect() {
		// Published PhotoView gives null here without a picture.
		return mAttacher.getDisplayRect();
	}

	/** The matrix mapping picture pixels to the view (fit, zoom and scroll). */
	public Matrix getDisplayMatrix() {
		return mAttacher.getDisplayMatrix();
	}

	/** Animates the picture so that what was dx, dy pixels right of and below the view's origin comes to it. */
	public void smoothScrollBy(int dx, int dy) {
		mAttacher.smoothScrollBy(dx, dy);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Called from ImageView's constructor before the attacher exists.
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mAttacher.update();
	}
}
