/*
 * Shows a dialog where the user picks site filters, then sends the chosen SiteFilterOptions back
 * to the target fragment through that fragment's onActivityResult. The options given to
 * newInstance travel in the arguments bundle. onCreateDialog reads them back and builds one
 * checkable row per climbing type, per audience and per cardinal facing. Each row's tag carries
 * its enum value, and getFilterOptions collects the checked tags when OK is pressed. Reset returns
 * empty options instead.
 */
package fr.alrorex.activities.cartography;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import fr.alrorex.R;
import fr.alrorex.model.Audience;
import fr.alrorex.model.ClimbingType;
import fr.alrorex.model.Exposition;

public class MapFilterDialogFragment extends DialogFragment {

    /**
     * Key used both for the arguments bundle and for the result intent extra.
     */
    public static final String FILTER_OPTIONS_KEY =  "FILTER_OPTIONS";
    /**
     * Request code the target fragment receives with the result; it differs from the map type
     * dialog's 123.
     */
    public static final int REQUEST_CODE = 124;

    @BindView(R.id.only_topo_switch)
    Switch onlyTopoSwitch;
    @BindView(R.id.climbing_types_layout)
    ViewGroup climbingTypesLayout;
    @BindView(R.id.climbing_levels_layout)
    ViewGroup climbingLevelsLayout;
    @BindView(R.id.facings_layout)
    ViewGroup expositionsLayout;

    public static MapFilterDialogFragment newInstance(SiteFilterOptions filterOptions, Fragment targetFragment) {
        Bundle args = new Bundle();
        args.putSerializable(FILTER_OPTIONS_KEY, filterOptions);
        MapFilterDialogFragment fragment = new MapFilterDialogFragment();
        fragment.setArguments(args);
        fragment.setTargetFragment(targetFragment, 0);
        // Not cancellable, so the dialog closes only through OK or reset, and each of these
        // returns a result.
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.map_filter_dialog_fragment, null);
        // Binding must happen before initializeViews, which writes into the bound views.
        ButterKnife.bind(this, view);

        // Expects the arguments set by newInstance.
        SiteFilterOptions filterOptions = (SiteFilterOptions) getArguments().getSerializable(FILTER_OPTIONS_KEY);
        initializeViews(filterOptions);

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        returnResult(getFilterOptions());
                    }
                }).setNegativeButton(R.string.filter_reset, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Reset returns a fresh SiteFilterOptions with every set empty and the
                        // guidebook switch off, which getFilterCount reports as zero.
                        returnResult(new SiteFilterOptions());
                    }
                }).setView(view)
                .create();
        return dialog;
    }

    /**
     * The result is delivered by calling the target fragment's onActivityResult directly with
     * RESULT_OK, so a target fragment must have been set, as newInstance does.
     */
    private void returnResult(SiteFilterOptions filterOptions) {
        Intent dataIntent = new Intent();
        dataIntent.putExtra(FILTER_OPTIONS_KEY, filterOptions);
        getTargetFragment().onActivityResult(REQUEST_CODE, Activity.RESULT_OK, dataIntent);
    }

    /**
     * Builds the rows in enum order for types and audiences. Each row's tag holds its enum
     * constant so that getFilterOptions can read the selection back without a lookup.
     */
    private void initializeViews(SiteFilterOptions siteFilterOptions) {
        onlyTopoSwitch.setChecked(siteFilterOptions.onlyWithGuidebook);
        // Climbing types
        for(ClimbingType climbingType: ClimbingType.values()) {
            SiteFilterView filterView = new SiteFilterView(getContext());
            filterView.setText(climbingType.labelResId);
            filterView.setChecked(siteFilterOptions.climbingTypes.contains(climbingType));
            // Only climbing type rows get a colored badge; the other rows keep the badge hidden.
            filterView.setColorResId(climbingType.colorResId);
            filterView.setTag(climbingType);
            climbingTypesLayout.addView(filterView);
        }
        // Climbing levels
        for(Audience audience: Audience.values()) {
            SiteFilterView filterView = new SiteFilterView(getContext());
            filterView.setText(audience.labelResId);
            filterView.setChecked(siteFilterOptions.audiences.contains(audience));
            filterView.setTag(audience);
            climbingLevelsLayout.addView(filterView);
        }
        // Facings
         for(Exposition exposition: new Exposition[] { Exposition.NORTH, Exposition.SOUTH, Exposition.EAST, Exposition.WEST }) {
            SiteFilterView filterView = new SiteFilterView(getContext());
            filterView.setText(exposition.labelResId);
            filterView.setChecked(siteFilterOptions.expositions.contains(exposition));
            filterView.setTag(exposition);
            expositionsLayout.addView(filterView);
        }
    }

    /**
     * Reads the current check states into a new options object. It relies on every child of the
     * three layouts being a SiteFilterView tagged by initializeViews, since the casts depend on
     * it.
     */
    private SiteFilterOptions getFilterOptions() {
        SiteFilterOptions filterOptions = new SiteFilterOptions();
        filterOptions.onlyWithGuidebook = onlyTopoSwitch.isChecked();
        // Climbing types
        for(int i=0; i<climbingTypesLayout.getChildCount(); i++) {
            SiteFilterView filterView = (SiteFilterView) climbingTypesLayout.getChildAt(i);
            if (filterView.isChecked()) {
                filterOptions.climbingTypes.add((ClimbingType) filterView.getTag());
            }
        }
        // Levels
        for(int i=0; i<climbingLevelsLayout.getChildCount(); i++) {
            SiteFilterView filterView = (SiteFilterView) climbingLevelsLayout.getChildAt(i);
            if (filterView.isChecked()) {
                filterOptions.audiences.add((Audience) filterView.getTag());
            }
        }
        // Facings
        for(int i=0; i<expositionsLayout.getChildCount(); i++) {
            SiteFilterView filterView = (SiteFilterView) expositionsLayout.getChildAt(i);
            if (filterView.isChecked()) {
                filterOptions.expositions.add((Exposition) filterView.getTag());
            }
        }
        return filterOptions;
    }
}
