package fr.telbevan.sneakerspreadsheetview.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import fr.telbevan.sneakerspreadsheetview.R;
import fr.telbevan.sneakerspreadsheetview.internals.TranscendAdapter;

/**
 * A spreadsheet widget made of four tables: sidebar header, sidebar content, headers and content.
 * Each add method keeps the sidebar and main rows at the same indexes.
 */
public class Transcend extends FrameLayout {
    /**
     * All counts default to 0, so a sheet with no attributes and no adapter starts empty.
     */
    private static final int DEFAULT_NUMBER_OF_SIDEBAR_COLUMNS = 0;
    private static final int DEFAULT_NUMBER_OF_COLUMNS = 0;
    private static final int DEFAULT_NUMBER_OF_HEADER_ROWS = 0;
    private static final int DEFAULT_NUMBER_OF_LINES = 0;

    private int mNumberOfSidebarColumns = DEFAULT_NUMBER_OF_SIDEBAR_COLUMNS;
    private int mNumberOfColumns = DEFAULT_NUMBER_OF_COLUMNS;
    private int mNumberOfHeaderRows = DEFAULT_NUMBER_OF_HEADER_ROWS;
    private int mNumberOfLines = DEFAULT_NUMBER_OF_LINES;

    private Spreadsheet mSpreadsheetView;
    private TableLayout mSidebarHeader;
    private TableLayout mSidebarContent;
    private TableLayout mSpreadsheetHeaders;
    private TableLayout mSpreadsheetContent;

    private LayoutInflater mInflater;

    private boolean mEditable = false;

    private OnCellClickListener mOnCellClickListener;

    private int mTranscendSidebarHeaderLayoutId = R.layout.transcend_sidebar_header_cell;
    private int mTranscendSidebarLayoutId = R.layout.transcend_sidebar_cell;
    private int mTranscendHeaderLayoutId = R.layout.transcend_header_cell;
    private int mTranscendCellLayoutId = R.layout.transcend_cell;

    private int mTranscendSidebarHeaderViewId = R.id.transcend_sidebar_header_cell;
    private int mTranscendSidebarViewId = R.id.transcend_sidebar_cell;
    private int mTranscendHeaderViewId = R.id.transcend_header_cell;
    private int mTranscendCellViewId = R.id.transcend_cell;

    private int mTranscendSidebarHeaderClickableId;
    private int mTranscendSidebarClickableId;
    private int mTranscendHeaderClickableId;
    private int mTranscendCellClickableId = R.id.cell_view;

    private TranscendAdapter mAdapter;

    public Transcend(Context context) {
        super(context);
        mOnCellClickListener = null;
        mAdapter = null;
        init(R.layout.transcend, null);
    }

    public Transcend(Context context, AttributeSet attrs) {
        super(context, attrs);
        mOnCellClickListener = null;
        mAdapter = null;
        init(R.layout.transcend, attrs);
    }

    public Transcend(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mOnCellClickListener = null;
        mAdapter = null;
        init(R.layout.transcend, attrs);
    }

