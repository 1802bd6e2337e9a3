/*
 * Binds UnlockFragment's donate button field and sends the button's clicks to onDonateButtonClick.
 * unbind clears the field and removes the click listener.
 */
package fr.alrorex.activities.menu;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fr.alrorex.R;

public class UnlockFragment_ViewBinding implements Unbinder
{
    private UnlockFragment target;

    /**
     * Keeps the button so unbind can still remove its listener after the target's field has been
     * cleared.
     */
    private View view2131296418;

    public UnlockFragment_ViewBinding(final UnlockFragment target, View source)
    {
        this.target = target;

        View view;
        // Throws if the layout has no view with this id. The text names both bindings for that
        // error.
        view = Utils.findRequiredView(source, R.id.donate_button, "field 'mDonateButton' and method 'onDonateButtonClick'");
        target.mDonateButton = Utils.castView(view, R.id.donate_button, "field 'mDonateButton'", Button.class);
        view2131296418 = view;
        // The debouncing listener ignores further clicks until its posted reset runs, so a quick
        // double tap calls onDonateButtonClick only once.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onDonateButtonClick();
            }
        });
    }

    @Override
    public void unbind()
    {
        UnlockFragment target = this.target;
        // A second unbind throws, because target was already set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mDonateButton = null;

        // Removing the listener drops the button's reference to the fragment through the anonymous
        // class.
        view2131296418.setOnClickListener(null);
        view2131296418 = null;
    }
}
