/*
 * Builds a spreadsheet widget from an inflated layout: a sidebar header, a vertically scrolling
 * sidebar, column headers, and a content area inside a horizontal scroller. init inflates that
 * layout, reads XML attributes, swaps in any layouts they name, then applies the sidebar, header
 * and hollow options. setDisplaySidebar and setDisplayHeaders both finish in
 * setDisplaySidebarHeader, which rewrites the content area's RelativeLayout anchors from the
 * shared flags. Vertical scrolling is kept in step by SidebarScrollView listeners: the sidebar
 * always drives the content, and the content drives the sidebar only when sidebar-only scrolling
 * is off.
 */
package fr.telbevan.sneakerspreadsheetview.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import fr.telbevan.sneakerspreadsheetview.R;
import fr.telbevan.sneakerspreadsheetview.internals.SidebarScrollView;
import fr.telbevan.sneakerspreadsheetview.internals.SidebarScrollViewListener;

public class Spreadsheet extends RelativeLayout
{
	private LayoutInflater mInflater;
	
	private boolean mDisplaySidebar = true;
	private boolean mDisplayHeaders = true;
	/**
	 * When true, touches on the content rows are consumed so only the sidebar scrolls; the XML
	 * attribute defaults to true, so this false value holds only without attributes.
	 */
	private boolean mSidebarScrollOnly = false;
	private boolean mHollowSidebar = false;
	
	private View mSidebarHeaderView;
	private View mSidebarContentView;
	private View mSpreadsheetHeadersView;
	private View mSpreadsheetContentView;
	
	/**
	 * -1 means no replacement layout, and the matching setter then keeps the view from the base
	 * layout.
	 */
	private int mSidebarHeaderViewId = -1;
	private int mSidebarContentViewId = -1;
	private int mSpreadsheetHeadersViewId = -1;
	private int mSpreadsheetContentViewId = -1;
	
	/**
	 * Its layout params carry the anchors rewritten by setDisplaySidebarHeader and
	 * setHollowSidebar.
	 */
	private HorizontalScrollView mSpreadsheetLayout;
	
	private SidebarScrollView mSidebarScrollView;
	private SidebarScrollView mSpreadsheetScrollView;
	/**
	 * One shared instance, installed as the content scroll view's touch listener in sidebar-only
	 * mode.
	 */
	private SpreadsheetScrollViewListener mSpreadsheetRowsScrollViewListener;
	
	public Spreadsheet( Context context )
	{
		super( context );
		init( R.layout.spreadsheet, null );
	}

	public Spreadsheet( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
		init( R.layout.spreadsheet, attrs );
	}

	public Spreadsheet( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		init( R.layout.spreadsheet, attrs );
	}
	
	
	
	
	