    protected void init(int layoutID, AttributeSet attrs) {
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without a parent and must have a Spreadsheet as its root, or the
        // cast fails.
        mSpreadsheetView = (Spreadsheet) mInflater.inflate(layoutID, null);
        mSidebarHeader = (TableLayout) mSpreadsheetView.getSidebarHeaderView();
        mSidebarContent = (TableLayout) mSpreadsheetView.getSidebarContentView();
        mSpreadsheetHeaders = (TableLayout) mSpreadsheetView.getSpreadsheetHeadersView();
        mSpreadsheetContent = (TableLayout) mSpreadsheetView.getSpreadsheetContentView();

        int headerLinesCount = 0;
        int contentLinesCount = 0;

        if (attrs != null) {
            // The TypedArray is recycled at the end of this block once every attribute has been
            // read.
            TypedArray styled = getContext().obtainStyledAttributes(attrs, R.styleable.sneakerspreadsheet);

            mSpreadsheetView.setDisplaySidebar(styled.getBoolean(R.styleable.sneakerspreadsheet_display_sidebar, true));
            mSpreadsheetView.setDisplayHeaders(styled.getBoolean(R.styleable.sneakerspreadsheet_display_headers, true));

            mTranscendSidebarHeaderLayoutId = styled.getResourceId(R.styleable.sneakerspreadsheet_sidebar_header_cell_layout, R.layout.transcend_sidebar_header_cell);
            mTranscendSidebarHeaderViewId = styled.getResourceId(R.styleable.sneakerspreadsheet_sidebar_header_cell_view, R.id.transcend_sidebar_header_cell);
            // All four clickable ids default to R.id.cell_view. The click listener is attached to
            // that view inside each inflated cell.
            mTranscendSidebarHeaderClickableId = styled.getResourceId(R.styleable.sneakerspreadsheet_sidebar_header_cell_clickable, R.id.cell_view);
            mTranscendSidebarLayoutId = styled.getResourceId(R.styleable.sneakerspreadsheet_sidebar_cell_layout, R.layout.transcend_sidebar_cell);
            mTranscendSidebarViewId = styled.getResourceId(R.styleable.sneakerspreadsheet_sidebar_cell_view, R.id.transcend_sidebar_cell);
            mTranscendSidebarClickableId = styled.getResourceId(R.styleable.sneakerspreadsheet_sidebar_cell_clickable, R.id.cell_view);
            mTranscendHeaderLayoutId = styled.getResourceId(R.styleable.sneakerspreadsheet_header_cell_layout, R.layout.transcend_header_cell);
            mTranscendHeaderViewId = styled.getResourceId(R.styleable.sneakerspreadsheet_header_cell_view, R.id.transcend_header_cell);
            mTranscendHeaderClickableId = styled.getResourceId(R.styleable.sneakerspreadsheet_header_cell_clickable, R.id.cell_view);
            mTranscendCellLayoutId = styled.getResourceId(R.styleable.sneakerspreadsheet_cell_layout, R.layout.transcend_cell);
            mTranscendCellViewId = styled.getResourceId(R.styleable.sneakerspreadsheet_cell_view, R.id.transcend_cell);
            mTranscendCellClickableId = styled.getResourceId(R.styleable.sneakerspreadsheet_cell_clickable, R.id.cell_view);

            // These counts are local and are only used to build rows below. The row fields start
            // at 0 and are incremented by addHeaderRow and addRow.
            headerLinesCount = styled.getInt(R.styleable.sneakerspreadsheet_headers_count, DEFAULT_NUMBER_OF_HEADER_ROWS);
            contentLinesCount = styled.getInt(R.styleable.sneakerspreadsheet_line_count, DEFAULT_NUMBER_OF_LINES);

            mNumberOfSidebarColumns = styled.getInt(R.styleable.sneakerspreadsheet_sidebar_column_count, DEFAULT_NUMBER_OF_SIDEBAR_COLUMNS);
            mNumberOfColumns = styled.getInt(R.styleable.sneakerspreadsheet_column_count, DEFAULT_NUMBER_OF_COLUMNS);

            mEditable = styled.getBoolean(R.styleable.sneakerspreadsheet_editable, false);

            styled.recycle();
        }

        // The inflated Spreadsheet is the only child of this FrameLayout. Rows are then added to
        // its four tables.
        addView(mSpreadsheetView);

        // The listener exists only for editable sheets. Clickable views are wired to it only when
        // mEditable is true.
        if (mEditable) {
            mOnCellClickListener = new OnCellClickListener();
        }

        // Header rows are built before content rows, each with as many cells as the column counts
        // read above. addHeaderRow throws IllegalStateException when headers are not displayed, so
        // a header count above 0 needs display_headers left on.
        for (int i = 0; i < headerLinesCount; i++) {
            addHeaderRow();
        }
        for (int i = 0; i < contentLinesCount; i++) {
            addRow();
        }
    }

    /**
     * Append a sidebar column to the right of the sidebar.
     * (New cell for every header line and every content line.)
     */
    public void addSidebarColumn() {
        addSidebarColumn(mNumberOfSidebarColumns);
    }

