/*
 * Shows a single-choice dialog of three Google Maps types and reports the picked type to the
 * target fragment through its onActivityResult. The current type arrives in the arguments as a
 * GoogleMap constant and is turned into a list index to preselect a row. The tapped row is turned
 * back into a constant before the dialog dismisses itself.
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;

import fr.alrorex.R;

/**
 * @brief Show a DialogFragment with selection dialog for Google Maps Type
 *
 */
public class MapTypeDialogFragment extends DialogFragment {

    /**
     * Key for both the argument holding the current map type and the result extra.
     */
    public static final String MAP_TYPE_KEY = "MAP_TYPE_KEY";
    public static final int MAP_TYPE_DIALOG_REQUEST_CODE = 123;

    public static MapTypeDialogFragment newInstance(Fragment targetFragment, int mapType) {
        MapTypeDialogFragment fragment =  new MapTypeDialogFragment();
        Bundle args = new Bundle();
        args.putInt(MAP_TYPE_KEY, mapType);
        fragment.setArguments(args);
        fragment.setTargetFragment(targetFragment, 0);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lets a tap outside the dialog close it without sending any result.
        getDialog().setCanceledOnTouchOutside(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Turns the GoogleMap constant into a list position: MAP_TYPE_NORMAL is 1, SATELLITE 2 and
        // TERRAIN 3, so SATELLITE gives index 1, the second row. MAP_TYPE_NONE (0) gives -1, which
        // preselects no row.
        int selectedMapType = getArguments().getInt(MAP_TYPE_KEY) - 1;
        // The order of these labels must match both the index arithmetic above and the switch
        // below.
        final CharSequence[] mapTypes = { getResources().getString(R.string.str_rb_normal),
                getResources().getString(R.string.str_rb_satellite),
                getResources().getString(R.string.str_rb_terrain) };

        final AlertDialog.Builder builder=new AlertDialog.Builder(getActivity())
                .setTitle(R.string.select_map_type)
                .setSingleChoiceItems(mapTypes, selectedMapType,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Starts as the normal type, so any position outside 0 to 2 reports
                            // the normal map.
                            int selectedMapType = GoogleMap.MAP_TYPE_NORMAL;
                            switch (which) {
                                case 0:
                                    selectedMapType = GoogleMap.MAP_TYPE_NORMAL;
                                    break;
                                case 1:
                                    selectedMapType = GoogleMap.MAP_TYPE_SATELLITE;
                                    break;
                                case 2:
                                    selectedMapType = GoogleMap.MAP_TYPE_TERRAIN;
                                    break;
                            }
                            // Return the selected result to the target fragment (i.e. CartographyFragment)
                            Fragment parentFragment = getTargetFragment();
                            // Without a target fragment the choice is dropped, but the dialog
                            // still closes.
                            if (parentFragment != null) {
                                Intent dataIntent = new Intent();
                                dataIntent.putExtra(MAP_TYPE_KEY, selectedMapType);
                                parentFragment.onActivityResult(MAP_TYPE_DIALOG_REQUEST_CODE, Activity.RESULT_OK, dataIntent);
                            }
                            // Dismissing right after a pick makes one tap both select and close.
                            dialog.dismiss();
                        }
                    });


        return builder.create();
    }

}
