/*
 * A list view that reports scroll end through its own ScrollViewAttacher. It computes its vertical
 * offset from the first visible row.
 */
package fr.alrorex.widgets.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ListView extends android.widget.ListView implements IScrollView {

	private ScrollViewAttacher mAttacher = new ScrollViewAttacher(this);
	
	public ListView(Context context) {
		this(context, null);
	}

	public ListView(Context context, AttributeSet attr) {
		this(context, attr, 0);
	}

	public ListView(Context context, AttributeSet attr, int defaultStyle) {
		super(context, attr, defaultStyle);
	}

	@Override
	public int getOffset() {
	    View c = getChildAt(0);
	    // An empty list has no child to measure the offset from
	    if (c == null) {
	        return 0;
	    }
	    // Estimates the pixels scrolled by assuming every row is as tall as the first visible
	    // child. With 80 px rows, position 3 first and its top at -20, the offset is 20 + 240 =
	    // 260.
	    int scrolly = -c.getTop() + getFirstVisiblePosition() * c.getHeight();
	    return scrolly;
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