    /**
     * Insert a sidebar column to all lines.
     *
     * @throws java.lang.IllegalArgumentException
     */
    public void addSidebarColumn(int index) {
        if (!mSpreadsheetView.isSidebarDisplayed()) {
            throw new IllegalStateException("The sidebar is not displayed, can't add a new sidebar column.");
        }

        // An index equal to the current count is allowed and appends the column at the right end.
        if (index < 0 || index > mNumberOfSidebarColumns) {
            throw new IllegalArgumentException("Trying to insert column at position out of bounds.");
        }

        // Add header sidebar column.
        if (mSpreadsheetView.isHeadersDisplayed()) {
            // Walks the tracked header rows. A row missing in the sidebar table is created at the
            // same index, so sidebar and main header rows stay aligned.
            for (int i = 0; i < mNumberOfHeaderRows; i++) {
                TableRow headerRow = (TableRow) mSidebarHeader.getChildAt(i);
                if (headerRow == null) {
                    headerRow = new TableRow(getContext());
                    mSidebarHeader.addView(headerRow, i);
                }
                View headerCellView;
                if (mAdapter == null) {
                    headerCellView = mInflater.inflate(mTranscendSidebarHeaderLayoutId, null);
                    if (mEditable) {
                        headerCellView.findViewById(mTranscendSidebarHeaderClickableId).setOnClickListener(mOnCellClickListener);
                    }
                } else {
                    // The adapter receives the target table, the row and the column index of the
                    // new cell.
                    headerCellView = mAdapter.getSidebarHeaderCellView(mSidebarHeader, i, index);
                }
                headerRow.addView(headerCellView, index);
            }
        }

        // Add body sidebar column.
        for (int i = 0; i < mNumberOfLines; i++) {
            TableRow contentRow = (TableRow) mSidebarContent.getChildAt(i);
            if (contentRow == null) {
                contentRow = new TableRow(getContext());
                mSidebarContent.addView(contentRow, i);
            }
            View contentCellView;
            if (mAdapter == null) {
                contentCellView = mInflater.inflate(mTranscendSidebarLayoutId, null);
                if (mEditable) {
                    contentCellView.findViewById(mTranscendSidebarClickableId).setOnClickListener(mOnCellClickListener);
                }
            } else {
                contentCellView = mAdapter.getSidebarCellView(mSidebarContent, i, index);
            }
            contentRow.addView(contentCellView, index);
        }

        // The count grows only after every row has its cell, so the index passed to the adapter is
        // the position before insertion.
        mNumberOfSidebarColumns++;
    }

    /**
     * Append a column to the right of the spreadsheet.
     * (New cell for every header line and every content line.)
     */
    public void addColumn() {
        addColumn(mNumberOfColumns);
    }

    /**
     * Insert a column to all lines.
     *
     * @throws java.lang.IllegalArgumentException
     */
    public void addColumn(int index) {
        // An index equal to mNumberOfColumns appends at the right end. Each row gets its new view
        // at that index.
        if (index < 0 || index > mNumberOfColumns) {
            throw new IllegalArgumentException("Trying to insert column at position out of bounds.");
        }

        // Add header column.
        if (mSpreadsheetView.isHeadersDisplayed()) {
            for (int i = 0; i < mNumberOfHeaderRows; i++) {
                TableRow headerRow = (TableRow) mSpreadsheetHeaders.getChildAt(i);
                if (headerRow == null) {
                    headerRow = new TableRow(getContext());
                    mSpreadsheetHeaders.addView(headerRow, i);
                }
                View headerCellView;
                if (mAdapter == null) {
                    headerCellView = mInflater.inflate(mTranscendHeaderLayoutId, null);
                    if (mEditable) {
                        headerCellView.findViewById(mTranscendHeaderClickableId).setOnClickListener(mOnCellClickListener);
                    }
                } else {
                    headerCellView = mAdapter.getHeaderCellView(mSpreadsheetHeaders, i, index);
                }
                headerRow.addView(headerCellView, index);
            }
        }

        // Add body column.
        for (int i = 0; i < mNumberOfLines; i++) {
            TableRow contentRow = (TableRow) mSpreadsheetContent.getChildAt(i);
            if (contentRow == null) {
                contentRow = new TableRow(getContext());
                mSpreadsheetContent.addView(contentRow, i);
            }
            View contentCellView;
            if (mAdapter == null) {
                contentCellView = mInflater.inflate(mTranscendCellLayoutId, null);
                if (mEditable) {
                    contentCellView.findViewById(mTranscendCellClickableId).setOnClickListener(mOnCellClickListener);
                }
            } else {
                contentCellView = mAdapter.getContentCellView(mSpreadsheetContent, i, index);
            }
            contentRow.addView(contentCellView, index);
        }

        // Updated after all rows got their cell, keeping the count equal to the cells per main
        // row.
        mNumberOfColumns++;
    }

