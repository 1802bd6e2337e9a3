/*
 * A horizontal scroll view that reports where a drag or fling comes to rest. Its attacher installs
 * itself as the touch listener and polls getOffset until the scroll position stops changing.
 */
package fr.alrorex.widgets.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class HorizontalScrollView extends android.widget.HorizontalScrollView
		implements IScrollView {

	/**
	 * Field initializers run after the super constructor, so the view exists when the attacher
	 * registers its listener. Calling setOnTouchListener later replaces that listener and stops
	 * the scroll-end callbacks.
	 */
	private ScrollViewAttacher mAttacher = new ScrollViewAttacher(this);

	public HorizontalScrollView(Context context) {
		this(context, null);
	}

	public HorizontalScrollView(Context context, AttributeSet attr) {
		this(context, attr, 0);
	}

	public HorizontalScrollView(Context context, AttributeSet attr,
			int defaultStyle) {
		super(context, attr, defaultStyle);
	}

	@Override
	public int getOffset() {
		return this.getScrollX();
	}

	@Override
	public void setOnScrollDidEndListener(
			ScrollViewAttacher.OnScrollDidEndListener mOnScrollDidEndListener) {
		mAttacher.setOnScrollDidEndListener(mOnScrollDidEndListener);
	}

	@Override
	public View getView() {
		return this;
	}

}
