package fr.alrorex.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import fr.alrorex.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages internationalisation.
 *
 * Raw resources with translations must always be named:
 *         xxx_iso3language where xxx represents a prefix
 *
 * Internally stores translations as map from keys to values.
 *
 */
public class I18N {
    private static final String TAG = I18N.class.getCanonicalName();
    private static Map<String, String> mCountries = new HashMap<String, String>();
    private static Map<String, String> mSiteValues = new HashMap<String, String>();
    private static Map<String, String> mGlossary = new HashMap<String, String>();

    /**
     * Fills both the country and site-value maps for the current device language. The maps are
     * never cleared, so a second call overwrites matching keys and keeps all the others.
     */
    public static void loadTranslations(final Context context) {
        loadFilesWithPrefix(context, "countries_", mCountries);
        loadFilesWithPrefix(context, "site_values_", mSiteValues);
    }

    public static void loadGlossary(final Context context) {
        loadFilesWithPrefix(context, "glossary_", mGlossary);
    }

    /**
     * Returns 0 when no raw resource has that name. For example, prefix "countries_" with lang
     * "fra" looks up the raw resource countries_fra.
     */
    private static int getLocalizedIdentifierWithPrefix(Context context, String prefix, String lang) {
        final String packageName = context.getPackageName();
        final Resources resources = context.getResources();

        return resources.getIdentifier(prefix + lang, "raw", packageName);
    }

    /**
     * Loads specific translation files.
     * Example: files starting with countries are country translations
     *
     * @param context
     * @param prefix
     * @param map The map to store key=values. Each line is a key=value entry
     */
    public static void loadFilesWithPrefix(final Context context, final String prefix,
                                           Map<String, String> map) {
        final Resources resources = context.getResources();
        // This is a three-letter ISO 639-2 code such as "eng" or "fra", matching the suffix of the
        // raw file names.
        final String lang = resources.getConfiguration().locale.getISO3Language();
        final List<String> supportedLocale =
                Arrays.asList(resources.getStringArray(R.array.supported_locales));
        final String defaultLang = "eng";

        // When the device language is not listed in supported_locales, "eng" is used instead. Each
        // prefix therefore needs an "eng" file for that fallback to find anything.
        loadFilesWithPrefix(context, prefix, supportedLocale.contains(lang)?lang:defaultLang, map);
    }

    /**
     * Loads specific translation files.
     * Example: files starting with countries are country translations
     *
     * @param context
     * @param prefix
     * @param map The map to store key=values. Each line is a key=value entry
     */
    public static void loadFilesWithPrefix(final Context context, final String prefix, String lang,
                                           Map<String, String> map) {
        final Resources resources = context.getResources();

        // Look up identifier by name since translation files are dynamic
        int localizedIdentifier = getLocalizedIdentifierWithPrefix(context, prefix, lang);
        // Zero means no file exists for this prefix and language, and the map is left untouched
        // without any log.
        if(localizedIdentifier != 0) {
            // Load translations
            InputStream translationsFile = resources.openRawResource(localizedIdentifier);
            InputStreamReader inputReader = new InputStreamReader(translationsFile);
            BufferedReader buffReader = new BufferedReader(inputReader);
            String line;
            try {
                while(( line = buffReader.readLine() ) != null) {
                    // The line is split on every '='. Index 0 is the key and index 1 is the value,
                    // so "a=b=c" stores a -> b. A line like "key=" yields a single part and takes
                    // the empty-value branch.
                    String[] translation = line.split("=");
                    if(translation.length > 1) {
                        // If a key repeats, the later line replaces the earlier one.
                        map.put(translation[0].trim(), translation[1].trim());
                    } else {
                        // If there's no = sign, it's a key, and the value is empty
                        map.put(translation[0].trim(), "");
                    }
                }
                buffReader.close();
            } catch (IOException e) {
                // Lines read before the error remain in the map.
                Log.w(TAG, "IO error while loading translations file", e);
            }
        }
    }

    /**
     * Checks if translation exists. If so, returns it. Otherwise, returns the original country.
     *
     * @param country got from database
     * @return Translated country if it exists. Else, returns the original.
     */
    public static String translateCountry(final String country) {
        // The lookup uses the exact, case-sensitive string. Anything untranslated comes back
        // unchanged.
        String translation = mCountries.get(country);
        return translation != null ? translation : country;
    }

    /**
     * Checks if translation exists. If so, returns it. Otherwise, returns the original value.
     *
     * @param value
     * @return Translated value if it exists. Else, returns the original.
     */
    public static String translateSiteValue(final String value) {
        String translation = mSiteValues.get(value);
        return translation != null ? translation : value;
    }

    /**
     * @return Glossary
     */
    public static Map<String, String> getGlossary() {
        // This returns the live static map, so callers see entries added by later loads.
        return mGlossary;
    }

    /**
     * Translates multiple site values at once and returns them as a list
     *
     * @param multipleValues Separated by a delimiter
     * @param delimiter
     * @return Split values as a list
     */
    public static List<String> translateSiteValues(final String multipleValues, final String delimiter) {
        // The delimiter is a regular expression for String.split, and trailing empty parts are
        // dropped. Blank parts are skipped below, but non-blank parts are looked up untrimmed, so
        // " x" is looked up as " x".
        String[] values = multipleValues.split(delimiter);
        List<String> siteValues = new ArrayList<String>();
        for(String value:values) {
            if(!value.trim().equals("")) {
                value = translateSiteValue(value);
                siteValues.add(value);
            }
        }

        return siteValues;
    }
}
