/*
 * Shows one notice in the licenses dialog. The first constructor builds the title, an HTML body
 * and the close-button label from string resources and the notice, then passes them to the parent
 * dialog. The second constructor passes three ready-made strings straight through.
 */
package de.psdev.licensesdialog;

import android.content.Context;

import de.psdev.licensesdialog.model.Notice;

public class SingleLicenseDialog extends LicensesDialog {

    public SingleLicenseDialog(final Context context,
                               final Notice notice,
                               final boolean showFullLicenseText) {
        // The helpers are static because they run as arguments to super, before the instance
        // exists, so they can use only the context that was passed in.
        super(context,
                getTitleText(context),
                getLicenseText(context, notice, showFullLicenseText),
                getCloseText(context));
    }


    public SingleLicenseDialog(final Context context,
                               final String title,
                               final String licenseText,
                               final String closeText) {
        super(context, title, licenseText, closeText);
    }

    private static String getTitleText(final Context context) {
        return context.getString(R.string.notices_title);
    }

    private static String getLicenseText(final Context context,
                                         final Notice notice,
                                         final boolean showFullLicenseText) {
        // The body is HTML built from this one notice with the library's default style, and
        // showFullLicenseText is passed unchanged to the builder.
        final String style = context.getString(R.string.notices_default_style);
        return NoticesHtmlBuilder.create(context)
                .setNotice(notice)
                .setShowFullLicenseText(showFullLicenseText)
                .setStyle(style).build();
    }

    private static String getCloseText(final Context context) {
        return context.getString(R.string.notices_close);
    }


}
