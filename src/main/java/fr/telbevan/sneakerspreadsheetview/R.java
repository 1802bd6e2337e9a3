package fr.telbevan.sneakerspreadsheetview;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    private R() {}

    public static final class attr {
        public static final int cell_clickable = 0x7f040085;
        public static final int cell_layout = 0x7f040086;
        public static final int cell_view = 0x7f040087;
        public static final int column_count = 0x7f0400cc;
        public static final int display_headers = 0x7f040100;
        public static final int display_sidebar = 0x7f040101;
        public static final int editable = 0x7f040117;
        public static final int header_cell_clickable = 0x7f04016c;
        public static final int header_cell_layout = 0x7f04016d;
        public static final int header_cell_view = 0x7f04016e;
        public static final int headers_count = 0x7f04016f;
        public static final int hollow_sidebar = 0x7f04017c;
        public static final int line_count = 0x7f0401cf;
        public static final int sidebar_cell_clickable = 0x7f04026e;
        public static final int sidebar_cell_layout = 0x7f04026f;
        public static final int sidebar_cell_view = 0x7f040270;
        public static final int sidebar_column_count = 0x7f040271;
        public static final int sidebar_content = 0x7f040272;
        public static final int sidebar_header = 0x7f040273;
        public static final int sidebar_header_cell_clickable = 0x7f040274;
        public static final int sidebar_header_cell_layout = 0x7f040275;
        public static final int sidebar_header_cell_view = 0x7f040276;
        public static final int sidebar_scroll_only = 0x7f040277;
        public static final int spreadsheet_content = 0x7f040285;
        public static final int spreadsheet_headers = 0x7f040286;

        private attr() {}
    }
    public static final class color {
        public static final int black = 0x7f060021;
        public static final int white = 0x7f0600fe;
        public static final int light_green = 0x7f06007f;
        public static final int dark_green = 0x7f060042;
        public static final int pin_progress_fade_progress_color = 0x7f0600dd;
        public static final int pin_progress_default_circle_color = 0x7f0600db;
        public static final int pin_progress_default_progress_color = 0x7f0600dc;
        public static final int pressed_ca_theme = 0x7f0600df;
        public static final int grey = 0x7f06007b;
        public static final int transparent = 0x7f0600fc;
        public static final int transparent_black = 0x7f0600fd;

        private color() {}
    }
    public static final class drawable {
        public static final int select = 0x7f0800f6;
        public static final int cellborder = 0x7f080072;

        private drawable() {}
    }
    public static final class id {
        public static final int cell_edit = 0x7f090069;
        public static final int cell_view = 0x7f09006a;
        public static final int row1 = 0x7f090188;
        public static final int row2 = 0x7f090189;
        public static final int sidebar_content = 0x7f0901af;
        public static final int sidebar_header = 0x7f0901b0;
        public static final int sidebar_scrollview = 0x7f0901b1;
        public static final int spreadsheet = 0x7f0901bf;
        public static final int spreadsheet_container = 0x7f0901c0;
        public static final int spreadsheet_content = 0x7f0901c1;
        public static final int spreadsheet_headers = 0x7f0901c2;
        public static final int spreadsheet_layout = 0x7f0901c3;
        public static final int spreadsheet_scrollview = 0x7f0901c4;
        public static final int title = 0x7f0901f2;
        public static final int transcend_cell = 0x7f0901fb;
        public static final int transcend_header_cell = 0x7f0901fc;
        public static final int transcend_sidebar_cell = 0x7f0901fd;
        public static final int transcend_sidebar_header_cell = 0x7f0901fe;

        private id() {}
    }
    public static final class layout {
        public static final int sample_sidebar_content = 0x7f0c008d;
        public static final int sample_sidebar_header = 0x7f0c008e;
        public static final int sample_spreadsheet_content = 0x7f0c008f;
        public static final int sample_spreadsheet_headers = 0x7f0c0090;
        public static final int spreadsheet = 0x7f0c00a1;
        public static final int transcend = 0x7f0c00be;
        public static final int transcend_cell = 0x7f0c00bf;
        public static final int transcend_header_cell = 0x7f0c00c0;
        public static final int transcend_sidebar_cell = 0x7f0c00c1;
        public static final int transcend_sidebar_content = 0x7f0c00c2;
        public static final int transcend_sidebar_header = 0x7f0c00c3;
        public static final int transcend_sidebar_header_cell = 0x7f0c00c4;
        public static final int transcend_spreadsheet_content = 0x7f0c00c5;
        public static final int transcend_spreadsheet_headers = 0x7f0c00c6;

        private layout() {}
    }
    public static final class string {
        public static final int app_name = 0x7f110021;
        public static final int hello = 0x7f1100a8;

        private string() {}
    }
    public static final class styleable {
        /** Attributes used by the spreadsheet view, indexed by the
           sneakerspreadsheet_* offsets below.
         */
        public static final int[] sneakerspreadsheet = {
            0x7f040085, 0x7f040086, 0x7f040087, 0x7f0400cc,
            0x7f040100, 0x7f040101, 0x7f040117, 0x7f04016c,
            0x7f04016d, 0x7f04016e, 0x7f04016f, 0x7f04017c,
            0x7f0401cf, 0x7f04026e, 0x7f04026f, 0x7f040270,
            0x7f040271, 0x7f040272, 0x7f040273, 0x7f040274,
            0x7f040275, 0x7f040276, 0x7f040277, 0x7f040285,
            0x7f040286
        };
        /**
          <p>This symbol is the offset where the {@link fr.telbevan.sneakerspreadsheetview.R.attr#cell_clickable}
          attribute's value can be found in the {@link #sneakerspreadsheet} array.
          @attr name fr.telbevan.sneakerspreadsheetview:cell_clickable
        */
        public static final int sneakerspreadsheet_cell_clickable = 0;
        /**
          <p>This symbol is the offset where the {@link fr.telbevan.sneakerspreadsheetview.R.attr#cell_layout}
          attribute's value can be found in the {@link #sneakerspreadsheet} array.
          @attr name fr.telbevan.sneakerspreadsheetview:cell_layout
        */
        public static final int sneakerspreadsheet_cell_layout = 1;
        /**
          <p>This symbol is the offset where the {@link fr.telbevan.sneakerspreadsheetview.R.attr#cell_view}
          attribute's value can be found in the {@link #sneakerspreadsheet} array.
          @attr name fr.telbevan.sneakerspreadsheetview:cell_view
        */
        public static final int sneakerspreadsheet_cell_view = 2;
        /**
          <p>This symbol is the offset where the {@link fr.telbevan.sneakerspreadsheetview.R.attr#column_count}
          attribute's value can be found in the {@link #sneakerspreadsheet} array.
          @attr name fr.telbevan.sneakerspreadsheetview:column_count
        */
        public static final int sneakerspreadsheet_column_count = 3;
        /**
          <p>This symbol is the offset where the {@link fr.telbevan.sneakerspreadsheetview.R.attr#display_headers}
          attribute's value can be found in the {@link #sneakerspreadsheet} array.
          @attr name fr.telbevan.sneakerspreadsheetview:display_headers
        */
        public static final int sneakerspreadsheet_display_headers = 4;
        /**
          <p>This symbol is the offset where the {@link fr.telbevan.sneakerspreadsheetview.R.attr#display_sidebar}
          attribute's value can be found in the {@link #sneakerspreadsheet} array.
          @attr name fr.telbevan.sneakerspreadsheetview:display_sidebar
        */
        public static final int sneakerspreadsheet_display_sidebar = 5;
        /**
          <p>This symbol is the offset where the {@link fr.telbevan.sneakerspreadsheetview.R.attr#editable}
          attribute's value can be found in the {@link #sneakerspreadsheet} array.
          @attr name fr.telbevan.sneakerspreadsheetview:editable
        */
        public static final int sneakerspreadsheet_editable = 6;
        /**
          <p>This symbol is the offset where the {@link fr.telbevan.sneakerspreadsheetview.R.attr#header_cell_clickable}
          attribute's value can be found in the {@link #sneakerspreadsheet} array.
          @attr name fr.telbevan.sneakerspreadsheetview:header_cell_clickable
        */
        public static final int sneakerspreadsheet_header_cell_clickable = 7;
        /**
          <p>This symbol is the offset where the {@link fr.telbevan.sneakerspreadsheetview.R.attr#header_cell_layout}
          attribute's value can be found in the {@link #sneakerspreadsheet} array.
          @attr name fr.telbevan.sneakerspreadsheetview:header_cell_layout
        */
        public static final int sneakerspreadsheet_header_cell_layout = 8;
        /**
          <p>This symbol is the offset where the {@link fr.telbevan.sneakerspreadsheetview.R.attr#header_cell_view}
          attribute's value can be found in the {@link #sneakerspreadsheet} array.
          @attr name fr.telbevan.sneakerspreadsheetview:header_cell_view
        */
        public static final int sneakerspreadsheet_header_cell_view = 9;
        /**
          <p>This symbol is the offset where the {@link fr.telbevan.sneakerspreadsheetview.R.attr#headers_count}
          attribute's value can be found in the {@link #sneakerspreadsheet} array.
          @attr name fr.telbevan.sneakerspreadsheetview:headers_count
        */
        public static final int sneakerspreadsheet_headers_count = 10;
        /**
          <p>This symbol is the offset where the {@link fr.telbevan.sneakerspreadsheetview.R.attr#hollow_sidebar}
          attribute's value can be found in the {@link #sneakerspreadsheet} array.
          @attr name fr.telbevan.sneakerspreadsheetview:hollow_sidebar
        */
        public static final int sneakerspreadsheet_hollow_sidebar = 11;
        /**
          <p>This symbol is the offset where the {@link fr.telbevan.sneakerspreadsheetview.R.attr#line_count}
          attribute's value can be found in the {@link #sneakerspreadsheet} array.
          @attr name fr.telbevan.sneakerspreadsheetview:line_count
        */
        public static final int sneakerspreadsheet_line_count = 12;
        /**
          <p>This symbol is the offset where the {@link fr.telbevan.sneakerspreadsheetview.R.attr#sidebar_cell_clickable}
          attribute's value can be found in the {@link #sneakerspreadsheet} array.
          @attr name fr.telbevan.sneakerspreadsheetview:sidebar_cell_clickable
        */
        public static final int sneakerspreadsheet_sidebar_cell_clickable = 13;
        /**
          <p>This symbol is the offset where the {@link fr.telbevan.sneakerspreadsheetview.R.attr#sidebar_cell_layout}
          attribute's value can be found in the {@link #sneakerspreadsheet} array.
          @attr name fr.telbevan.sneakerspreadsheetview:sidebar_cell_layout
        */
        public static final int sneakerspreadsheet_sidebar_cell_layout = 14;
        /**
          <p>This symbol is the offset where the {@link fr.telbevan.sneakerspreadsheetview.R.attr#sidebar_cell_view}
          attribute's value can be found in the {@link #sneakerspreadsheet} array.
          @attr name fr.telbevan.sneakerspreadsheetview:sidebar_cell_view
        */
        public static final int sneakerspreadsheet_sidebar_cell_view = 15;
        /**
          <p>This symbol is the offset where the {@link fr.telbevan.sneakerspreadsheetview.R.attr#sidebar_column_count}
          attribute's value can be found in the {@link #sneakerspreadsheet} array.
          @attr name fr.telbevan.sneakerspreadsheetview:sidebar_column_count
        */
        public static final int sneakerspreadsheet_sidebar_column_count = 16;
        /**
          <p>This symbol is the offset where the {@link fr.telbevan.sneakerspreadsheetview.R.attr#sidebar_content}
          attribute's value can be found in the {@link #sneakerspreadsheet} array.
          @attr name fr.telbevan.sneakerspreadsheetview:sidebar_content
        */
        public static final int sneakerspreadsheet_sidebar_content = 17;
        /**
          <p>This symbol is the offset where the {@link fr.telbevan.sneakerspreadsheetview.R.attr#sidebar_header}
          attribute's value can be found in the {@link #sneakerspreadsheet} array.
          @attr name fr.telbevan.sneakerspreadsheetview:sidebar_header
        */
        public static final int sneakerspreadsheet_sidebar_header = 18;
        /**
          <p>This symbol is the offset where the {@link fr.telbevan.sneakerspreadsheetview.R.attr#sidebar_header_cell_clickable}
          attribute's value can be found in the {@link #sneakerspreadsheet} array.
          @attr name fr.telbevan.sneakerspreadsheetview:sidebar_header_cell_clickable
        */
        public static final int sneakerspreadsheet_sidebar_header_cell_clickable = 19;
        /**
          <p>This symbol is the offset where the {@link fr.telbevan.sneakerspreadsheetview.R.attr#sidebar_header_cell_layout}
          attribute's value can be found in the {@link #sneakerspreadsheet} array.
          @attr name fr.telbevan.sneakerspreadsheetview:sidebar_header_cell_layout
        */
        public static final int sneakerspreadsheet_sidebar_header_cell_layout = 20;
        /**
          <p>This symbol is the offset where the {@link fr.telbevan.sneakerspreadsheetview.R.attr#sidebar_header_cell_view}
          attribute's value can be found in the {@link #sneakerspreadsheet} array.
          @attr name fr.telbevan.sneakerspreadsheetview:sidebar_header_cell_view
        */
        public static final int sneakerspreadsheet_sidebar_header_cell_view = 21;
        /**
          <p>This symbol is the offset where the {@link fr.telbevan.sneakerspreadsheetview.R.attr#sidebar_scroll_only}
          attribute's value can be found in the {@link #sneakerspreadsheet} array.
          @attr name fr.telbevan.sneakerspreadsheetview:sidebar_scroll_only
        */
        public static final int sneakerspreadsheet_sidebar_scroll_only = 22;
        /**
          <p>This symbol is the offset where the {@link fr.telbevan.sneakerspreadsheetview.R.attr#spreadsheet_content}
          attribute's value can be found in the {@link #sneakerspreadsheet} array.
          @attr name fr.telbevan.sneakerspreadsheetview:spreadsheet_content
        */
        public static final int sneakerspreadsheet_spreadsheet_content = 23;
        /**
          <p>This symbol is the offset where the {@link fr.telbevan.sneakerspreadsheetview.R.attr#spreadsheet_headers}
          attribute's value can be found in the {@link #sneakerspreadsheet} array.
          @attr name fr.telbevan.sneakerspreadsheetview:spreadsheet_headers
        */
        public static final int sneakerspreadsheet_spreadsheet_headers = 24;

        private styleable() {}
    }
}
