package fr.alrorex.widgets.scroll;

import android.view.MotionEvent;
import android.view.View;

/**
 * Detects the end of a fling by polling the offset after a finger lifts following a drag.
 */
public class ScrollViewAttacher implements View.OnTouchListener {

	/**
	 * Interface definition for a callback to be invoked when the scroll has
	 * ended.
	 */
	public interface OnScrollDidEndListener {

		/**
		 * Callback for when the scroll did end.
		 *
		 * @param offset
		 *            the offset where the scroll has ended
		 */
		void onScrollDidEnd(int offset);
	}

	private static final int SCROLL_FINISHED_THRESHOLD = 100;

	private int mCurrentMotionEventAction = -10;
	private int mLastMotionEventAction = -10;
	private IScrollView mScrollView;
	private int mLastOffset;
	private OnScrollDidEndListener mOnScrollDidEndListener;

	private Runnable mScrollerTask = new Runnable() {

		public void run() {

			int currentOffset = mScrollView.getOffset();

			// Fires only once two samples 100 ms apart are equal, and reports the earlier one.
			if (Math.abs(mLastOffset - currentOffset) == 0) {
				if (mOnScrollDidEndListener != null) {
					mOnScrollDidEndListener.onScrollDidEnd(mLastOffset);
				}
			} else {
				// Still moving, so sample again in another 100 ms.
				startScrollerTask();
			}
		}
	};

	public ScrollViewAttacher(IScrollView mScrollView) {
		this.mScrollView = mScrollView;
		mScrollView.setOnTouchListener(this);
	}

	public ScrollViewAttacher(IScrollView mScrollView, boolean attach) {
		this.mScrollView = mScrollView;
		if (attach) {
			mScrollView.setOnTouchListener(this);
		}
	}

	private void startScrollerTask() {
		// Records the offset before posting so the task compares against it. A task still pending
		// from an earlier lift is dropped, so one scroll end is reported once.
		mLastOffset = mScrollView.getOffset();
		mScrollView.getView().removeCallbacks(mScrollerTask);
		mScrollView.getView().postDelayed(mScrollerTask,
				SCROLL_FINISHED_THRESHOLD);
	}

	public void setOnScrollDidEndListener(
			OnScrollDidEndListener mOnScrollDidEndListener) {
		this.mOnScrollDidEndListener = mOnScrollDidEndListener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		mCurrentMotionEventAction = event.getAction();

		if (mCurrentMotionEventAction == MotionEvent.ACTION_UP) {
			// Only a lift that ends a drag starts polling; an offset of 0 never does.
			if (mLastMotionEventAction == MotionEvent.ACTION_MOVE
					&& mScrollView.getOffset() > 0) {
				startScrollerTask();
			}
		}

		mLastMotionEventAction = mCurrentMotionEventAction;

		// Returns false so the event still reaches the view's own scrolling.
		return false;
	}
}
