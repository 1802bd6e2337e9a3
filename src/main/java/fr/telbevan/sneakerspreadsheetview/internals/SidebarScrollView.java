/*
 * Vertical ScrollView that forwards every scroll change to a list of listeners, so other views can
 * follow its position. Listeners join through addSidebarScrollViewListener or replace the whole
 * list through setSidebarScrollViewListeners. The overridden onScrollChanged calls the platform
 * handling first, then each listener in list order.
 */
package fr.telbevan.sneakerspreadsheetview.internals;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class SidebarScrollView extends ScrollView
{
	/**
	 * Never null: each constructor and the setter give it a list, so onScrollChanged can loop
	 * without a check.
	 */
	private List<ISidebarScrollViewListener> mSidebarScrollViewListeners;
	
	public SidebarScrollView( Context context )
	{
		super( context );
		mSidebarScrollViewListeners = new ArrayList<ISidebarScrollViewListener>();
	}

	public SidebarScrollView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		mSidebarScrollViewListeners = new ArrayList<ISidebarScrollViewListener>();
	}

	public SidebarScrollView( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
		mSidebarScrollViewListeners = new ArrayList<ISidebarScrollViewListener>();
	}
	
	
	
	
	/* PUBLIC METHODS */
	
	
	public void addSidebarScrollViewListener( ISidebarScrollViewListener sidebarScrollViewListener )
	{
		// Null is ignored, and contains uses equals, so adding the same listener object twice
		// keeps one entry.
		if( sidebarScrollViewListener != null && !mSidebarScrollViewListeners.contains( sidebarScrollViewListener ) )
		{
			mSidebarScrollViewListeners.add( sidebarScrollViewListener );
		}
	}
	
	
	
	
	/* PUBLIC ACCESSORS */
	
	
	public void setSidebarScrollViewListeners( List<ISidebarScrollViewListener> sidebarScrollViewListeners )
	{
		if( sidebarScrollViewListeners == null )
		{
			mSidebarScrollViewListeners = new ArrayList<ISidebarScrollViewListener>();
		}
		else
		{
			// The caller's list is kept as is, so later changes to it change which listeners are
			// notified.
			mSidebarScrollViewListeners = sidebarScrollViewListeners;
		}
	}
	
	
	
	
	/* PROTECTED METHODS */
	
	
	@Override
	protected void onScrollChanged( int x, int y, int oldx, int oldy )
	{
		super.onScrollChanged( x, y, oldx, oldy );
		
		// Listeners run in the order they were added; with an empty list the scroll is only
		// handled by ScrollView.
		for( ISidebarScrollViewListener listener : mSidebarScrollViewListeners )
		{
			listener.onScrollChanged( this, x, y, oldx, oldy );
		}
	}
}
