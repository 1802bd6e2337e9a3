/*
 * Observable focus flag that starts true; it is marked changed only when setFocus gets a different
 * value.
 */
package fr.alrorex.activities.slideshow;

import java.util.Observable;

public class FocusState extends Observable {
	private boolean mFocused = true;

	public boolean isFocused() {
		return mFocused;
	}

	public void setFocus(boolean focused) {
		if (focused != mFocused) {
			mFocused = focused;
			setChanged();
		}
	}
}
