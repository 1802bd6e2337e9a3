/*
 * The contract that lets ScrollViewAttacher read an offset, install its listener and post delayed
 * checks on a view.
 */
package fr.alrorex.widgets.scroll;

import android.view.View;

public interface IScrollView {
	
	public abstract int getOffset();
	public abstract void setOnScrollDidEndListener(ScrollViewAttacher.OnScrollDidEndListener mOnScrollDidEndListener);
	public abstract void setOnTouchListener(View.OnTouchListener l);
	public abstract View getView();	

}
