/*
 * Abstract contract for a spreadsheet data source: it reports sidebar column, column, line and
 * header line counts, and builds the view for each sidebar header, sidebar, header and content
 * cell from a parent TableLayout and a row and column.
 */
package fr.telbevan.sneakerspreadsheetview.internals;

import android.view.View;
import android.widget.TableLayout;

public abstract class TranscendAdapter
{
	public abstract int getSidebarColumnsCount();

	public abstract int getColumnsCount();
	public abstract int getLinesCount();
	public abstract int getHeaderLinesCount();

	public abstract View getSidebarHeaderCellView( TableLayout parent, int row, int col );
	public abstract View getSidebarCellView( TableLayout parent, int row, int col );
	public abstract View getHeaderCellView( TableLayout parent, int row, int col );
	public abstract View getContentCellView( TableLayout parent, int row, int col );
}
