/*
 * Holds a single FocusState that switchFocus flips and then pushes to its observers.
 */
package fr.alrorex.activities.slideshow;

public class FocusControl {
	private final FocusState mFocusState = new FocusState();

	public FocusState getFocusState() {
		return mFocusState;
	}

	public void switchFocus() {
		mFocusState.setFocus(!mFocusState.isFocused());
		mFocusState.notifyObservers();
	}
}