    /**
     * Append a line to the end of the header.
     */
    public void addHeaderRow() {
        // Appends after the last row of the main header table.
        addHeaderRow(mSpreadsheetHeaders.getChildCount());
    }

    /**
     * addHeaderRow in the header at specified position.
     *
     * @param index index of the new row.
     * @throws java.lang.IllegalArgumentException
     */
    public void addHeaderRow(int index) {
        if (!mSpreadsheetView.isHeadersDisplayed()) {
            throw new IllegalStateException("The headers is not displayed, can't add a new header row.");
        }

        // The bound is the main header table's child count, so index may equal it to append.
        if (index < 0 || index > mSpreadsheetHeaders.getChildCount()) {
            throw new IllegalArgumentException("Trying to insert row at position out of bounds.");
        }

        // Add sidebar header line.
        if (mSpreadsheetView.isSidebarDisplayed()) {
            TableRow headerRow = new TableRow(getContext());

            for (int i = 0; i < mNumberOfSidebarColumns; i++) {
                View cellView;
                if (mAdapter == null) {
                    cellView = mInflater.inflate(mTranscendSidebarHeaderLayoutId, null);
                    if (mEditable) {
                        cellView.findViewById(mTranscendSidebarHeaderClickableId).setOnClickListener(mOnCellClickListener);
                    }
                } else {
                    cellView = mAdapter.getSidebarHeaderCellView(mSidebarHeader, index, i);
                }
                headerRow.addView(cellView);
            }
            // Inserted at the same index as the main header row below, so sidebar and main header
            // lines stay aligned.
            mSidebarHeader.addView(headerRow, index);
        }

        // Add header line.
        TableRow headerRow = new TableRow(getContext());
        for (int i = 0; i < mNumberOfColumns; i++) {
            View headerCellView;
            if (mAdapter == null) {
                headerCellView = mInflater.inflate(mTranscendHeaderLayoutId, null);
                if (mEditable) {
                    headerCellView.findViewById(mTranscendHeaderClickableId).setOnClickListener(mOnCellClickListener);
                }
            } else {
                headerCellView = mAdapter.getHeaderCellView(mSpreadsheetHeaders, index, i);
            }
            headerRow.addView(headerCellView);
        }
        mSpreadsheetHeaders.addView(headerRow, index);

        // The count is updated last. It drives how many header rows later column insertions fill.
        mNumberOfHeaderRows++;
    }

    /**
     * Append a row to the end of the body.
     */
    public void addRow() {
        // Appends after the last row of the main content table.
        addRow(mSpreadsheetContent.getChildCount());
    }

    /**
     * addRow at position index.
     *
     * @param index position of the new row in the content.
     * @throws java.lang.IllegalArgumentException
     */
    public void addRow(int index) {
        // The bound is the main content table's child count, and an equal index appends.
        if (index < 0 || index > mSpreadsheetContent.getChildCount()) {
            throw new IllegalArgumentException("Trying to insert row at position out of bounds.");
        }

        // Add sidebar content line.
        if (mSpreadsheetView.isSidebarDisplayed()) {
            TableRow sidebarContentRow = new TableRow(getContext());

            for (int i = 0; i < mNumberOfSidebarColumns; i++) {
                View contentCellView;
                if (mAdapter == null) {
                    contentCellView = mInflater.inflate(mTranscendSidebarLayoutId, null);
                    if (mEditable) {
                        contentCellView.findViewById(mTranscendSidebarClickableId).setOnClickListener(mOnCellClickListener);
                    }
                } else {
                    contentCellView = mAdapter.getSidebarCellView(mSidebarContent, index, i);
                }
                sidebarContentRow.addView(contentCellView);
            }
            // Inserted at the same index as the content row, keeping sidebar and content lines
            // aligned.
            mSidebarContent.addView(sidebarContentRow, index);
        }

        // Add content line.
        TableRow contentRow = new TableRow(getContext());
        for (int i = 0; i < mNumberOfColumns; i++) {
            View contentCellView;
            if (mAdapter == null) {
                contentCellView = mInflater.inflate(mTranscendCellLayoutId, null);
                if (mEditable) {
                    contentCellView.findViewById(mTranscendCellClickableId).setOnClickListener(mOnCellClickListener);
                }
            } else {
                contentCellView = mAdapter.getContentCellView(mSpreadsheetContent, index, i);
            }
            contentRow.addView(contentCellView);
        }
        mSpreadsheetContent.addView(contentRow, index);

        // Drives how many rows later column insertions fill.
        mNumberOfLines++;
    }

