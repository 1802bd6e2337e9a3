/*
 * Finds the about screen's four required views in the given view, casts each to its expected type
 * and stores it in the fragment's fields. unbind() nulls those fields and forgets the target, so a
 * second call throws IllegalStateException.
 */
package fr.alrorex.activities.menu;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.alrorex.R;

/**
 * Binds the version, build time and commit views and the licence list of
 * ApplicationDetailsFragment.
 */
public class ApplicationDetailsFragment_ViewBinding implements Unbinder
{
    private ApplicationDetailsFragment target;

    public ApplicationDetailsFragment_ViewBinding(ApplicationDetailsFragment target, View source)
    {
        this.target = target;

        target.mVersionView = Utils.findRequiredViewAsType(source, R.id.application_version, "field 'mVersionView'", TextView.class);
        target.mBuildTimeView = Utils.findRequiredViewAsType(source, R.id.application_build_time, "field 'mBuildTimeView'", TextView.class);
        target.mCommitView = Utils.findRequiredViewAsType(source, R.id.application_commit, "field 'mCommitView'", TextView.class);
        // The licence list must be a ListView, since the fragment gives it an adapter and an item
        // click listener.
        target.mLicenceList = Utils.findRequiredViewAsType(source, R.id.licence_list, "field 'mLicenceList'", ListView.class);
    }

    @Override
    public void unbind()
    {
        ApplicationDetailsFragment target = this.target;
        // Checked before clearing, so a second call fails instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mVersionView = null;
        target.mBuildTimeView = null;
        target.mCommitView = null;
        target.mLicenceList = null;
    }
}
