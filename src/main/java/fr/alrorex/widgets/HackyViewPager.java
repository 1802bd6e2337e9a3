package fr.alrorex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager for zoomable photos: a multi-touch gesture on a PhotoView can make ViewPager's
 * touch handling throw IllegalArgumentException (pointer index out of range); it is dropped here.
 */
public class HackyViewPager extends ViewPager {

    private static final String TAG = HackyViewPager.class.getSimpleName();

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both touch paths are wrapped, since the exception can come from either one.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Touch event dropped", e);
            // Returning false leaves the gesture to the child photo, and the pager does not start
            // a drag.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Touch event dropped", e);
            // False reports the event as not handled.
            return false;
        }
    }
}