	/* PRIVATE METHODS */
	
	
	
	
	private void init( int layoutSpreadsheetTableId, AttributeSet attrs )
	{
		mInflater = (LayoutInflater)getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		
		// Inflated with no root, so the tree is attached later by addView.
		ViewGroup layout = (ViewGroup)mInflater.inflate( layoutSpreadsheetTableId, null );
		
		mSidebarHeaderView = layout.findViewById( R.id.sidebar_header );
		mSidebarScrollView = layout.findViewById( R.id.sidebar_scrollview );
		mSidebarContentView = layout.findViewById( R.id.sidebar_content );
		mSpreadsheetLayout = layout.findViewById( R.id.spreadsheet_layout );
		mSpreadsheetHeadersView = layout.findViewById( R.id.spreadsheet_headers );
		mSpreadsheetScrollView = layout.findViewById( R.id.spreadsheet_scrollview );
		mSpreadsheetContentView = layout.findViewById( R.id.spreadsheet_content );
		
		if( attrs != null )
		{
			// The TypedArray is recycled right after the eight values are read.
			TypedArray a = getContext().obtainStyledAttributes( attrs, R.styleable.sneakerspreadsheet );
			
			mDisplaySidebar = a.getBoolean( R.styleable.sneakerspreadsheet_display_sidebar, true );
			mDisplayHeaders = a.getBoolean( R.styleable.sneakerspreadsheet_display_headers, true );
			mSidebarScrollOnly = a.getBoolean( R.styleable.sneakerspreadsheet_sidebar_scroll_only, true );
			mHollowSidebar = a.getBoolean( R.styleable.sneakerspreadsheet_hollow_sidebar, false );
			
			mSidebarHeaderViewId = a.getResourceId( R.styleable.sneakerspreadsheet_sidebar_header, -1 );
			mSidebarContentViewId = a.getResourceId( R.styleable.sneakerspreadsheet_sidebar_content, -1 );
			mSpreadsheetHeadersViewId = a.getResourceId( R.styleable.sneakerspreadsheet_spreadsheet_headers, -1 );
			mSpreadsheetContentViewId = a.getResourceId( R.styleable.sneakerspreadsheet_spreadsheet_content, -1 );
			
			a.recycle();
		}
		
		addView( layout );
		
		// Created before setDisplaySidebar, which may install it.
		mSpreadsheetRowsScrollViewListener = new SpreadsheetScrollViewListener();
		
		// View swaps come before the visibility and anchor setup, since that setup works on the
		// final views and their ids.
		setSidebarHeaderView( mSidebarHeaderViewId );
		setSidebarContentView( mSidebarContentViewId );
		setSpreadsheetHeadersView( mSpreadsheetHeadersViewId );
		setSpreadsheetContentView( mSpreadsheetContentViewId );
		
		// Each stored flag is pushed through its setter so listeners, visibility and anchors match
		// it.
		setDisplaySidebar( mDisplaySidebar );
		setDisplayHeaders( mDisplayHeaders );
		setHollowSidebar( mHollowSidebar );
		
		try
		{
			mSidebarScrollView.setOverScrollMode( ScrollView.OVER_SCROLL_NEVER );
			mSpreadsheetScrollView.setOverScrollMode( ScrollView.OVER_SCROLL_NEVER );
		}
		catch( NoSuchMethodError e )
		{
			// We don't care "setOverScrollMode" doesn't exist on older devices...
		}
	}
	
	
	
	
	/* PUBLIC METHODS */

	
	
	
	/**
	 * Used to display or hide the sidebar (rows header). 
	 * @param displaySidebar, boolean used to display or hide sidebar.
	 */
	public void setDisplaySidebar( boolean displaySidebar )
	{
		if( displaySidebar )
		{
			mSidebarScrollView.setVisibility( ScrollView.VISIBLE );
			
			// The sidebar always drives the content vertically through scrollTo.
			mSidebarScrollView.addSidebarScrollViewListener( new SidebarScrollViewListener( mSpreadsheetScrollView ) );
			
			// Option synchronising rows header scrolling only...
			if( mSidebarScrollOnly )
			{
				mSidebarScrollView.setVerticalScrollBarEnabled( true );
				// With every touch consumed, the content moves only through the sidebar's
				// listener.
				mSpreadsheetScrollView.setOnTouchListener( mSpreadsheetRowsScrollViewListener );
				mSpreadsheetScrollView.setVerticalScrollBarEnabled( false );
			}
			// We allow scrolling on both spreadsheet rows and rows header...
			else
			{
				mSidebarScrollView.setVerticalScrollBarEnabled( false );
				
				// Two-way sync: each view scrolls the other, and the echo stops because scrollTo
				// onto the current position raises no new scroll change.
				mSpreadsheetScrollView.addSidebarScrollViewListener( new SidebarScrollViewListener( mSidebarScrollView ) );
				
				mSpreadsheetScrollView.setVerticalScrollBarEnabled( true );
			}
		}
		else
		{
			mSidebarScrollView.setVisibility( ScrollView.GONE );
			// Null resets the list to empty, dropping every sidebar listener, including those
			// added through addSidebarScrollViewListener.
			mSidebarScrollView.setSidebarScrollViewListeners( null );
			mSpreadsheetScrollView.setOnTouchListener( null );
			mSpreadsheetScrollView.setVerticalScrollBarEnabled( true );
		}
		
		// Stored before setDisplaySidebarHeader reads it.
		mDisplaySidebar = displaySidebar;
		
		setDisplaySidebarHeader();
	}
	
	public boolean isSidebarDisplayed()
	{
		return mDisplaySidebar;
	}
	
	/**
	 * Used to display or hide the spreadsheet headers.
	 * @param displayHeaders, boolean used to display or hide headers.
	 */
	public void setDisplayHeaders( boolean displayHeaders )
	{
		if( displayHeaders )
		{
			mSpreadsheetHeadersView.setVisibility( View.VISIBLE );
		}
		else
		{
			mSpreadsheetHeadersView.setVisibility( View.GONE );
		}
		
		mDisplayHeaders = displayHeaders;
		
		setDisplaySidebarHeader();
	}

	public boolean isHeadersDisplayed()
	{
		return mDisplayHeaders;
	}
	
