/*
 * Listener that copies the reporting view's x and y offsets onto one other ScrollView with
 * scrollTo, keeping the two in step.
 */
package fr.telbevan.sneakerspreadsheetview.internals;

import android.widget.ScrollView;

public class SidebarScrollViewListener implements ISidebarScrollViewListener
{
	private ScrollView mScrollView;
	
	public SidebarScrollViewListener( ScrollView scrollView )
	{
		mScrollView = scrollView;
	}
	
	
	
	
	/*
	 *=================================================================
	 * INTERFACE ISidebarScrollViewListener
	 *=================================================================
	 */
	
	
	
	
	@Override
	public void onScrollChanged( SidebarScrollView scrollView, int x, int y, int oldx, int oldy )
	{
		// Both offsets are copied; the reporting scroll view argument is not used.
		mScrollView.scrollTo( x, y );
	}
}
