/*
 * Looks up the store fragment's tab layout and view pager in the given view and stores them in its
 * fields. unbind() clears them and can run only once, throwing on a second call.
 */
package fr.alrorex.activities.guidebook;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import fr.alrorex.R;

/**
 * Binds the tabs and pager of GuidebooksStoreFragment.
 */
public class GuidebooksStoreFragment_ViewBinding implements Unbinder {
    private GuidebooksStoreFragment target;

    /**
     * Both views are required, so a layout without either id fails here.
     */
    public GuidebooksStoreFragment_ViewBinding(GuidebooksStoreFragment target, View source) {
        this.target = target;

        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    }

    @Override
    public void unbind() {
        GuidebooksStoreFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tabLayout = null;
        target.viewPager = null;
    }
}
