/*
 * One checkable filter row, with a label and an optional colored badge, inflated from its own
 * layout into this LinearLayout. The badge stays hidden until setColorResId shows it and tints its
 * background.
 */
package fr.alrorex.activities.cartography;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import fr.alrorex.R;

public class SiteFilterView extends LinearLayout {

    @BindView(R.id.badge)
    View colorBadge;

    @BindView(R.id.label)
    TextView labelView;

    @BindView(R.id.checkbox)
    CheckBox checkBox;

    public SiteFilterView(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.site_filter_view, this);
        ButterKnife.bind(this, view);
        // Hidden by default, so rows that never get a color show no badge.
        colorBadge.setVisibility(GONE);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public void setText(int resId) {
        labelView.setText(resId);
    }

    public void setColorResId(int colorResId) {
        colorBadge.setVisibility(VISIBLE);
        // MULTIPLY combines the color with the badge background's own pixels, so a white
        // background takes the color exactly and transparent parts stay transparent.
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(
                getResources().getColor(colorResId),
                PorterDuff.Mode.MULTIPLY);
        // Mutated first, so the tint does not reach other views sharing the same resource.
        colorBadge.getBackground().mutate().setColorFilter(colorFilter);

    }
}