    /**
     * Set the callbacks for click events.
     *
     * @param callback implementing interface IOnCellClickListener
     */
    public void setOnCellClickListener(IOnCellClickListener callback) {
        // Replaces the callback of the built-in listener. Passing null silences clicks. A sheet
        // that is not editable has no listener and no clickable cells, so nothing is kept.
        if (mOnCellClickListener != null) {
            mOnCellClickListener.setOnCellClickCallback(callback);
        }
    }

    /**
     * Set the cell adapter to fill the transcend with the right layout and data.
     * Adds the rows and columns announced by the adapter.
     *
     * @param adapter the adapter.
     */
    public void setAdapter(TranscendAdapter adapter) {
        // From here on every new cell comes from the adapter instead of the inflated default
        // layouts. Adapter cells get no click listener attached by this class.
        mAdapter = adapter;
        // Rows are added first, with the current column counts, and then each added column puts
        // one cell into every existing row. For example, starting from 0 columns with an adapter
        // giving 2 header lines, 3 lines, 1 sidebar column and 4 columns, 5 empty rows are
        // created. Each addColumn then adds a cell to those 2 header and 3 content rows, for 4
        // cells per row.
        for (int i = 0; i < mAdapter.getHeaderLinesCount(); i++) {
            addHeaderRow();
        }
        for (int i = 0; i < mAdapter.getLinesCount(); i++) {
            addRow();
        }
        for (int i = 0; i < mAdapter.getSidebarColumnsCount(); i++) {
            addSidebarColumn();
        }
        for (int i = 0; i < mAdapter.getColumnsCount(); i++) {
            addColumn();
        }
    }

    /**
     * Interface definition for callbacks to be invoked when a click on a cell occurs.
     * All method will receive the same parameters :
     *
     * @param selectedCellView the included view of the cell being touched.
     * @param cellLayoutView   the cell being touched.
     * @param columnIndex      the index of the column clicked.
     * @param rowIndex         the index of the row clicked.
     */
    public interface IOnCellClickListener {
        /**
         * A cell of the sidebar header part of the spreadsheet was clicked by the user focusing it.
         */
        void onSidebarHeaderCellFocused(View selectedCellView, View cellLayoutView, int columnIndex, int rowIndex);

        /**
         * An already focused cell of the sidebar header part of the spreadsheet was clicked again by the user selecting it.
         */
        void onSidebarHeaderCellSelected(View selectedCellView, View cellLayoutView, int columnIndex, int rowIndex);

        /**
         * A cell of the sidebar part of the spreadsheet was clicked by the user focusing it.
         */
        void onSidebarCellFocused(View selectedCellView, View cellLayoutView, int columnIndex, int rowIndex);

        /**
         * An already focused cell of the sidebar part of the spreadsheet was clicked again by the user selecting it.
         */
        void onSidebarCellSelected(View selectedCellView, View cellLayoutView, int columnIndex, int rowIndex);

        /**
         * A cell of the header part of the spreadsheet was clicked by the user focusing it to a selected status.
         */
        void onHeaderCellFocused(View selectedCellView, View cellLayoutView, int columnIndex, int rowIndex);

        /**
         * An already focused cell of the header part of the spreadsheet was clicked again by the user selecting it.
         */
        void onHeaderCellSelected(View selectedCellView, View cellLayoutView, int columnIndex, int rowIndex);

        /**
         * A cell of the body part of the spreadsheet was clicked by the user focusing it to a selected status.
         */
        void onCellFocused(View selectedCellView, View cellLayoutView, int columnIndex, int rowIndex);

        /**
         * An already focused cell of the body part of the spreadsheet was clicked again by the user selecting it.
         */
        void onCellSelected(View selectedCellView, View cellLayoutView, int columnIndex, int rowIndex);

