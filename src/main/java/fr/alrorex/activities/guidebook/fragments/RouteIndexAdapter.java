/*
 * Adapter for a route index list whose second column shows the grade, height or interest,
 * depending on a mode. A numbered mode also adds a coloured number badge. Rows come from
 * routes_index_item and are bound through ButterKnife once per inflated row. The holder stored in
 * the tag rebinds each recycled row through bindRoute, which reads the adapter's current mode and
 * info-button listener. The adapter starts with an empty list, and routes are added through
 * ArrayAdapter's own methods.
 */
package fr.alrorex.activities.guidebook.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import fr.alrorex.R;
import fr.alrorex.model.Route;

import java.util.ArrayList;

public class RouteIndexAdapter extends ArrayAdapter<Route> {

    /**
     * NUMBERED shows the grade in the second column, as GRADE does, and adds the number badge.
     */
    public enum Mode {GRADE, HEIGHT, INTEREST, NUMBERED}

    private Mode mode = Mode.GRADE;
    private OnInfoButtonClickListener infoButtonListener;

    public RouteIndexAdapter(Context context) {
        // simple_list_item_1 only satisfies the ArrayAdapter constructor; getView inflates
        // routes_index_item itself.
        super(context, android.R.layout.simple_list_item_1, new ArrayList<>());
    }

    /**
     * Redraws the visible rows so they rebind with the new column content and colours.
     */
    public void setMode(Mode newMode) {
        mode = newMode;
        notifyDataSetChanged();
    }

    /**
     * Affects only rows bound after this call, because the click listener is attached in
     * bindRoute.
     */
    public void setInfoButtonListener(OnInfoButtonClickListener listener) {
        infoButtonListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Route route = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.routes_index_item, null);
            holder = new ViewHolder();
            ButterKnife.bind(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.bindRoute(route);
        return convertView;
    }

    class ViewHolder {
        @BindView(R.id.route_item_number) TextView number;
        @BindView(R.id.route_item_primary) TextView name;
        @BindView(R.id.route_item_secondary) TextView secondaryView;
        @BindView(R.id.info_button) View infoButton;

        void bindRoute(Route route) {
            name.setText(route.getName());
            switch (mode) {
                case HEIGHT:
                    secondaryView.setText(route.getHeight());
                    break;
                case INTEREST:
                    // The interest value is written as a decimal number.
                    secondaryView.setText(String.format("%d", route.getInterest()));
                    break;
                default:
                    secondaryView.setText(route.getGrade());
                    break;
            }

            // Each bind sets a new click listener, so a recycled row reports its current route
            // rather than the route it showed before.
            if (infoButton != null && infoButtonListener != null) {
                infoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        infoButtonListener.onInfoButtonClicked(route);
                    }
                });
            }

            // Badge colours are set in numbered mode; other modes give the secondary text the
            // name's colour back, as a recycled row may come from numbered mode.
            number.setVisibility(mode == Mode.NUMBERED ?  View.VISIBLE : View.GONE);
            if (mode == Mode.NUMBERED) {
                int color;
                int backgroundId;
                // A null grade degree falls through to the grey default badge. For example, "6"
                // gives light orange, and "2" through "5" give light green.
                switch (route.getGradeDegree() != null ? route.getGradeDegree() : "") {
                    case "2":
                    case "3":
                    case "4":
                    case "5":
                        color = R.color.light_green;
                        backgroundId = R.drawable.badge_light_green;
                        break;

                    case "6":
                        color = R.color.light_orange;
                        backgroundId = R.drawable.badge_light_orange;
                        break;

                    case "7":
                        color = R.color.dark_orange;
                        backgroundId = R.drawable.badge_dark_orange;
                        break;

                    case "8":
                        color = R.color.dark_red;
                        backgroundId = R.drawable.badge_dark_red;
                        break;

                    case "9":
                        color = R.color.black;
                        backgroundId = R.drawable.badge_black;
                        break;

                    default:
                        color = R.color.dark_grey;
                        backgroundId = R.drawable.badge_dark_grey;
                        break;
                }

                number.setText(route.getNumber());
                // The badge number is white on every background colour, while the grade text takes
                // the colour that matches the badge.
                number.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                number.setBackgroundResource(backgroundId);
                secondaryView.setTextColor(ContextCompat.getColor(getContext(), color));
            } else {
                secondaryView.setTextColor(name.getTextColors());
            }
        }
    }

    /**
     * Receives the route of the row whose info button was pressed.
     */
    public interface OnInfoButtonClickListener {
        void onInfoButtonClicked(Route route);
    }
}
