/*
 * Callback for a SidebarScrollView reporting its new and previous scroll offsets.
 */
package fr.telbevan.sneakerspreadsheetview.internals;

public interface ISidebarScrollViewListener
{
	public void onScrollChanged( SidebarScrollView scrollView, int x, int y, int oldx, int oldy );
}
