/*
 * A zoomable image view that also draws an SVG through the current display matrix and reports when
 * panning stops. Each touch goes through onTouch, first to the ScrollViewAttacher, which watches
 * for a lift after a move, then to the PhotoViewAttacher for zoom and pan.
 */
package fr.alrorex.widgets.scroll;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.larvalabs.svgandroid.SVG;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class GuidebookView extends PhotoView implements IScrollView, View.OnTouchListener {

    @SuppressWarnings("unused")
	private static final String TAG = GuidebookView.class.getName();

	private SVG svg = null;

	private ScrollViewAttacher mAttacher;

	public GuidebookView(Context context) {
		this(context, null);
	}

	public GuidebookView(Context context, AttributeSet attr) {
		this(context, attr, 0);
	}

	public GuidebookView(Context context, AttributeSet attr, int defaultStyle) {
		super(context, attr, defaultStyle);

		if (Build.VERSION.SDK_INT >= 11) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// The attacher is built with attach false, so it does not take the touch listener. onTouch
		// feeds it instead, which lets the photo attacher see the same events.
		mAttacher = new ScrollViewAttacher(this, false);
		setOnTouchListener(this);
	}

	public void setSVG(SVG svg) {
		this.svg = svg;
	}

	public SVG getSvg() {
		return svg;
	}

	@Override
	public int getOffset() {
		// Gives the horizontal pan as a positive number, because the display rect's left edge goes
		// negative as the content moves left. For example, a left of -120 gives an offset of 120.
		return (int) -getDisplayRect().left;
	}

	@Override
	public void setOnScrollDidEndListener(
			ScrollViewAttacher.OnScrollDidEndListener mOnScrollDidEndListener) {
		mAttacher.setOnScrollDidEndListener(mOnScrollDidEndListener);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if ((this.svg == null) || (this.svg.getRoot() == null)) {
			return;
		}

		// The SVG is drawn after the base image with the same matrix, so it zooms and pans in step
		// with it.
		this.svg.getRoot().render(canvas, this.getDisplayMatrix());
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// ScrollViewAttacher.onTouch always returns false, so every event also reaches the photo
		// attacher below.
		boolean handled = mAttacher != null && mAttacher.onTouch(v, ev);

		if ((!handled) && (getIPhotoViewImplementation() != null) && ((((PhotoViewAttacher)getIPhotoViewImplementation()).onTouch(v, ev)))) {
			handled = true;
		}

		return handled;
	}

	@Override
	public View getView() {
		return this;
	}

}