        /**
         * A click occurred while a cell was in the selected state, to get it back to the focused state.
         */
        void onCellUnfocused(View selectedCellView, View cellLayoutView);
    }

    private class OnCellClickListener implements OnClickListener, IOnCellClickListener {
        private View mSelectedCellView;
        private IOnCellClickListener mOnCellClickCallback;
        private CellStatus mCellStatus;

        public OnCellClickListener() {
            // By default the listener is its own callback. The built-in highlight and in-place
            // edit behaviour then applies until setOnCellClickCallback replaces it. Passing null
            // makes onClick ignore every click.
            mOnCellClickCallback = this;
            mCellStatus = CellStatus.NONE;
        }

        /**
         * Set the callback that will receive click events notices.
         *
         * @param callback the instance that will be notified.
         */
        public void setOnCellClickCallback(IOnCellClickListener callback) {
            mOnCellClickCallback = callback;
        }

        /**
         * Manage the click on the cells to let the user manage the cells focus and content.
         *
         * @param v View being clicked
         */
        @Override
        public void onClick(View v) {
            // A null callback turns clicks into no-ops without removing the listeners from the
            // cells.
            if (mOnCellClickCallback == null) {
                return;
            }

            // Go up from the clicked view to its TableRow. The row's parent is then compared by
            // reference with the four tables to tell which part of the sheet was clicked. A click
            // in any other table fires no callback.
            TableRow cellRowView = getTableRowParent(v);
            TableLayout cellLayoutView = (TableLayout) cellRowView.getParent();
            View cellView;
            if (cellLayoutView == mSidebarHeader) {
                cellView = getCellView(v, mTranscendSidebarHeaderViewId);
                cellWasClicked(v, cellView, cellLayoutView, cellRowView, CellIdentity.SIDEBAR_HEADER);
            } else if (cellLayoutView == mSidebarContent) {
                cellView = getCellView(v, mTranscendSidebarViewId);
                cellWasClicked(v, cellView, cellLayoutView, cellRowView, CellIdentity.SIDEBAR);
            } else if (cellLayoutView == mSpreadsheetHeaders) {
                cellView = getCellView(v, mTranscendHeaderViewId);
                cellWasClicked(v, cellView, cellLayoutView, cellRowView, CellIdentity.HEADER);
            } else if (cellLayoutView == mSpreadsheetContent) {
                cellView = getCellView(v, mTranscendCellViewId);
                cellWasClicked(v, cellView, cellLayoutView, cellRowView, CellIdentity.CELL);
            }
        }