	/**
	 * Anchors the content area to the right of the sidebar header, the sidebar itself, or the
	 * parent's top-left, based on both flags; a hollow sidebar keeps the parent's top-left.
	 */
	private void setDisplaySidebarHeader()
	{
		// Both shown: anchor right of the sidebar header. Sidebar only: right of the sidebar
		// scroll view. Neither: parent top-left.
		if( mDisplaySidebar && mDisplayHeaders )
		{
			// The cast to RelativeLayout.LayoutParams holds only while the scroller sits directly
			// in a RelativeLayout.
			LayoutParams spreadsheetLayoutParams = (LayoutParams)mSpreadsheetLayout.getLayoutParams();
			spreadsheetLayoutParams.addRule( RelativeLayout.RIGHT_OF, mSidebarHeaderView.getId() );
			spreadsheetLayoutParams.addRule( RelativeLayout.ALIGN_TOP, mSidebarHeaderView.getId() );
			// A value of 0 clears the rule, so the parent-edge anchors stay only for a hollow
			// sidebar.
			spreadsheetLayoutParams.addRule( RelativeLayout.ALIGN_PARENT_TOP, mHollowSidebar ? RelativeLayout.TRUE : 0 );
			spreadsheetLayoutParams.addRule( RelativeLayout.ALIGN_PARENT_LEFT, mHollowSidebar ? RelativeLayout.TRUE : 0 );
			// Setting the params back makes the changed rules take effect in the next layout pass.
			mSpreadsheetLayout.setLayoutParams( spreadsheetLayoutParams );
			
			mSidebarHeaderView.setVisibility( View.VISIBLE );
		}
		else if( mDisplaySidebar )
		{
			LayoutParams spreadsheetLayoutParams = (LayoutParams)mSpreadsheetLayout.getLayoutParams();
			spreadsheetLayoutParams.addRule( RelativeLayout.RIGHT_OF, mSidebarScrollView.getId() );
			spreadsheetLayoutParams.addRule( RelativeLayout.ALIGN_TOP, mSidebarScrollView.getId() );
			spreadsheetLayoutParams.addRule( RelativeLayout.ALIGN_PARENT_TOP, mHollowSidebar ? RelativeLayout.TRUE : 0 );
			spreadsheetLayoutParams.addRule( RelativeLayout.ALIGN_PARENT_LEFT, mHollowSidebar ? RelativeLayout.TRUE : 0 );
			mSpreadsheetLayout.setLayoutParams( spreadsheetLayoutParams );
			
			mSidebarHeaderView.setVisibility( View.GONE );
		}
		else
		{
			LayoutParams spreadsheetLayoutParams = (LayoutParams)mSpreadsheetLayout.getLayoutParams();
			// The one-argument addRule sets the rule to TRUE.
			spreadsheetLayoutParams.addRule( RelativeLayout.ALIGN_PARENT_TOP );
			spreadsheetLayoutParams.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
			mSpreadsheetLayout.setLayoutParams( spreadsheetLayoutParams );
			
			mSidebarHeaderView.setVisibility( View.GONE );
		}
	}
	
	public void setHollowSidebar( boolean hollowSidebar )
	{
		// Stored first: setDisplaySidebarHeader reads it.
		mHollowSidebar = hollowSidebar;
		
		// Hollow pins the content area to the parent's top-left corner.
		if( hollowSidebar )
		{
			LayoutParams spreadsheetLayoutParams = (LayoutParams)mSpreadsheetLayout.getLayoutParams();
			spreadsheetLayoutParams.addRule( RelativeLayout.ALIGN_PARENT_TOP );
			spreadsheetLayoutParams.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
			mSpreadsheetLayout.setLayoutParams( spreadsheetLayoutParams );
		}
		else
		{
			// Not hollow: recomputing the anchors clears the parent-edge rules through their 0
			// values.
			setDisplaySidebarHeader();
		}
	}
	
	public boolean isSidebarHollowed()
	{
		return mHollowSidebar;
	}
	
	
	public final void setSidebarHeaderView( int id )
	{
		// -1 keeps the current view, which is the case for every slot whose attribute is unset.
		if( id != -1 )
		{
			ViewGroup parent = (ViewGroup)mSidebarHeaderView.getParent();
			int index = parent.indexOfChild( mSidebarHeaderView );

			// The parent is passed only for its layout params; the view is not attached here.
			mSidebarHeaderView = mInflater.inflate( id, parent, false );
			// Inserting at index pushes the old view to index + 1, where it is removed, so the new
			// view takes the same slot; for example, old at 2 gives new at 2, old at 3, and 3
			// removed.
			parent.addView( mSidebarHeaderView, index );
			parent.removeViewAt( index + 1 );
		}
	}

