/*
 * Shows a climbing-grade conversion table for either routes or boulders, choosing the layout from
 * a type kept in the fragment arguments, then sizing the first and last grade cell of every table
 * row from the screen width. newInstance stores the type under the key "type", and onCreateView
 * reads it back through getType, which a subclass can override to fix the type without any
 * arguments.
 */
package fr.alrorex.activities.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.fragment.app.Fragment;

import fr.alrorex.R;
import fr.alrorex.widgets.GradeView;
import fr.telbevan.sneakerspreadsheetview.widgets.Spreadsheet;

public class GradesConverterFragment extends Fragment
{
    private static final String TAG = GradesConverterFragment.class.getName();

    private GradesConverterTypeEnum mType;

    /**
     * Root of the inflated layout; onCreateView also returns it.
     */
    private RelativeLayout mGradesView = null;

    public enum GradesConverterTypeEnum
    {
        ROUTES,
        BOULDERS
    }

    public static GradesConverterFragment newInstance(GradesConverterTypeEnum type)
    {
        GradesConverterFragment fragment = new GradesConverterFragment();
        Bundle bundle = new Bundle();
        // The key must match the one getType reads.
        bundle.putSerializable("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        switch (getType())
        {
            case ROUTES:
                mGradesView = (RelativeLayout) inflater.inflate(R.layout.tools_grades_routes, container, false);
                break;
            case BOULDERS:
                mGradesView = (RelativeLayout) inflater.inflate(R.layout.tools_grades_boulders, container, false);
                break;
        }

        // Each outer cell gets half the screen width minus half a grade cell, truncated to an int.
        // For example, widthPixels 1080 and grade_width 120px give 540 - 60 = 480, and 480 + 480 +
        // 120 = 1080.
        int rowsGradeWidth = (int)((getResources().getDisplayMetrics().widthPixels / 2) - (getResources().getDimension(R.dimen.grade_width) / 2));

        // Every child of the spreadsheet content must be a TableRow whose first and last children
        // are GradeViews with TableRow.LayoutParams, or these casts throw.
        TableLayout content = (TableLayout)((Spreadsheet)mGradesView.findViewById(R.id.spreadsheet)).getSpreadsheetContentView();
        for(int i = 0;i < content.getChildCount();i++)
        {
            TableRow row = (TableRow)content.getChildAt(i);

            GradeView gradeView1 = (GradeView)row.getChildAt(0);
            TableRow.LayoutParams params = (TableRow.LayoutParams) gradeView1.getLayoutParams();
            params.width = rowsGradeWidth;
            // Setting the params back makes the new width take effect on the next layout.
            gradeView1.setLayoutParams(params);

            // In a one-cell row this is the same view as gradeView1, so it just gets the same
            // width again.
            GradeView gradeView2 = (GradeView)row.getChildAt(row.getChildCount() - 1);
            TableRow.LayoutParams params2 = (TableRow.LayoutParams)gradeView2.getLayoutParams();
            params2.width = rowsGradeWidth;
            gradeView2.setLayoutParams(params2);
        }

        return mGradesView;
    }

    /**
     * With no arguments set, getArguments() is null, so a fragment built without newInstance needs
     * an override such as the one in RoutesGradesConverterFragment.
     */
    protected GradesConverterTypeEnum getType()
    {
        return (GradesConverterTypeEnum)getArguments().getSerializable("type");
    }
}
