/*
 * Describes the ICU license for the notices dialog. The summary and full text are read from raw
 * resources through the inherited getContent, and the name, URL and version are fixed strings.
 */
package de.psdev.licensesdialog.licenses;

import android.content.Context;

import de.psdev.licensesdialog.R;

/**
 * Class for the ICU license (http://source.icu-project.org/repos/icu/icu/trunk/license.html)
 */
public class ICULicense extends License {

    private static final long serialVersionUID = -2198119837778589951L;

    @Override
    public String getSummaryText(final Context context) {
        return getContent(context, R.raw.icu_summary);
    }

    @Override
    public String getFullText(final Context context) {
        return getContent(context, R.raw.icu_full);
    }

    @Override
    public String getName() {
        return "ICU License";
    }

    @Override
    public String getUrl() {
        return "http://source.icu-project.org/repos/icu/icu/trunk/license.html";
    }

    @Override
    public String getVersion() {
        // An empty string is returned because no version is given for this license.
        return "";
    }

}
