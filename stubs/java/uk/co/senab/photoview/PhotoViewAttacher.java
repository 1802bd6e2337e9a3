/*
 * Stand-in for PhotoView's attacher (uk.co.senab.photoview), part of the PhotoView stand-in: the
 * modified PhotoView copy the code was written against cannot be had. It keeps the matrices of an
 * ImageView: a base matrix fitting the picture to the view and a zoom/scroll matrix on top of it,
 * driven by drags, pinches, double taps and smoothScrollBy, and always kept inside the picture.
 */
package uk.co.senab.photoview;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener {

	/** Called when a tap lands on the picture; x and y are its place in the picture, from 0 to 1. */
	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	private static final float MIN_SCALE = 1f;
	/**
	 * Published PhotoView's defaults are 1, 1.75 and 3; here a pinch can reach 4.
	 */
	private static final float MID_SCALE = 2f;
	private static final float MAX_SCALE = 4f;
	private static final long SCROLL_DURATION = 300;

	private final ImageView mImageView;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;

	private PhotoView.CustomScaleType mCustomScaleType;
	private boolean mZoomable = true;
	private OnPhotoTapListener mOnPhotoTapListener;
	private ValueAnimator mScrollAnimator;
	private float mLastX;
	private float mLastY;
	private boolean mDragging;

	/** Taps: a single tap goes to the photo tap listener, a double tap zooms in or back out. */
	private final GestureDetector.OnDoubleTapListener mDefaultDoubleTapListener = new GestureDetector.OnDoubleTapListener() {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			RectF rect = getDisplayRect();
			if (mOnPhotoTapListener != null && rect.contains(e.getX(), e.getY())) {
				mOnPhotoTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(),
						(e.getY() - rect.top) / rect.height());
				return true;
			}
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (!mZoomable) {
				return false;
			}
			// Toggles between 1x and 2x at once; published PhotoView animates through 1.75x, then
			// 3x, then back to 1x.
			float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
			zoomBy(target / getScale(), e.getX(), e.getY());
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}
	};

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		mImageView.setOnTouchListener(this);
		// The plain gesture listener ignores flings: a drag stops when the finger lifts, where
		// published PhotoView keeps the picture gliding.
		mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener());
		mGestureDetector.setOnDoubleTapListener(mDefaultDoubleTapListener);
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				if (mZoomable) {
					zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				}
				return true;
			}
		});
	}

	void setCustomScaleType(PhotoView.CustomScaleType customScaleType) {
		mCustomScaleType = customScaleType;
		update();
	}

	/** Without zoom the picture goes back to its fitted size; it can still be scrolled. */
	void setZoomable(boolean zoomable) {
		mZoomable = zoomable;
		if (!zoomable) {
			zoomBy(MIN_SCALE / getScale(), 0, 0);
		}
	}

	/** Replaces the tap handling; null brings back the photo tap and double tap zoom. */
	void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
		mGestureDetector.setOnDoubleTapListener(listener != null ? listener : mDefaultDoubleTapListener);
	}

	void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mOnPhotoTapListener = listener;
	}

	/** Fits the picture to the view again and drops any zoom or scroll (new picture or new size). */
	void update() {
		if (mScrollAnimator != null) {
			mScrollAnimator.cancel();
		}
		mBaseMatrix.reset();
		mSuppMatrix.reset();
		Drawable drawable = mImageView.getDrawable();
		float viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
		float viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
		if (drawable != null && viewWidth > 0 && viewHeight > 0
				&& drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			float width = drawable.getIntrinsicWidth();
			float height = drawable.getIntrinsicHeight();
			float scale = viewHeight / height;
			if (mCustomScaleType != PhotoView.CustomScaleType.MATCH_HEIGHT_CENTER_OPTION) {
				scale = Math.min(scale, viewWidth / width);
			}
			mBaseMatrix.setScale(scale, scale);
			mBaseMatrix.postTranslate((viewWidth - width * scale) / 2, (viewHeight - height * scale) / 2);
		}
		applyMatrix();
	}

	/** The picture's bounds in the view; without a picture, an empty rect at the origin. */
	RectF getDisplayRect() {
		Drawable drawable = mImageView.getDrawable();
		RectF rect = new RectF();
		if (drawable != null) {
			rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			computeDisplayMatrix().mapRect(rect);
		}
		return rect;
	}

	Matrix getDisplayMatrix() {
		return new Matrix(computeDisplayMatrix());
	}

	void smoothScrollBy(int dx, int dy) {
		if (mScrollAnimator != null) {
			mScrollAnimator.cancel();
		}
		final float[] done = new float[2];
		final int toX = dx;
		final int toY = dy;
		mScrollAnimator = ValueAnimator.ofFloat(0f, 1f);
		mScrollAnimator.setDuration(SCROLL_DURATION);
		mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float fraction = (float) animation.getAnimatedValue();
				// Positive dx moves the picture left, as scrolling a view's content does.
				translate(-(toX * fraction - done[0]), -(toY * fraction - done[1]));
				done[0] = toX * fraction;
				done[1] = toY * fraction;
			}
		});
		mScrollAnimator.start();
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (mImageView.getDrawable() == null) {
			return false;
		}
		ViewParent parent = mImageView.getParent();
		mScaleDetector.onTouchEvent(ev);
		mGestureDetector.onTouchEvent(ev);

		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (mScrollAnimator != null) {
					mScrollAnimator.cancel();
				}
				// The picture takes the drag until it reaches an edge (see below).
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
				mLastX = ev.getX();
				mLastY = ev.getY();
				mDragging = true;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				// The drag goes on from wherever the first finger now is.
				mDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float x = ev.getX();
				float y = ev.getY();
				if (mDragging && !mScaleDetector.isInProgress() && ev.getPointerCount() == 1) {
					RectF before = getDisplayRect();
					translate(x - mLastX, y - mLastY);
					RectF after = getDisplayRect();
					// At an edge the picture no longer moves: a parent pager may take the drag.
					if (parent != null && before.left == after.left && Math.abs(x - mLastX) > Math.abs(y - mLastY)) {
						parent.requestDisallowInterceptTouchEvent(false);
					}
				}
				mLastX = x;
				mLastY = y;
				mDragging = true;
				break;
			default:
				break;
		}
		return true;
	}

	private float getScale() {
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	/** Zooms about a point of the view, keeping the zoom between its bounds. */
	private void zoomBy(float factor, float focusX, float focusY) {
		float scale = getScale() * factor;
		if (scale < MIN_SCALE) {
			factor = MIN_SCALE / getScale();
		} else if (scale > MAX_SCALE) {
			factor = MAX_SCALE / getScale();
		}
		mSuppMatrix.postScale(factor, factor, focusX, focusY);
		translate(0, 0);
	}

	/** Moves the picture, then pulls it back so it covers the view (or is centred where smaller). */
	private void translate(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		RectF rect = getDisplayRect();
		if (!rect.isEmpty()) {
			float viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
			float viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
			mSuppMatrix.postTranslate(correction(rect.left, rect.right, viewWidth),
					correction(rect.top, rect.bottom, viewHeight));
		}
		applyMatrix();
	}

	private static float correction(float start, float end, float viewSize) {
		float size = end - start;
		if (size <= viewSize) {
			return (viewSize - size) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}

	private Matrix computeDisplayMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	private void applyMatrix() {
		mImageView.setImageMatrix(computeDisplayMatrix());
		mImageView.invalidate();
	}
}
