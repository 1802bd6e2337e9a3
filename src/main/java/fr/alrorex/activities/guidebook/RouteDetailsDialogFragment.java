package fr.alrorex.activities.guidebook;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import fr.alrorex.R;
import fr.alrorex.model.Route;

/**
 * Dialog showing the details of a route: number, grades, height, interest, points, fitter, style
 * and description in the user's language.
 */
public class RouteDetailsDialogFragment extends DialogFragment {

	private static final String TAG = RouteDetailsDialogFragment.class.getName();

	private static final String CURRENT_ROUTE = "currentRoute";

	public static RouteDetailsDialogFragment newInstance(Route route) {
		RouteDetailsDialogFragment fragment = new RouteDetailsDialogFragment();

		Bundle bundle = new Bundle();
		// Stored as a Serializable argument so the route survives the dialog being recreated.
		bundle.putSerializable(CURRENT_ROUTE, route);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Assumes creation through newInstance; otherwise the arguments are null.
		Route route = (Route) getArguments().getSerializable(CURRENT_ROUTE);

		// French (ISO 639-2 "fra") picks the French text, any other language the English one, as
		// for guidebook descriptions.
		String language = getResources().getConfiguration().locale.getISO3Language();
		String description = language.equals("fra") ? route.getDescriptionFr() : route.getDescriptionEn();

		// The string's placeholders take these nine values in this order. A missing description
		// becomes an empty string rather than the text "null".
		String details = getString(R.string.route_details, route.getNumber(), route.getGrade(),
				route.getOriginalGrade(), route.getHeight(), route.getInterest(),
				route.getNumberOfPoints(), route.getFitter(), route.getStyle(),
				description != null ? description : "");

		// The OK button has no listener; the dialog just closes.
		return new AlertDialog.Builder(getActivity())
				.setTitle(route.getName())
				.setMessage(details)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