        private void cellWasClicked(View v, View cellView, TableLayout cellLayoutView, TableRow cellRowView, CellIdentity cellIdentity) {
            View selectedCellView = cellView;
            // The column index is the position of the matched cell view among the row's children.
            // The rule for the configured cell view id (climb from the clicked view until the id
            // matches) therefore needs a view that is a direct child of the row, or indexOfChild
            // gives -1.
            int columnIndex = cellRowView.indexOfChild(selectedCellView);
            // The row index counts only rows within the table that was clicked. Header row 0 and
            // content row 0 both report 0, and the CellIdentity tells them apart.
            int rowIndex = cellLayoutView.indexOfChild(cellRowView);

            // Manage click events.
            switch (mCellStatus) {
                case NONE:
                    // User come from a unfocused state.
                    // Set the cell to focused state, as it was not focused before and was clicked.
                    switch (cellIdentity) {
                        case SIDEBAR_HEADER:
                            mOnCellClickCallback.onSidebarHeaderCellFocused(selectedCellView, v, columnIndex, rowIndex);
                            break;
                        case SIDEBAR:
                            mOnCellClickCallback.onSidebarCellFocused(selectedCellView, v, columnIndex, rowIndex);
                            break;
                        case HEADER:
                            mOnCellClickCallback.onHeaderCellFocused(selectedCellView, v, columnIndex, rowIndex);
                            break;
                        case CELL:
                            mOnCellClickCallback.onCellFocused(selectedCellView, v, columnIndex, rowIndex);
                            break;
                    }
                    mCellStatus = CellStatus.FOCUSED;
                    break;
                case FOCUSED:
                    // User come from a focused state.
                    if (selectedCellView == mSelectedCellView) {
                        // User clicked again on the same cell, so his intention is to modify the data stored in the cell.
                        switch (cellIdentity) {
                            case SIDEBAR_HEADER:
                                mOnCellClickCallback.onSidebarHeaderCellSelected(mSelectedCellView, v, columnIndex, rowIndex);
                                break;
                            case SIDEBAR:
                                mOnCellClickCallback.onSidebarCellSelected(mSelectedCellView, v, columnIndex, rowIndex);
                                break;
                            case HEADER:
                                mOnCellClickCallback.onHeaderCellSelected(mSelectedCellView, v, columnIndex, rowIndex);
                                break;
                            case CELL:
                                mOnCellClickCallback.onCellSelected(mSelectedCellView, v, columnIndex, rowIndex);
                                break;
                        }
                        mCellStatus = CellStatus.SELECTED;
                    } else {
                        // User clicked on a different cell, so we need to change the highlighted cell.
                        // In fact it's just like the "NONE" status, except we need to handle a previously selected cell to drop its focused
                        // state.
                        switch (cellIdentity) {
                            case SIDEBAR_HEADER:
                                // The previous cell is passed here, not the clicked one, so the
                                // default handler can look inside it and reset its background.
                                // The clicked cell is stored after this switch.
                                mOnCellClickCallback.onSidebarHeaderCellFocused(mSelectedCellView, v, columnIndex, rowIndex);
                                break;
                            case SIDEBAR:
                                mOnCellClickCallback.onSidebarCellFocused(mSelectedCellView, v, columnIndex, rowIndex);
                                break;
                            case HEADER:
                                mOnCellClickCallback.onHeaderCellFocused(mSelectedCellView, v, columnIndex, rowIndex);
                                break;
                            case CELL:
                                mOnCellClickCallback.onCellFocused(mSelectedCellView, v, columnIndex, rowIndex);
                                break;
                        }
                        // The default focused handlers already stored the argument, which was the
                        // previous cell. This makes the clicked cell current no matter what the
                        // callback did.
                        mSelectedCellView = selectedCellView;
                        mCellStatus = CellStatus.FOCUSED;
                    }
                    break;
                case SELECTED:
                    // User come from a selected state.
                    // Leave the edition and get back to the focused state.
                    mOnCellClickCallback.onCellUnfocused(mSelectedCellView, v);
                    mCellStatus = CellStatus.FOCUSED;
                    break;
            }
        }

        /**
         * Recursive climb through the parents until a TableRow is met. The clicked view must have
         * a TableRow ancestor.
         */
        private TableRow getTableRowParent(View cell) {
            View parent = (View) cell.getParent();
            if (parent instanceof TableRow) {
                return (TableRow) parent;
            } else {
                return getTableRowParent(parent);
            }
        }

        /**
         * Returns the clicked view itself when it already carries the id. Otherwise it climbs the
         * parents until a view with that id is found.
         */
        private View getCellView(View cellLayoutView, int cellViewId) {
            Log.d("TRANSCEND", "" + cellLayoutView);
            View cell = cellLayoutView;
            if (cell.getId() == cellViewId) {
                return cell;
            } else {
                return getCellView((View) cell.getParent(), cellViewId);
            }
        }

        @Override
        public void onSidebarHeaderCellFocused(View cell, View cellLayout, int columnIndex, int rowIndex) {
            if (mSelectedCellView != null) {
                // Clear the previous highlight by looking up, inside the previous cell, the view
                // with the clicked view's id and painting it white.
                mSelectedCellView.findViewById(cellLayout.getId()).setBackgroundResource(R.color.white);
            }
            cellLayout.setBackgroundResource(R.drawable.select);
            mSelectedCellView = cell;
        }

        @Override
        public void onSidebarHeaderCellSelected(View cell, View cellLayout, int columnIndex, int rowIndex) {
            // The selected cell must be a ViewSwitcher holding cell_edit and cell_view. The shown
            // text is copied into the editor before switching to it, so editing starts from the
            // current value.
            ViewSwitcher cellSwitcher = (ViewSwitcher) cell;
            EditText cellEditText = cellSwitcher.findViewById(R.id.cell_edit);
            TextView cellTextView = cellSwitcher.findViewById(R.id.cell_view);
            cellEditText.setText(cellTextView.getText());
            cellSwitcher.showNext();
            mSelectedCellView = cell;
        }