	/**
	 * Same swap as the id version; Android's addView throws IllegalStateException if the view
	 * already has a parent.
	 */
	public final void setSidebarHeaderView( View view )
	{
		ViewGroup parent = (ViewGroup)mSidebarHeaderView.getParent();
		int index = parent.indexOfChild( mSidebarHeaderView );
		mSidebarHeaderView = view;
		parent.addView( mSidebarHeaderView, index );
		parent.removeViewAt( index + 1 );
	}
	
	public final View getSidebarHeaderView()
	{
		return mSidebarHeaderView;
	}

	/**
	 * Removing first and then inserting leaves the new view in the same slot as the header
	 * variant's insert-then-remove.
	 */
	public final void setSidebarContentView( int id )
	{
		if( id != -1 )
		{
			ViewGroup parent = (ViewGroup)mSidebarContentView.getParent();
			int index = parent.indexOfChild( mSidebarContentView );
			parent.removeViewAt( index );

			mSidebarContentView = mInflater.inflate( id, parent, false );
			parent.addView( mSidebarContentView, index );
		}
	}
	
	/**
	 * The new view takes the old one's index; it must not already have a parent.
	 */
	public final void setSidebarContentView( View contentView )
	{
		ViewGroup parent = (ViewGroup)mSidebarContentView.getParent();
		int index = parent.indexOfChild( mSidebarContentView );
		mSidebarContentView = contentView;
		parent.removeViewAt( index );
		parent.addView( mSidebarContentView, index );
	}
	
	public final View getSidebarContentView()
	{
		return mSidebarContentView;
	}
	
	/**
	 * Same slot swap as the sidebar header, here for the column headers.
	 */
	public final void setSpreadsheetHeadersView( int id )
	{
		if( id != -1 )
		{
			ViewGroup parent = (ViewGroup)mSpreadsheetHeadersView.getParent();
			int index = parent.indexOfChild( mSpreadsheetHeadersView );

			mSpreadsheetHeadersView = mInflater.inflate( id, parent, false );
			parent.addView( mSpreadsheetHeadersView, index );
			parent.removeViewAt( index + 1 );
		}
	}
	
	/**
	 * Same swap for a ready-made headers view, which must not already have a parent.
	 */
	public final void setSpreadsheetHeadersView( View headerView )
	{
		ViewGroup parent = (ViewGroup)mSpreadsheetHeadersView.getParent();
		int index = parent.indexOfChild( mSpreadsheetHeadersView );
		mSpreadsheetHeadersView = headerView;
		parent.addView( mSpreadsheetHeadersView, index );
		parent.removeViewAt( index + 1 );
	}
	
	public final View getSpreadsheetHeadersView()
	{
		return mSpreadsheetHeadersView;
	}

	/**
	 * Same remove-then-insert swap as the sidebar content, for the spreadsheet content.
	 */
	public final void setSpreadsheetContentView( int id )
	{
		if( id != -1 )
		{
			ViewGroup parent = (ViewGroup)mSpreadsheetContentView.getParent();
			int index = parent.indexOfChild( mSpreadsheetContentView );
			parent.removeViewAt( index );

			mSpreadsheetContentView = mInflater.inflate( id, parent, false );
			parent.addView( mSpreadsheetContentView, index );
		}
	}
	
	/**
	 * Keeps the old content view's index for the given view.
	 */
	public final void setSpreadsheetContentView( View contentView )
	{
		ViewGroup parent = (ViewGroup)mSpreadsheetContentView.getParent();
		int index = parent.indexOfChild( mSpreadsheetContentView );
		mSpreadsheetContentView = contentView;
		parent.removeViewAt( index );
		parent.addView( mSpreadsheetContentView, index );
	}
	
	public final View getSpreadsheetContentView()
	{
		return mSpreadsheetContentView;
	}	
	
	
	
	/**
	 * Makes the given scroll view follow the vertical scrolling of the sidebar.
	 * @param scrollView, ScrollView scrolled along with the sidebar.
	 */
	public void addSidebarScrollViewListener( ScrollView scrollView )
	{
		// The listener is dropped again whenever the sidebar is hidden.
		mSidebarScrollView.addSidebarScrollViewListener( new SidebarScrollViewListener( scrollView ) );
	}
	
	
	
	
	/* SpreadsheetScrollViewListener */
	
	// Consumes every touch so the spreadsheet rows can't be scrolled directly.
	public class SpreadsheetScrollViewListener implements View.OnTouchListener
	{
		@Override
		public boolean onTouch( View scrollView, MotionEvent motionEvent )
		{
			// Returning true marks the event handled, so the ScrollView's own touch handling never
			// runs.
			return true;
		}
	}
	
}
