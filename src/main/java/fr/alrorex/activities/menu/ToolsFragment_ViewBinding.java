/*
 * Binds ToolsFragment's tabLayout and adView fields to views found by id in the inflated layout,
 * and clears them again on unbind.
 */
package fr.alrorex.activities.menu;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import fr.alrorex.R;

public class ToolsFragment_ViewBinding implements Unbinder
{
    private ToolsFragment target;

    public ToolsFragment_ViewBinding(ToolsFragment target, View source)
    {
        this.target = target;

        // Throws if the id is missing or the view is not of the given class. The text names the
        // field in that error.
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
        target.adView = Utils.findRequiredViewAsType(source, R.id.ad_view, "field 'adView'", AdView.class);
    }

    @Override
    public void unbind()
    {
        ToolsFragment target = this.target;
        // A second unbind throws, because target was already set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tabLayout = null;
        target.adView = null;
    }
}
