/*
 * Describes the SQLCipher Community Edition license for the notices dialog. Its summary and full
 * text come from raw resources through the inherited getContent, and the name, URL and version are
 * constants.
 */
package de.psdev.licensesdialog.licenses;

import android.content.Context;

import de.psdev.licensesdialog.R;

/**
 * Class for the SQLCipher Community Edition License (http://sqlcipher.net/license)
 */
public class SQLCipherCommunityEditionLicense extends License {

    private static final long serialVersionUID = -2198119837778589951L;

    @Override
    public String getSummaryText(final Context context) {
        return getContent(context, R.raw.sqlcipher_community_edition_license_summary);
    }

    @Override
    public String getFullText(final Context context) {
        return getContent(context, R.raw.sqlcipher_community_edition_license_full);
    }

    @Override
    public String getName() {
        return "SQLCipher Community Edition License";
    }

    @Override
    public String getUrl() {
        return "http://sqlcipher.net/license";
    }

    @Override
    public String getVersion() {
        // The version is empty because the license has no version string here.
        return "";
    }

}
