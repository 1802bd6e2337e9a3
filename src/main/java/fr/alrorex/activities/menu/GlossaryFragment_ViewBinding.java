/*
 * Finds the glossary's ListView in the given view and stores it in the fragment. unbind() clears
 * it and throws if the binding was already cleared.
 */
package fr.alrorex.activities.menu;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.alrorex.R;

/**
 * Binds mGlossaryList for GlossaryFragment.
 */
public class GlossaryFragment_ViewBinding implements Unbinder
{
    private GlossaryFragment target;

    public GlossaryFragment_ViewBinding(GlossaryFragment target, View source)
    {
        this.target = target;

        // The view is required, so a layout without glossary_list fails here.
        target.mGlossaryList = Utils.findRequiredViewAsType(source, R.id.glossary_list, "field 'mGlossaryList'", ListView.class);
    }

    @Override
    public void unbind()
    {
        GlossaryFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mGlossaryList = null;
    }
}