        @Override
        public void onSidebarCellFocused(View cell, View cellLayout, int columnIndex, int rowIndex) {
            if (mSelectedCellView != null) {
                mSelectedCellView.findViewById(cellLayout.getId()).setBackgroundResource(R.color.white);
            }
            cellLayout.setBackgroundResource(R.drawable.select);
            mSelectedCellView = cell;
        }

        @Override
        public void onSidebarCellSelected(View cell, View cellLayout, int columnIndex, int rowIndex) {
            ViewSwitcher cellSwitcher = (ViewSwitcher) cell;
            EditText cellEditText = cellSwitcher.findViewById(R.id.cell_edit);
            TextView cellTextView = cellSwitcher.findViewById(R.id.cell_view);
            cellEditText.setText(cellTextView.getText());
            cellSwitcher.showNext();
            mSelectedCellView = cell;
        }

        @Override
        public void onHeaderCellFocused(View cell, View cellLayout, int columnIndex, int rowIndex) {
            if (mSelectedCellView != null) {
                mSelectedCellView.findViewById(cellLayout.getId()).setBackgroundResource(R.color.white);
            }
            cellLayout.setBackgroundResource(R.drawable.select);
            mSelectedCellView = cell;
        }

        @Override
        public void onHeaderCellSelected(View cell, View cellLayout, int columnIndex, int rowIndex) {
            ViewSwitcher cellSwitcher = (ViewSwitcher) cell;
            EditText cellEditText = cellSwitcher.findViewById(R.id.cell_edit);
            TextView cellTextView = cellSwitcher.findViewById(R.id.cell_view);
            cellEditText.setText(cellTextView.getText());
            cellSwitcher.showNext();
            mSelectedCellView = cell;
        }

        @Override
        public void onCellFocused(View cell, View cellLayout, int columnIndex, int rowIndex) {
            if (mSelectedCellView != null) {
                mSelectedCellView.findViewById(cellLayout.getId()).setBackgroundResource(R.color.white);
            }
            cellLayout.setBackgroundResource(R.drawable.select);
            mSelectedCellView = cell;
        }

        @Override
        public void onCellSelected(View cell, View cellLayout, int columnIndex, int rowIndex) {
            ViewSwitcher cellSwitcher = (ViewSwitcher) cell;
            EditText cellEditText = cellSwitcher.findViewById(R.id.cell_edit);
            TextView cellTextView = cellSwitcher.findViewById(R.id.cell_view);
            cellEditText.setText(cellTextView.getText());
            cellSwitcher.showNext();
            mSelectedCellView = cell;
        }

        @Override
        public void onCellUnfocused(View cell, View cellLayout) {
            // The reverse of the selected handlers: the edited text is written back to cell_view,
            // the switcher returns to the text view, and the border drawable replaces the
            // highlight.
            cell.findViewById(cellLayout.getId()).setBackgroundResource(R.color.white);
            cellLayout.setBackgroundResource(R.drawable.cellborder);
            ViewSwitcher cellSwitcher = (ViewSwitcher) cell;
            TextView cellTextView = cellSwitcher.findViewById(R.id.cell_view);
            EditText cellEditText = cellSwitcher.findViewById(R.id.cell_edit);
            cellTextView.setText(cellEditText.getText());
            cellSwitcher.showPrevious();
        }
    }

    public TableLayout getSidebarHeader() {
        return mSidebarHeader;
    }

    public TableLayout getSidebarContent() {
        return mSidebarContent;
    }

    public TableLayout getSpreadsheetHeader() {
        return mSpreadsheetHeaders;
    }

    public TableLayout getSpreadsheetContent() {
        return mSpreadsheetContent;
    }

    /**
     * NONE before any click, FOCUSED when a cell is highlighted, SELECTED while a cell is in
     * edition.
     */
    public enum CellStatus {
        NONE,
        FOCUSED,
        SELECTED
    }

    /**
     * Which of the four tables the clicked cell belongs to, picked by the table compared in
     * onClick.
     */
    public enum CellIdentity {
        CELL,
        SIDEBAR,
        HEADER,
        SIDEBAR_HEADER
    }
}
